// The launcher's run of the app inside Robolectric's sandbox (see Main).
package simulator;

import com.ansca.corona.CoronaActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RunLua {

    @Test
    public void run() {
        // The path comes from the simulator.lua property that Main sets before running this test.
        ActivityController<CoronaActivity> controller = Simulator.start(new File(System.getProperty("simulator.lua")));
        // Pending tasks and alarms run first, so the report shows the app once it is quiet.
        Simulator.runPending();
        System.out.print(Simulator.report(controller.get()));
        Simulator.finish(controller);
    }
}
