package br.com.draderex.tpnlibrary;

import static org.junit.Assert.assertEquals;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.naef.jnlua.LuaState;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import simulator.Simulator;

/**
 * Runs Lua through the simulated app as the start does; each test's static state is cleared after
 * it, since the engine stand-in's and the modules' statics outlive one test in the sandbox.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SimulatedAppTest {

    protected ActivityController<CoronaActivity> controller;
    protected LuaState L;

    /** Starts the app with the Lua source as its main file and runs until nothing is pending. */
    protected void start(String lua) throws IOException {
        // The temp file becomes the app's main Lua file; deleteOnExit keeps it until the JVM ends.
        File main = File.createTempFile("main", ".lua");
        main.deleteOnExit();
        Files.write(main.toPath(), lua.getBytes(StandardCharsets.UTF_8));
        // Each start adds a listener; finishApp clears the static list so it does not reach the
        // next test.
        CoronaEnvironment.addRuntimeListener(new CoronaRuntimeListener() {
            @Override
            public void onLoaded(CoronaRuntime runtime) {
                // Set when the runtime loads, so L is ready by the time start returns.
                L = runtime.getLuaState();
            }

            @Override
            public void onStarted(CoronaRuntime runtime) {
            }

            @Override
            public void onSuspended(CoronaRuntime runtime) {
            }

            @Override
            public void onResumed(CoronaRuntime runtime) {
            }

            @Override
            public void onExiting(CoronaRuntime runtime) {
            }
        });
        controller = Simulator.start(main);
        // Drains what main posted, so its callbacks have run before the test checks anything.
        Simulator.runPending();
        assertNoRuntimeError();
    }

    /** Runs more Lua in the running app, then what it leaves pending. */
    protected void run(String lua) {
        // The '=' prefix makes 'test' the chunk name exactly as written in Lua error messages.
        L.load(new ByteArrayInputStream(lua.getBytes(StandardCharsets.UTF_8)), "=test");
        L.call(0, 0);
        Simulator.runPending();
        assertNoRuntimeError();
    }

    /** A Lua expression's value as tostring gives it. */
    protected String eval(String expression) {
        // Wrapped in tostring, so nil and booleans come back as 'nil', 'true' and 'false'.
        L.load(new ByteArrayInputStream(("return tostring(" + expression + ")").getBytes(StandardCharsets.UTF_8)), "=eval");
        L.call(0, 1);
        String value = L.toString(-1);
        // Pops the result, so the stack is as it was before the call.
        L.pop(1);
        return value;
    }

    /** Messages logged under the tag, in order. */
    protected static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    private static void assertNoRuntimeError() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Corona")) {
            // Only logs that start with 'Runtime error' fail the test; other Corona logs are
            // allowed.
            assertEquals("Corona error logged: " + item.msg, false, item.msg.startsWith("Runtime error"));
        }
    }

    @After
    public void finishApp() throws ReflectiveOperationException {
        if (controller != null) {
            Simulator.finish(controller);
        }
        // The static listener list is cleared by reflection, since each start adds one.
        Field listeners = CoronaEnvironment.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(null)).clear();
    }
}
