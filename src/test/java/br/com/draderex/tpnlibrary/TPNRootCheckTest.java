/*
 * Checks that root detection depends on the installed packages and is not fixed when the app
 * starts: it reports false, then true once a SuperSU package is added to the shadow
 * PackageManager.
 */
package br.com.draderex.tpnlibrary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class TPNRootCheckTest extends SimulatedAppTest {

    @Test
    public void rootedOnlyOnceASuperuserPackageIsInstalled() throws Exception {
        // The first result is kept before the package is installed. The second call to isRooted
        // comes after the install, so the module must check again on each call.
        start("before = TPNRootCheck.isRooted()");
        PackageInfo superuser = new PackageInfo();
        superuser.packageName = "eu.chainfire.supersu";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(superuser);

        assertEquals("false", eval("before"));
        assertEquals("true", eval("TPNRootCheck.isRooted()"));
    }
}
