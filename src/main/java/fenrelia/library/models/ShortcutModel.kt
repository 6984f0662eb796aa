/*
 * Holds an Intent to launch, together with a user id and an optional icon URI, and can be passed
 * through a Parcel by way of the CREATOR below.
 */
package fenrelia.library.models

import android.content.Intent
import android.os.Parcel
import android.os.Parcelable

/**
 * Data for an intent.
 * The icon for the shortcut is not provided from a package name, but from an URI
 */
data class ShortcutModel(
        val intent: Intent,
        val userId: Int,
        val originalIconUri: String?
) : Parcelable, ActionModel {
    /**
     * Builds the Intent from its serialized URI form with no parse flags; a malformed URI makes
     * Intent.parseUri throw URISyntaxException.
     */
    constructor(intentUri: String, userId: Int, originalIconUri: String?)
            : this(Intent.parseUri(intentUri, 0), userId, originalIconUri)

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The order here must match createFromParcel: intent, user id, then icon URI.
        dest.writeParcelable(intent, flags)
        dest.writeInt(userId)
        dest.writeString(originalIconUri)
    }

    class Creator : Parcelable.Creator<ShortcutModel> {
        override fun createFromParcel(source: Parcel) = ShortcutModel(
                source.readParcelable(ShortcutModel::class.java.classLoader),
                source.readInt(),
                source.readString()
        )

        override fun newArray(size: Int): Array<ShortcutModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR = Creator()
    }
}
