/*
 * Drives a smart card reader over CCID by building messages with a 10-byte header, sending them
 * with Write and reading replies with Read, both inherited from ReaderBase. Each outgoing message
 * carries currentSlot and the next value of sequence, and replies are checked through the status
 * and error bytes at offsets 7 and 8. ConnectCard must run first: it checks the slot, powers the
 * card, parses its ATR, picks T=1 or T=0, may run a PPS exchange, then sends SetParameters and
 * leaves protocolType set for later calls. Transmit and XfrBlock then route each command by the
 * exchange level in features to TPDU, T=1 or extended APDU transfer, which handle the ISO 7816
 * status words 61xx and 6Cxx.
 */
package com.obviza.ccid;

import com.obviza.smartcard.Card;
import com.obviza.smartcard.CardFileDescriptor;
import com.obviza.smartcard.SCException;
import com.obviza.smartcard.b.ApduPacket;
import com.obviza.smartcard.b.ExchangeException;
import com.obviza.smartcard.b.ReaderBase;

import java.io.IOException;

/**
 * CCID based smart card readers' base
 */
public abstract class CcidReader extends ReaderBase implements IReader {

    /**
     * for log switch: output text infomation
     */
    public static int LOG_INFO = 0X01;
    /**
     * for log switch: output pure binary apdu information
     */
    public static int LOG_APDU = 0X02;
    /**
     * for log switch: output ccid infomation
     */
    public static int LOG_CCID = 0X04;

    /**
     * determinate the max slot index, 0 indicate the reader has only one slot
     */
    public int maxSlotIndex = 0;
    /**
     * default value is 1
     */
    public int timingPrescaler = 1;
    /**
     * default value is 3
     */
    public int timingMultiplier = 3;
    /**
     * default value is 3850
     */
    public int defaultClock = 3850;
    /**
     * default value is 14320
     */
    public int maxClock = 14320;
    /**
     * default value is 0
     */
    public byte extraParams = 0x00;
    /**
     * default value is 9600
     */
    public int defaultBaud = 9600;
    /**
     * default value is 115200
     */
    public int maxBaud = 115200;
    /**
     * default value is 0
     */
    public byte flags = 0;
    /**
     * default value is 0
     */
    public int readTimeout = 0;
    /**
     * default value is 0
     */
    public int writeTimeout = 0;
    /**
     * default value is 0
     */
    public int retryCount = 0;
    /**
     * values indicate ccid reader's functionality defined by CCID
     */
    public int features = 0;
    /**
     * maximum ccid message length, including the 10 bytes header
     */
    public int maxMessageLength = 0;
    /**
     * minimum length of a ccid response
     */
    private final int minFrameLength = 8;

    /**
     * Bit 6 of the status byte at offset 7 of a reply; when it is set, the byte at offset 8 holds
     * the error code and the payload is not used.
     */
    private final int errorBit = 0X40; /* bmCommandStatus=40 indicate ccid occur error */

    /**
     * Bit 7 of the same status byte; readResponse treats a reply with this bit set and the error
     * bit clear as a request for more time and reads again.
     */
    private final int extensionBit = 0X80; // timeExtension

    private final int charLevel = 0X00000; /* dwFeatures = 00000 */

    private final int tpduLevel = 0X10000; /* dwFeatures = 10000 */
    private final int shortApduLevel = 0X20000;    /* dwFeatures = 20000 */
    private final int extendedApduLevel = 0X40000;    /* dwFeatures = 40000 */
    /**
     * XfrBlock compares features masked with this against the level constants above; zero means
     * character level, which it refuses, and a value matching none of them is an error.
     */
    private final int exchangeLevelMask = 0X70000; /* dwFeatures = 70000 */

    /**
     * Slot byte placed at offset 5 of each message; ConnectCard sets it, and later commands go to
     * that slot, except the slot status queries, which pass their own slot.
     */
    public byte currentSlot = 0;
    /**
     * Sequence number at offset 6, post-incremented by every message builder; being a byte it
     * wraps from 127 to -128, which still fits the one-byte field.
     */
    private byte sequence = 1;
    /**
     * Set once ConnectCard has powered the card; PowerOff sends nothing while it is false.
     */
    private boolean powered = false;
    /**
     * Bit set of LOG_INFO, LOG_APDU and LOG_CCID, replaced as a whole by logLevel; LOG_APDU makes
     * Transmit dump bytes and LOG_CCID enables logCcid.
     */
    public int logFlags = 0;
    /**
     * Protocol code chosen in ConnectCard, 1 for T=0 and 2 for T=1; XfrBlock reads it at TPDU
     * level, where any other value, such as 0 before a connect, leads to an exception.
     */
    private byte protocolType = 0;
    public double timeoutFactor = 1.1f;
    private final int slotMaskSeven = 0x07;
    private final int slotMaskEight = 0x08;
    private final int slotMaskNine = 0x09;
    public final int firstSlot = 0x00;
    public final int secondSlot = 0x01;
    public final int thirdSlot = 0x02;
    private final int fixedSlotThree = 0x03;
    private final int ifsdSmall = 0x40;
    private final int ifsdLarge = 0x80;
    private final int zeroCode = 0;
    private final int oneCode = 1;
    private final int oneCodeAlt = 1;
    private final int twoCode = 2;
    private final int fourCode = 4;

