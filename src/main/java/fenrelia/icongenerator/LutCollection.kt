/*
 * Holds a fixed, in-memory table of LUT filters, each pairing a drawable resource, a string
 * resource for its label and an integer code. Callers either take the whole table through
 * getFilterList or look up one entry by code through getFilterByCode. Both read the same
 * companion-level array, so there is no per-instance state.
 */
package fenrelia.icongenerator

import fenrelia.iconGeneratorEngine.R

class LutCollection {
    /**
     * One table entry: drawableResId and label are Android resource ids, while code is the key
     * getFilterByCode matches on; as a data class, entries with equal fields compare equal.
     */
    data class LutFilter(val drawableResId: Int, val label: Int, val code: Int)

    companion object {

        /**
         * Codes are neither contiguous nor sorted (11 and 12 come before 6, and 2, 4, 9 and 10 are
         * absent), so lookups must search by code rather than index this array with it.
         */
        private val LUT_VALUE: Array<LutFilter> = arrayOf(
                LutFilter(R.drawable.filter_identity, R.string.oled, 0),
                LutFilter(R.drawable.filter_square_8_01, R.string.oled, 1),
                LutFilter(R.drawable.filter_square_8_03, R.string.warm, 3),
                LutFilter(R.drawable.filter_square_8_05, R.string.extraBright, 5),
                LutFilter(R.drawable.filter_square_8_08, R.string.colorful, 8),
                LutFilter(R.drawable.filter_square_8_nintendo, R.string.nintendo, 11),
                LutFilter(R.drawable.filter_square_8_vga, R.string.vga, 12),
                LutFilter(R.drawable.filter_square_8_06, R.string.seppia1, 6),
                LutFilter(R.drawable.filter_square_8_07, R.string.seppia2, 7),
                LutFilter(R.drawable.filter_seppia, R.string.warmSeppia, 13),
                LutFilter(R.drawable.filter_inverted, R.string.inverted, 14),
                LutFilter(R.drawable.filter_linear_inverted, R.string.linearInverted, 15),
                LutFilter(R.drawable.filter_w_to_b, R.string.whiteToBlack, 17),
                LutFilter(R.drawable.filter_fosfor, R.string.green, 18),
                LutFilter(R.drawable.filter_red, R.string.red, 19),
                LutFilter(R.drawable.filter_bw, R.string.blackAndWhite, 20),
                LutFilter(R.drawable.filter_material, R.string.material, 22),
                LutFilter(R.drawable.filter_beach, R.string.material, 23),
                LutFilter(R.drawable.filter_crayon3, R.string.material, 25),
                LutFilter(R.drawable.filter_ios_s, R.string.material, 26),
                LutFilter(R.drawable.filter_walls, R.string.material, 27),
                LutFilter(R.drawable.filter_wall2s, R.string.material, 28),
                LutFilter(R.drawable.filter_holo_gray, R.string.material, 29),
                LutFilter(R.drawable.filter_readability, R.string.material, 30),
                LutFilter(R.drawable.filter_tarantino, R.string.app_name, 31),
                LutFilter(R.drawable.filter_frozen, R.string.app_name, 32),
                LutFilter(R.drawable.filter_blade, R.string.app_name, 33),
                LutFilter(R.drawable.filter_value_invert2, R.string.app_name, 35)
        )

        fun getFilterByCode(code: Int): LutCollection.LutFilter {
            // Linear scan returning the first match; an unknown code makes firstOrNull yield null
            // and the !! then throws NullPointerException, so callers must pass a code present in
            // the table.
            return LUT_VALUE.firstOrNull { it.code == code }!!
        }

        fun getFilterList(): Array<LutFilter> {
            // Returns the backing array itself rather than a copy, so writing into the returned
            // array changes what later lookups find.
            return LUT_VALUE
        }
    }
}
