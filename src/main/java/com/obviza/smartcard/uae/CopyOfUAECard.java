/*
 * Reads data from an identity smart card by selecting applets by AID and sending APDUs through the
 * inherited Select and Transmit calls. IdentifyCard selects the main applet. ReadCardInfo then
 * sends GET INFO and GET DATA commands, switching applets partway through, and caches the raw
 * bytes that the getters return as hex. The read methods reselect the main applet, read files with
 * SELECT FILE plus chunked READ BINARY, and parse each file into the shared publicData object. The
 * getters hex-format fields that stay null until ReadCardInfo has filled them, so call it first.
 */
package com.obviza.smartcard.uae;

import com.obviza.smartcard.Card;
import com.obviza.smartcard.SCException;

import java.io.IOException;

public class CopyOfUAECard extends Card {
  /**
   * The first three AIDs share their first eleven bytes and differ only in the last byte;
   * appletAidExtended appends one more byte to the main AID, making it 13 bytes.
   */
  private static final byte[] appletAidMain = { (byte) 0xa0, 0x00, 0x00, 0x02,
      0x43, 0x00, 0x13, 0x00, 0x00, 0x00, 0x01, 0x01 };
  private static final byte[] appletAidAlt = { (byte) 0xa0, 0x00, 0x00, 0x02,
      0x43, 0x00, 0x13, 0x00, 0x00, 0x00, 0x01, (byte) 0xff };

  private static final byte[] appletAidThird = { (byte) 0xa0, 0x00, 0x00, 0x02,
      0x43, 0x00, 0x13, 0x00, 0x00, 0x00, 0x01, (byte) 0x03 };
  private static final byte[] appletAidExtended = { (byte) 0xa0, 0x00, 0x00,
      0x02, 0x43, 0x00, 0x13, 0x00, 0x00, 0x00, 0x01, 0x01, 0x09 };
  private PublicData publicData;
  private byte[] cardSerialNumber;
  private byte[] chipSerialNumber;
  private byte[] issuerSerialNumber;
  private byte[] issuerReferenceNumber;

  private byte[] cplc0101;
  private byte[] cplc9F7F;
  private byte[] mocSerialNumber;
  /**
   * Set by IdentifyCard to the ATR it was given.
   */
  public byte[] myATR;
  // Fingerprint related:
  private byte[] mocAppletState;
  private byte[] maxFailedMatch;
  private byte[] mocAlgorithmVersion;
  private int status = -1;

  /**
   * Puts a space before each byte, so {0x0A, (byte) 0xFF} becomes " 0A FF"; a null array throws
   * NullPointerException from bArray.length.
   */
  private static String toHexString(byte[] bArray) {
    String sTemp = "";
    for (int ik = 0; ik < bArray.length; ik++) {
      sTemp += " " + String.format("%02X", bArray[ik]);
    }
    return sTemp;
  }

  /**
   * Any SCException is swallowed and null is returned, so ReadCardInfo goes on to its next reads
   * even if this applet cannot be selected.
   */
  private byte[] trySelectAltAid() {
    try {
      return Select(CopyOfUAECard.appletAidAlt);
    } catch (SCException e) {
      return null;
    }
  }

  /**
   * Builds GET DATA with the tag bytes as P1-P2 and len as Le, requires status 0x9000, and drops
   * the last two bytes of the reply.
   */
  private byte[] readDataObject(byte param1, byte param2, int len)
      throws SCException {
    byte[] getData = { (byte) 0x80, (byte) 0xCA, param1, param2, (byte) len };
    byte[] info = Transmit(getData, 0x9000, "GET DATA");
    byte[] objData = new byte[info.length - 2];
    System.arraycopy(info, 0, objData, 0, info.length - 2);
    return objData;
  }

  /**
   * GET INFO with P1 fixed at 0x02 and the info offset as P2; like readDataObject, it strips the
   * final two reply bytes.
   */
  private byte[] getInfoObject(byte offset, int len) throws SCException {
    byte[] getInfo = { (byte) 0x80, (byte) 0xC0, (byte) 0x02, offset,
        (byte) len };
    byte[] info = Transmit(getInfo, 0x9000, "GET INFO");
    byte[] infoData = new byte[info.length - 2];
    System.arraycopy(info, 0, infoData, 0, info.length - 2);
    return infoData;
  }

