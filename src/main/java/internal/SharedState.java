/*
 * Holds one static lock object and one mutable static counter.
 */
package internal;

public class SharedState {
    public static final Object lock = new Object();
    public static int counter = 0;
}
