package com.quarevex.cardreader.uae.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class PublicDataTest {

    /** A card file as the card sends it: 2-byte tag, 2-byte length of the items, then TLV items. */
    static byte[] container(int tag, Object... items) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int i = 0; i < items.length; i += 2) {
            int itemTag = (Integer) items[i];
            byte[] value = items[i + 1] instanceof String
                    ? ((String) items[i + 1]).getBytes(StandardCharsets.UTF_8) : (byte[]) items[i + 1];
            body.write(itemTag >> 8);
            body.write(itemTag);
            body.write(value.length >> 8);
            body.write(value.length);
            body.write(value, 0, value.length);
        }
        byte[] b = body.toByteArray();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag >> 8);
        out.write(tag);
        out.write(b.length >> 8);
        out.write(b.length);
        out.write(b, 0, b.length);
        return out.toByteArray();
    }

    @Test
    public void parsesTextAndBinaryItemsOfOneFile() throws Exception {
        PublicData data = new PublicData();
        String text = data.ParseData(container(0x7001,
                0xE101, "784198012345678",
                0xE102, "123456789",
                0xE30B, "DOE,,JOHN",
                0x430F, new byte[] {0x19, (byte) 0x80, 0x01, 0x15}));

        assertEquals("784198012345678", data.getIDNumber());
        assertEquals("123456789", data.getCardNumber());
        // commas in names become single spaces
        assertEquals("DOE JOHN", data.getFullName());
        // dates are binary (BCD) and shown as hex
        assertEquals("19800115", data.getDateOfBirth());
        assertTrue(text, text.contains("IDNumber:784198012345678\n"));
    }
}
