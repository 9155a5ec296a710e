package plugin.dialogue.progressbar;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import br.com.draderex.tpnlibrary.SimulatedAppTest;

public class LuaLoaderTest extends SimulatedAppTest {

    @Test
    public void setActivityIndicatorShowsAndDismissesTheProgressDialog() throws Exception {
        start("progress = require('plugin.dialogue.progressbar')\n"
                + "progress.setActivityIndicator(true)");

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(holdsProgressBar(dialog.getWindow().getDecorView()));

        run("progress.setActivityIndicator(false)");
        assertFalse(dialog.isShowing());
    }

    private static boolean holdsProgressBar(View view) {
        if (view instanceof ProgressBar) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (holdsProgressBar(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }
}
