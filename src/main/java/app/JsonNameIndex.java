/*
 * Maps JSON property names to fixed integer indexes for a card-reading handler. A static
 * initializer fills the byte table DATA, then builds every key with decode, passing an offset, a
 * start position and a count mostly taken from that table, and stores each key with its index in
 * INDEX. nextIndex reads the next property name from a Gson JsonReader and looks it up in INDEX,
 * returning -1 for names it does not know. Any throwable raised during initialization is rethrown
 * unchanged through sneakyThrow, so the static initializer fails instead of leaving INDEX unset.
 */
package app;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Instances hold no fields, so every handler shares the one static INDEX built at class
 * initialization.
 */
public final class JsonNameIndex implements CardReaderHandler {
    /**
     * decode reads this array directly, so it must be assigned before the first decode call in the
     * initializer.
     */
    private static byte[] DATA;
    /**
     * Set to 194 below, and used to compute some start positions, e.g. BASE - 2 = 192, BASE | 9 =
     * 203 and BASE | 0x11 = 211.
     */
    public static final int BASE;

    /**
     * Filled once in the static initializer and only read afterwards by nextIndex.
     */
    private static final Map<String, Integer> INDEX;

    static {
        try {
            // decode reads DATA[start+5] through DATA[start+count+6], so every start and count
            // passed to it must keep those positions under 1361.
            byte[] bytes = new byte[1361];
            // ISO-8859-1 turns each char from 0 to 255 into one byte of the same value, so the
            // string's characters become the table one for one.
            System.arraycopy(""
                    .getBytes("ISO-8859-1"), 0, bytes, 0, 1361);
            DATA = bytes;
            // BASE must be assigned here, before the puts that compute start positions from it.
            BASE = 194;
            Map<String, Integer> map = new HashMap<>();
            // Each decode call takes a first-character offset, a start position and a count, and
            // the key gets count + 3 characters; a later put with an equal key would replace the
            // earlier index.
            map.put(decode(DATA[11], DATA[29], DATA[46]), 67);
            map.put(decode(DATA[13], DATA[5], DATA[5]), 70);
            // Here the start position is a table byte with its sign flipped.
            map.put(decode(DATA[46], -DATA[1112], DATA[13]), 66);
            // A start written as DATA[k] | constant depends on the table byte itself, e.g. a byte
            // of 5 with 0x30 gives start 53.
            map.put(decode(DATA[13], DATA[13] | 0x30, DATA[169]), 12);
            map.put(decode(DATA[169], 67, DATA[28]), 65);
            map.put(decode(DATA[28], 74, DATA[96]), 2);
            map.put(decode(DATA[25], 88, DATA[11]), 39);
            map.put(decode(DATA[109], DATA[109] | 0x54, DATA[87]), 122);
            map.put(decode(DATA[11], 112, DATA[109]), 9);
            map.put(decode(DATA[15], 124, DATA[88]), 18);
            map.put(decode(DATA[28], DATA[28] | 0x7a, DATA[19]), 32);
            map.put(decode(DATA[35], 136, DATA[109]), 17);
            map.put(decode(DATA[35], 148, DATA[90]), 4);
            map.put(decode(DATA[28], 156, DATA[46]), 94);
            map.put(decode(DATA[38], 179, DATA[28]), 54);
            map.put(decode(DATA[40], 186, DATA[11]), 62);
            map.put(decode(DATA[125], BASE - 2, DATA[10]), 117);
            map.put(decode(DATA[46], BASE | 9, DATA[90]), 7);
            map.put(decode(DATA[109], BASE | 0x11, DATA[25]), 79);
            map.put(decode(DATA[11], DATA[11] | 0xd3, DATA[90]), 42);
            map.put(decode(DATA[11], DATA[11] | 0xdb, DATA[19]), 52);
            map.put(decode(DATA[40], 232, DATA[26]), 20);
            map.put(decode(DATA[38], 245, DATA[15]), 110);
            map.put(decode(DATA[5], BASE | 0x38, DATA[22]), 57);
            map.put(decode(DATA[35], 276, DATA[15]), 99);
            map.put(decode(DATA[15], 281, DATA[28]), 37);
            map.put(decode(DATA[13], DATA[13] | 0x120, DATA[90]), 87);
            map.put(decode(DATA[109], 296, DATA[15]), 121);
            map.put(decode(DATA[17], 301, DATA[28]), 5);
            map.put(decode(DATA[5], 308, DATA[11]), 69);
            map.put(decode(DATA[169], 314, DATA[10]), 10);
            map.put(decode(DATA[25], 325, DATA[90]), 60);
            map.put(decode(DATA[19], 333, DATA[8]), 75);
            map.put(decode(DATA[19], DATA[19] | 0x150, DATA[109]), 113);
            map.put(decode(DATA[28], 355, DATA[31]), 48);
            map.put(decode(DATA[5], 370, DATA[35]), 108);
            map.put(decode(DATA[17], 386, DATA[90]), 31);
            map.put(decode(DATA[13], DATA[13] | 0x18a, DATA[125]), 3);
            map.put(decode(DATA[5], DATA[5] | 0x189, DATA[11]), 0);
            map.put(decode(DATA[125], 421, DATA[15]), 115);
            map.put(decode(DATA[38], 426, DATA[88]), 124);
            map.put(decode(DATA[40], 429, DATA[8]), 47);
            map.put(decode(DATA[11], DATA[11] | 0x1b3, DATA[15]), 55);
            map.put(decode(DATA[26], 444, DATA[19]), 77);
            map.put(decode(DATA[88], DATA[88] | 0x1c4, DATA[8]), 112);
            map.put(decode(DATA[17], BASE | 0x10d, DATA[109]), 6);
            map.put(decode(DATA[11], BASE | 0x119, DATA[90]), 36);
            map.put(decode(DATA[5], BASE | 0x121, DATA[26]), 27);
            map.put(decode(DATA[11], 496, DATA[87]), 40);
            map.put(decode(DATA[13], DATA[13] | 0x202, DATA[87]), 97);
            map.put(decode(DATA[109], 532, DATA[10]), 84);
            map.put(decode(DATA[28], DATA[28] | 0x21a, DATA[15]), 88);
            map.put(decode(DATA[11], DATA[11] | 0x220, DATA[17]), 49);
            map.put(decode(DATA[125], 568, DATA[11]), 38);
            map.put(decode(DATA[5], DATA[5] | 0x228, DATA[5]), 86);
            map.put(decode(DATA[169], 598, DATA[8]), 19);
            map.put(decode(DATA[28], 608, DATA[90]), 58);
            map.put(decode(DATA[169], 616, DATA[31]), 78);
            map.put(decode(DATA[17], DATA[17] | 0x265, DATA[25]), 102);
            map.put(decode(DATA[11], 635, DATA[17]), 74);
            map.put(decode(DATA[5], 655, DATA[109]), 101);
            map.put(decode(DATA[38], 667, DATA[8]), 103);
            map.put(decode(DATA[11], DATA[11] | 0x2a1, DATA[19]), 11);
            map.put(decode(DATA[11], DATA[11] | 0x2aa, DATA[26]), 83);
            map.put(decode(DATA[5], 699, DATA[214]), 33);
            map.put(decode(DATA[25], 729, DATA[13]), 85);
            map.put(decode(DATA[11], BASE | 0x219, DATA[15]), 59);
            map.put(decode(DATA[169], 736, DATA[19]), 61);
            map.put(decode(DATA[11], 745, DATA[8]), 24);
            map.put(decode(DATA[88], DATA[88] | 0x2f2, DATA[109]), 118);
            map.put(decode(DATA[13], DATA[13] | 0x2ff, DATA[25]), 21);
            map.put(decode(DATA[109], 771, DATA[19]), 28);
            map.put(decode(DATA[46], 780, DATA[10]), 107);
            map.put(decode(DATA[40], DATA[40] | 0x303, DATA[38]), 43);
            map.put(decode(DATA[26], 808, DATA[19]), 100);
            map.put(decode(DATA[11], 817, DATA[25]), 72);
            map.put(decode(DATA[11], DATA[11] | 0x331, DATA[90]), 41);
            map.put(decode(DATA[88], DATA[88] | 0x33c, DATA[109]), 123);
            map.put(decode(DATA[46], 841, DATA[11]), 50);
            map.put(decode(DATA[125], 847, DATA[17]), 68);
            map.put(decode(DATA[11], 867, DATA[25]), 44);
            map.put(decode(DATA[5], 871, DATA[28]), 111);
            map.put(decode(DATA[169], 878, DATA[28]), 13);
            map.put(decode(DATA[19], 885, DATA[11]), 125);
            map.put(decode(DATA[109], DATA[109] | 0x371, DATA[90]), 105);
            map.put(decode(DATA[19], 899, DATA[19]), 14);
            map.put(decode(DATA[35], 908, DATA[25]), 106);
            map.put(decode(DATA[46], 912, DATA[10]), 53);
            map.put(decode(DATA[26], DATA[26] | 0x390, DATA[90]), 34);
            map.put(decode(DATA[28], 931, DATA[40]), 90);
            map.put(decode(DATA[11], 953, DATA[46]), 81);
            map.put(decode(DATA[88], 976, DATA[169]), 98);
            map.put(decode(DATA[88], DATA[88] | 0x3e2, DATA[8]), 8);
            map.put(decode(DATA[26], 1005, DATA[11]), 29);
            map.put(decode(DATA[35], BASE | 0x331, DATA[109]), 80);
            map.put(decode(DATA[8], DATA[8] | 0x3f7, DATA[38]), 73);
            map.put(decode(DATA[17], 1040, DATA[19]), 71);
            map.put(decode(DATA[19], 1049, DATA[19]), 104);
            // A literal count of 34 yields a 37-character key.
            map.put(decode(DATA[5], 1058, 34), 76);
            map.put(decode(DATA[40], 1094, DATA[11]), 35);
            map.put(decode(DATA[88], 1100, DATA[90]), 82);
            map.put(decode(DATA[17], 1108, DATA[11]), 91);
            map.put(decode(DATA[46], 1114, DATA[25]), 93);
            map.put(decode(DATA[169], 1118, DATA[96]), 114);
            map.put(decode(DATA[26], 1132, DATA[28]), 120);
            map.put(decode(DATA[11], 1139, DATA[40]), 116);
            map.put(decode(DATA[40], 1161, DATA[15]), 56);
            map.put(decode(DATA[88], 1166, DATA[19]), 30);
            map.put(decode(DATA[169], DATA[169] | 0x486, DATA[109]), 51);
            map.put(decode(DATA[40], 1187, DATA[109]), 89);
            map.put(decode(DATA[19], DATA[19] | 0x4a8, DATA[15]), 16);
            map.put(decode(DATA[28], 1204, DATA[31]), 109);
            map.put(decode(DATA[19], BASE | 0x401, DATA[10]), 23);
            map.put(decode(DATA[40], BASE | 0x40c, DATA[109]), 96);
            map.put(decode(DATA[17], DATA[17] | 0x4c8, DATA[26]), 1);
            map.put(decode(DATA[109], BASE | 0x425, DATA[11]), 45);
            map.put(decode(DATA[109], 1261, DATA[10]), 63);
            map.put(decode(DATA[28], 1272, DATA[90]), 26);
            map.put(decode(DATA[46], 1280, DATA[19]), 46);
            map.put(decode(DATA[26], 1289, DATA[31]), 119);
            map.put(decode(DATA[28], 1304, DATA[28]), 15);
            map.put(decode(DATA[11], DATA[11] | 0x51b, DATA[10]), 95);
            map.put(decode(DATA[125], 1322, DATA[19]), 22);
            map.put(decode(DATA[10], 1331, DATA[90]), 64);
            map.put(decode(DATA[169], DATA[169] | 0x52a, DATA[90]), 92);
            map.put(decode(DATA[28], 1347, DATA[19]), 25);
            // INDEX is assigned only after all 126 entries are in place, and the stored indexes
            // run from 0 to 125.
            INDEX = map;
        } catch (Throwable t) {
            // The throw keyword lets the compiler treat this path as ending, which keeps the final
            // fields BASE and INDEX definitely assigned. sneakyThrow itself throws, so the throw
            // is never reached.
            throw sneakyThrow(t);
        }
    }