    /**
     * Fallback pair for the bit-rate check in ConnectCard when the descriptor reports zero for
     * either value.
     */
    private final int defaultFi = 372;
    private final int defaultDi = 1;

    /**
     * Event codes for WaitCardEvent; any value other than CARD_EVENT_DETECED is handled as a wait
     * for removal.
     */
    public static int CARD_EVENT_DETECED = 0X01;
    public static int CARD_EVENT_REMOVED = 0X02;

    public CcidReader() {
    }

    /**
     * XOR of the first length bytes, used as the PPS check byte; for the request FF 01 the result
     * is FE. length must be at least 1, since data[0] is always read.
     */
    private static byte xorChecksum(byte[] data, int length) {
        byte xorResult = data[0];
        for (int i = 1; i < length; i++) {
            xorResult ^= data[i];
        }
        return xorResult;
    }

    /**
     * Text reaches logData only when LOG_CCID is in logFlags, so time-extension and PPS traces are
     * dropped otherwise.
     */
    private void logCcid(String message) {
        if ((logFlags & LOG_CCID) == LOG_CCID) {
            logData("CCID:" + message);
        }
    }

    /** The reader's next frame: none is a timeout, one shorter than a header an error. */
    private byte[] readFrame() throws SCException {
        // Used by the non-transfer commands; the whole frame is returned, header included, and the
        // error and length checks are left to the caller.
        byte[] response = Read();
        if (response == null) {
            throw new SCException("command timeout");
        }
        if (response.length < minFrameLength) {
            throw new SCException("Not enough data received:" + response.length + " bytes");
        }
        return response;
    }

    /**
     * Reads reply frames until one is not a time extension. With rawData the full frame including
     * the 10-byte header is returned, otherwise just the payload whose length the header declares;
     * a frame shorter than minFrameLength ends the loop with an exception.
     */
    private byte[] readResponse(boolean rawData) throws SCException {
        byte[] response;
        while (true) {
            response = Read();
            if (response == null) {
                throw new SCException("command timeout");
            }
            if (response.length >= minFrameLength) {
                if ((response[7] & errorBit) == 0) {
                    // The reader asks for more time instead of answering; byte 8 carries its
                    // multiplier, which is only logged, and the loop reads the next frame without
                    // resending the command.
                    if ((response[7] & extensionBit) != 0) {
                        logCcid("Time extension requested: 0x" +
                                String.format("%1$02X", response[8]));
                        continue;
                    }
                    int responseLength = readLength(response);
                    // A negative length from readLength or a frame holding fewer payload bytes
                    // than declared fails here, so the copy below stays inside the frame. Example:
                    // a declared length of 20 in a 25-byte frame fails, as only 15 payload bytes
                    // are present.
                    if (responseLength < 0 || response.length - 10 < responseLength) {
                        throw new SCException("Can't read all data (" + (response.length - 10) +
                                " out of " + responseLength + " expected)");
                    }
                    if (rawData) {
                        return response;
                    }
                    // Any bytes after the declared length are dropped.
                    byte[] apduResponse = new byte[responseLength];
                    System.arraycopy(response, 10, apduResponse, 0, responseLength);
                    return apduResponse;
                } else {
                    // Two error codes are turned into made-up status words instead of exceptions,
                    // so callers see 64 01 or 64 00 as if the card had answered; all other codes
                    // throw.
                    switch (response[8]) {
                        case (byte) 0xEF:
                            return new byte[]{0x64, 0x01};
                        case (byte) 0xF0:
                            return new byte[]{0x64, 0x00};
                        case (byte) 0xFD:
                            throw new SCException("Parity error");
                        default:
                            throw new SCException("CCID communication error: 0x" +
                                    String.format("%1$02X", response[8]));
                    }
                }
            }
            // Reached only for a short frame, since every longer one returns or throws above.
            throw new SCException("Not enough data received:" + response.length + " bytes");
        }
    }

