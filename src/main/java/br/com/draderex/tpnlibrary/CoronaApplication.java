/*
 * Application subclass that enables multidex, listens to the Corona runtime lifecycle and, if the
 * class exists, calls plugin.parse.LuaLoader.initialize by reflection. When a runtime loads, the
 * handler installs a task dispatcher bound to it. It then reads class names from the raw resource
 * native_modules, instantiates each as a TPNLuaModule and registers it in Lua under its module
 * name. A volatile flag, set on start and resume and cleared on suspend, lets onExiting block
 * until a suspend has been seen.
 */
package br.com.draderex.tpnlibrary;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.JsonReader;
import android.util.Log;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.naef.jnlua.LuaState;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class CoronaApplication extends Application {

    /**
     * Replaced with a freshly built list on every onLoaded, never appended to.
     */
    private List<TPNLuaModule> luaModules;
    /**
     * Written on runtime callbacks and polled in onExiting; volatile, so the
     * exiting thread sees onSuspended's write.
     */
    private volatile boolean waitForSuspend;

    public static void runOnUiThread(Runnable r) {
        TPNTaskDispatcher.runOnUiThread(r);
    }

    public static void dispatchTask(CoronaRuntimeTask task) {
        TPNTaskDispatcher.dispatchTask(task);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext, before onCreate, so classes held in secondary dex files
        // can load when onCreate runs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();


        CoronaEnvironment.addRuntimeListener(new CoronaRuntimeEventHandler());
        try {
            Class parseLuaLoaderClass = Class.forName("plugin.parse.LuaLoader");
            Method initMethod = parseLuaLoaderClass.getMethod("initialize", Context.class);
            // The receiver is null, so initialize is invoked as a static method; a missing plugin
            // class is silently ignored by the empty catch below.
            initMethod.invoke(null, this);
        } catch (ClassNotFoundException ex) {
        } catch (NoSuchMethodException ex) {
            Log.d("Corona", "Method initialize(Context) not found in plugin.parse.LuaLoader: " +
                    ex);
        } catch (IllegalAccessException ex ) {
            Log.d("Corona", "IllegalAccessException during plugin.parse.LuaLoader.initialize: " +
                    ex );
        } catch (InvocationTargetException ex) {
            Log.d("Corona", "Invocation Exception during plugin.parse.LuaLoader.initialize: " +
                    ex.getTargetException());
        }
    }

    public List<TPNLuaModule> createLuaModulesList() {
        ArrayList<String> classNames = new ArrayList<String>();
        try {
            // The resource is found by name at run time and must hold a JSON array of fully
            // qualified class-name strings.
            JsonReader reader = new JsonReader(new InputStreamReader(getResources()
                    .openRawResource(getResources().getIdentifier("native_modules", "raw", getPackageName())), "UTF-8"));
            try {
                reader.beginArray();
                while (reader.hasNext()) {
                    classNames.add(reader.nextString());
                }
                reader.endArray();
            } finally {
                // Closing in finally releases the stream even when parsing stops partway.
                reader.close();
            }
        } catch (UnsupportedEncodingException e) {
            Log.d("Corona", e.toString());
        } catch (IOException e) {
            Log.d("Corona", e.toString());
        }
        Log.d("Corona", "classNames: " + classNames);
        ArrayList<TPNLuaModule> modules = new ArrayList<TPNLuaModule>();
        for (String className : classNames) {
            try {
                // asSubclass rejects classes that are not TPNLuaModule, and newInstance needs an
                // accessible no-arg constructor. Each failing name is logged and skipped, so the
                // remaining modules still load in array order.
                modules.add(Class.forName(className).asSubclass(TPNLuaModule.class).newInstance());
            } catch (ClassNotFoundException e) {
                Log.d("Corona", "ClassNotFoundException : " + e);
            } catch (ClassCastException e) {
                Log.d("Corona", "ClassCastException : " + e);
            } catch (InstantiationException e) {
                Log.d("Corona", "InstantiationException : " + e);
            } catch (IllegalAccessException e) {
                Log.d("Corona", "IllegalAccessException : " + e);
            }
        }
        return modules;
    }

    private class CoronaRuntimeEventHandler implements CoronaRuntimeListener {

        @Override
        public void onLoaded(CoronaRuntime runtime) {
            // The dispatcher is installed before any module registers, so tasks dispatched
            // afterwards target this runtime.
            TPNTaskDispatcher.setCoronaRuntimeTaskDispatcher(new CoronaRuntimeTaskDispatcher
                    (runtime));
            LuaState L = runtime.getLuaState();
            luaModules = createLuaModulesList();
            for (TPNLuaModule module : luaModules) {
                module.registerModule(module.getModuleName(), L);
            }
        }

        @Override
        public void onStarted(CoronaRuntime coronaRuntime) {
            waitForSuspend = true;
        }

        @Override
        public void onResumed(CoronaRuntime coronaRuntime) {
            waitForSuspend = true;
        }

        @Override
        public void onSuspended(CoronaRuntime coronaRuntime) {
            waitForSuspend = false;
        }

        @Override
        public void onExiting(CoronaRuntime coronaRuntime) {
            try {
                // Polls every 10 ms until onSuspended clears the flag. If the runtime was never
                // started, or is already suspended, the loop is skipped. An interrupt ends the
                // wait early after printing the trace.
                while (waitForSuspend) {
                    Thread.sleep(10);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }
}
