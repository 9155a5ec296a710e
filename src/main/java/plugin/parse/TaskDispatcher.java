package plugin.parse;

import com.ansca.corona.CoronaRuntimeTask;

/**
 * What the plugin's classes need from the loader: running a task on the Corona runtime's thread,
 * and the shared Util.
 */
public interface TaskDispatcher {
    /**
     * Runs the task on the Corona runtime's thread, where Lua may be touched.
     */
    void dispatchTask(CoronaRuntimeTask task);

    Util getUtil();
}
