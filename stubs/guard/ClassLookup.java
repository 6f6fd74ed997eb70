package guard;

/*
 * Stand-in for the obfuscator's runtime, which is not in the tree: its class lookups decode nothing and fail, saying that the runtime is absent.
 */
public final class ClassLookup {

    private ClassLookup() {
    }

    public static Object findClass(char key, int offset, int length) {
        throw new IllegalStateException("protection runtime absent: guard.ClassLookup.findClass decodes no class name");
    }
}
