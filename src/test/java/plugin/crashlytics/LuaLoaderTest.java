/*
 * Checks that the Crashlytics plugin records a non-fatal Lua error together with the keys, user
 * fields and log lines set before it. The Lua trace JSON becomes stack frames. Crashlytics keeps a
 * static started flag, which is cleared after each test so that the next test's init starts again.
 */
package plugin.crashlytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.crashlytics.android.Crashlytics;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import br.com.draderex.tpnlibrary.SimulatedAppTest;

public class LuaLoaderTest extends SimulatedAppTest {

    /**
     * Clears the private static started field by reflection. A null receiver works because the
     * field is static.
     */
    @After
    public void stopCrashlytics() throws ReflectiveOperationException {
        Field started = Crashlytics.class.getDeclaredField("started");
        started.setAccessible(true);
        started.set(null, null);
    }

    @Test
    public void luaExceptionIsReportedWithItsFrameKeysUserAndLog() throws Exception {
        start("crashlytics = require('plugin.crashlytics')\n"
                + "crashlytics.init()\n"
                + "crashlytics.log('fed the dog')\n"
                + "crashlytics.setString('dog', 'Rex')\n"
                + "crashlytics.setBool('hungry', true)\n"
                + "crashlytics.setFloat('weight', 0.5)\n"
                + "crashlytics.setInt('level', 3)\n"
                + "crashlytics.setUserIdentifier('42')\n"
                + "crashlytics.setUserName('Ana')\n"
                + "crashlytics.setUserEmail('ana@example.com')\n"
                + "crashlytics.logLuaException('boom', '[{\"location\":\"f\",\"file\":\"main.lua\",\"line\":3}]')");

        // Messages passed to log are also written to the "Corona" log.
        assertTrue(logs("Corona").contains("fed the dog"));
        List<String> logs = logs("Crashlytics");
        // The report is the last Crashlytics entry. Keys and user fields are listed in sorted
        // order and the log lines in the order they were written.
        assertEquals("non-fatal plugin.crashlytics.LuaError: boom\n\tat Lua.f(main.lua:3)\n"
                + "keys {dog=Rex, hungry=true, level=3, weight=0.5}\n"
                + "user {email=ana@example.com, identifier=42, name=Ana}\nlog [fed the dog]", logs.get(logs.size() - 1));
    }

    @Test
    public void badTraceJsonGivesAnEmptyTrace() throws Exception {
        start("crashlytics = require('plugin.crashlytics')\n"
                + "crashlytics.init()\n"
                + "crashlytics.logLuaException('boom', 'not json')");

        // A trace that is not valid JSON gives a report with no frame lines instead of an error.
        // Nothing was set beforehand, so keys, user and log are empty.
        assertEquals("non-fatal plugin.crashlytics.LuaError: boom\nkeys {}\nuser {}\nlog []", logs("Crashlytics").get(0));
    }
}
