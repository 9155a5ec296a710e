/*
 * Tests the Parse plugin against a running backend, covering objects, ACLs, files, installations,
 * analytics, cloud functions, Facebook linking and the plugin's value converters. Most tests start
 * PRELUDE, then read ok[name] or err[name] to see which callback fired and with what arguments.
 * Each test runs the app's own Parse initialization, which is why the static state is torn down
 * afterwards.
 */
package plugin.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.facebook.AccessToken;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.After;
import org.junit.Test;

import br.com.draderex.tpnlibrary.SimulatedAppTest;

/**
 * Runs against the local backend (stubs/parse-server, started by test.sh). These tests run in a
 * JVM of their own (see pom.xml), and each resets the Parse SDK's static state after itself, so
 * that the next test's Application initializes Parse against its own context.
 */
public class LuaLoaderTest extends SimulatedAppTest {

    /** Lua: parse, initialized, and cb(name), callbacks that keep what they get in ok[name] or err[name]. */
    private static final String PRELUDE = "parse = require('plugin.parse')\n"
            + "parse.init('virtualpet', 'virtualpet-client-key')\n"
            + "ok, err = {}, {}\n"
            + "function cb(name)\n"
            + "  return {success = function(...) ok[name] = {...} end, error = function(...) err[name] = {...} end}\n"
            + "end\n";

    /**
     * The Facebook token is cleared first so that a login in the next test starts without one.
     * Parse's private destroy is then called, and both initialization flags are reset so that init
     * runs in full again.
     */
    @After
    public void resetParse() throws ReflectiveOperationException {
        AccessToken.setCurrentAccessToken(null);
        Method destroy = Parse.class.getDeclaredMethod("destroy");
        destroy.setAccessible(true);
        destroy.invoke(null);
        clearFlag(LuaLoader.class, "pluginInitialized");
        clearFlag(ParseFacebookUtils.class, "initialized");
    }

    /**
     * Sets a static boolean field to false by reflection. The null receiver works only because the
     * field is static.
     */
    private static void clearFlag(Class<?> owner, String name) throws ReflectiveOperationException {
        Field flag = owner.getDeclaredField(name);
        flag.setAccessible(true);
        flag.setBoolean(null, false);
    }

    @Test
    public void appStartInitializesParseAndInitChecksTheKeys() throws Exception {
        // Parse is already initialized before any Lua runs, which shows that app start performs
        // the initialization.
        assertTrue(LuaLoader.isInitialized());

        // select(2, pcall(...)) keeps just the error message. An app id that differs from
        // R.string.parse_appid is rejected, and init with false as its third argument leaves
        // ParseFacebookUtils uninitialized, so logIn fails.
        start("parse = require('plugin.parse')\n"
                + "otherId = select(2, pcall(parse.init, 'other', 'virtualpet-client-key'))\n"
                + "parse.init('virtualpet', 'virtualpet-client-key', false)\n"
                + "noFacebook = select(2, pcall(parse.FacebookUtils.logIn, {callbacks = {}}))");

        assertTrue(eval("otherId").endsWith("Received appId does not match R.string.parse_appid."));
        assertTrue(eval("noFacebook").endsWith("ParseFacebookUtils.initialize was not called."));
    }

    @Test
    public void objectIsSavedFetchedAndDestroyedOnTheServer() throws Exception {
        // save takes nil options followed by a callback table. On success the callback receives
        // the saved object, which now has an objectId from the server.
        start(PRELUDE + "score = parse.Object.new('GameScore')\n"
                + "score:set('score', 10)\n"
                + "score:save(nil, cb('save'))");
        assertNotEquals("nil", eval("ok.save[1]:get('objectId')"));

        run("score:fetch(cb('fetch'))");
        assertEquals("10", eval("ok.fetch[1]:get('score')"));

        // Once the object is destroyed on the server, fetching it fails with error 101.
        run("score:destroy(cb('destroy'))");
        run("score:fetch(cb('gone'))");
        assertEquals("101 Object not found.", eval("err.gone[1].code .. ' ' .. err.gone[1].message"));
    }