    /**
     * Returns source followed by the first length bytes of target; length may be less than
     * target.length so that a trailing status word can be dropped.
     */
    private static byte[] concatBytes(byte[] source, byte[] target, int length) {
        byte[] result = new byte[source.length + length];
        System.arraycopy(source, 0, result, 0, source.length);
        System.arraycopy(target, 0, result, source.length, length);
        return result;
    }

    /**
     * Returns the raw status byte for any slot without changing currentSlot. An error reply with
     * code FE still returns the byte, so the caller reads the slot state instead of getting an
     * exception.
     */
    private byte getSlotStatusRaw(int slot) throws SCException {
        byte[] message = new byte[]{(byte) 0x65, 0, 0, 0, 0, (byte) slot,
                sequence++, 0, 0, 0};
        Write(message);
        byte[] response = readFrame();
        if (((response[7] & errorBit) != 0)
                && response[8] != (byte) 0xFE) {
            throw new SCException("CCID communication error: 0x" +
                    String.format("%1$02X", response[8]));
        }
        // The low two bits of this byte are the slot state that GetSlotStatus extracts, where 2 is
        // read as no card.
        return response[7];
    }

    private void sendXfrBlock(byte[] data) throws SCException {
        sendXfrBlock(data, 0);
    }

    /**
     * level is the level parameter put in byte 8 when a payload is given.
     */
    private void sendXfrBlock(byte[] data, int level) throws SCException {
        // Builds an XfrBlock message: header with payload length, slot, sequence, the value from
        // getBlockWaitingInteger at offset 7 and the level at offset 8. A null payload sends a
        // header-only block with level 0x10, which transmitExtended uses to fetch the next part of
        // a chained reply.
        byte[] message = new byte[10];
        if (data != null) {
            message = new byte[10 + data.length];
        }
        message[0] = (byte) 0x6F;
        if (data != null) {
            setLength(message, data.length);
        } else {
            setLength(message, 0);
        }
        message[5] = currentSlot;
        message[6] = sequence++;
        message[7] = (byte) getBlockWaitingInteger();
        if (data == null) {
            message[8] = 0x10;
        } else {
            message[8] = (byte) level;
        }
        message[9] = 0;
        if (data != null) {
            System.arraycopy(data, 0, message, 10, data.length);
        }
        Write(message);
    }

    /**
     * Writes length little-endian into bytes 1 to 4, the layout readLength decodes; 261 becomes 05
     * 01 00 00.
     */
    private static void setLength(byte[] payload, int length) {
        payload[1] = (byte) length;
        payload[2] = (byte) (length >> 8);
        payload[3] = (byte) (length >> 16);
        payload[4] = (byte) (length >>> 24);
    }

    /**
     * Sends one command in a single block and follows ISO 7816 status words. With 6C xx the last
     * command byte (Le) is overwritten with xx in the caller's own array and the command is
     * resent. With 61 xx a GET RESPONSE with Le xx is sent recursively and its answer is appended
     * to the data that preceded the status word.
     */
    private final byte[] transmitTpdu(byte[] command) throws SCException {
        // The command must fit one message after the 10-byte header, because this path never
        // splits it.
        if (command.length > maxMessageLength - 10) {
            throw new SCException("Command too long (" + command.length +
                    " bytes) for max: " + (maxMessageLength - 10) + " bytes");
        }
        sendXfrBlock(command);
        byte[] response = readResponse(false);
        if (response.length >= 2) {
            byte sw1 = response[response.length - 2];
            byte sw2 = response[response.length - 1];
            if (sw1 == 0x6C) {
                command[command.length - 1] = sw2;
                sendXfrBlock(command);
                response = readResponse(false);
            } else if (sw1 == 0x61) {
                byte[] bytesGetResponse = new byte[]{0x00, (byte) 0xC0, 0x00, 0x00, 0x00};
                byte[] outputData = new byte[response.length - 2];
                System.arraycopy(response, 0, outputData, 0, response.length - 2);
                bytesGetResponse[4] = sw2;
                // Because this call is recursive, a GET RESPONSE answer that itself ends in 61 xx
                // is followed up in the same way.
                byte[] getResponseResult = transmitTpdu(bytesGetResponse);
                int length = getResponseResult.length;
                // Example: the first reply is 10 data bytes then 61 05; outputData keeps the 10,
                // GET RESPONSE with Le 5 returns 5 bytes plus 90 00, and the result is 17 bytes. A
                // result that still ends in 61 xx loses those two bytes here.
                if ((getResponseResult.length >= 2) && (getResponseResult[getResponseResult.length - 2] == 0x61)) {
                    length -= 2;
                }
                response = concatBytes(outputData, getResponseResult, length);
            }
        }
        return response;
    }

