package plugin.parse;

/**
 * A Lua-facing wrapper over a Parse SDK object.
 */
public interface Wrapped {
    /** The wrapped Parse SDK object, to hand back into Parse calls. */
    java.lang.Object unwrap();
}
