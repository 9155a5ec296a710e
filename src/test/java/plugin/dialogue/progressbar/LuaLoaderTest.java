/*
 * Shows and dismisses the progress dialog from Lua and uses Simulator.report to check what is on
 * screen after each call.
 */
package plugin.dialogue.progressbar;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import br.com.draderex.tpnlibrary.SimulatedAppTest;
import simulator.Simulator;

public class LuaLoaderTest extends SimulatedAppTest {

    @Test
    public void setActivityIndicatorShowsAndDismissesTheProgressDialog() throws Exception {
        // true shows a dialog holding a ProgressBar at (0, 0), and a size of -1x-1 is Android's
        // MATCH_PARENT. Passing false removes it, so the report becomes empty.
        start("progress = require('plugin.dialogue.progressbar')\n"
                + "progress.setActivityIndicator(true)");
        assertEquals("dialog: ProgressBar at (0, 0) size -1x-1\n", Simulator.report(controller.get()));

        run("progress.setActivityIndicator(false)");
        assertEquals("", Simulator.report(controller.get()));
    }
}
