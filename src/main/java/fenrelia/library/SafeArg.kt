/*
 * Binds one extra name to a type T so that values can be written to and read from an intent with
 * matching types.
 */
package fenrelia.library

import android.content.Intent
import android.os.Parcelable

import java.io.Serializable

/**
 * A namespace for reading or adding late variables to intents.
 */

class SafeArg <T>(val name: String) {
    fun addToIntent(intent: Intent, value: T) {
        // Int and Long are checked before Parcelable and Serializable, so each reaches its own
        // putExtra overload; any other type throws.
        when(value) {
            is Int -> intent.putExtra(name, value)
            is Long -> intent.putExtra(name, value)
            is Parcelable -> intent.putExtra(name, value)
            // Casting to Parcelable? picks one overload, so null is stored as a null extra under
            // the name.
            null -> intent.putExtra(name, value as Parcelable?)
            is Boolean ->intent.putExtra(name, value)
            is String -> intent.putExtra(name, value)
            is Serializable -> intent.putExtra(name, value)
            is Char -> intent.putExtra(name, value)
            else -> throw RuntimeException("Not implemented yet")
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun getFromIntent(intent: Intent): T? {
        if (!intent.hasExtra(name)) return null
        // The cast is unchecked, so a stored value of another type fails only where the caller
        // uses it.
        return intent.extras!!.get(name) as T
    }

    fun getFromIntent(intent: Intent, defaultValue: T): T {
        // The default is used only when the key is absent; a key stored with null yields null.
        return if (intent.hasExtra(name)) {
            intent.extras!!.get(name) as T
        }
        else defaultValue
    }
}
