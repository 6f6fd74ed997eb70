package com.valnodex

/**
 * Code fields of the card (address type, emirate, city, location) are binary values that the card
 * reader hands on as text of one character per byte. formatCode writes them as the card reader's
 * own dump does: two upper-case hex digits a byte, e.g. "\u0001\u0002" gives "0102". Null stays null.
 */
object CodeUtils {
    @JvmStatic
    fun formatCode(code: String?): String? {
        if (code == null) return null
        val builder = StringBuilder()
        for (ch in code) {
            builder.append(String.format("%02X", ch.code and 0xFF))
        }
        return builder.toString()
    }
}