    /**
     * Used at the extended APDU level: the command is split into chained blocks, the answer is
     * reassembled from chained frames, and the same status word handling as in transmitTpdu
     * follows.
     */
    private final byte[] transmitExtended(byte[] command) throws SCException {
        logCcid("T=0 (extended): " + command.length + " bytes");
        int messageLength = maxMessageLength - 10; // ccid header length
        int cmdByteCount = command.length;
        int cmdByteOffset = 0;
        // Each chunk of at most maxMessageLength-10 bytes goes in its own block marked with its
        // place in the chain, and the reply to each earlier chunk is read before the next. With
        // 271, a 600-byte command goes as 261, 261 and 78 bytes.
        // maxMessageLength must exceed 10 for the loop to advance.
        while (cmdByteCount > 0) {
            int commandLen = cmdByteCount > messageLength ? messageLength : cmdByteCount;
            byte[] commandBuffer = new byte[commandLen];
            System.arraycopy(command, cmdByteOffset, commandBuffer, 0, commandLen);
            // Level 0x00 marks a command that fits one block, 0x01 the first of several chunks,
            // 0x03 a middle chunk and 0x02 the last; the 600-byte example above sends 01, 03 and
            // 02.
            int level = cmdByteOffset == 0 ? (commandLen == cmdByteCount ? 0x00 : 0x01)
                    : (commandLen == cmdByteCount ? 0x02 : 0x03);
            sendXfrBlock(commandBuffer, level);
            cmdByteCount -= commandLen;
            cmdByteOffset += commandLen;
            if (cmdByteCount > 0) {
                // The reply to each earlier chunk is read and discarded, so that each frame stays
                // matched to its command.
                readResponse(true);
            }
        }
        // The reply to the last chunk carries the first part of the answer, and byte 9 of its
        // header tells whether more parts follow.
        byte[] response = readResponse(true);
        int length = readLength(response);
        byte[] outputData = new byte[length];
        System.arraycopy(response, 10, outputData, 0, length);
        byte bStatus = response[9];
        // keep reading while the reader signals chained data
        while ((bStatus == (byte) 0x01) || (bStatus == (byte) 0x03) || (bStatus == (byte) 0x01)) {
            sendXfrBlock(null);
            byte[] iterationResponse = readResponse(true);
            bStatus = (iterationResponse[9]);
            byte[] combinedArray = new byte[outputData.length + iterationResponse.length - 10];
            System.arraycopy(outputData, 0, combinedArray, 0, outputData.length);
            System.arraycopy(iterationResponse, 10, combinedArray, outputData.length, iterationResponse.length - 10);
            outputData = combinedArray;
        }
        if (outputData.length >= 2) {
            byte sw1 = outputData[outputData.length - 2];
            byte sw2 = outputData[outputData.length - 1];
            // A 6C retry here resends the whole command in one block at level 0 and returns only
            // the new payload.
            if (sw1 == 0x6C) {
                command[command.length - 1] = sw2;
                sendXfrBlock(command);
                outputData = readResponse(false);
            } else if (sw1 == 0x61) {
                byte[] bytesGetResponse = new byte[]{0x00, (byte) 0xC0, 0x00, 0x00, 0x00};
                byte[] receivedData = new byte[outputData.length - 2];
                System.arraycopy(outputData, 0, receivedData, 0, outputData.length - 2);
                bytesGetResponse[4] = sw2;
                byte[] getResponseResult = transmitTpdu(bytesGetResponse);
                int resultLength = getResponseResult.length;
                if ((getResponseResult.length >= 2) && (getResponseResult[getResponseResult.length - 2] == 0x61)) {
                    resultLength -= 2;
                }
                outputData = concatBytes(receivedData, getResponseResult, resultLength);
            }
        }
        return outputData;
    }

    /**
     * Reads bytes 1 to 4 little-endian as the payload length; when byte 4 is 0x80 or more the
     * result is negative, which readResponse, Escape and PowerOn check for.
     */
    private static int readLength(byte[] data) {
        return (data[1] & 0xFF) + (data[2] << 8 & 0xFF00) +
                (data[3] << 16 & 0xFF0000) + (data[4] << 24 & 0xFF000000);
    }

    /**
     * Connects the card in slot 0.
     */
    @Override
    public final Card ConnectCard(String cardClass, byte p) throws SCException,
            IOException {
        return ConnectCard(cardClass, 0, p);
    }

