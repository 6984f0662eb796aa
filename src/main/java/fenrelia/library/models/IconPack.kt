package fenrelia.library.models

/**
 * Represent a IconPack.
 *
 * If you want to represent something specific from one IconPack (for example, a specific color, a specific background) you must use a
 * [DynamicIconPack]
 */
open class IconPack(val packageName: String) {
    open fun serialize() : String {
        return packageName
    }

    /**
     * String identification for this IconPack
     */
    companion object {
        /**
         * The presence of "$" alone decides the type, so a plain package name must never contain
         * "$".
         */
        fun fromString(string: String): IconPack {
            return if(string.contains("$")){
                DynamicIconPack.fromString(string)
            } else {
                IconPack(string)
            }
        }
    }

    override fun toString(): String {
        return "IconPack: $packageName"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing exact classes keeps an IconPack from equalling a DynamicIconPack with the same
        // package name.
        if (javaClass != other?.javaClass) return false

        other as IconPack

        return packageName == other.packageName
    }

    override fun hashCode(): Int {
        return packageName.hashCode()
    }

}
