// Replacement of JNLua's LuaState over LuaJ, written from its callers.
package com.naef.jnlua;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaString;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

/**
 * A Lua state with the stack API of Lua 5.1's C API, over LuaJ. Positive indices count from the
 * base of the current frame (a Java function called from Lua sees just its arguments), negative
 * ones from the top. Not thread-safe; note that LuaJ runs each coroutine on a Java thread of its
 * own, so Java functions called from a coroutine run there.
 */
public class LuaState {
    public static final int REGISTRYINDEX = -10000;

    private final Globals globals = JsePlatform.standardGlobals();
    private final LuaTable registry = new LuaTable();
    private final ArrayList<LuaValue> stack = new ArrayList<>();
    private int base;
    private Converter converter = DefaultConverter.getInstance();

    public LuaState() {
        registry.rawset("_LOADED", globals.get("package").get("loaded"));
    }

    /**
     * Compiles a chunk and pushes it as a function.
     *
     * @throws LuaRuntimeException on a syntax error
     */
    public void load(InputStream in, String chunkName) {
        try {
            push(globals.load(in, chunkName, "bt", globals));
        } catch (LuaError e) {
            // A syntax error gives a plain LuaRuntimeException here; JNLua throws its subclass
            // LuaSyntaxException.
            throw runtimeException(e);
        }
    }

    public void pushJavaFunction(JavaFunction function) {
        push(new JavaFunctionAdapter(function));
    }

    /**
     * Pushes the global of that name (no dotted path).
     */
    public void getGlobal(String name) {
        push(globals.get(name));
    }

    public Converter getConverter() {
        return converter;
    }

    public void setConverter(Converter converter) {
        this.converter = converter;
    }

    // Stack

    public int getTop() {
        return stack.size() - base;
    }

    public void setTop(int index) {
        int size = index >= 0 ? base + index : stack.size() + index + 1;
        while (stack.size() > size) {
            stack.remove(stack.size() - 1);
        }
        while (stack.size() < size) {
            stack.add(LuaValue.NIL);
        }
    }

    public void pushValue(int index) {
        push(value(index));
    }

    public void pop(int count) {
        setTop(-count - 1);
    }

    /**
     * Calls the function below the nargs arguments on top, popping both, and pushes nresults
     * results.
     *
     * @throws LuaRuntimeException with the Lua error's message
     */
    public void call(int nargs, int nresults) {
        int functionPosition = stack.size() - nargs - 1;
        LuaValue function = stack.get(functionPosition);
        LuaValue[] args = stack.subList(functionPosition + 1, stack.size()).toArray(new LuaValue[0]);
        truncate(functionPosition);
        Varargs results;
        try {
            results = function.invoke(LuaValue.varargsOf(args));
        } catch (LuaError e) {
            throw runtimeException(e);
        }
        // A negative nresults pushes nothing here; in JNLua, MULTRET (-1) pushes every result.
        for (int i = 1; i <= nresults; i++) {
            push(results.arg(i));
        }
    }

    // Type tests and conversions

    /** False for none, as in Lua. */
    public boolean isNil(int index) {
        return !isNone(index) && value(index).isnil();
    }

    public boolean isNone(int index) {
        return at(index) == null;
    }

    public boolean isNoneOrNil(int index) {
        return value(index).isnil();
    }

    public boolean isTable(int index) {
        return value(index).istable();
    }

    /** True for strings and numbers. */
    public boolean isString(int index) {
        return value(index).isstring();
    }

    /** True for numbers and numeric strings. */
    public boolean isNumber(int index) {
        return value(index).isnumber();
    }

    public boolean isFunction(int index) {
        return value(index).isfunction();
    }

    /** The type, or null for none. */
    private LuaType type(int index) {
        LuaValue value = at(index);
        return value == null ? null : LuaType.values()[value.type()];
    }

    /** The Lua type name, or "no value" for none. */
    public String typeName(int index) {
        LuaValue value = at(index);
        return value == null ? "no value" : value.typename();
    }

    /** A string, or a number as a string; null otherwise. */
    public String toString(int index) {
        LuaValue value = value(index);
        return value.isstring() ? value.tojstring() : null;
    }

