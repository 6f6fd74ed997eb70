package guard;

/*
 * Stand-in for the obfuscator's runtime, which is not in the tree: its class lookups decode nothing and fail, saying that the runtime is absent.
 */
public final class ClassLocator {

    private ClassLocator() {
    }

    public static Object locate(char key, int offset, int length) {
        throw new IllegalStateException("protection runtime absent: guard.ClassLocator.locate decodes no class name");
    }
}