    @Test
    public void objectIsPinnedSavedEventuallyAndRejectsSaveOptions() throws Exception {
        // save accepts only nil as its options argument. tostring of a relation starts with its
        // plugin type name, and pin stores the object in the local datastore.
        start(PRELUDE + "score = parse.Object.new('GameScore')\n"
                + "score:set('score', 12)\n"
                + "options = select(2, pcall(score.save, score, {}))\n"
                + "friends = score:relation('friends')\n"
                + "score:pin(nil, cb('pin'))");
        assertTrue(eval("options").endsWith("args argument must be nil"));
        assertTrue(eval("friends").startsWith("plugin.parse.Relation"));

        // fetchFromLocalDatastore returns the pinned copy with score 12.
        run("score:fetchFromLocalDatastore(cb('pinned'))");
        assertEquals("12", eval("ok.pinned[1]:get('score')"));

        run("score:unpin(nil, cb('unpin'))\n"
                + "score:saveEventually(cb('eventually'))");
        // unpin's success callback ran, because ok.unpin was set to a table of its arguments.
        assertEquals("table", eval("type(ok.unpin)"));
        assertNotEquals("nil", eval("ok.eventually[1]:get('objectId')"));
    }

    @Test
    public void aclIsReadBackThroughTheObjectFetchedFromTheServer() throws Exception {
        // The fetch is made inside save's success callback, so the ACL read afterwards is the one
        // the server stored, not the local copy.
        start(PRELUDE + "acl = parse.ACL.new()\n"
                + "acl:setPublicReadAccess(true)\n"
                + "acl:setRoleWriteAccess('admins', true)\n"
                + "score = parse.Object.new('GameScore')\n"
                + "score:setACL(acl)\n"
                + "score:save(nil, {success = function(saved) saved:fetch(cb('fetch')) end})");

        run("acl = ok.fetch[1]:getACL()\n"
                + "access = {acl:getPublicReadAccess(), acl:getPublicWriteAccess(),\n"
                + "  acl:getRoleReadAccess('admins'), acl:getRoleWriteAccess('admins')}");
        // Only public read and the admins role's write were granted. Public write and role read
        // stay false.
        assertEquals("true false false true", eval("table.concat({tostring(access[1]), tostring(access[2]),"
                + " tostring(access[3]), tostring(access[4])}, ' ')"));
    }

