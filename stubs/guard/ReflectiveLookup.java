package guard;

/*
 * Stand-in for the obfuscator's runtime, which is not in the tree: its class lookups decode nothing and fail, saying that the runtime is absent.
 */
public final class ReflectiveLookup {

    private ReflectiveLookup() {
    }

    public static Object resolveClass(char key, int offset, int length) {
        throw new IllegalStateException("protection runtime absent: guard.ReflectiveLookup.resolveClass decodes no class name");
    }
}
