package o;

/**
 * Type of a chunk: its code as written before the data, its place in the sort order, and its
 * label for toString.
 */
public enum ChunkType {

    UNKNOWN(0, Integer.MAX_VALUE, ChunkLabels.label);

    public final int code;

    public final int order;

    public final String label;

    ChunkType(int code, int order, String label) {
        this.code = code;
        this.order = order;
        this.label = label;
    }
}
