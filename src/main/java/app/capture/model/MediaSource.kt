/*
 * Describes one captured media file, either a photo or a video, with its MediaTag and a list of
 * extra string tags. Each subclass writes itself to a Parcel field by field: tag name first, then
 * its paths, then the tag list, and anything reading the parcel must follow that same order.
 * toFile turns either kind into the File it stands for.
 */
package app.capture.model

import android.os.Parcel
import android.os.Parcelable
import java.io.File

public sealed class MediaSource {
    /**
     * The base returns null, but both subclasses override it with a non-null tag.
     */
    public open val tag: MediaTag? get() = null
    public open val additionalTags: List<String> = emptyList()

    public data class PhotoSource(
        public override val tag: MediaTag,
        public val photoPath: String,
        public override val additionalTags: List<String>
    ) : MediaSource(), Parcelable {
        // additionalTags defaults to an empty list here.
        public constructor(tag: MediaTag, photoPath: String) : this(tag, photoPath, emptyList())

        public override fun describeContents(): Int {
            return 0
        }

        public override fun writeToParcel(
            dest: Parcel,
            flags: Int
        ) {
            // This writes the enum constant name, such as PhotoIdFront, not its value string
            // photo_id_front.
            dest.writeString(tag.name)
            dest.writeString(photoPath)
            dest.writeStringList(additionalTags)
        }

        public override fun toString(): String {
            return "OzDocumentPhoto(tag=$tag, photoPath=$photoPath, additionalTags=$additionalTags)"
        }
    }

    public data class VideoSource(
        public override val tag: MediaTag,
        public val videoPath: String,
        public val bestShotPath: String?,
        public val preferredMediaPath: String?,
        public override val additionalTags: List<String>
    ) : MediaSource(), Parcelable {
        public constructor(
            tag: MediaTag,
            videoPath: String,
            bestShotPath: String?,
            preferredMediaPath: String?
        ) : this(tag, videoPath, bestShotPath, preferredMediaPath, emptyList())

        public override fun describeContents(): Int {
            return 0
        }

        public override fun writeToParcel(
            dest: Parcel,
            flags: Int
        ) {
            dest.writeString(tag.name)
            dest.writeString(videoPath)
            // Both of these paths may be null, and writeString accepts null for them.
            dest.writeString(bestShotPath)
            dest.writeString(preferredMediaPath)
            dest.writeStringList(additionalTags)
        }

        public override fun toString(): String {
            return "OzVideo(tag=$tag, videoPath=$videoPath, bestShotPath=$bestShotPath, " +
                "preferredMediaPath=$preferredMediaPath, additionalTags=$additionalTags)"
        }
    }

    public fun toFile(): File {
        // This when has no else, which compiles only because PhotoSource and VideoSource are the
        // only subclasses.
        return when (this) {
            is VideoSource -> File(preferredMediaPath ?: videoPath)
            is PhotoSource -> File(photoPath)
        }
    }
}
