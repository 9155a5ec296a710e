// Replacement of JNLua's DefaultConverter over LuaJ, written from its callers.
package com.naef.jnlua;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.luaj.vm2.LuaUserdata;
import org.luaj.vm2.LuaValue;

/**
 * The default converter. Java objects other than null, booleans, numbers, strings, characters,
 * byte arrays, Java functions and value proxies become userdata through which Lua calls their
 * public methods as {@code obj:method(args)}.
 */
public class DefaultConverter implements Converter {
    private static final DefaultConverter INSTANCE = new DefaultConverter();
    /** Registry key of the metatable shared by the Java object userdata of a state. */
    private static final String METATABLE = "com.naef.jnlua.JavaObject";

    private DefaultConverter() {
    }

    public static DefaultConverter getInstance() {
        return INSTANCE;
    }

    @Override
    public void convertJavaObject(LuaState luaState, Object object) {
        if (object == null) {
            luaState.pushNil();
        } else if (object instanceof Boolean) {
            luaState.pushBoolean((Boolean) object);
        } else if (object instanceof Number) {
            // LuaJ keeps integral values in int range as integers.
            luaState.pushNumber(((Number) object).doubleValue());
        } else if (object instanceof String || object instanceof Character) {
            luaState.pushString(object.toString());
        } else if (object instanceof byte[]) {
            luaState.pushString((byte[]) object);
        } else if (object instanceof JavaFunction) {
            luaState.pushJavaFunction((JavaFunction) object);
        } else if (object instanceof LuaValueProxy) {
            ((LuaValueProxy) object).pushValue();
        } else {
            luaState.push(LuaValue.userdataOf(object, metatable(luaState)));
        }
    }

    /**
     * Nil gives null (but not for primitives); any value gives a {@link LuaValueProxy} for that
     * type, and a table, function or thread also for Object.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T convertLuaValue(LuaState luaState, int index, Class<T> type) {
        LuaValue value = luaState.value(index);
        Class<?> boxed = boxed(type);
        Object result = null;
        if (value.isnil()) {
            if (type.isPrimitive()) {
                throw new ClassCastException("cannot convert nil to " + type.getName());
            }
            return null;
        } else if (type == LuaValueProxy.class) {
            result = new Proxy(luaState, index);
        } else if (value.isboolean()) {
            result = value.toboolean();
        } else if (value.type() == LuaValue.TNUMBER) {
            result = type == String.class ? value.tojstring() : number(value, boxed);
        } else if (value.type() == LuaValue.TSTRING) {
            if (type == byte[].class) {
                result = luaState.checkByteArray(index);
            } else if (boxed.isAssignableFrom(String.class)) {
                result = value.tojstring();
            } else if (value.isnumber()) {
                result = number(value.tonumber(), boxed);
            }
        } else if (value instanceof LuaUserdata) {
            result = value.touserdata();
        }
        if (result == null && type.isAssignableFrom(LuaValueProxy.class)) {
            result = new Proxy(luaState, index);
        }
        if (result == null || !boxed.isInstance(result)) {
            throw new ClassCastException("cannot convert " + value.typename() + " to " + type.getName());
        }
        return (T) result;
    }

    /**
     * 0 or 1 for a matching type, 1 for nil to a non-primitive, 2 for Object, 3 for a
     * {@link LuaValueProxy} or a conversion between numbers and strings.
     */
    @Override
    public int getTypeDistance(LuaState luaState, int index, Class<?> type) {
        LuaValue value = luaState.value(index);
        Class<?> boxed = boxed(type);
        boolean numeric = Number.class.isAssignableFrom(boxed);
        if (value.isnil()) {
            return type.isPrimitive() ? Integer.MAX_VALUE : 1;
        } else if (type == Object.class) {
            return 2;
        } else if (type == LuaValueProxy.class) {
            return 3;
        } else if (value.isboolean()) {
            return boxed == Boolean.class ? 0 : Integer.MAX_VALUE;
        } else if (value.type() == LuaValue.TNUMBER) {
            return boxed == Double.class ? 0 : numeric ? 1
                    : type == String.class ? 3 : Integer.MAX_VALUE;
        } else if (value.type() == LuaValue.TSTRING) {
            return type == String.class ? 0 : type == byte[].class ? 1
                    : boxed.isAssignableFrom(String.class) ? 2
                    : numeric && value.isnumber() ? 3 : Integer.MAX_VALUE;
        } else if (value instanceof LuaUserdata) {
            Object object = value.touserdata();
            return object.getClass() == type ? 0 : type.isInstance(object) ? 1 : Integer.MAX_VALUE;
        }
        return Integer.MAX_VALUE;
    }

