package com.obviza.sim;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Test helper: a Robolectric shadow of IsoDep whose transceive reaches a {@link SimulatedCard}.
 * Robolectric's own ShadowIsoDep answers from canned responses, so a test that reads a card
 * through IsoDep configures this one: {@code @Config(shadows = SimulatedIsoDep.class)}, builds a
 * tag with {@link #tagFor(SimulatedCard)} and hands it on as NFC dispatch does (e.g. in an intent's
 * NfcAdapter.EXTRA_TAG); {@code IsoDep.get(tag)} then talks to that card. Connect and close work as
 * Robolectric's shadow has them; transceive needs a connected IsoDep, as on a device.
 */
@Implements(IsoDep.class)
public class SimulatedIsoDep extends ShadowIsoDep {

    /** the cards by tag id */
    private static final Map<String, SimulatedCard> CARDS = new ConcurrentHashMap<>();

    private Tag tag;

    /**
     * A tag (ISO-DEP, with the card's historical bytes) that leads to the card.
     */
    public static Tag tagFor(SimulatedCard card) {
        byte[] id = new byte[7];
        new SecureRandom().nextBytes(id);
        Bundle isoDepExtras = new Bundle();
        isoDepExtras.putByteArray("histbytes", card.historicalBytes);
        CARDS.put(SimulatedCard.toHex(id), card);
        return Tag.createMockTag(id, new int[] {TagTechnology.ISO_DEP}, new Bundle[] {isoDepExtras}, 0L);
    }

    @Implementation
    @Override
    protected void __constructor__(Tag tag) {
        this.tag = tag;
    }

    @Implementation
    @Override
    protected byte[] transceive(byte[] data) throws IOException {
        if (!isConnected()) {
            throw new IllegalStateException("Call connect() first!");
        }
        SimulatedCard card = CARDS.get(SimulatedCard.toHex(tag.getId()));
        return card == null ? super.transceive(data) : card.transceive(data);
    }

    @Implementation
    protected byte[] getHistoricalBytes() {
        Bundle extras = tag.getTechExtras(TagTechnology.ISO_DEP);
        return extras == null ? null : extras.getByteArray("histbytes");
    }
}
