/*
 * Supplies JSON property names from a table of 126 strings that the static initializer rebuilds
 * once, when the class loads, out of an embedded byte table. The initializer copies the literal's
 * bytes into ENCODED and then calls decode 126 times. Each call gets a length byte, an offset and
 * a start byte, taken from the table or computed, and the result goes into a fixed slot of a local
 * array. That array is published as STRINGS only after every call has run. writeName, the
 * interface method, then looks up slot n and hands that string to JsonWriter.name.
 */
package o;

import com.google.gson.stream.JsonWriter;

/**
 * Holds no instance state, so every instance writes the same names; the only member it supplies
 * for onNfcError here is writeName.
 */
public final class NFCPublicDataModel implements onNfcError {

    /**
     * Source bytes for every decode call; decode reads this static field directly, so it has to be
     * assigned before the first call.
     */
    private static byte[] ENCODED;
    /**
     * Assigned in the static block instead of with a constant initializer, so it is not a
     * compile-time constant and other classes read its value at run time; within this class it
     * only feeds the offset arithmetic of two entries.
     */
    public static final int SEED;
    /**
     * The 126 names, indexed by the int that writeName receives.
     */
    private static final String[] STRINGS;

    static {
        // The try is needed because getBytes(String) declares the checked
        // UnsupportedEncodingException, which a static initializer may not throw; the catch
        // forwards any failure unchanged.
        try {
            byte[] bytes = new byte[1361];
            // ISO-8859-1 turns each char from 0 to 255 into exactly one byte, so the first 1361
            // bytes of the encoded literal become the table unchanged.
            System.arraycopy(""
                    .getBytes("ISO-8859-1"), 0, bytes, 0, 1361);
            ENCODED = bytes;
            // Set before the entries that use it, at the 88 and 124 offsets further down, so they
            // see 92 rather than the default 0.
            SEED = 92;
            String[] strings = new String[126];
            // Reused by every entry: length sets the size of the decoded string, and each entry
            // gets a fresh one-element result array that decode fills as an out-parameter.
            byte length;
            Object[] result;

            // Every block follows one pattern: a length byte L, an offset and a start byte go to
            // decode, which returns a string of 37 - L characters, and the string is stored at a
            // fixed slot. All 126 slots from 0 to 125 are assigned exactly once, in scattered
            // order.
            length = (byte) ENCODED[83];
            result = new Object[1];
            // Casting a table byte to short sign-extends it, so a table byte of -5 would give an
            // offset of -5, not 251.
            decode(length, (short) ENCODED[88], (byte) ENCODED[9], result);
            strings[77] = (String) result[0];

            length = (byte) ENCODED[2];
            result = new Object[1];
            decode(length, (short) ENCODED[75], (byte) ENCODED[13], result);
            strings[7] = (String) result[0];

            // The subtraction happens in int arithmetic before the byte cast, so a table byte of
            // -128 would become -129 and then wrap to 127, giving 37 - 127 = -90 characters.
            length = (byte) (ENCODED[187] - 1);
            result = new Object[1];
            decode(length, (short) ENCODED[1112], (byte) ENCODED[293], result);
            strings[28] = (String) result[0];

            length = (byte) ENCODED[4];
            result = new Object[1];
            // From here on the offsets are mostly literals, and they rise from entry to entry (48,
            // 67, 74, 88, ...), so each entry reads a later stretch of the table.
            decode(length, 48, (byte) ENCODED[13], result);
            strings[82] = (String) result[0];

            // Negation happens in int before the cast back to byte. A table byte of -6 gives
            // length 6 and 31 characters. A table byte of -128 gives 128, which wraps back to -128
            // and so yields 165 characters.
            length = (byte) -ENCODED[146];
            result = new Object[1];
            decode(length, 67, (byte) ENCODED[4], result);
            strings[71] = (String) result[0];

            length = (byte) ENCODED[75];
            result = new Object[1];
            decode(length, 74, (byte) ENCODED[7], result);
            strings[13] = (String) result[0];

            length = (byte) -ENCODED[188];
            result = new Object[1];
            // The offset is 92 - 4 = 88, which falls between the neighbouring literal offsets 74
            // and 112.
            decode(length, (short) (SEED - 4), (byte) ENCODED[114], result);
            strings[8] = (String) result[0];

            length = (byte) ENCODED[116];
            result = new Object[1];
            // The length byte is widened to int and ORed into the constant. A length of 3 would
            // give 3 | 0x4c = 0x4f = 79. A negative length sets all the high bits, and the short
            // cast keeps the result negative.
            decode(length, (short) (length | 0x4c), (byte) ENCODED[18], result);
            strings[35] = (String) result[0];

            length = (byte) -ENCODED[22];
            result = new Object[1];
            decode(length, 112, (byte) ENCODED[9], result);
            strings[119] = (String) result[0];

            length = (byte) ENCODED[764];
            result = new Object[1];
            // 92 | 0x20 = 0x5c | 0x20 = 0x7c = 124, which sits between the literal offsets 112 and
            // 136 on either side.
            decode(length, (short) (SEED | 0x20), (byte) ENCODED[63], result);
            strings[64] = (String) result[0];

            length = (byte) ENCODED[213];
            result = new Object[1];
            decode(length, (short) (length | 0x64), (byte) ENCODED[7], result);
            strings[115] = (String) result[0];

            length = (byte) -ENCODED[22];
            result = new Object[1];
            decode(length, 136, (byte) ENCODED[21], result);
            strings[9] = (String) result[0];

            length = (byte) -ENCODED[214];
            result = new Object[1];
            decode(length, 148, (byte) ENCODED[21], result);
            strings[117] = (String) result[0];

            length = (byte) ENCODED[83];
            result = new Object[1];
            decode(length, 156, (byte) ENCODED[7], result);
            strings[66] = (String) result[0];

            length = (byte) -ENCODED[146];
            result = new Object[1];
            decode(length, 179, (byte) ENCODED[47], result);
            strings[43] = (String) result[0];

            length = (byte) -ENCODED[188];
            result = new Object[1];
            decode(length, 186, (byte) ENCODED[39], result);
            strings[46] = (String) result[0];

            length = (byte) ENCODED[203];
            result = new Object[1];
            decode(length, 192, (byte) ENCODED[179], result);
            strings[102] = (String) result[0];

            length = (byte) -ENCODED[214];
            result = new Object[1];
            decode(length, 203, (byte) ENCODED[293], result);
            strings[69] = (String) result[0];

            length = (byte) -ENCODED[337];
            result = new Object[1];
            decode(length, 211, (byte) ENCODED[18], result);
            strings[103] = (String) result[0];

            length = (byte) -ENCODED[214];
            result = new Object[1];
            decode(length, 215, (byte) ENCODED[9], result);
            strings[53] = (String) result[0];

            length = (byte) ENCODED[213];
            result = new Object[1];
            decode(length, (short) (length | 0xc4), (byte) ENCODED[9], result);
            strings[34] = (String) result[0];

            length = (byte) ENCODED[145];
            result = new Object[1];
            decode(length, 232, (byte) ENCODED[39], result);
            strings[74] = (String) result[0];

            // A literal length of 31 gives 37 - 31 = 6 characters. With offset 245, decode reads
            // the five step bytes at indices 250 through 254.
            length = (byte) 31;
            result = new Object[1];
            decode(length, 245, (byte) ENCODED[47], result);
            strings[24] = (String) result[0];

            length = (byte) ENCODED[18];
            result = new Object[1];
            decode(length, (short) (length | 0xf0), (byte) ENCODED[75], result);
            strings[89] = (String) result[0];

            length = (byte) 31;
            result = new Object[1];
            decode(length, 276, (byte) ENCODED[21], result);
            strings[121] = (String) result[0];

            length = (byte) -ENCODED[146];
            result = new Object[1];
            decode(length, 281, (byte) ENCODED[63], result);
            strings[17] = (String) result[0];

            length = (byte) -ENCODED[214];
            result = new Object[1];
            decode(length, 288, (byte) ENCODED[13], result);
            strings[45] = (String) result[0];

            length = (byte) 31;
            result = new Object[1];
            decode(length, 296, (byte) ENCODED[18], result);
            strings[54] = (String) result[0];

            length = (byte) -ENCODED[146];
            result = new Object[1];
            decode(length, 301, (byte) ENCODED[116], result);
            strings[101] = (String) result[0];

            length = (byte) -ENCODED[188];
            result = new Object[1];
            decode(length, 308, (byte) ENCODED[75], result);
            strings[92] = (String) result[0];

            length = (byte) ENCODED[203];
            result = new Object[1];
            decode(length, 314, (byte) ENCODED[4], result);
            strings[27] = (String) result[0];

            length = (byte) -ENCODED[214];
            result = new Object[1];
            decode(length, 325, (byte) ENCODED[114], result);
            strings[83] = (String) result[0];

            length = (byte) (ENCODED[213] - 1);
            result = new Object[1];
            decode(length, 333, (byte) ENCODED[78], result);
            strings[112] = (String) result[0];

            length = (byte) -ENCODED[22];
            result = new Object[1];
            decode(length, 343, (byte) ENCODED[78], result);
            strings[114] = (String) result[0];

            length = (byte) ENCODED[293];
            result = new Object[1];
            decode(length, 355, (byte) ENCODED[7], result);
            strings[94] = (String) result[0];

            length = (byte) ENCODED[39];
            result = new Object[1];
            decode(length, 370, (byte) ENCODED[75], result);
            strings[25] = (String) result[0];

            length = (byte) -ENCODED[214];
            result = new Object[1];
            decode(length, 386, (byte) ENCODED[116], result);
            strings[10] = (String) result[0];

            length = (byte) ENCODED[47];
            result = new Object[1];
            decode(length, 394, (byte) ENCODED[13], result);
            strings[55] = (String) result[0];

            length = (byte) -ENCODED[188];
            result = new Object[1];
            // The constant here is 0x181 = 385, so with any non-negative length the offset is at
            // least 385.
            decode(length, (short) (length | 0x181), (byte) ENCODED[75], result);
            strings[3] = (String) result[0];

            length = (byte) 31;
            result = new Object[1];
            decode(length, 421, (byte) ENCODED[179], result);
            strings[85] = (String) result[0];

            length = (byte) ENCODED[764];
            result = new Object[1];
            decode(length, 426, (byte) ENCODED[47], result);
            strings[76] = (String) result[0];

            length = (byte) (ENCODED[213] - 1);
            result = new Object[1];
            decode(length, 429, (byte) ENCODED[39], result);
            strings[59] = (String) result[0];

            length = (byte) 31;
            result = new Object[1];
            decode(length, 439, (byte) ENCODED[9], result);
            strings[120] = (String) result[0];

            length = (byte) ENCODED[213];
            result = new Object[1];
            decode(length, 444, (byte) ENCODED[142], result);
            strings[108] = (String) result[0];

            length = (byte) (ENCODED[213] - 1);
            result = new Object[1];
            decode(length, 453, (byte) ENCODED[29], result);
            strings[97] = (String) result[0];

            length = (byte) -ENCODED[22];
            result = new Object[1];
            decode(length, 463, (byte) ENCODED[116], result);
            strings[122] = (String) result[0];

            length = (byte) -ENCODED[214];
            result = new Object[1];
            decode(length, 475, (byte) ENCODED[9], result);
            strings[105] = (String) result[0];

            length = (byte) ENCODED[145];
            result = new Object[1];
            decode(length, 483, (byte) ENCODED[75], result);
            strings[47] = (String) result[0];

            length = (byte) ENCODED[116];
            result = new Object[1];
            decode(length, 496, (byte) ENCODED[9], result);
            strings[26] = (String) result[0];

            length = (byte) ENCODED[116];
            result = new Object[1];
            decode(length, 514, (byte) ENCODED[13], result);
            strings[107] = (String) result[0];

            length = (byte) ENCODED[203];
            result = new Object[1];
            decode(length, 532, (byte) ENCODED[18], result);
            strings[84] = (String) result[0];

            length = (byte) 31;
            result = new Object[1];
            decode(length, 543, (byte) ENCODED[7], result);
            strings[29] = (String) result[0];

            length = (byte) ENCODED[6];
            result = new Object[1];
            decode(length, 548, (byte) ENCODED[9], result);
            strings[49] = (String) result[0];

            length = (byte) -ENCODED[188];
            result = new Object[1];
            decode(length, 568, (byte) ENCODED[179], result);
            strings[1] = (String) result[0];

            length = (byte) ENCODED[2];
            result = new Object[1];
            // As with the other ORed offsets, the length's bits can only raise the constant 0x232
            // = 562, never lower it, unless the length is negative.
            decode(length, (short) (length | 0x232), (byte) ENCODED[75], result);
            strings[111] = (String) result[0];

            length = (byte) (ENCODED[213] - 1);
            result = new Object[1];
            decode(length, 598, (byte) ENCODED[4], result);
            strings[19] = (String) result[0];

            length = (byte) -ENCODED[214];
            result = new Object[1];
            decode(length, 608, (byte) ENCODED[7], result);
            strings[113] = (String) result[0];

            length = (byte) ENCODED[293];
            result = new Object[1];
            decode(length, 616, (byte) ENCODED[4], result);
            strings[72] = (String) result[0];

            length = (byte) -ENCODED[337];
            result = new Object[1];
            decode(length, (short) (length | 0x257), (byte) ENCODED[116], result);
            strings[51] = (String) result[0];

            length = (byte) ENCODED[6];
            result = new Object[1];
            decode(length, (short) (length | 0x26b), (byte) ENCODED[9], result);
            strings[81] = (String) result[0];

            length = (byte) -ENCODED[22];
            result = new Object[1];
            decode(length, 655, (byte) ENCODED[75], result);
            strings[12] = (String) result[0];

            length = (byte) (ENCODED[213] - 1);
            result = new Object[1];
            decode(length, (short) (length | 0x281), (byte) ENCODED[47], result);
            strings[11] = (String) result[0];

            length = (byte) ENCODED[213];
            result = new Object[1];
            decode(length, 677, (byte) ENCODED[9], result);
            strings[104] = (String) result[0];

            length = (byte) ENCODED[145];
            result = new Object[1];
            decode(length, 686, (byte) ENCODED[9], result);
            strings[123] = (String) result[0];

            length = (byte) ENCODED[12];
            result = new Object[1];
            decode(length, 699, (byte) ENCODED[75], result);
            strings[14] = (String) result[0];

            length = (byte) (ENCODED[187] - 1);
            result = new Object[1];
            decode(length, 729, (byte) ENCODED[114], result);
            strings[62] = (String) result[0];

            length = (byte) 31;
            result = new Object[1];
            decode(length, 731, (byte) ENCODED[9], result);
            strings[16] = (String) result[0];

            length = (byte) ENCODED[213];
            result = new Object[1];
            decode(length, 736, (byte) ENCODED[4], result);
            strings[20] = (String) result[0];

            length = (byte) (ENCODED[213] - 1);
            result = new Object[1];
            decode(length, 745, (byte) ENCODED[9], result);
            strings[38] = (String) result[0];

            length = (byte) -ENCODED[22];
            result = new Object[1];
            decode(length, 755, (byte) ENCODED[29], result);
            strings[106] = (String) result[0];

            length = (byte) -ENCODED[337];
            result = new Object[1];
            decode(length, (short) (length | 0x2df), (byte) ENCODED[13], result);
            strings[93] = (String) result[0];

            length = (byte) ENCODED[213];
            result = new Object[1];
            decode(length, 771, (byte) ENCODED[18], result);
            strings[73] = (String) result[0];

            length = (byte) ENCODED[203];
            result = new Object[1];
            decode(length, 780, (byte) ENCODED[293], result);
            strings[75] = (String) result[0];

            length = (byte) ENCODED[179];
            result = new Object[1];
            decode(length, (short) (length | 0x304), (byte) ENCODED[39], result);
            strings[88] = (String) result[0];

            length = (byte) ENCODED[213];
            result = new Object[1];
            decode(length, 808, (byte) ENCODED[142], result);
            strings[124] = (String) result[0];

            length = (byte) -ENCODED[337];
            result = new Object[1];
            decode(length, (short) (length | 0x311), (byte) ENCODED[9], result);
            strings[79] = (String) result[0];

            length = (byte) -ENCODED[214];
            result = new Object[1];
            decode(length, 821, (byte) ENCODED[9], result);
            strings[63] = (String) result[0];

            length = (byte) -ENCODED[22];
            result = new Object[1];
            decode(length, (short) (length | 0x325), (byte) ENCODED[29], result);
            strings[6] = (String) result[0];

            length = (byte) -ENCODED[188];
            result = new Object[1];
            decode(length, 841, (byte) ENCODED[293], result);
            strings[18] = (String) result[0];

            length = (byte) ENCODED[6];
            result = new Object[1];
            decode(length, 847, (byte) ENCODED[179], result);
            strings[15] = (String) result[0];

            length = (byte) -ENCODED[337];
            result = new Object[1];
            decode(length, (short) (length | 0x343), (byte) ENCODED[9], result);
            strings[31] = (String) result[0];

            length = (byte) -ENCODED[146];
            result = new Object[1];
            decode(length, 871, (byte) ENCODED[75], result);
            strings[100] = (String) result[0];

            length = (byte) -ENCODED[146];
            result = new Object[1];
            decode(length, 878, (byte) ENCODED[4], result);
            strings[87] = (String) result[0];

            length = (byte) -ENCODED[188];
            result = new Object[1];
            decode(length, 885, (byte) ENCODED[78], result);
            strings[5] = (String) result[0];

            length = (byte) -ENCODED[214];
            result = new Object[1];
            decode(length, 891, (byte) ENCODED[18], result);
            strings[48] = (String) result[0];

            length = (byte) ENCODED[213];
            result = new Object[1];
            decode(length, 899, (byte) ENCODED[78], result);
            strings[57] = (String) result[0];

            length = (byte) -ENCODED[337];
            result = new Object[1];
            decode(length, 908, (byte) ENCODED[21], result);
            strings[42] = (String) result[0];

            length = (byte) ENCODED[203];
            result = new Object[1];
            decode(length, 912, (byte) ENCODED[293], result);
            strings[0] = (String) result[0];

            length = (byte) -ENCODED[214];
            result = new Object[1];
            decode(length, 923, (byte) ENCODED[142], result);
            strings[118] = (String) result[0];

            length = (byte) ENCODED[21];
            result = new Object[1];
            decode(length, 931, (byte) ENCODED[7], result);
            strings[39] = (String) result[0];

            length = (byte) ENCODED[83];
            result = new Object[1];
            decode(length, 953, (byte) ENCODED[9], result);
            strings[61] = (String) result[0];

            length = (byte) ENCODED[4];
            result = new Object[1];
            decode(length, 976, (byte) ENCODED[29], result);
            strings[86] = (String) result[0];

            length = (byte) (ENCODED[213] - 1);
            result = new Object[1];
            decode(length, 995, (byte) ENCODED[29], result);
            strings[21] = (String) result[0];

            length = (byte) -ENCODED[188];
            result = new Object[1];
            decode(length, 1005, (byte) ENCODED[142], result);
            strings[116] = (String) result[0];

            length = (byte) -ENCODED[22];
            result = new Object[1];
            decode(length, 1011, (byte) ENCODED[21], result);
            strings[56] = (String) result[0];

            length = (byte) ENCODED[179];
            result = new Object[1];
            // 0x3ec is 1004; ORing in a non-negative length keeps the offset at or above that
            // value.
            decode(length, (short) (length | 0x3ec), (byte) ENCODED[41], result);
            strings[67] = (String) result[0];

            length = (byte) ENCODED[213];
            result = new Object[1];
            decode(length, 1040, (byte) ENCODED[116], result);
            strings[109] = (String) result[0];

            length = (byte) ENCODED[213];
            result = new Object[1];
            decode(length, 1049, (byte) ENCODED[78], result);
            strings[58] = (String) result[0];

            length = (byte) ENCODED[13];
            result = new Object[1];
            decode(length, (short) (length | 0x422), (byte) ENCODED[75], result);
            strings[40] = (String) result[0];

            length = (byte) -ENCODED[188];
            result = new Object[1];
            decode(length, 1094, (byte) ENCODED[39], result);
            strings[60] = (String) result[0];

            length = (byte) -ENCODED[214];
            result = new Object[1];
            decode(length, 1100, (byte) ENCODED[29], result);
            strings[2] = (String) result[0];

            length = (byte) -ENCODED[188];
            result = new Object[1];
            decode(length, 1108, (byte) ENCODED[116], result);
            strings[44] = (String) result[0];

            length = (byte) -ENCODED[337];
            result = new Object[1];
            decode(length, 1114, (byte) ENCODED[293], result);
            strings[80] = (String) result[0];

            length = (byte) ENCODED[75];
            result = new Object[1];
            // 0x448 is 1096; the offset stays under the table size only if the decoded span,
            // offset + 5 through offset + len - 1 + 4, ends before index 1361.
            decode(length, (short) (length | 0x448), (byte) ENCODED[4], result);
            strings[99] = (String) result[0];

            length = (byte) -ENCODED[146];
            result = new Object[1];
            decode(length, 1132, (byte) ENCODED[142], result);
            strings[33] = (String) result[0];

            length = (byte) ENCODED[21];
            result = new Object[1];
            decode(length, 1139, (byte) ENCODED[9], result);
            strings[68] = (String) result[0];

            length = (byte) 31;
            result = new Object[1];
            decode(length, 1161, (byte) ENCODED[39], result);
            strings[22] = (String) result[0];

            length = (byte) ENCODED[213];
            result = new Object[1];
            decode(length, 1166, (byte) ENCODED[29], result);
            strings[78] = (String) result[0];

            length = (byte) -ENCODED[22];
            result = new Object[1];
            decode(length, 1175, (byte) ENCODED[4], result);
            strings[96] = (String) result[0];

            length = (byte) -ENCODED[22];
            result = new Object[1];
            decode(length, 1187, (byte) ENCODED[39], result);
            strings[37] = (String) result[0];

            length = (byte) 31;
            result = new Object[1];
            decode(length, 1199, (byte) ENCODED[78], result);
            strings[91] = (String) result[0];

            length = (byte) ENCODED[293];
            result = new Object[1];
            decode(length, 1204, (byte) ENCODED[7], result);
            strings[50] = (String) result[0];

            length = (byte) ENCODED[203];
            result = new Object[1];
            decode(length, 1219, (byte) ENCODED[78], result);
            strings[70] = (String) result[0];

            length = (byte) -ENCODED[22];
            result = new Object[1];
            decode(length, 1230, (byte) ENCODED[39], result);
            strings[41] = (String) result[0];

            length = (byte) ENCODED[145];
            result = new Object[1];
            decode(length, 1242, (byte) ENCODED[116], result);
            strings[30] = (String) result[0];

            length = (byte) -ENCODED[188];
            result = new Object[1];
            decode(length, 1255, (byte) ENCODED[18], result);
            strings[32] = (String) result[0];

            length = (byte) ENCODED[203];
            result = new Object[1];
            decode(length, 1261, (byte) ENCODED[18], result);
            strings[90] = (String) result[0];

            length = (byte) -ENCODED[214];
            result = new Object[1];
            decode(length, 1272, (byte) ENCODED[7], result);
            strings[110] = (String) result[0];

            length = (byte) ENCODED[213];
            result = new Object[1];
            decode(length, 1280, (byte) ENCODED[293], result);
            strings[23] = (String) result[0];

            length = (byte) ENCODED[293];
            result = new Object[1];
            decode(length, 1289, (byte) ENCODED[142], result);
            strings[36] = (String) result[0];

            length = (byte) -ENCODED[146];
            result = new Object[1];
            decode(length, 1304, (byte) ENCODED[7], result);
            strings[125] = (String) result[0];

            length = (byte) ENCODED[203];
            result = new Object[1];
            decode(length, (short) (length | 0x506), (byte) ENCODED[9], result);
            strings[65] = (String) result[0];

            length = (byte) ENCODED[213];
            result = new Object[1];
            decode(length, 1322, (byte) ENCODED[179], result);
            strings[95] = (String) result[0];

            length = (byte) -ENCODED[214];
            result = new Object[1];
            decode(length, 1331, (byte) ENCODED[175], result);
            strings[52] = (String) result[0];

            length = (byte) -ENCODED[214];
            result = new Object[1];
            decode(length, 1339, (byte) ENCODED[4], result);
            strings[4] = (String) result[0];

            length = (byte) ENCODED[213];
            result = new Object[1];
            decode(length, 1347, (byte) ENCODED[7], result);
            strings[98] = (String) result[0];

            // STRINGS is assigned only after all 126 entries are decoded, so writeName never sees
            // a partly built array once class initialization has finished.
            STRINGS = strings;
        } catch (Throwable th) {
            // rethrow never returns, and the throw keyword just lets the compiler see that the
            // block ends here. A checked or runtime exception leaving a static initializer is
            // wrapped by the JVM in ExceptionInInitializerError, and later uses of the class then
            // fail with NoClassDefFoundError.
            throw rethrow(th);
        }
    }