    /** A number or numeric string; 0 otherwise. */
    public double toNumber(int index) {
        LuaValue number = value(index).tonumber();
        return number.isnil() ? 0 : number.todouble();
    }

    /** False only for nil, false and none. */
    public boolean toBoolean(int index) {
        return value(index).toboolean();
    }

    public <T> T toJavaObject(int index, Class<T> type) {
        return converter.convertLuaValue(this, index, type);
    }

    // Argument checks, raising "bad argument #i (T expected, got U)"

    public String checkString(int index) {
        check(isString(index), index, "string");
        return toString(index);
    }

    public double checkNumber(int index) {
        check(isNumber(index), index, "number");
        return toNumber(index);
    }

    /** A number or numeric string, as an int. */
    public int checkInteger(int index) {
        return (int) checkNumber(index);
    }

    public boolean checkBoolean(int index) {
        check(value(index).isboolean(), index, "boolean");
        return toBoolean(index);
    }

    public void checkType(int index, LuaType type) {
        check(type(index) == type, index, type.name().toLowerCase(Locale.ROOT));
    }

    /** The raw bytes of a string (or of a number as a string). */
    public byte[] checkByteArray(int index) {
        check(isString(index), index, "string");
        LuaString string = value(index).strvalue();
        byte[] bytes = new byte[string.length()];
        string.copyInto(0, bytes, 0, bytes.length);
        return bytes;
    }

    // Push

    public void pushNil() {
        push(LuaValue.NIL);
    }

    public void pushBoolean(boolean value) {
        push(LuaValue.valueOf(value));
    }

    public void pushInteger(int value) {
        push(LuaValue.valueOf(value));
    }

    public void pushNumber(double value) {
        push(LuaValue.valueOf(value));
    }

    public void pushString(String value) {
        push(LuaValue.valueOf(value));
    }

    /** Pushes a string of these raw bytes, or nil for a null array. */
    public void pushString(byte[] value) {
        push(value == null ? LuaValue.NIL : LuaValue.valueOf(value));
    }

    public void pushJavaObject(Object object) {
        converter.convertJavaObject(this, object);
    }

    // Tables

    public void newTable() {
        push(new LuaTable());
    }

    public void newTable(int narr, int nrec) {
        push(new LuaTable(narr, nrec));
    }

    public void getField(int index, String key) {
        // Indexing a value that is not a table and has no __index throws LuaJ's LuaError here,
        // where JNLua throws LuaRuntimeException.
        push(value(index).get(key));
    }

    /** Pops the value into t[key]. */
    public void setField(int index, String key) {
        LuaValue table = value(index);
        table.set(key, value(-1));
        pop(1);
    }

    /** Replaces the key on top with t[key]. */
    public void getTable(int index) {
        LuaValue table = value(index);
        LuaValue key = value(-1);
        pop(1);
        push(table.get(key));
    }

    /** Pops the key (below) and the value (on top) into t[key]. */
    public void setTable(int index) {
        LuaValue table = value(index);
        table.set(value(-2), value(-1));
        pop(2);
    }

    public void rawGet(int index, int n) {
        push(value(index).rawget(n));
    }

    /** Pops the value into t[n], without metamethods. */
    public void rawSet(int index, int n) {
        LuaValue table = value(index);
        table.rawset(n, value(-1));
        pop(1);
    }

    /**
     * Pops a key and pushes the next key and value of the table, or nothing at the end.
     */
    public boolean next(int index) {
        LuaValue table = value(index);
        LuaValue key = value(-1);
        pop(1);
        Varargs next = table.next(key);
        if (next.arg1().isnil()) {
            return false;
        }
        push(next.arg1());
        push(next.arg(2));
        return true;
    }

    /** The raw length of a table or string, 0 for other values. */
    public int length(int index) {
        LuaValue value = value(index);
        return value.istable() ? value.rawlen() : value.isstring() ? value.strvalue().rawlen() : 0;
    }

