package app.capture.model

/**
 * Capture workflow: biometry, documents or quality.
 */
public enum class CaptureMode(value: String) {
    /**
     * The string argument is not kept as a property; only the constant name is readable.
     */
    BIOMETRY("biometry"),

    DOCUMENTS("documents"),

    QUALITY("quality");
}
