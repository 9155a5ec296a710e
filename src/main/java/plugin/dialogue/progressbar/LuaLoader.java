package plugin.dialogue.progressbar;

import android.app.AlertDialog;
import android.view.LayoutInflater;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

/**
 This class implements the Corona plugin.
 */
@SuppressWarnings({ "WeakerAccess", "unused" })
public class LuaLoader implements JavaFunction {

    /**
     The AlertDialog that will be displayed when ProgressBar is Showing.
    */
    private AlertDialog dialog = null;

    /**
     The ProgressBar state: shown != hidden
    */
    private boolean currentStatus = false;

    /**
     The instance of CoronaRuntimeEventHandler that handles Corona Lifecycle
    */
    private CoronaRuntimeEventHandler coronaRuntimeEventHandler = new CoronaRuntimeEventHandler();

    /**
     The default constructor to add the listener to Corona Runtime Listening Events.
    */
    public LuaLoader() {
        // Registering here ties each loader instance to the runtime lifecycle so onExiting can
        // drop the dialog.
        CoronaEnvironment.addRuntimeListener(coronaRuntimeEventHandler);
    }

    /**
     Convenient method to create a new AlertDialog and give it an LayoutView
    */
    public void createDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(CoronaEnvironment.getCoronaActivity());
        LayoutInflater inflater = CoronaEnvironment.getCoronaActivity().getLayoutInflater();
        // Not cancelable, so a back press cannot hide the dialog while currentStatus still reads
        // shown; only Lua can dismiss it.
        builder.setView(inflater.inflate(R.layout.progressbar_dialogue, null)).setCancelable(false);
        dialog = builder.create();
    }

    /**
     Defines the Lua static library function names and registers them under the given library name.
     @param luaState The Lua state that the Lua function arguments and results are kept on. Cannot be null.
     @return Returns 1 on success.
     */
    @Override
    @SuppressWarnings("rawtypes")
    public int invoke(LuaState luaState) {
        NamedJavaFunction[] customInits = {
                new setActivityIndicatorFunction(),
        };

        String libName = luaState.toString(1);
        luaState.register(libName, customInits);
        return 1;
    }

    /**
     This class handles the main Corona Runtime Listening Events
    */
    private class CoronaRuntimeEventHandler implements CoronaRuntimeListener {

        /**
         Called just before the Corona runtime terminates.

         Delete AlertDialog instance, when App is exiting.

         @param runtime Reference to the CoronaRuntime object that is exiting.
         */
        @Override
        public void onExiting(CoronaRuntime runtime) {
            // A shown dialog goes with the activity, and this loader, made for this runtime,
            // stops listening.
            if (dialog != null) {
                dialog.dismiss();
            }
            dialog = null;
            CoronaEnvironment.removeRuntimeListener(this);
        }

        /**
         Called after the Corona runtime has been loaded.

         Does nothing. Required by bridge.

         @param runtime Reference to the CoronaRuntime object that has just been loaded.
         */
        @Override
        public void onLoaded(CoronaRuntime runtime) {

        }

        /**
         Called when the Corona runtime has been suspended.

         Does nothing. Required by bridge.

         @param runtime Reference to the CoronaRuntime object that has just been suspended.
         */
        @Override
        public void onSuspended(CoronaRuntime runtime) {

        }

        /**
         Called when the Corona runtime has been resumed.

         Does nothing. Required by bridge.

         @param runtime Reference to the CoronaRuntime object that has just been resumed.
         */
        @Override
        public void onResumed(CoronaRuntime runtime) {

        }

        /**
         Called when the Corona runtime has been started.

         Does nothing. Required by bridge.

         @param runtime Reference to the CoronaRuntime object that has just been started.
         */
        @Override
        public void onStarted(CoronaRuntime runtime) {

        }
    }

    /**
     Called to show or dismiss ProgressBar/ActivityIndicator AlertDialog
     */
    @SuppressWarnings("rawtypes")
    private class setActivityIndicatorFunction implements NamedJavaFunction {

        /**
         Gets the name of the Lua function as it is called from Lua scripts. Cannot return null.
         */
        @Override
        public String getName() {
            return "setActivityIndicator";
        }

        /**
         Called whenever this function was invoked from the running Lua scripts.
         @param luaState The Lua state that the Lua function arguments are kept on. Cannot be null.
         @return Returns the number of values on the given 'luaState' stack to be returned to Lua.
         */

        @Override
        public int invoke(LuaState luaState) {

            // toBoolean treats nil or a missing argument as false, so calling with no argument
            // hides the indicator.
            final boolean shouldShow = luaState.toBoolean(1);

            // Dialogs must be built and shown on the UI thread; the Lua call returns at once,
            // before the dialog changes.
            CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Repeated calls with the same value do nothing, so show is never run twice
                    // and dismiss never runs on a hidden dialog.
                    if (shouldShow != currentStatus) {
                        currentStatus = shouldShow;
                        // The dialog is built lazily on first use and rebuilt after onExiting
                        // clears it.
                        if(dialog == null) createDialog();
                        if(shouldShow) {
                            dialog.show();
                        } else {
                            dialog.dismiss();
                        }
                    }
                }
            });

            return 0;
        }
    }
}
