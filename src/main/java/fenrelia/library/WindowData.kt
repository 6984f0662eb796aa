/*
 * Holds one orientation flag, false until it is set.
 */
package fenrelia.library

class WindowData {
    var isPortrait: Boolean = false
}
