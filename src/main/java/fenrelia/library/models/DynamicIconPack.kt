/*
 * An IconPack narrowed to one variant, serialized as "package$variant" so that IconPack.fromString
 * sends strings containing '$' back here.
 */
package fenrelia.library.models

/**
 * Represent a DynamicIconPack
 */
class DynamicIconPack(packageName: String, val variant: String) : IconPack(packageName) {
    override fun serialize(): String {
        return "$packageName\$$variant"
    }

    /**
     * String identification for this IconPack
     */
    companion object {
        fun fromString(string: String): DynamicIconPack {
            // For "pkg$blue" this gives pkg and blue; a string without '$' makes list[1] throw
            // IndexOutOfBoundsException.
            val list = string.split("$")
            return DynamicIconPack(list[0], list[1])
        }
    }

    override fun toString(): String {
        return "DynamicIconPack: ${serialize()}"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        // The package comparison is left to IconPack, whose class check also holds here.
        if (!super.equals(other)) return false

        other as DynamicIconPack

        return variant == other.variant
    }

    override fun hashCode(): Int {
        return 31 * super.hashCode() + variant.hashCode()
    }

}
