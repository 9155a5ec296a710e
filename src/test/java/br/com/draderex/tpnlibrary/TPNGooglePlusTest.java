/*
 * Checks that the Google+ module places a +1 button on the activity's overlay view, that clicking
 * it opens the app's Play Store page, and that removing it empties the overlay. Simulator.report
 * describes the views currently shown, so it serves as the check after each step.
 */
package br.com.draderex.tpnlibrary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.ViewGroup;

import org.junit.Test;

import simulator.Simulator;

public class TPNGooglePlusTest extends SimulatedAppTest {

    @Test
    public void createPutsOnePlusOneButtonOnTheOverlayAndRemoveTakesItAway() throws Exception {
        // init takes the package name that the button links to. The second create leaves a single
        // button at the new position, and passing the string 'left' as x makes the call raise a
        // Lua error.
        start("TPNGooglePlus.init('br.com.draderex.myvirtualdog')\n"
                + "TPNGooglePlus.createPlusOneButton(5, 5, 0, 1)\n"
                + "TPNGooglePlus.createPlusOneButton(10, 20, 0, 1)\n"
                + "badArgument = not pcall(TPNGooglePlus.createPlusOneButton, 'left', 20, 0, 1)");

        // Only the second button is reported. A size of -2x-2 is Android's WRAP_CONTENT for both
        // dimensions.
        assertEquals("view: PlusOneButton at (10, 20) size -2x-2 \"+1\"\n", Simulator.report(controller.get()));
        ((ViewGroup) controller.get().getOverlayView().getChildAt(0)).getChildAt(0).performClick();
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=br.com.draderex.myvirtualdog"),
                shadowOf(controller.get()).getNextStartedActivity().getData());
        assertEquals("true", eval("badArgument"));

        // After removal the report is empty, which means no view is left on the overlay.
        run("TPNGooglePlus.removePlusOneButton()");
        assertEquals("", Simulator.report(controller.get()));
    }
}
