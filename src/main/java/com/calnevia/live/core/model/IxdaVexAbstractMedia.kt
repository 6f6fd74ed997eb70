/*
 * Models captured media as a closed pair of Parcelable variants, a video and a document photo,
 * each with a tag and extra string tags. The base class's derived properties switch on the
 * concrete variant to give a preview image path, the file to process, a generated name and a video
 * flag. Each variant writes its fields to a Parcel in a fixed order, and its CREATOR reads them
 * back in that same order, so both sides must change together.
 */
package com.calnevia.live.core.model

import android.os.Parcel
import android.os.Parcelable
import java.io.File

sealed class IxdaVexAbstractMedia : Parcelable {

    open val tag: IxdaVexMediaTag? = null

    open val additionalTags: List<String> = emptyList()

    val imagePath: String?
        get() {
            // The sealed hierarchy makes this when exhaustive without an else branch; a photo
            // returns its own path, while a video without a best shot yields null.
            return when (this) {
                is IxdaVexDocumentPhoto -> photoPath
                is IxdaVexVideo -> bestShotPath
            }
        }

    // A video prefers its alternative media file when one is set
    internal val mediaFile: File
        get() {
            return when (this) {
                is IxdaVexDocumentPhoto -> File(photoPath)
                is IxdaVexVideo -> File(preferredMediaPath ?: videoPath)
            }
        }

    internal val mediaName: String
        get() {
            // The name is rebuilt from the clock on every read, so two reads can differ (for
            // example "video_" followed by the current milliseconds); read it once and keep the
            // value if the same name is needed twice.
            val timestamp = System.currentTimeMillis()
            return when (this) {
                is IxdaVexDocumentPhoto -> "photo_$timestamp"
                is IxdaVexVideo -> "video_$timestamp"
            }
        }

    internal val isVideo: Boolean
        get() = this is IxdaVexVideo

    data class IxdaVexVideo(
        override val tag: IxdaVexMediaTag,
        val videoPath: String,
        val bestShotPath: String?,
        val preferredMediaPath: String?,
        override val additionalTags: List<String>
    ) : IxdaVexAbstractMedia() {

        /**
         * The shorter constructors fill the missing best-shot and preferred paths with null and
         * the additional tags with an empty list.
         */
        constructor(
            tag: IxdaVexMediaTag,
            videoPath: String
        ) : this(tag, videoPath, null, null, emptyList())

        constructor(
            tag: IxdaVexMediaTag,
            videoPath: String,
            bestShotPath: String?,
            preferredMediaPath: String?
        ) : this(tag, videoPath, bestShotPath, preferredMediaPath, emptyList())

        constructor(
            tag: IxdaVexMediaTag,
            videoPath: String,
            additionalTags: List<String>
        ) : this(tag, videoPath, null, null, additionalTags)

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // The write order must match the read order in CREATOR. The tag is written by constant
            // name, so renaming a IxdaVexMediaTag constant breaks parcels written before the
            // rename.
            parcel.writeString(tag.name)
            parcel.writeString(videoPath)
            parcel.writeString(bestShotPath)
            parcel.writeString(preferredMediaPath)
            parcel.writeStringList(additionalTags)
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<IxdaVexVideo> = object : Parcelable.Creator<IxdaVexVideo> {
                override fun createFromParcel(parcel: Parcel) =
                    IxdaVexVideo(
                        IxdaVexMediaTag.valueOf(parcel.readString()!!),
                        parcel.readString()!!,
                        parcel.readString(),
                        parcel.readString(),
                        parcel.createStringArrayList()!!
                    )

                override fun newArray(size: Int): Array<IxdaVexVideo?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    data class IxdaVexDocumentPhoto @JvmOverloads constructor(
        override val tag: IxdaVexMediaTag,
        val photoPath: String,
        override val additionalTags: List<String> = emptyList()
    ) : IxdaVexAbstractMedia() {

        /**
         * Writes the tag name, then the photo path, then the tags, which is the same order
         * createFromParcel below reads them.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(tag.name)
            parcel.writeString(photoPath)
            parcel.writeStringList(additionalTags)
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<IxdaVexDocumentPhoto> = object : Parcelable.Creator<IxdaVexDocumentPhoto> {
                override fun createFromParcel(parcel: Parcel) =
                    IxdaVexDocumentPhoto(
                        IxdaVexMediaTag.valueOf(parcel.readString()!!),
                        parcel.readString()!!,
                        parcel.createStringArrayList()!!
                    )

                override fun newArray(size: Int): Array<IxdaVexDocumentPhoto?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
