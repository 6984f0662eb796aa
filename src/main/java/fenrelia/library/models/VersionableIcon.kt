/*
 * A contract for types that hold a mutable iconVersion and have a newIconVersion method returning
 * T.
 */
package fenrelia.library.models

interface VersionableIcon<T> {
    var iconVersion: Long
    fun newIconVersion() : T
}