    @Test
    public void fileIsUploadedAndItsDataRead() throws Exception {
        // getData is called only after the upload succeeds. The server prefixes the stored file
        // name, which is why getName ends with "_hello.txt".
        start(PRELUDE + "file = parse.File.new('hello.txt', 'hi')\n"
                + "file:save({success = function() file:getData(cb('data')) end})");

        assertEquals("hi", eval("ok.data[1]"));
        assertTrue(eval("file:getName()").endsWith("_hello.txt"));
        // Downloading the file's URL directly returns the uploaded content.
        try (InputStream uploaded = new URL(eval("file:getUrl()")).openStream()) {
            assertEquals("hi", new String(uploaded.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void currentInstallationIsFetchedAfterItsSave() throws Exception {
        // The installation is fetched after its save completes, so the server's installationId can
        // be compared with the local one.
        start(PRELUDE + "installation = parse.Installation.getCurrentInstallation()\n"
                + "installation:save(nil, {success = function() installation:fetch(cb('fetch')) end})");

        assertEquals("_Installation", eval("parse.Installation._classname"));
        // The installation id has the 36-character form of a UUID.
        assertTrue(eval("installation:getInstallationId()").matches("[0-9a-f-]{36}"));
        assertEquals(eval("installation:getInstallationId()"), eval("ok.fetch[1]:get('installationId')"));
    }

    @Test
    public void analyticsEventsReachTheServer() throws Exception {
        // track with dimensions and trackAppOpened with nil both reach their success callbacks,
        // while track with nil dimensions raises a Lua error.
        start(PRELUDE + "parse.Analytics.track('level', {a = 'b'}, cb('track'))\n"
                + "parse.Analytics.trackAppOpened(nil, cb('opened'))\n"
                + "noDimensions = select(2, pcall(parse.Analytics.track, 'level', nil))");

        assertEquals("table table", eval("type(ok.track) .. ' ' .. type(ok.opened)"));
        assertTrue(eval("noDimensions").endsWith("dimensions argument must not be nil"));
    }

    @Test
    public void cloudFunctionsAnswerOrReportTheError() throws Exception {
        // The cloud function's result reaches success as its first argument. An unknown function
        // name reaches error with code 141.
        start(PRELUDE + "parse.Cloud.run('hello', {name = 'Rex'}, cb('hello'))\n"
                + "parse.Cloud.run('nothing', {}, cb('nothing'))");

        assertEquals("Hello Rex", eval("ok.hello[1]"));
        assertEquals("141 Invalid function: \"nothing\"", eval("err.nothing[1].code .. ' ' .. err.nothing[1].message"));
    }

    @Test
    public void facebookLogInNeedsATokenThenLinksAndUnlinks() throws Exception {
        // With no Facebook access token, logIn reports error code -1 through the callbacks. A
        // params table without a callbacks field raises a Lua error instead.
        start(PRELUDE + "FB = parse.FacebookUtils\n"
                + "FB.logIn({callbacks = cb('noToken')})\n"
                + "noCallbacks = select(2, pcall(FB.logIn, {}))");
        assertEquals("-1", eval("err.noToken[1].code"));
        assertTrue(eval("noCallbacks").endsWith("Missing 'callbacks' field in params."));

        // With a current access token set, logIn succeeds and passes the Parse user to success.
        AccessToken.setCurrentAccessToken(new AccessToken("token-1", "facebook-user-1"));
        run("FB.logIn({callbacks = cb('logIn')})");
        run("user = ok.logIn[1]\n"
                + "linked, anonymous = FB.isLinked(user), parse.AnonymousUtils.isLinked(user)\n"
                + "FB.unlink({user = user, callbacks = cb('unlink')})");
        // The user was linked to Facebook but not anonymous, and is no longer linked once unlink
        // completes. AnonymousUtils.isLinked(nil) returns false.
        assertEquals("true false false false", eval("tostring(linked) .. ' ' .. tostring(anonymous) .. ' ' .. tostring(FB.isLinked(user))"
                + " .. ' ' .. tostring(parse.AnonymousUtils.isLinked(nil))"));

        run("FB.link({user = user, callbacks = cb('link')})");
        assertEquals("true", eval("FB.isLinked(user)"));
    }

    @Test
    public void converterAndCallbackTablesFollowTheirRules() throws Exception {
        start(PRELUDE + "list, map, calls = {1, 2}, {a = 'b'}, 0\n"
                + "callbacks = {error = function(e, object) calls = calls + 1; failed = e.code .. ' ' .. e.message .. ' ' .. object end}\n"
                + "dataCallbacks = {error = function(e, data) dataFailed = e.code .. ' ' .. tostring(data) end}");

        // A Lua array converts to a List of integers and a table with string keys to a Map. A Date
        // converts to seconds, so 1500 ms becomes 1.5.
        L.getGlobal("list");
        assertEquals(Arrays.asList(1, 2), L.toJavaObject(-1, java.lang.Object.class));
        L.getGlobal("map");
        assertEquals(Collections.singletonMap("a", "b"), L.toJavaObject(-1, java.lang.Object.class));
        L.pushJavaObject(new Date(1500));
        assertEquals(1.5, L.toNumber(-1), 0);
        L.getGlobal("callbacks");
        CallbackTable callbacks = CallbackTable.createFromStack(L, -1);
        L.getGlobal("dataCallbacks");
        CallbackTable dataCallbacks = CallbackTable.createFromStack(L, -1);
        // Pops the five values pushed above: list, map, the date and the two callback tables.
        L.pop(5);

        // Sends each task to the Lua runtime through a CoronaRuntimeTaskDispatcher on L. Here
        // getUtil returns null.
        TaskDispatcher dispatcher = new TaskDispatcher() {
            @Override
            public void dispatchTask(CoronaRuntimeTask task) {
                new CoronaRuntimeTaskDispatcher(L).send(task);
            }

            @Override
            public Util getUtil() {
                return null;
            }
        };
        // The error callback is fired twice, but calls ends at 1, so a callback table runs only
        // once. Each run("") gives the dispatched task a turn on the Lua side.
        callbacks.callCallback(dispatcher, new ParseException(101, "Object not found."), "score");
        run("");
        callbacks.callCallback(dispatcher, new ParseException(101, "Object not found."), "score");
        run("");
        assertEquals("1 101 Object not found. score", eval("calls .. ' ' .. failed"));
        // A ByteArray that wraps null reaches the Lua callback as nil.
        dataCallbacks.callCallback(dispatcher, new ParseException(100, "Connection failed."), new ByteArray(null));
        run("");
        assertEquals("100 nil", eval("dataFailed"));
    }
}
