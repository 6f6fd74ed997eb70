package com.mirorel.nboard.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The card number and date checks the NFC read rests on. */
public class EmirateIDCardTest {

    @Test
    public void dataIsValidOnlyWithANineCharacterNumberAndRealYymmddDates() {
        assertTrue(new EmirateIDCard("123456789", "800115", "301231").isDataValid());
        // the 15-digit ID number is not the card number
        assertFalse(new EmirateIDCard("784198012345678", "800115", "301231").isDataValid());
        // month 13 is rejected, not rolled over
        assertFalse(new EmirateIDCard("123456789", "801315", "301231").isDataValid());
        assertFalse(new EmirateIDCard("123456789", "800115", "").isDataValid());
        assertFalse(new EmirateIDCard("123456789", "15-01-1980", "301231").isDataValid());
    }

    @Test
    public void checkDigitsFollowTheIcaoWeights() {
        // ICAO 9303's example document number: L=21, C=12, weights 7-3-1
        assertTrue(EmirateIDCard.Companion.verifyCheckSum("L898902C", 3));
        assertTrue(EmirateIDCard.Companion.verifyCheckSum("800115", 1));
        assertFalse(EmirateIDCard.Companion.verifyCheckSum("800115", 2));

        EmirateIDCard card = new EmirateIDCard("123456789", "800115", "301231");
        // no digit set yet
        assertFalse(card.isCardNumberCheckSumValid());
        // an OCR'd 'Z' is read as 2, not 7, the check digit of 123456789
        card.setCardNumberCheckSumDigit("Z");
        assertFalse(card.isCardNumberCheckSumValid());
        card.setCardNumberCheckSumDigit("7");
        assertTrue(card.isCardNumberCheckSumValid());
        card.setDobCheckSumDigit("I");
        assertTrue(card.isDOBCheckSumValid());
        card.setExpiryCheckSumDigit("9");
        assertFalse(card.isExpiryCheckSumValid());
    }

    @Test
    public void datesAreShownAsDayMonthYearOrEmpty() {
        EmirateIDCard card = new EmirateIDCard("123456789", "800115", "301231");
        assertEquals("15/01/1980", card.getDateOfBirth());
        assertEquals("31/12/2030", card.getExpiryDate());
        assertEquals("", new EmirateIDCard("123456789", "800230", "").getDateOfBirth());
    }
}