    /**
     * Powers the card in slot and creates cardClass by reflection through its no-argument
     * constructor. An empty slot yields null; otherwise the object is attached to this reader and
     * must accept the ATR through IdentifyCard, or the call throws.
     */
    @Override
    public final Card ConnectCard(String cardClass, int slot, byte p) throws SCException, IOException {
        byte[] atr = ConnectCard(slot, p);
        if (atr == null) {
            return null;
        }
        Card currentCard = null;
        try {
            Class cardImpl = Class.forName(cardClass);
            currentCard = (Card) cardImpl.newInstance();
        } catch (ClassNotFoundException e) {
            throw new SCException("class not found", e);
        } catch (InstantiationException e) {
            throw new SCException("instantiation fail", e);
        } catch (IllegalAccessException e) {
            throw new SCException("illegal access", e);
        }
        currentCard.AttachReader(this);
        if (currentCard.IdentifyCard(atr)) {
            return currentCard;
        } else {
            throw new SCException("this card is not " + cardClass);
        }
    }

    /**
     * Connects the card in slot 0 and returns its ATR.
     */
    @Override
    public final byte[] ConnectCard(byte p) throws SCException {
        return ConnectCard(0, p);
    }

    /**
     * Selects the slot, powers the card and sets it up for transfer, returning the ATR, or null
     * when the slot reports no card; slot must not exceed maxSlotIndex.
     */
    @Override
    public final byte[] ConnectCard(int slot, byte p) throws SCException {
        if (slot > maxSlotIndex) {
            throw new SCException("Max slot index supported is "
                    + maxSlotIndex);
        }
        // currentSlot changes before the status check, so an empty slot or a failed connect still
        // leaves later commands aimed at this slot.
        currentSlot = (byte) slot;
        int slotStatus = GetSlotStatus(slot);
        if (slotStatus == 2) {
            return null;
        }
        // PowerOn tries up to three times and throws if all fail; the card is then marked powered
        // so that DisConnectCard sends PowerOff.
        byte[] atrBytes = PowerOn();
        powered = true;
        CardFileDescriptor descriptor = new CardFileDescriptor(atrBytes);
        // protocolType first holds the ATR's protocol code; on each path that returns normally it
        // is overwritten with the selected protocol further down.
        byte atrProtocol = protocolType = descriptor.typeCode;
        int selectedProtocol = 0;
        // p is a mask of acceptable protocols, bit 1 for T=0 and bit 2 for T=1, intersected with
        // what the ATR offers; T=1 wins when both remain. Example: p 03 with ATR flags 01 selects
        // T=0, code 1.
        byte physicalProtocol = (byte) (p & descriptor.flags);
        if ((physicalProtocol & 2) > 0) {
            selectedProtocol = 2;
        } else if ((physicalProtocol & 1) > 0) {
            selectedProtocol = 1;
        } else {
            throw new SCException("app wants unsupported protocol");
        }
        /* features bit 0x40 set: only the protocol is recorded */
        if ((features & 0x40) > 0) {
            protocolType = (byte) selectedProtocol;
        } else {
            // PPS request: PPSS FF, then PPS0 with the protocol in its low nibble and 0x10 when
            // PPS1 follows, then PPS1 with the rate byte; later bytes stay unused here.
            byte[] pps = new byte[]{(byte) 0xFF, 0x00, 0x00, 0, 0, 0};
            pps[1] = (byte) (selectedProtocol == 1 ? 0x00 : 0x01);
            // When the ATR fixes a specific mode, its protocol must equal the selected one; the
            // PPS exchange below is also skipped in that case.
            if ((descriptor.firstParams[2] != null)
                    && (pps[1] != (descriptor.firstParams[2].value & 0x0F))) {
                throw new SCException("Specific mode in T="
                        + ((byte) (descriptor.firstParams[2].value & 0x0F))
                        + " and T=" + pps[1] + " requested");
            }
            if (descriptor.firstParams[1] != null) {
                int fdxMax = descriptor.maxLength;
                int dMax = descriptor.maxBlocks;
                if ((fdxMax == 0) || (dMax == 0)) {
                    fdxMax = defaultFi;
                    dMax = defaultDi;
                }
                int fdxDefault = defaultClock * 1000;
                // Estimates the card's bit rate from the clock in kHz and the descriptor's two
                // rate values, and proposes the ATR's rate byte only if the estimate beats the
                // default rate and stays within maxBaud. With 372 and 1 both sides are 3850000/372
                // = 10349, so the strict comparison keeps the default; with dMax 2 the estimate is
                // 20698 and PPS1 is added.
                int fdxPrecient = fdxDefault * dMax / fdxMax;
                if ((fdxPrecient > (fdxDefault / defaultFi)) && (fdxPrecient <= maxBaud)) {
                    pps[1] |= 0x10;
                    pps[2] = (descriptor.firstParams[1].value);
                    descriptor.enabled = true;
                }
            }
            // pps exchange, only when features bit 0x80 is clear
            int replyLength;
            pps[0] = (byte) 0xFF;
            if ((features & 0x80) == 0) {
                // PPS runs only when no specific mode is fixed and either the protocol differs
                // from the ATR's own code or a rate change is requested; the ternary maps the PPS0
                // nibble back to this class's codes 1 and 2.
                if ((descriptor.firstParams[2] == null) && (((pps[1] & 0xF) == 1 ? 2 : 1) != atrProtocol
                        || ((pps[1] & 0x10) > 0))) {
                    // Request length is PPSS, PPS0 and the check byte, plus one for each optional
                    // byte flagged in PPS0; only the 0x10 flag can be set here, so the length is 3
                    // or 4.
                    replyLength = 3;
                    if ((pps[1] & 0x10) > 0) {
                        replyLength++;
                    }
                    if ((pps[1] & 0x20) > 0) {
                        replyLength++;
                    }
                    if ((pps[1] & 0x40) > 0) {
                        replyLength++;
                    }
                    byte[] ppsReply = new byte[replyLength];
                    System.arraycopy(pps, 0, ppsReply, 0, replyLength);
                    // The check byte covers all earlier request bytes: FF 01 gives FE.
                    ppsReply[ppsReply.length - 1] = xorChecksum(pps, ppsReply.length - 1);
                    String message = "PPS: Sending request & Receiving confirm";
                    logCcid(message);
                    // The request travels as an ordinary TPDU block, and the card's echo serves as
                    // the confirmation.
                    byte[] ppsConfirm = transmitTpdu(ppsReply);
                    // The rate byte becomes 0x11 after an exchange and takes the card's PPS1 only
                    // when both request and confirmation carry it; descriptor.enabled decides
                    // whether the parameter blocks below use it.
                    pps[2] = (byte) 0x11;
                    if (((pps[1] & 0x10) > 0) && ((ppsConfirm[1] & 0x10) > 0)) {
                        // negotiate FI/DI
                        pps[2] = ppsConfirm[2];
                    }
                }
            }
            {
                protocolType = (byte) selectedProtocol;
                if (selectedProtocol == 2) /* T=1 */ {
                    // CCID T=1 parameter block: rate byte, checksum and convention flags, guard
                    // time, waiting integers, clock stop, IFSC and NAD. Example: upperNibble 4 and
                    // lowerNibble 5 give 0x45 in the waiting-integer byte.
                    byte[] t1Params = new byte[]{17, 16, (byte) 0x00, (byte) 77, (byte) 0x00, (byte) 32, (byte) 0x00};
                    if (descriptor.enabled) {
                        t1Params[0] = pps[2];
                    }
                    // Bit 0 is set when writeFlag is 0, and bit 1 for the inverse convention that
                    // an initial byte of 3F announces.
                    if (descriptor.writeFlag == 0) {
                        t1Params[1] |= 0x01;
                    }
                    if (descriptor.headerByte.value == 0x3F) {
                        t1Params[1] |= 0x02;
                    }
                    if (descriptor.thirdParams[1] != null) {
                        t1Params[2] = (descriptor.thirdParams[1].value);
                    }
                    t1Params[3] = (byte) ((descriptor.upperNibble << 4) | (descriptor.lowerNibble & 0x0F));
                    // IFSC stays 32 unless the descriptor gives another value.
                    if (descriptor.maxRecord != 32) {
                        t1Params[5] = descriptor.maxRecord;
                    }
                    SetParameters((byte) 1, t1Params);
                    // Only at the TPDU level is the information field size also passed on from the
                    // descriptor.
                    if ((features & exchangeLevelMask) == tpduLevel) {
                        setInformationFieldSize(descriptor.maxRecord);
                    }
                    setBlockWaitingInteger(descriptor.upperNibble);
                } else {
                    // CCID T=0 parameter block: rate byte, convention flags, guard time, waiting
                    // integer (default 10) and clock stop.
                    byte[] t0Params = new byte[]{17, 0x00, 0x00, 10, 0};
                    if (descriptor.enabled) {
                        t0Params[0] = pps[2];
                    }
                    if (descriptor.headerByte.value == 0x3F) {
                        t0Params[1] |= 0x02;
                    }
                    if (descriptor.thirdParams[1] != null) {
                        t0Params[2] = (descriptor.thirdParams[1].value);
                    }
                    if (descriptor.thirdParams[2] != null) {
                        t0Params[3] = (descriptor.thirdParams[2].value);
                    }
                    SetParameters((byte) 0, t0Params);
                }
            }
        }
        // The ATR is returned whether or not PPS or SetParameters ran.
        return atrBytes;

    }

