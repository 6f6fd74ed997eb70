package protection;

/*
 * Stand-in for the obfuscator's runtime, which is not in the tree: its class lookups decode nothing and fail, saying that the runtime is absent.
 */
public final class ClassResolver {

    private ClassResolver() {
    }

    public static Object findClass(char key, int offset, int length) {
        throw new IllegalStateException("protection runtime absent: protection.ClassResolver.findClass decodes no class name");
    }

    public static Object resolve(char key, int offset, int length) {
        throw new IllegalStateException("protection runtime absent: protection.ClassResolver.resolve decodes no class name");
    }
}
