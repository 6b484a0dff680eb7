/*
 * Throws a message-less NullPointerException for null and otherwise returns the argument, so a
 * check can sit inside an assignment.
 */
package app.support;

public abstract class Preconditions {
    public static <T> T requireNonNull(T object) {
        if (object == null) {
            throw new NullPointerException();
        }
        return object;
    }
}