    /**
     * Powers the card down; does nothing unless a connect powered it.
     */
    @Override
    public void DisConnectCard() throws SCException {
        PowerOff();
    }

    /**
     * Sends cmd to the reader itself in an Escape message, not to the card. The reply length is
     * clipped to the bytes actually received, and an empty reply gives null.
     */
    public final byte[] Escape(byte[] cmd) throws SCException {
        byte[] message = new byte[cmd.length + 10];
        message[0] = (byte) 0x6B;
        setLength(message, cmd.length);
        message[5] = currentSlot;
        message[6] = sequence++;
        message[9] = 0;
        message[8] = 0;
        message[7] = 0;
        System.arraycopy(cmd, 0, message, 10, cmd.length);
        Write(message);
        byte[] response = readFrame();
        if ((response[7] & errorBit) != 0) {
            throw new SCException("CCID communication error: 0x" +
                    String.format("%1$02X", response[8]));
        }
        int respLength = readLength(response);
        if (respLength > (response.length - 10)) {
            respLength = response.length - 10;
        }
        if (respLength <= 0) {
            return null;
        }
        byte[] result = new byte[respLength];
        System.arraycopy(response, 10, result, 0, result.length);
        return result;
    }

    /**
     * Returns the whole reply frame, header included, so the parameter bytes start at offset 10.
     */
    public final byte[] GetParameters() throws SCException {
        byte[] message = new byte[]{(byte) 0x6C, 0, 0, 0, 0, currentSlot,
                sequence++, 0, 0, 0};
        Write(message);
        byte[] response = readFrame();
        if ((response[7] & errorBit) != 0) {
            throw new SCException("CCID communication error: 0x" +
                    String.format("%1$02X", response[8]));
        }
        return response;
    }

