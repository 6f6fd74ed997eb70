package com.valnodex;

/** Simple static methods to be called at the start of your own methods to verify arguments. */
public final class Preconditions {

    /** Returns the argument unchanged. */
    public static <T> T identity(T obj) {
        return obj;
    }

    /**
     * Ensures the truth of an expression, with no error message.
     *
     * @param expression a boolean expression
     * @throws IllegalArgumentException if {@code expression} is false
     */
    public static void checkArgument(boolean expression) {
        // Throws with no message, so the failure does not say which argument was bad.
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }
}
