/*
 * Offers string helpers that pull a labelled value out of multi-line text, map digit-like
 * uppercase letters to digits, give a character's base-36 value, and treat whitespace-only strings
 * as blank.
 */
package com.valnodex

object TextUtils2 {
    @JvmStatic
    fun extractValueAfter(text: String, word: String): String? {
        // Takes the text after the first occurrence of word, up to the next newline, and trims it.
        // For example, "Name: Ann\nX" with "Name:" gives "Ann".
        return if (!text.contains(word)) {
            null
        } else text.substring(text.indexOf(word) + word.length).substring(0, text.substring(text.indexOf(word) + word.length).indexOf("\n")).trim { it <= ' ' }
    }

    @JvmStatic
    fun lettersToDigits(inputString: String?): String {
        val stringBuilder = StringBuilder()
        // Only uppercase letters are mapped, so "O1b" becomes "01b". The !! makes a null input
        // throw.
        for (character in inputString!!.toCharArray()) {
            when (character) {
                'O', 'D' -> stringBuilder.append('0')
                'I', 'L' -> stringBuilder.append('1')
                'S' -> stringBuilder.append('5')
                'A' -> stringBuilder.append('4')
                'G' -> stringBuilder.append('6')
                'Z' -> stringBuilder.append('2')
                'B' -> stringBuilder.append('8')
                else -> stringBuilder.append(character)
            }
        }
        return stringBuilder.toString()
    }

    /**
     * Digits map to 0-9 and uppercase letters to 10-35, so 'C' gives 12. Any other character,
     * lowercase included, gives 0.
     */
    fun digitValue(ch: Char): Int {
        return when (ch) {
            in '0'..'9' -> ch - '0'
            in 'A'..'Z' -> ch - 'A' + 10
            else -> 0
        }
    }

    fun isBlank(value: String?): Boolean = value == null || value.trim { it <= ' ' }.isEmpty()

    fun blankToEmpty(value: String?): String {
        return if (isBlank(value)) "" else value!!
    }
}
