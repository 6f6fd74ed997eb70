/*
 * Runs a subclass's execute() while a thread carries this task's formatted name, then puts the
 * thread's previous name back. run() finds the Thread to rename by resolving a class and a static
 * no-argument method by reflection, using names that decode() rebuilds from the shared
 * encodedBytes table, and it repeats that lookup in three places. Any failure, including one
 * thrown by execute(), leaves run() through rethrow(), so checked exceptions pass out unwrapped.
 */
package com.squareup.okhttp.internal;

/**
 * Runnable implementation which always sets its thread name.
 */
public abstract class NamedRunnable implements Runnable {
    /**
     * Byte table read by decode(): the seeds in run() pick a start position and a length, and each
     * decoded name is built from a run of its entries.
     */
    private static byte[] encodedBytes = {109, -83, 50, -75, 16, -5, -2, -15, 7, 4, -34, 18, 8, -15, -6, 1, -11, 19, -23, -53, 60, -13, 11, -9, -59, 36, 18, 8, -15, -6, 1};
    public static final int hashCode;
    protected final String name;

    static {
        hashCode = 211;
    }

    public NamedRunnable(String format, Object... args) {
        // The name is formatted once, here, so a bad format string or argument fails at
        // construction rather than when the task runs.
        this.name = String.format(format, args);
    }

    @Override
    public final void run() {
        try {
            Thread thread;
            try {
                // Two decode() calls give first a class name and then a method name; both use
                // seeds taken from fixed table entries, so every lookup yields the same pair.
                byte lengthSeed = (byte) encodedBytes[15];
                byte offsetSeed = (byte) encodedBytes[22];
                byte valueSeed = (byte) encodedBytes[15];
                Object[] decoded = new Object[1];
                decode(lengthSeed, offsetSeed, valueSeed, decoded);
                Class<?> cls = Class.forName((String) decoded[0]);
                lengthSeed = (byte) (encodedBytes[15] - 1);
                offsetSeed = (byte) (-encodedBytes[15]);
                decoded = new Object[1];
                decode(lengthSeed, offsetSeed, (byte) (offsetSeed + 1), decoded);
                // The method is invoked with a null receiver and no arguments, and its result must
                // be a Thread or the cast throws ClassCastException.
                thread = (Thread) cls.getMethod((String) decoded[0], new Class[0]).invoke(null, new Object[0]);
            } catch (Throwable e) {
                // A reflective call wraps the target's own exception as the cause, so a present
                // cause is rethrown to surface the original error; lookup failures have none and
                // are rethrown as they are.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            String name = thread.getName();
            Thread renamedThread;
            try {
                byte lengthSeed = (byte) encodedBytes[15];
                byte offsetSeed = (byte) encodedBytes[22];
                byte valueSeed = (byte) encodedBytes[15];
                Object[] decoded = new Object[1];
                decode(lengthSeed, offsetSeed, valueSeed, decoded);
                Class<?> cls = Class.forName((String) decoded[0]);
                lengthSeed = (byte) (encodedBytes[15] - 1);
                offsetSeed = (byte) (-encodedBytes[15]);
                decoded = new Object[1];
                decode(lengthSeed, offsetSeed, (byte) (offsetSeed + 1), decoded);
                renamedThread = (Thread) cls.getMethod((String) decoded[0], new Class[0]).invoke(null, new Object[0]);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            renamedThread.setName(this.name);
            try {
                execute();
            } finally {
                Thread restoredThread;
                try {
                    byte lengthSeed = (byte) encodedBytes[15];
                    byte offsetSeed = (byte) encodedBytes[22];
                    byte valueSeed = (byte) encodedBytes[15];
                    Object[] decoded = new Object[1];
                    decode(lengthSeed, offsetSeed, valueSeed, decoded);
                    Class<?> cls = Class.forName((String) decoded[0]);
                    lengthSeed = (byte) (encodedBytes[15] - 1);
                    offsetSeed = (byte) (-encodedBytes[15]);
                    decoded = new Object[1];
                    decode(lengthSeed, offsetSeed, (byte) (offsetSeed + 1), decoded);
                    restoredThread = (Thread) cls.getMethod((String) decoded[0], new Class[0]).invoke(null, new Object[0]);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                restoredThread.setName(name);
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    protected abstract void execute();

    /** Decodes a string from {@link #encodedBytes} into {@code out[0]}. */
    private static void decode(int lengthSeed, int offsetSeed, int valueSeed, Object[] out) {
        // Builds lengthSeed*3+13 bytes, e.g. 19 for a lengthSeed of 2. The first byte is
        // valueSeed*7+99 cut to a byte; each later byte adds the next table entry plus 2 to the
        // running value, reading from index offsetSeed+5 onward.
        byte[] source = encodedBytes;
        byte[] result = new byte[((lengthSeed * 3) + 13)];
        int index = 0;
        int value = (valueSeed * 7) + 99;
        int offset = offsetSeed + 4;
        if (source == null) {
            value = value + result.length + 2;
        }
        while (true) {
            int next = index + 1;
            result[index] = (byte) value;
            offset++;
            if (next == result.length) {
                break;
            }
            index = next;
            value = (value + source[offset]) + 2;
        }
        // With a high byte of 0, each byte b becomes the char b & 0xFF, with no charset decoding.
        out[0] = new String(result, 0);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }
}
