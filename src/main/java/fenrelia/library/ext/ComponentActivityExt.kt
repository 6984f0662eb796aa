/*
 * Removes one ViewModel from an activity's store. It reads the store's private map through
 * reflection, calls the hidden clear method on the model and then removes its entry from the map.
 */
package fenrelia.library.ext

import android.annotation.SuppressLint
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModel

import java.lang.reflect.Method
import java.util.HashMap

/**
 * Removes a ViewModel using Reflection.
 * Throws a RuntimeException if no matching ViewModel is stored.
 */
@SuppressLint("DiscouragedPrivateApi")
fun ComponentActivity.clearViewModel(modelClass : Class<*>) {
    val providers = viewModelStore::class.java.getDeclaredField("mMap")
    providers.isAccessible = true
    @Suppress("UNCHECKED_CAST")
    val providerMap = providers.get(viewModelStore) as HashMap<String, ViewModel>
    val keySuffix = ":" + modelClass.canonicalName
    // This takes the first key that ends with a colon plus the class's canonical name, ignoring
    // case. For example, a key "abc:a.b.Model" matches class a.b.Model.
    val classKey = providerMap.keys.find {
        it.endsWith(keySuffix, ignoreCase = true)
    } ?: throw RuntimeException("view model not found")
    val viewModel = providerMap[classKey] ?: throw RuntimeException("view model not found")
    // Only the direct superclass is searched. If that class does not declare clear,
    // getDeclaredMethod throws.
    val method: Method = viewModel::class.java.superclass!!.getDeclaredMethod("clear")
    method.isAccessible = true
    method.invoke(viewModel)
    // The entry is removed after clear runs, so if clear throws, the model stays in the map.
    providerMap.remove(classKey)
}