    /**
     * Implements the interface method by emitting the n-th stored name as the next JSON property
     * name.
     */
    @Override
    public final void writeName(JsonWriter jsonWriter, int n) throws java.io.IOException {
        // n must be from 0 to 125, or the array lookup throws ArrayIndexOutOfBoundsException. Any
        // IOException from the writer propagates to the caller.
        jsonWriter.name(STRINGS[n]);
    }

    // Rebuilds one string from the encoded table and stores it in results[0].
    private static void decode(byte length, int offset, byte start, Object[] results) {
        // The first character's code is 119 minus the start byte, so a start byte of 9 gives 110
        // and a start byte of -9 gives 128.
        int position = 119 - start;
        byte[] byteArr = ENCODED;
        // i begins four past the offset and is incremented before each read, so the first step
        // byte comes from offset + 5.
        int i = offset + 4;
        // The string has 37 - length characters. A length of 31 gives 6, and a length of 36 gives
        // 1. A length of 37 makes an empty array, and the first store at index 0 then throws; any
        // larger length makes the array size negative.
        int len = 37 - length;
        byte[] hash = new byte[len];
        int last = len - 1;
        int index;
        // Only the table reference is tested. Index starts at 0 in both branches, and only the
        // null case mirrors the first value around the last index.
        if (byteArr == null) {
            index = 0;
            position = last - position - 1;
        } else {
            index = 0;
        }
        while (true) {
            // Only the low eight bits of position are kept, so a running value of 300 is stored as
            // 44 and one of -1 as 255 once read back as a character.
            hash[index] = (byte) position;
            int next = index + 1;
            // The end check comes after the store, so all len bytes are written and only len - 1
            // step bytes are read. A one-character string never touches the table.
            if (index == last) {
                // The String(byte[], int) constructor with a high byte of 0 maps each byte b to
                // the char b & 0xff, so the result has exactly len characters, each in the range 0
                // to 255.
                results[0] = new String(hash, 0);
                return;
            }
            i++;
            // Table bytes are signed, so a step byte of -3 raises the next value instead of
            // lowering it.
            byte delta = byteArr[i];
            index = next;
            // Each character is the previous one minus the step byte minus one, in int arithmetic.
            // From 110 with a step byte of 3, the next value is 110 - 3 - 1 = 106; with a step
            // byte of -3 it is 110 + 3 - 1 = 112.
            position = position - delta - 1;
        }
    }

    /**
     * The cast to T is erased at run time, so it never fails. It only suppresses the compiler's
     * unchecked warning.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        // Throws the argument as is, even a checked exception, because the generic throws clause
        // lets callers skip declaring it. The RuntimeException return type exists only so callers
        // can write throw rethrow(...).
        throw (T) th;
    }
}
