/*
 * Checks that TPNFunctions.clearCachedData, called from main.lua, returns true and deletes a file
 * from the app's cache directory.
 */
package br.com.draderex.tpnlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class TPNFunctionsTest extends SimulatedAppTest {

    @Test
    public void clearCachedDataEmptiesTheCacheDir() throws Exception {
        // The file sits in a subdirectory and is created before the app starts, so the call must
        // remove nested content.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "images/dog.png");
        cached.getParentFile().mkdirs();
        cached.createNewFile();

        start("cleared = TPNFunctions.clearCachedData()");

        assertEquals("true", eval("cleared"));
        assertFalse(cached.exists());
    }
}
