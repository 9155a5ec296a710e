/*
 * Registers the Lua module plugin.parse.FacebookUtils, which has isLinked, link, unlink and logIn.
 * link, unlink and logIn read their arguments from a params table at stack index 1; isLinked takes
 * the user directly as argument 1. They delegate to the static do* helpers, which start a
 * ParseFacebookUtils background operation. The helpers use the current Facebook access token where
 * one is needed and report completion through CallbackTable.callCallback with the task dispatcher.
 * Because the helpers are static and take the dispatcher as a parameter, they can be called
 * without an instance of this class.
 */
package plugin.parse;

import com.facebook.AccessToken;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;
import com.parse.SaveCallback;

/*
@docs Facebook.ParseFacebookUtils
 */
public class FacebookUtilsClass implements PluginClass {
    /**
     * Passed to every callCallback so that completion callbacks go through the plugin's
     * dispatcher.
     */
    private TaskDispatcher taskDispatcher;

    public FacebookUtilsClass(TaskDispatcher taskDispatcher) {
        this.taskDispatcher = taskDispatcher;
    }

    /*
    @docs isLinked: User -> Boolean
     */
    private class IsLinkedFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "isLinked";
        }

        @Override
        public int invoke(LuaState luaState) {
            // The user is read positionally, not from a params table; any value that is not a User
            // wrapper fails the cast.
            User user = getUserFromStack(luaState, 1);
            luaState.pushBoolean(
                ParseFacebookUtils.isLinked(user.parseUser));

            return 1;
        }
    }

    /**
     * Links the user with whatever token AccessToken.getCurrentAccessToken returns at the moment
     * of the call. The done callback receives the same User wrapper that was passed in, not a new
     * one.
     */
    public static void doLink(
            final User user,
            final CallbackTable callbacks,
            final TaskDispatcher taskDispatcher) {

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        ParseFacebookUtils.linkInBackground(user.parseUser, accessToken, new SaveCallback() {
            @Override
            public void done(ParseException e) {
                callbacks.callCallback(taskDispatcher, e, user);
            }
        });
    }

    /*
    @docs link: Table action, table
    @desc action:
    {
        user: User,
        callbacks: {
            ?done: Async<User>
        }
    }
    @desc callbacks.done: param.exception:Table, param.user:User
     */
    private class LinkFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "link";
        }

        @Override
        public int invoke(LuaState luaState) {
            User user = getUserFromParams(luaState, "user");
            // The callbacks table is read from the "callbacks" field of the params table at index
            // 1; unlike logIn, this path does not check it with isValid.
            doLink(user, CallbackTable.createFromField(luaState, 1, "callbacks"), taskDispatcher);

            return 0;
        }
    }

    /**
     * Logs in with the current Facebook access token. The done callback receives the ParseUser the
     * SDK returns, or its error.
     */
    public static void doLogin(final CallbackTable callbacks, final TaskDispatcher taskDispatcher) {
        ParseFacebookUtils.logInInBackground(AccessToken.getCurrentAccessToken(), new LogInCallback() {
            @Override
            public void done(ParseUser parseUser, ParseException e) {
                callbacks.callCallback(taskDispatcher, e, parseUser);
            }
        });
    }

    /*
    @docs logIn: Table action, table
    @desc action:
    {
        callbacks: {
            ?done: Async<User>
        }
    }
    @desc callbacks.done: param.exception:Table, param.user:User
     */
    private class LogInFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "logIn";
        }

        @Override
        public int invoke(LuaState luaState) {
            CallbackTable callbacks = CallbackTable.createFromField(luaState, 1, "callbacks");
            // logIn refuses to start without a usable callbacks table, because the resulting user
            // is only handed back through it.
            if (callbacks.isValid()) {
                FacebookUtilsClass.doLogin(callbacks, taskDispatcher);
                return 0;
            } else {
                throw new IllegalArgumentException(
                        "Missing 'callbacks' field in params.");
            }
        }
    }

    /**
     * Unlinking needs no access token. The done callback again receives the caller's User wrapper.
     */
    public static void doUnlink(final User user, final CallbackTable callbacks, final TaskDispatcher taskDispatcher) {
        ParseFacebookUtils.unlinkInBackground(user.parseUser, new SaveCallback() {
            @Override
            public void done(ParseException e) {
                callbacks.callCallback(taskDispatcher, e, user);
            }
        });
    }

    /*
    @docs unlink: Table action, table
    @desc action:
    {
        user: User,
        callbacks: {
            ?done: Async<User>
        }
    }
    @desc callbacks.done: param.exception:Table, param.user:User
     */
    private class UnlinkFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "unlink";
        }

        @Override
        public int invoke(LuaState luaState) {
            User user = getUserFromParams(luaState, "user");
            doUnlink(user, CallbackTable.createFromField(luaState, 1, "callbacks"), taskDispatcher);

            return 0;
        }
    }

    // ----------------------------------------------------------------------------

    private static User getUserFromParams(LuaState luaState, String fieldName) {
        // Pushes the named field of the params table, reads it, and pops it again, so the stack is
        // left as it was found.
        luaState.getField(1, fieldName);
        User user = getUserFromStack(luaState, -1);
        luaState.pop(1);
        return user;
    }

    // Reads the User wrapper at the given stack index.
    private static User getUserFromStack(LuaState luaState, int index) {
        // The value is fetched as a plain Object and then cast, so a value that is not a User
        // raises ClassCastException.
        return (User)luaState.toJavaObject(index, java.lang.Object.class);
    }

    // ----------------------------------------------------------------------------

    @Override
    public void PushClass(LuaState luaState) {
        final NamedJavaFunction[] namedJavaFunctions = new NamedJavaFunction[] {
            new IsLinkedFunction(),
            new LinkFunction(),
            new UnlinkFunction(),
            new LogInFunction(),
        };
        // register leaves the module table on the stack, which LuaLoader then stores as a field of
        // the plugin's library table.
        luaState.register("plugin.parse.FacebookUtils", namedJavaFunctions);
    }

    @Override
    public String getName() { return "FacebookUtils"; }
}