    /** The number as the boxed numeric type, or null when that is not a numeric type. */
    private static Object number(LuaValue value, Class<?> boxed) {
        double d = value.todouble();
        if (boxed == Double.class) {
            return d;
        } else if (boxed == Integer.class) {
            return (int) d;
        } else if (boxed == Long.class) {
            return (long) d;
        } else if (boxed == Float.class) {
            return (float) d;
        } else if (boxed == Short.class) {
            return (short) d;
        } else if (boxed == Byte.class) {
            return (byte) d;
        } else if (boxed.isAssignableFrom(Integer.class)) {
            // Object or Number: an Integer when integral and in range, else a Double.
            return value.isint() ? (Object) value.toint() : (Object) d;
        }
        return null;
    }

    private static Class<?> boxed(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        return type == int.class ? Integer.class : type == double.class ? Double.class
                : type == boolean.class ? Boolean.class : type == long.class ? Long.class
                : type == float.class ? Float.class : type == short.class ? Short.class
                : type == byte.class ? Byte.class : type == char.class ? Character.class : Void.class;
    }

    /** The state's metatable for Java object userdata, made on first use and kept in the registry. */
    private static LuaValue metatable(LuaState luaState) {
        luaState.getField(LuaState.REGISTRYINDEX, METATABLE);
        if (luaState.isNil(-1)) {
            luaState.pop(1);
            luaState.newTable();
            luaState.pushJavaFunction(new Index());
            luaState.setField(-2, "__index");
            luaState.pushValue(-1);
            luaState.setField(LuaState.REGISTRYINDEX, METATABLE);
        }
        LuaValue metatable = luaState.value(-1);
        luaState.pop(1);
        return metatable;
    }

    /** __index of Java objects: a method caller for a name that a public method has, else nil. */
    private static final class Index implements JavaFunction {
        @Override
        public int invoke(LuaState luaState) {
            Object object = luaState.value(1).touserdata();
            String name = luaState.toString(2);
            // Only methods are looked up; JNLua's __index also gives public fields and bean
            // properties.
            for (Method method : object.getClass().getMethods()) {
                if (method.getName().equals(name)) {
                    luaState.pushJavaFunction(new MethodCall(name));
                    return 1;
                }
            }
            return 0;
        }
    }

    /**
     * Calls the public method of that name on the object at index 1 with the other arguments:
     * among those taking as many parameters, the one with the smallest sum of the state's
     * converter's type distances.
     */
    private static final class MethodCall implements JavaFunction {
        private final String name;

        MethodCall(String name) {
            this.name = name;
        }

        @Override
        public int invoke(LuaState luaState) {
            LuaValue self = luaState.value(1);
            if (!(self instanceof LuaUserdata)) {
                throw new LuaRuntimeException("bad argument #1 (userdata expected, got "
                        + luaState.typeName(1) + ") calling '" + name + "'");
            }
            Object object = self.touserdata();
            Converter converter = luaState.getConverter();
            int count = luaState.getTop() - 1;
            Method best = null;
            long bestDistance = Long.MAX_VALUE;
            for (Method method : object.getClass().getMethods()) {
                // Only an exact parameter count matches, so a varargs method needs an array
                // argument; JNLua also spreads trailing arguments into varargs.
                if (!method.getName().equals(name) || method.getParameterCount() != count
                        || method.isBridge()) {
                    continue;
                }
                long distance = 0;
                for (int i = 0; i < count && distance != Long.MAX_VALUE; i++) {
                    int d = converter.getTypeDistance(luaState, i + 2, method.getParameterTypes()[i]);
                    distance = d == Integer.MAX_VALUE ? Long.MAX_VALUE : distance + d;
                }
                if (distance < bestDistance) {
                    best = method;
                    bestDistance = distance;
                }
            }
            if (best == null) {
                throw new LuaRuntimeException("no method of class " + object.getClass().getName()
                        + " matches arguments for '" + name + "'");
            }
            Object[] args = new Object[count];
            for (int i = 0; i < count; i++) {
                args[i] = converter.convertLuaValue(luaState, i + 2, best.getParameterTypes()[i]);
            }
            Object result;
            try {
                // Public methods of a class that is not public need this.
                best.trySetAccessible();
                result = best.invoke(object, args);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                } else if (cause instanceof Error) {
                    throw (Error) cause;
                }
                String message = cause.getMessage();
                throw new LuaRuntimeException(message != null ? message : cause.toString(), cause);
            } catch (IllegalAccessException e) {
                throw new LuaRuntimeException(e.getMessage(), e);
            }
            if (best.getReturnType() == void.class) {
                return 0;
            }
            luaState.pushJavaObject(result);
            return 1;
        }
    }

    /** A value held through a registry reference. */
    private static final class Proxy implements LuaValueProxy {
        private final LuaState luaState;
        private final int ref;

        Proxy(LuaState luaState, int index) {
            this.luaState = luaState;
            luaState.pushValue(index);
            // The reference is never released, so the value stays in the registry; JNLua frees it
            // once the proxy is collected.
            ref = luaState.ref(LuaState.REGISTRYINDEX);
        }

        @Override
        public LuaState getLuaState() {
            return luaState;
        }

        @Override
        public void pushValue() {
            luaState.rawGet(LuaState.REGISTRYINDEX, ref);
        }
    }
}
