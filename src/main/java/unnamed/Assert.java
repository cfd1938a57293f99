/*
 * Argument checks that throw an anonymous Error subclass carrying the given message when a
 * condition is false; checkNotNull uses the name as that message.
 */
package unnamed;

public final class Assert {

    public static void checkArgument(boolean condition) {
        checkArgumentWithMessage(null, condition);
    }

    public static void checkArgumentWithMessage(String message, boolean condition) {
        if(!condition) fail(message);
    }

    public static void checkNotNull(String name, Object ref) {
        checkArgumentWithMessage(name, ref != null);
    }

    public static void fail(String message) {
        throw new Error(message) {};
    }
}
