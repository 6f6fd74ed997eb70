package app.ui.customization

/**
 * Bundles five customization groups into one value. Each group defaults to its own no-argument
 * instance, so Customization() has no null groups. A caller can replace a single group through a
 * named argument or copy and keep the rest.
 */
public data class Customization(
    val cancelButtonCustomization: CancelButtonCustomization = CancelButtonCustomization(),
    val centerHintCustomization: CenterHintCustomization = CenterHintCustomization(),
    val dialogCustomization: DialogCustomization = DialogCustomization(),
    val frameCustomization: FaceFrameCustomization = FaceFrameCustomization(),
    val versionTextCustomization: VersionTextCustomization = VersionTextCustomization(),
) {
    /**
     * Each group contributes its own toString output.
     */
    override fun toString(): String {
        return "OzCustomization(cancelButtonCustomization=$cancelButtonCustomization, " +
            "centerHintCustomization=$centerHintCustomization, dialogCustomization=$dialogCustomization, " +
            "frameCustomization=$frameCustomization, versionTextCustomization=$versionTextCustomization)"
    }
}