    /**
     * Slot 0's state: 0 or 1 with a card and 2 without, as WaitCardEvent and isCardPresent read
     * it.
     */
    public final int GetSlotStatus() throws SCException {
        int result = getSlotStatusRaw(0);
        return (result & 0x03);
    }

    public final int GetSlotStatus(int slot) throws SCException {
        int result = getSlotStatusRaw(slot);
        return (result & 0x03);
    }

    /**
     * Skips the message while nothing is powered; an error reply throws.
     */
    public final void PowerOff() throws SCException {
        if (!powered) {
            return;
        }
        byte[] data = new byte[]{(byte) 0x63, 0, 0, 0, 0, currentSlot,
                sequence++, 0, 0, 0};
        Write(data);
        byte[] response = readFrame();
        if ((response[7] & errorBit) != 0) {
            throw new SCException("CCID communication error: 0x" +
                    String.format("%1$02X", response[8]));
        }
    }

    /**
     * Tries up to three times, swallowing each SCException, timeouts included. Unless feature bit
     * 0x08 is set, byte 7 carries the remaining attempt count, so the tries send 3, 2 and 1; the
     * ATR length is clipped to the bytes received.
     */
    public final byte[] PowerOn() throws SCException {
        int powerStateRetry = 3;
        while (powerStateRetry > 0) {
            try {
                byte[] data = new byte[]{(byte) 0x62, 0, 0, 0, 0, currentSlot,
                        sequence++, 0, 0, 0};
                data[7] = ((features & 0x08) > 0) ? (byte) 0 : (byte) powerStateRetry;
                Write(data);
                byte[] response = readFrame();
                if ((response[7] & errorBit) != 0) {
                    throw new SCException("CCID communication error: 0x" +
                            String.format("%1$02X", response[8]));
                }
                int atrLength = readLength(response);
                if (atrLength < 0 || atrLength > response.length - 10) {
                    atrLength = Math.max(response.length - 10, 0);
                }
                byte[] atr = new byte[atrLength];
                System.arraycopy(response, 10, atr, 0, atrLength);
                return atr;
            } catch (SCException e) {
                powerStateRetry--;
                continue;
            }
        }
        throw new SCException("PowerOn fail");
    }

    /**
     * Sends protocol in byte 7 (0 for T=0, 1 for T=1) and data as the block. An error with code 0
     * throws, a code from 1 to 0x7F returns as if accepted, and a code of 0x80 or more, negative
     * as a signed byte, throws.
     */
    public final void SetParameters(byte protocol, byte[] data) throws SCException {
        byte[] command = new byte[data.length + 10];
        command[0] = (byte) 0x61;
        setLength(command, data.length);
        command[5] = currentSlot;
        command[6] = sequence++;
        command[7] = protocol;
        command[9] = 0;
        command[8] = 0;
        System.arraycopy(data, 0, command, 10, data.length);
        Write(command);
        byte[] response = readFrame();
        if ((response[7] & errorBit) != 0) {
            if (response[8] == 0) {
                throw new SCException("SetParameters not supported");
            } else if ((response[8] > 0) && (response[8] <= 0x7F)) {
                return;
            } else {
                throw new SCException("CCID communication error: 0x" +
                        String.format("%1$02X", response[8]));
            }
        }
    }

