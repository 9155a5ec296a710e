// Stand-in for the Corona engine's activity (the engine is not served by any registry). It makes
// the runtime, tells the runtime listeners, and runs the game's Lua file that the starting
// intent's data points to.
package com.ansca.corona;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import com.naef.jnlua.LuaState;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * On create it sets an empty FrameLayout as content and registers itself with the environment. It
 * then tells listeners onLoaded before the intent's Lua file runs and onStarted after, logging I/O
 * and runtime exceptions instead of throwing them. Resume notifies only after a pause, destroy
 * clears the environment's activity and runtime, and every activity result goes to each registered
 * handler.
 */
public class CoronaActivity extends Activity {

    public interface OnActivityResultHandler {
        void onHandleActivityResult(CoronaActivity activity, int requestCode, int resultCode, Intent data);
    }

    private final List<OnActivityResultHandler> activityResultHandlers = new ArrayList<>();
    private FrameLayout overlayView;
    private CoronaRuntime runtime;
    private boolean suspended;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overlayView = new FrameLayout(this);
        setContentView(overlayView);
        CoronaEnvironment.setCoronaActivity(this);

        runtime = new CoronaRuntime();
        CoronaEnvironment.setRuntime(runtime);
        for (CoronaRuntimeListener listener : CoronaEnvironment.getRuntimeListeners()) {
            listener.onLoaded(runtime);
        }
        if (getIntent().getData() != null) {
            String path = getIntent().getData().getPath();
            LuaState luaState = runtime.getLuaState();
            try (InputStream in = new FileInputStream(path)) {
                luaState.load(in, "=" + getIntent().getData().getLastPathSegment());
                luaState.call(0, 0);
            } catch (IOException | RuntimeException e) {
                Log.e("Corona", "Runtime error: " + e.getMessage(), e);
            }
        }
        for (CoronaRuntimeListener listener : CoronaEnvironment.getRuntimeListeners()) {
            listener.onStarted(runtime);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (suspended) {
            suspended = false;
            for (CoronaRuntimeListener listener : CoronaEnvironment.getRuntimeListeners()) {
                listener.onResumed(runtime);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        suspended = true;
        for (CoronaRuntimeListener listener : CoronaEnvironment.getRuntimeListeners()) {
            listener.onSuspended(runtime);
        }
    }

    @Override
    protected void onDestroy() {
        for (CoronaRuntimeListener listener : CoronaEnvironment.getRuntimeListeners()) {
            listener.onExiting(runtime);
        }
        CoronaEnvironment.setRuntime(null);
        CoronaEnvironment.setCoronaActivity(null);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (OnActivityResultHandler handler : activityResultHandlers) {
            handler.onHandleActivityResult(this, requestCode, resultCode, data);
        }
    }

    /** The full-screen layer over the game's content where native views go. */
    public FrameLayout getOverlayView() {
        return overlayView;
    }

    /** The content area is the whole screen, unscaled, so content points are screen pixels. */
    public Point convertCoronaPointToAndroidPoint(int x, int y) {
        return new Point(x, y);
    }

    public void registerActivityResultHandler(OnActivityResultHandler handler) {
        activityResultHandlers.add(handler);
    }
}
