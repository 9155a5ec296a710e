// The start's launcher: bash run.sh FILE.lua runs the app on the simulated device with that file
// as the game's main Lua file, as a device would.
package simulator;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public final class Main {

    public static void main(String[] args) {
        System.setProperty("simulator.lua", args[0]);
        // Log calls go to standard output, from the Application's creation on.
        System.setProperty("robolectric.logging", "stdout");
        Result result = new JUnitCore().run(RunLua.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Robolectric leaves its main thread alive, so the JVM must be ended here.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
