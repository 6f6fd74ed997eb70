package o;

/** Labels that chunks print. */
public final class ChunkLabels {

    public static final String label = "UNKNOWN";

    private ChunkLabels() {
    }
}