  /**
   * The file id is split big-endian into the two data bytes of SELECT FILE, so 0x0206 is sent as
   * 02 06.
   */
  private byte[] readFileById(int fileId) throws SCException {
    byte[] fileIdArr = new byte[2];
    fileIdArr[0] = (byte) (fileId >> 8);
    fileIdArr[1] = (byte) fileId;
    byte[] selectFile = new byte[8];
    selectFile[0] = 0x00;
    selectFile[1] = (byte) 0xa4;
    selectFile[2] = 0x00;
    selectFile[3] = 0x00;
    selectFile[4] = 0x02; // len of file id
    System.arraycopy(fileIdArr, 0, selectFile, 5, 2);
    selectFile[7] = 0x00;

    Transmit(selectFile, 0x9000, "SELECT FILE");
    int pos = 0;
    int infoSize = 230;

    // First block read to know length of file
    byte[] infoObj = readBinary(0, 230);

    // Grab file length
    int totalSize = (infoObj[2] << 8) + (0xff & infoObj[3]) + 4;
    byte[] finalData = new byte[totalSize];
    // If the whole file fits in the first block, the extra bytes from that read are cut off.
    if (totalSize < infoObj.length) {
      System.arraycopy(infoObj, 0, finalData, 0, totalSize);
      return finalData;
    }
    System.arraycopy(infoObj, 0, finalData, 0, infoObj.length);
    pos += infoObj.length;

    while (pos < totalSize) {
      // Each read asks for at most 230 bytes and asks for less only for the last piece. pos
      // advances by the bytes actually returned, so a short reply just causes another read.
      int infoSizeToCollect = (pos + 230 > totalSize) ? (totalSize - pos)
          : infoSize;
      byte[] data = readBinary(pos, infoSizeToCollect);
      System.arraycopy(data, 0, finalData, pos, data.length);
      pos += data.length;
    }
    return finalData;
  }

  /**
   * The offset fills P1-P2 as a 16-bit big-endian value. size is sent as the single Le byte, so
   * 230 goes out as 0xE6.
   */
  private byte[] readBinary(int position, int size) throws SCException {
    byte[] selectFile = new byte[5];
    selectFile[0] = 0x00;
    selectFile[1] = (byte) 0xb0;
    selectFile[2] = (byte) (position >> 8);
    selectFile[3] = (byte) position;
    selectFile[4] = (byte) size;
    byte[] info = Transmit(selectFile, 0x9000, "READ BINARY");
    byte[] objData = new byte[info.length - 2];
    System.arraycopy(info, 0, objData, 0, info.length - 2);
    return objData;
  }

  private byte[] trySelectThirdAid() {
    try {
      return Select(CopyOfUAECard.appletAidThird);
    } catch (SCException e) {
      return null;
    }
  }

  private byte[] trySelectExtendedAid() {
    try {
      return Select(CopyOfUAECard.appletAidExtended);
    } catch (SCException e) {
      return null;
    }
  }

  @Override
  public boolean IdentifyCard(byte[] atr) {

    myATR = atr;
    try {
      // A card counts as identified only when the main applet select returns a non-null response.
      // An SCException is printed and gives false.
      return Select(CopyOfUAECard.appletAidMain) != null;

    } catch (SCException e) {
      e.printStackTrace();
    }
    return false;

  }

  /**
   * The four GET INFO calls go to whatever applet is selected at the time, which is the main one
   * after IdentifyCard. The CPLC objects are then read after selecting the alternate AID, and the
   * MOC objects after selecting the third. An SCException from any read propagates and leaves the
   * later fields unchanged.
   */
  public void ReadCardInfo() throws SCException {
    this.cardSerialNumber = getInfoObject((byte) 0xa1, 8);
    this.chipSerialNumber = getInfoObject((byte) 0xa0, 8);
    this.issuerSerialNumber = getInfoObject((byte) 0xa2, 8);
    this.issuerReferenceNumber = getInfoObject((byte) 0xa3, 4);

    trySelectAltAid();
    this.cplc0101 = readDataObject((byte) 0x01, (byte) 0x01, 19);
    this.cplc9F7F = readDataObject((byte) 0x9f, (byte) 0x7f, 45);
    trySelectThirdAid();
    this.mocSerialNumber = readDataObject((byte) 0x01, (byte) 0x40, 8);
    this.mocAppletState = readDataObject((byte) 0x01, (byte) 0x41, 1);
    this.maxFailedMatch = readDataObject((byte) 0x01, (byte) 0x42, 2);
    this.mocAlgorithmVersion = readDataObject((byte) 0x01, (byte) 0x43, 2);

  }

