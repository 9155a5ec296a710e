/*
 * Checks through the simulated app that the listed native modules exist as Lua tables when
 * main.lua runs, and that the app can be finished once it has started.
 */
package br.com.draderex.tpnlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import simulator.Simulator;

public class CoronaApplicationTest extends SimulatedAppTest {

    @Test
    public void registersTheListedModulesBeforeTheGameRunsAndExitsOnceSuspended() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CoronaApplication);

        start("modules = type(TPNFunctions) .. ' ' .. type(TPNRootCheck) .. ' ' .. type(TPNNativeLocalNotifications)");

        assertEquals("table table table", eval("modules"));
        assertEquals("function", eval("type(TPNRootCheck.isRooted)"));
        Simulator.finish(controller);
        // Clearing controller keeps the shared @After from finishing the app a second time.
        controller = null;
    }
}
