/*
 * Runs PublicData.ParseData on one container file that mixes text items and a binary date item.
 * The test checks the parsed getters and the returned text report.
 */
package com.quarevex.cardreader.uae.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.obviza.sim.SimulatedCard.container;

import org.junit.Test;

public class PublicDataTest {

    @Test
    public void parsesTextAndBinaryItemsOfOneFile() throws Exception {
        PublicData data = new PublicData();
        // Items follow the container id as tag and value pairs; the return value is a text report
        // of what was parsed.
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
        // The report itself is the failure message, and it holds one "Name:value" line per item.
        assertTrue(text, text.contains("IDNumber:784198012345678\n"));
    }
}