  public String getCPLC0101() {
    return toHexString(cplc0101);
  }

  public String getCPLC9F7F() {
    return toHexString(cplc9F7F);
  }

  public String getCardSerialNumber() {
    return toHexString(cardSerialNumber);
  }

  public String getChipSerialNumber() {
    return toHexString(chipSerialNumber);
  }

  public String getIssuerReferenceNumber() {
    return toHexString(issuerReferenceNumber);
  }

  public String getIssuerSerialNumber() {
    return toHexString(issuerSerialNumber);
  }

  public String getMOCAlgorithmVersion() {
    return toHexString(mocAlgorithmVersion);
  }

  public String getMOCAppletState() {
    return toHexString(mocAppletState);
  }

  public String getMOCSerialNumber() {
    return toHexString(mocSerialNumber);
  }

  public String getMaxFailedMatch() {
    return toHexString(maxFailedMatch);
  }

  public byte[] readMOIRootCertificate() throws SCException, IOException {
    Select(appletAidMain);
    byte[] fileData = readFileById(0x0206);
    // The existing publicData is reused and created only when absent, so this parse adds to
    // whatever earlier reads stored.
    if (publicData == null) {
      publicData = new PublicData();
    }
    publicData.ParseData(fileData);
    return publicData.getMOIRootCertificate();
  }

  public byte[] readPhotography() throws SCException, IOException {
    Select(appletAidMain);
    byte[] fileData = readFileById(0x0202);
    if (publicData == null) {
      publicData = new PublicData();
    }
    publicData.ParseData(fileData);
    return publicData.getPhotography();
  }

  public PublicData readPublicData() throws SCException, IOException {
    Select(appletAidMain);
    byte[] fileData;

    fileData = readFileById(0x0201);
    // A new PublicData is made on each call, and files 0x0201, 0x0203 and 0x0205 are parsed into
    // it in that order.
    publicData = new PublicData();
    publicData.ParseData(fileData);

    fileData = readFileById(0x0203);
    publicData.ParseData(fileData);

    fileData = readFileById(0x0205);
    publicData.ParseData(fileData);

    System.out.println(publicData);
    return publicData;
  }

  public PublicData readPublicDataEx() throws SCException, IOException {

    Select(CopyOfUAECard.appletAidMain);
    byte[] publicFileData;
    publicFileData = readFileById(0x0201);
    publicData = new PublicData();
    publicData.ParseData(publicFileData);

    publicFileData = readFileById(0x0203);
    publicData.ParseData(publicFileData);

    publicFileData = readFileById(0x0205);
    publicData.ParseData(publicFileData);

    publicFileData = readFileById(0x0207);
    publicData.ParseData(publicFileData);
    // The selection result is ignored. Files 0x0a02 and 0x0a03 are read from whichever applet is
    // selected after this attempt.
    trySelectExtendedAid();// alternate AID is used

    publicFileData = readFileById(0xa02);
    publicData.ParseData(publicFileData);
    publicFileData = readFileById(0xa03);
    publicData.ParseData(publicFileData);

    System.out.println(publicData);
    return publicData;
  }

  public PublicData readTotalPublicData() throws SCException, IOException {
    Select(appletAidMain);
    byte[] fileData;

    // Reads every file that the other read methods read, including the photograph (0x0202) and
    // root certificate (0x0206) files, into one fresh PublicData.
    fileData = readFileById(0x0201);
    publicData = new PublicData();
    publicData.ParseData(fileData);

    fileData = readFileById(0x0202);
    publicData.ParseData(fileData);

    fileData = readFileById(0x0203);
    publicData.ParseData(fileData);

    fileData = readFileById(0x0205);
    publicData.ParseData(fileData);

    fileData = readFileById(0x0206);
    publicData.ParseData(fileData);

    fileData = readFileById(0x0207);
    publicData.ParseData(fileData);

    trySelectExtendedAid();// alternate AID is used

    fileData = readFileById(0xa02);
    publicData.ParseData(fileData);
    fileData = readFileById(0xa03);
    publicData.ParseData(fileData);

    System.out.println(publicData);
    return publicData;
  }

}
