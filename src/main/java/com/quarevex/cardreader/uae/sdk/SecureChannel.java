package com.quarevex.cardreader.uae.sdk;

import com.obviza.smartcard.uae.DESedeSecureMessagingWrapper;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * 3DES secure messaging after BAC, as the DataProcessor the card's transmissions go through; the
 * smart-card library's DESedeSecureMessagingWrapper does the work.
 */
public class SecureChannel extends DESedeSecureMessagingWrapper implements DataProcessor {

    public SecureChannel(SecretKey ksEnc, SecretKey ksMac, long ssc)
            throws NoSuchAlgorithmException, NoSuchPaddingException {
        super(ksEnc, ksMac, ssc);
    }

    @Override
    public DataSlice transformSlice(DataSlice slice, int limit) {
        return new DataSlice(unwrap(slice, limit).getBytes());
    }

    @Override
    public CommandApdu transformUnit(CommandApdu unit) {
        return new CommandApdu(wrap(unit).getBytes());
    }
}