    /**
     * Pops the top value into the table (the registry) under a fresh positive key and returns the
     * key; -1 for nil, which is not stored. Freed keys are kept in a list at t[0] for reuse.
     */
    public int ref(int index) {
        LuaValue table = value(index);
        LuaValue value = value(-1);
        pop(1);
        if (value.isnil()) {
            return -1;
        }
        int ref = table.rawget(0).toint();
        if (ref != 0) {
            table.rawset(0, table.rawget(ref));
        } else {
            ref = table.rawlen() + 1;
        }
        table.rawset(ref, value);
        return ref;
    }

    public void unref(int index, int ref) {
        if (ref > 0) {
            LuaValue table = value(index);
            table.rawset(ref, table.rawget(0));
            table.rawset(0, LuaValue.valueOf(ref));
        }
    }

    /**
     * As Lua 5.1's luaL_register: uses _LOADED[name], else the table at the dotted path name from
     * the globals (created as needed, and stored as _LOADED[name]); sets the functions in it and
     * leaves it on the stack.
     */
    public void register(String name, NamedJavaFunction[] functions) {
        LuaValue loaded = registry.get("_LOADED");
        LuaValue table = loaded.rawget(name);
        if (!table.istable()) {
            table = globals;
            for (String part : name.split("\\.")) {
                LuaValue field = table.rawget(part);
                if (field.isnil()) {
                    field = new LuaTable();
                    table.rawset(part, field);
                } else if (!field.istable()) {
                    throw new LuaRuntimeException("name conflict for module '" + name + "'");
                }
                table = field;
            }
            loaded.rawset(name, table);
        }
        for (NamedJavaFunction function : functions) {
            table.rawset(function.getName(), new JavaFunctionAdapter(function));
        }
        push(table);
    }

    // For DefaultConverter

    /** Pushes a LuaJ value. */
    void push(LuaValue value) {
        stack.add(value);
    }

    /** The LuaJ value at the index, nil for none. */
    LuaValue value(int index) {
        LuaValue value = at(index);
        return value == null ? LuaValue.NIL : value;
    }

    // Private helpers

    /** The value at the index, or null for none. */
    private LuaValue at(int index) {
        // Only the registry pseudo-index is known; Lua 5.1's GLOBALSINDEX (-10002) and
        // ENVIRONINDEX (-10001) read as none here.
        if (index == REGISTRYINDEX) {
            return registry;
        }
        int position = index > 0 ? base + index - 1 : stack.size() + index;
        return index != 0 && position >= base && position < stack.size() ? stack.get(position) : null;
    }

    private void truncate(int size) {
        stack.subList(size, stack.size()).clear();
    }

    private void check(boolean ok, int index, String expected) {
        if (!ok) {
            throw new LuaRuntimeException(
                    "bad argument #" + index + " (" + expected + " expected, got " + typeName(index) + ")");
        }
    }

    private static LuaRuntimeException runtimeException(LuaError e) {
        LuaValue message = e.getMessageObject();
        return new LuaRuntimeException(message == null ? "nil" : message.tojstring(), e);
    }

    /**
     * A JavaFunction as a Lua function: runs it in a new frame holding the arguments, returns the
     * values it left on top and turns its exceptions into Lua errors with their messages.
     */
    private final class JavaFunctionAdapter extends VarArgFunction {
        private final JavaFunction function;

        JavaFunctionAdapter(JavaFunction function) {
            this.function = function;
        }

        @Override
        public Varargs invoke(Varargs args) {
            int oldBase = base;
            int start = stack.size();
            for (int i = 1; i <= args.narg(); i++) {
                push(args.arg(i));
            }
            base = start;
            try {
                int count = function.invoke(LuaState.this);
                List<LuaValue> results = stack.subList(stack.size() - count, stack.size());
                return LuaValue.varargsOf(results.toArray(new LuaValue[0]));
            } catch (LuaError e) {
                throw e;
            } catch (RuntimeException e) {
                String message = e.getMessage();
                throw new LuaError(LuaValue.valueOf(message != null ? message : e.toString()));
            } finally {
                truncate(start);
                base = oldBase;
            }
        }
    }
}