    /**
     * Logs the command and the reply as hex around XfrBlock when LOG_APDU is set.
     */
    @Override
    public final byte[] Transmit(byte[] cmd) throws SCException {
        if ((logFlags & LOG_APDU) == LOG_APDU) {
            logBytes("send:", cmd);
        }
        byte[] response = XfrBlock(cmd);
        if ((logFlags & LOG_APDU) == LOG_APDU) {
            logBytes("recv:", response);
        }
        return response;
    }

    @Override
    public void WaitCardEvent(int cardEvent) throws SCException {
        WaitCardEvent(0, cardEvent, 500);
    }

    public void WaitCardEvent(int slot, int cardEvent) throws SCException {
        WaitCardEvent(slot, cardEvent, 500);
    }

    /**
     * Polls every waitTimeOut ms with no overall limit. Detection accepts status 0 or 1; any other
     * event waits for status 2. An interrupt ends the wait with an SCException.
     */
    public void WaitCardEvent(int slot, int cardEvent, int waitTimeOut) throws SCException {
        // Each pass issues a slot status query, so a reader error ends the wait with that
        // exception.
        while (true) {
            int slotStatus = GetSlotStatus(slot);
            if (cardEvent == CARD_EVENT_DETECED) {
                if ((slotStatus == 0) || (slotStatus == 1)) {
                    break;
                }
            } else if ((slotStatus == 2)) {
                break;
            }
            try {
                Thread.sleep(waitTimeOut);
            } catch (InterruptedException ie) {
                // The interrupt flag is restored before the exception is thrown, so callers can
                // still see it.
                Thread.currentThread().interrupt();
                throw new SCException("wait interrupted", ie);
            }
        }
    }

    /**
     * Chooses the transfer path from the reader's exchange level: at TPDU level T=0 goes through
     * transmitTpdu and T=1 through transmitT1, short APDU always uses transmitTpdu, and extended
     * APDU uses transmitExtended.
     */
    public final byte[] XfrBlock(byte[] cmd) throws SCException {
        int exchangeLevel = 0;
        exchangeLevel = features & exchangeLevelMask;
        if (exchangeLevel == 0) {
            throw new SCException("not support character level exchange");
        } else if (exchangeLevel == tpduLevel) {
            if (this.protocolType == 1) {
                return transmitTpdu(cmd);
            } else if (this.protocolType == 2) {
                return transmitT1(cmd);
            }
        } else if (exchangeLevel == shortApduLevel) {
            return transmitTpdu(cmd);
        } else if (exchangeLevel == extendedApduLevel) {
            return transmitExtended(cmd);
        } else {
            throw new SCException("IDF communication error");
        }
        // Reached only at TPDU level when protocolType is neither 1 nor 2, as before any connect.
        throw new SCException("IDF protocol not support");
    }

    /**
     * Sends the packet as a single block without the status word handling of transmitTpdu; any
     * SCException becomes an ExchangeException.
     */
    @Override
    public final ApduPacket exchangeData(ApduPacket apduPacket) throws ExchangeException {
        byte[] cmd = apduPacket.toByteArray();
        try {
            if (cmd.length > maxMessageLength - 10) {
                throw new SCException("Command too long (" + cmd.length +
                        " bytes) for max: " + (maxMessageLength - 10) + " bytes");
            }
            sendXfrBlock(cmd);
            byte[] responseByte = readResponse(false);
            return new ApduPacket(responseByte);
        } catch (SCException se) {
            throw new ExchangeException("T1 exchangeData fail");
        }
    }

    /**
     * maxSlotIndex is zero-based, so a single-slot reader reports 1.
     */
    public int getSlotCount() {
        return maxSlotIndex + 1;
    }

    /**
     * Checks slot 0, not currentSlot.
     */
    @Override
    public boolean isCardPresent() throws SCException {
        return GetSlotStatus() != 2;
    }

    public boolean isCardPresent(int slot) throws SCException {
        return GetSlotStatus(slot) != 2;
    }

    @Override
    public void logLevel(int logType) {
        logFlags = logType;
    }

    /**
     * Runs logHex over the whole array; with the message "recv:" the bytes 90 00 log as "recv:90
     * 00 ".
     */
    public final void logBytes(String message, byte[] data) {
        logHex(message, data, data.length);
    }

    public final void logHex(String message, byte[] data, int length) {
        String logText = "";
        for (int i = 0; i < length; ++i) {
            logText += String.format("%1$02X", data[i]) + " ";
        }
        logData(message + logText);
    }

    /**
     * Declared final and empty, so subclasses cannot add finalization.
     */
    @Override
    public final void finalize() {
    }


}
