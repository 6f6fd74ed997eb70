package guard;

/*
 * Stand-in for the obfuscator's runtime, which is not in the tree: its class lookups decode nothing and fail, saying that the runtime is absent.
 */
public final class ClassDecoder {

    private ClassDecoder() {
    }

    public static Object decodeClass(char key, int offset, int length) {
        throw new IllegalStateException("protection runtime absent: guard.ClassDecoder.decodeClass decodes no class name");
    }

    public static Object loadClass(char key, int offset, int length) {
        throw new IllegalStateException("protection runtime absent: guard.ClassDecoder.loadClass decodes no class name");
    }
}
