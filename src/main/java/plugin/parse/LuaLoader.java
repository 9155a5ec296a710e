/*
 * Entry point through which Corona loads the Parse plugin into Lua. The constructor subscribes to
 * runtime events and builds the plugin classes. invoke registers init and enableLocalDatastore
 * under the library name and attaches each class's module table as a field. onLoaded creates the
 * task dispatcher that dispatchTask forwards to and installs CustomConverter in front of the Lua
 * state's converter; onExiting drops both. The static initialize configures Parse from string and
 * bool resources and has to run before Lua calls init, which checks for it.
 */
package plugin.parse;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.facebook.FacebookSdk;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;
import com.parse.Parse;
import com.parse.ParseFacebookUtils;

public class LuaLoader
        implements JavaFunction, CoronaRuntimeListener, TaskDispatcher {
    /**
     * Static, so it is shared by every loader instance; only initialize sets it.
     */
    public static boolean isInitialized() { return pluginInitialized; }
    private static boolean pluginInitialized = false;

    /**
     * Also set when the caller opts out of Facebook, so that later init calls skip the Facebook
     * setup as well.
     */
    private boolean facebookInitialized = false;
    /**
     * Keeps a repeated init on the same loader from adding a second activity result handler.
     */
    private boolean activityResultHandlerRegistered = false;
    private PluginClass[] classes;
    /**
     * Null before onLoaded and after onExiting. During those periods dispatchTask silently drops
     * tasks.
     */
    private CoronaRuntimeTaskDispatcher taskDispatcher;
    private CustomConverter customConverter;
    private Util util;

    public LuaLoader() {
        // Set up this plugin to listen for Corona runtime events.
        CoronaEnvironment.addRuntimeListener(this);

        // Plugin classes exposed to Lua.
        classes = new PluginClass[] {
            new ACLClass(this),
            new AnalyticsClass(this),
            new CloudClass(this),
            new FileClass(this),
            new InstallationClass(this),
            new ObjectClass(this),
            new PushNotificationClass(this),
            new QueryClass(this),
            new RoleClass(this),
            new SessionClass(this),
            new UserClass(this),
            new AnonymousUtilsClass(this),
            new FacebookUtilsClass(this),
        };

        util = new Util();
    }

    // ----------------------------------------------------------------------------

    /*
    @docs init: string appId, string clientKey, ?Boolean facebook
    @desc appId and clientKey must match R.string.parse_appid and
    R.string.parse_clientkey. Passing false as the third argument skips
    Facebook initialization.
     */
    private class InitFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "init";
        }

        @Override
        public int invoke(LuaState luaState) {
            // init only validates the setup; Parse itself must already have been configured by the
            // static initialize.
            if (!isInitialized()) {
                throw new RuntimeException("Plugin not initialized.");
            }

            Context applicationContext = CoronaEnvironment.getApplicationContext();
            String appId = luaState.checkString(1);
            // Parse is configured from the resources, not from these arguments. The arguments are
            // only compared with the resources, and any mismatch stops init.
            if (!appId.equals(getApplicationId(applicationContext))) {
                throw new RuntimeException(
                    "Received appId does not match R.string.parse_appid.");
            }

            String clientKey = luaState.checkString(2);
            if (!clientKey.equals(getClientKey(applicationContext))) {
                throw new RuntimeException(
                    "Received clientKey does not match R.string.parse_clientkey.");
            }

            // An absent third argument keeps Facebook enabled. false, or an explicit nil
            // (toBoolean gives false for it), opts out by marking Facebook as already handled.
            if (!luaState.isNone(3) && !luaState.toBoolean(3)) {
                facebookInitialized = true;
            }

            if (!facebookInitialized) {
                // The Facebook SDK's callback request code offset is passed on so that
                // ParseFacebookUtils uses the same request codes.
                ParseFacebookUtils.initialize(applicationContext, FacebookSdk.getCallbackRequestCodeOffset());
                facebookInitialized = true;
            }

            CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
            // Forwards activity results so the Facebook login flow can finish. Only the loader's
            // first init registers the handler.
            if (activityResultHandlerRegistered) {
                return 0;
            }
            activityResultHandlerRegistered = true;
            coronaActivity.registerActivityResultHandler(new CoronaActivity.OnActivityResultHandler() {
                @Override
                public void onHandleActivityResult(CoronaActivity activity, int requestCode, int resultCode, Intent data) {
                    ParseFacebookUtils.onActivityResult(requestCode, resultCode, data);
                }
            });

            return 0;
        }
    }

    /**
     * The resource is looked up by name in the app's own package. If no parse_appid string exists,
     * the identifier is 0 and getString throws Resources.NotFoundException.
     */
    static String getApplicationId(Context context) {
        Resources resources = context.getResources();
        return resources.getString(
            resources.getIdentifier("parse_appid", "string", context.getPackageName()));
    }

    static String getClientKey(Context context) {
        Resources resources = context.getResources();
        return resources.getString(
            resources.getIdentifier("parse_clientkey", "string", context.getPackageName()));
    }

    private class EnableLocalDatastoreFunction implements NamedJavaFunction {
        public String getName() {
            return "enableLocalDatastore";
        }
        public int invoke(LuaState luaState) {
            return 0;
        }
    }

    /**
     * Reads the parse_enablelocaldatastore bool resource, looked up by name like the string
     * resources.
     */
    static boolean getEnableLocalDatastore(Context context) {
        Resources resources = context.getResources();
        return resources.getBoolean(
            resources.getIdentifier("parse_enablelocaldatastore", "bool", context.getPackageName()));
    }

    /**
     * Reads the server URL from the parse_server string resource.
     */
    static String getServer(Context context) {
        Resources resources = context.getResources();
        return resources.getString(
            resources.getIdentifier("parse_server", "string", context.getPackageName()));
    }

    /**
     * Builds the Parse configuration from the app id, client key and server resources, adds the
     * local datastore when the bool resource asks for it, initializes Parse, and only then sets
     * the flag that init checks.
     */
    public static void initialize(Context applicationContext) {
        Parse.Configuration.Builder configuration = new Parse.Configuration.Builder(applicationContext)
            .applicationId(getApplicationId(applicationContext))
            .clientKey(getClientKey(applicationContext))
            .server(getServer(applicationContext));
        // The local datastore is enabled through the configuration that Parse.initialize takes.
        if (getEnableLocalDatastore(applicationContext)) {
            configuration.enableLocalDataStore();
        }

        Parse.initialize(configuration.build());
        Parse.setLogLevel(Parse.LOG_LEVEL_DEBUG);

        pluginInitialized = true;
    }

    // ----------------------------------------------------------------------------

    @Override
    public void dispatchTask(CoronaRuntimeTask task) {
        // Tasks sent while no runtime is loaded are dropped instead of throwing.
        if (taskDispatcher != null) {
            taskDispatcher.send(task);
        }
    }

    @Override
    public Util getUtil() { return util; }

    // ----------------------------------------------------------------------------

    @Override
    public int invoke(LuaState L) {
        NamedJavaFunction[] functions = new NamedJavaFunction[]{
            new InitFunction(),
            new EnableLocalDatastoreFunction(),
        };
        // Register this plugin into Lua with the following functions.
        String libName = L.toString( 1 );
        // Argument 1 names the library table. register creates that table and leaves it on the
        // stack, and invoke returns it.
        L.register(libName, functions);

        // Each class's table becomes a field of the library, so FileClass, for example, ends up as
        // library.File.
        for (PluginClass pluginClass : this.classes) {
            pluginClass.PushClass(L);
            // PushClass leaves its module table on top, with the library table just below, at -2.
            L.setField(-2, pluginClass.getName());
        }

        return 1;
    }

    // ----------------------------------------------------------------------------

    // Corona Runtime Callback Functions

    // Called after the Corona runtime has been created and just before executing the "main.lua" file.
    @Override
    public void onLoaded(CoronaRuntime runtime) {
        taskDispatcher = new CoronaRuntimeTaskDispatcher(runtime);

        LuaState luaState = runtime.getLuaState();
        // Compares with the converter this loader last installed, so a repeated onLoaded on the
        // same state does not wrap CustomConverter around itself. After onExiting the field is
        // null, so a new runtime always gets a fresh converter.
        if (luaState.getConverter() != customConverter) {
            customConverter = new CustomConverter(this, luaState.getConverter());
            luaState.setConverter(customConverter);
        }
    }

    // Called just after the Corona runtime has executed the "main.lua" file.
    @Override
    public void onStarted(CoronaRuntime runtime) {}

    // Called just after the Corona runtime has been suspended.
    @Override
    public void onSuspended(CoronaRuntime runtime) {}

    // Called just after the Corona runtime has been resumed after a suspend.
    @Override
    public void onResumed(CoronaRuntime runtime) {}

    // Called just before the Corona runtime terminates.
    @Override
    public void onExiting(CoronaRuntime runtime) {
        // Clearing the converter reference means the next onLoaded installs a new converter over
        // whatever the new state uses.
        taskDispatcher = null;
        customConverter = null;
    }
}
