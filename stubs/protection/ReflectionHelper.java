package protection;

/*
 * Stand-in for the obfuscator's runtime, which is not in the tree: its class lookups decode nothing and fail, saying that the runtime is absent.
 */
public final class ReflectionHelper {

    private ReflectionHelper() {
    }

    public static Object classFor(char key, int offset, int length) {
        throw new IllegalStateException("protection runtime absent: protection.ReflectionHelper.classFor decodes no class name");
    }
}
