package br.com.draderex.tpnlibrary;

import android.os.Handler;
import android.os.Looper;

import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;

/**
 * Hands work to the UI thread and Lua tasks to the running Corona runtime.
 */
public final class TPNTaskDispatcher {

	/**
	 * Set by CoronaApplication each time a runtime loads; tasks sent before that are dropped.
	 */
	private static CoronaRuntimeTaskDispatcher coronaRuntimeTaskDispatcher;

	public static void setCoronaRuntimeTaskDispatcher(CoronaRuntimeTaskDispatcher dispatcher) {
		// Replaced on each load, so tasks always go to the latest runtime.
		coronaRuntimeTaskDispatcher = dispatcher;
	}

	/**
	 * Always posts, so the runnable runs after the current Lua call has returned.
	 */
	public static void runOnUiThread(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	/**
	 * Drops the task silently while no runtime has loaded, so callers need no null check.
	 */
	public static void dispatchTask(CoronaRuntimeTask task) {
		if (coronaRuntimeTaskDispatcher != null) {
			coronaRuntimeTaskDispatcher.send(task);
		}
	}
}
