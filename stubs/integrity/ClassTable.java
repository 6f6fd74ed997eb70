package integrity;

/*
 * Stand-in for the obfuscator's runtime, which is not in the tree: its class lookups decode nothing and fail, saying that the runtime is absent.
 */
public final class ClassTable {

    private ClassTable() {
    }

    public static Object resolve(char key, int offset, int length) {
        throw new IllegalStateException("protection runtime absent: integrity.ClassTable.resolve decodes no class name");
    }
}
