/*
 * Tests the JNLua binding rules that the modules depend on, working both from Lua scripts and
 * directly on the running app's LuaState L.
 */
package com.naef.jnlua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import br.com.draderex.tpnlibrary.SimulatedAppTest;

/** The binding rules the modules rest on, from the running app's Lua. */
public class LuaStateTest extends SimulatedAppTest {

    /**
     * Builds a Java function with the given Lua name that pushes that name and returns 1, so Lua
     * receives the name as its single result.
     */
    private static NamedJavaFunction named(final String name) {
        return new NamedJavaFunction() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public int invoke(LuaState luaState) {
                luaState.pushString(name);
                return 1;
            }
        };
    }

    @Test
    public void failedArgumentCheckIsALuaErrorThatPcallCatches() throws Exception {
        // Passing a string where scheduleNotification expects a table raises a standard Lua
        // argument error, which pcall turns into false plus the message.
        start("ok, err = pcall(TPNNativeLocalNotifications.scheduleNotification, 5, 'not a table')");

        assertEquals("false", eval("ok"));
        assertTrue(eval("err"), eval("err").contains("bad argument #2 (table expected, got string)"));
    }

    @Test
    public void registerMakesTheDottedPathAndAddsToTheSameTable() throws Exception {
        // An empty script gives a running state to work on. Each register leaves the module table
        // on the stack, so it is popped to keep the stack balanced.
        start("");
        L.register("game.sounds", new NamedJavaFunction[] {named("play")});
        L.pop(1);
        // Registering the same dotted name again adds "stop" to the existing table rather than
        // replacing it, so "play" is still there afterwards.
        L.register("game.sounds", new NamedJavaFunction[] {named("stop")});
        L.pop(1);

        assertEquals("play stop true", eval("game.sounds.play() .. ' ' .. game.sounds.stop() .. ' ' "
                + ".. tostring(package.loaded['game.sounds'] == game.sounds)"));
        // A top of 0 shows that the two registers and pops left nothing behind on the stack.
        assertEquals(0, L.getTop());
    }

    @Test
    public void referencesHoldValuesUntilUnref() throws Exception {
        start("");
        // ref pops the value and stores it under a new registry key, and rawGet pushes it back.
        // After unref the key reads as nil, and ref of a nil value returns -1.
        L.pushString("bone");
        int ref = L.ref(LuaState.REGISTRYINDEX);
        L.rawGet(LuaState.REGISTRYINDEX, ref);
        assertEquals("bone", L.toString(-1));
        L.unref(LuaState.REGISTRYINDEX, ref);
        L.rawGet(LuaState.REGISTRYINDEX, ref);
        assertTrue(L.isNil(-1));
        L.pushNil();
        assertEquals(-1, L.ref(LuaState.REGISTRYINDEX));
        // Pops the two values that the two rawGet calls pushed. The refs have already popped their
        // own values.
        L.pop(2);
    }

    @Test
    public void overloadIsChosenByTheLuaArgumentTypes() throws Exception {
        start("");
        // The chunk assigns its first vararg to the global text, so call(1, 0) with the pushed
        // StringBuilder makes it visible to Lua.
        L.load(new ByteArrayInputStream("text = ...".getBytes(StandardCharsets.UTF_8)), "=test");
        L.pushJavaObject(new StringBuilder());
        L.call(1, 0);

        // Each append is resolved by the Lua argument's type: a string, the number 1.5 and the
        // boolean true each pick an overload that prints them as "x", "1.5" and "true".
        run("text:append('x'); text:append(1.5); text:append(true)");

        assertEquals("x1.5true", eval("text:toString()"));
    }
}
