package internal;

/*
 * Stand-in for the obfuscator's runtime, which is not in the tree: its class lookups decode nothing and fail, saying that the runtime is absent.
 */
public final class ClassResolver {

    private ClassResolver() {
    }

    public static Object resolve(char key, int offset, int length) {
        throw new IllegalStateException("protection runtime absent: internal.ClassResolver.resolve decodes no class name");
    }
}
