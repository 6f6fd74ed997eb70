package guard;

import java.util.List;

/*
 * Stand-in for the obfuscator's runtime, which is not in the tree: a report of a failed check, holding what it is given.
 */
public final class BlockerException {

    public final int actual;
    public final int expected;
    public final Enum<?> kind;
    public final List<?> details;

    public BlockerException(int actual, int expected, Enum<?> kind) {
        this(actual, expected, kind, null);
    }

    public BlockerException(int actual, int expected, Enum<?> kind, List<?> details) {
        this.actual = actual;
        this.expected = expected;
        this.kind = kind;
        this.details = details;
    }
}