    @Override
    public final int nextIndex(JsonReader reader) throws IOException {
        // Gson's nextName consumes the property name and throws IllegalStateException unless the
        // reader is positioned at a name. The value that follows is left for the caller to read.
        String key = reader.nextName();
        Integer idx = INDEX.get(key);
        // Unknown names map to -1, which cannot clash with a stored index because all of those are
        // 0 or greater.
        return idx == null ? -1 : idx;
    }

    // Rebuilds a string from DATA: each following byte adds (value - 1) to the previous character.
    private static String decode(int offset, int start, int count) {
        byte[] source = DATA;
        // The first character is 119 minus a signed table byte, e.g. an offset of 10 gives 109.
        int value = 119 - offset;
        int pos = start + 4;
        // The result always has count + 3 characters, e.g. a count of 2 gives five.
        int length = count + 3;
        byte[] result = new byte[length];
        int last = length - 1;
        if (source == null) {
            value = value + pos - 1;
        }
        int i = 0;
        while (true) {
            // The byte cast keeps only the low 8 bits, so a running value of 200 is stored as -56
            // and read back as 200 by the String constructor.
            result[i] = (byte) value;
            pos++;
            if (i++ == last) {
                // The String(byte[], int hibyte) constructor makes each character (byte & 0xff)
                // with a zero high byte, so no charset decoding is applied.
                return new String(result, 0);
            }
            // For character i this reads DATA[start+4+i], so with count 2 the reads are
            // DATA[start+5] through DATA[start+8].
            value = value + source[pos] - 1;
        }
    }

    // Rethrows any throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, and the call site infers T as RuntimeException, so
        // checked exceptions pass through without a throws clause while the original throwable is
        // thrown as it was.
        throw (T) thrown;
    }
}
