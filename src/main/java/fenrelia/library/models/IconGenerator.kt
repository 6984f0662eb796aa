/*
 * An IconPack carrying a package name plus a variant string, with no added behavior.
 */
package fenrelia.library.models

class IconGenerator(packageName: String, val variant: String) : IconPack(packageName)
