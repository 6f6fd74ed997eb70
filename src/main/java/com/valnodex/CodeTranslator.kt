package com.valnodex

/**
 * Turns a code field of the card's public data (ID type, occupation, marital status, sponsor and
 * residency type, passport type, qualification, field of study) into the text the model keeps:
 * the code's hex digits, as CodeUtils.formatCode writes them; "" for a missing code.
 */
object CodeTranslator {
    @JvmStatic
    fun translate(code: String?): String {
        return CodeUtils.formatCode(code) ?: ""
    }
}
