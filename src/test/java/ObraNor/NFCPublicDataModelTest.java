/*
 * Builds card data the way a scan's final result carries it and checks what NFCPublicDataModel
 * returns for each PublicDataKeys key, both as the JSON "textData" map and as single fields. The
 * cardData fixture feeds two simulated containers to one PublicData and wraps it in NFCPublicData.
 * Each test builds its own copy, so nothing carries over between them. The second test also checks
 * the MRZ key that NFCPublicData assembles from the card number and the two dates.
 */
package ObraNor;

import static com.obviza.sim.SimulatedCard.container;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mirorel.nboard.models.NFCPublicData;
import com.quarevex.cardreader.uae.sdk.PublicData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The card data as nfcScan's final result gives it: NFCPublicData, NFCPublicDataModel, PublicDataKeys. */
@RunWith(RobolectricTestRunner.class)
public class NFCPublicDataModelTest {

    /**
     * Both containers go through ParseData on the same PublicData, in turn. The first holds the ID
     * number, the card number and two raw-byte date fields. The second holds the home-address
     * fields, one of them the placeholder "-".
     */
    static NFCPublicData cardData() throws Exception {
        PublicData data = new PublicData();
        data.ParseData(container(0x7001, 0xE101, "784198012345678", 0xE102, "123456789",
                0x4307, new byte[] {0x20, 0x30, 0x12, 0x31}, 0x430F, new byte[] {0x19, (byte) 0x80, 0x01, 0x15}));
        data.ParseData(container(0x7A02, 0x2203, new byte[] {0x01}, 0xE205, "DUBAI", 0xE20B, "12345",
                0xE213, "0501234567", 0xE214, "holder@example.ae", 0xE211, "-"));
        return new NFCPublicData(data);
    }

    @Test
    public void textDataListsTheHomeAddressKeysWithCleanValues() throws Exception {
        NFCPublicDataModel model = new NFCPublicDataModel(cardData());
        // as ObraNor_2 builds "textData"
        List<PublicDataKeys> keys = new ArrayList<>(PublicDataKeys.getAllPrimaryKeys());
        keys.addAll(PublicDataKeys.getAllSecondaryKeys());
        JSONObject textData = new JSONObject();
        for (PublicDataKeys key : keys) {
            textData.put(key.toString(), model.getValues(key));
        }

        // 20 entries means every key gave a non-null value and no two keys share a name, since
        // JSONObject.put stores nothing for null and overwrites a repeated name.
        assertEquals(20, textData.length());
        // List order matters: the primary keys come first, led by the mobile number.
        assertEquals("HomeAddress_MobilePhoneNumber", keys.get(0).toString());
        assertEquals("0501234567", textData.getString("HomeAddress_MobilePhoneNumber"));
        assertEquals("holder@example.ae", textData.getString("HomeAddress_Email"));
        assertEquals("DUBAI", textData.getString("HomeAddress_EmirateDescriptionEnglish"));
        // binary codes as hex digits
        assertEquals("01", textData.getString("HomeAddress_EmirateCode"));
        assertEquals("12345", textData.getString("HomeAddress_POBox"));
        // a "-" placeholder and an absent field both give ""
        assertEquals("", textData.getString("HomeAddress_FlatNo"));
        assertEquals("", textData.getString("HomeAddress_StreetEnglish"));
    }

    @Test
    public void cardFieldsAndTheMrzKeyComeFromTheCardsDates() throws Exception {
        NFCPublicData data = cardData();
        NFCPublicDataModel model = new NFCPublicDataModel(data);

        // The ID number passes through as given, while the byte-coded dates come back as
        // day-month-year.
        assertEquals("784198012345678", model.getValues(PublicDataKeys.IDNumber));
        assertEquals("31-12-2030", model.getValues(PublicDataKeys.ExpiryDate));
        assertEquals("15-01-1980", model.getValues(PublicDataKeys.DateOfBirth));
        // card number, birth date, expiry date: the order of the key nfcScan's input makes
        assertEquals("123456789" + "800115" + "301231", data.getMrzKey());
        // no file paths were set
        assertNull(model.getSignatureFile());
        assertNull(model.getFacePhotoFile());
    }
}
