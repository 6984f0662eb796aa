/*
 * Identifies an activity of a given user by package, activity and user id, and moves it between a
 * "package/activity:user" text form and a Parcel. toString and parse are inverses as long as the
 * package and activity names contain no '/' or ':'.
 */
package fenrelia.library.models

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import fenrelia.library.compat.lazyNotSafe
import java.util.regex.Pattern

/**
 * Al modelo para identificar una aplicación
 */
data class AppModel(val packageName: String,
                    val activityName: String,
                    val userId: Int) : Parcelable, ActionModel {
    companion object {
        private val ptn by lazyNotSafe {
            // Splits on either '/' or ':', so "com.a/com.a.Main:0" yields ["com.a", "com.a.Main",
            // "0"].
            Pattern.compile("([/]|[:])")
        }

        @JvmField
        val CREATOR = Creator()

        fun parse(string: String): AppModel {
            try {
                val fields = ptn.split(string)
                val packageName = fields[0]
                val activityName = fields[1]
                val userId = Integer.valueOf(fields[2])

                return AppModel(packageName, activityName, userId)
            } catch (e: Exception) {
                Log.e("AppModel", "string:$string", e)
                // Missing fields, a non-numeric user id or any other failure is logged and
                // rethrown as IllegalArgumentException carrying the input string.
                throw IllegalArgumentException(string)
            }
        }
    }

    override fun toString(): String {
        return "$packageName/$activityName:$userId"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(packageName)
        dest.writeString(activityName)
        dest.writeInt(userId)
    }

    class Creator : Parcelable.Creator<AppModel> {
        override fun createFromParcel(source: Parcel): AppModel {
            // Reads in the same order writeToParcel writes: two strings, then the int.
            return AppModel(source.readString(), source.readString(), source.readInt())
        }

        override fun newArray(size: Int): Array<AppModel?> {
            return arrayOfNulls(size)
        }
    }
}
