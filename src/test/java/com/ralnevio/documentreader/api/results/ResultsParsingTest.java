/*
 * Feeds hand-written core JSON to the results parser and checks the typed fields it fills. It also
 * checks how a later partial report merges into those results, how authenticity elements read and
 * write their JSON, and the localized texts of three enums.
 */
package com.ralnevio.documentreader.api.results;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.ralnevio.documentreader.api.enums.eLDS_ParsingErrorCodes;
import com.ralnevio.documentreader.api.enums.eRFID_DataFile_Type;
import com.ralnevio.documentreader.api.enums.eRPRM_Lights;
import com.ralnevio.documentreader.api.results.authenticity.DocumentReaderSecurityFeatureCheck;
import com.ralnevio.documentreader.api.results.authenticity.DocumentReaderUvFiberElement;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Reading the core's reports into results, and the enums' texts. */
@RunWith(RobolectricTestRunner.class)
public class ResultsParsingTest {

    @Test
    public void coreReportFillsAndUpdatesTheResults() {
        // The report has a single text field, a position with only leftTop, and one quality entry
        // (type 0, feature 2, page 1, result 0). Keys that are absent, such as rightBottom, stay
        // null.
        DocumentReaderResults results = DocumentReaderResults.fromRawResults("{\"textResult\":{\"fields\":[{\"fieldType\":25,"
                + "\"values\":[{\"sourceType\":3,\"value\":\"SMITH\"}]}]},\"documentPosition\":[{\"leftTop\":{\"x\":5,\"y\":7},"
                + "\"objIntAngleDev\":4,\"objArea\":0.5}],\"imageQuality\":[{\"type\":0,\"featureType\":2,\"result\":0,\"pageIndex\":1}],"
                + "\"morePagesAvailable\":1,\"ppmIn\":300}");
        DocumentReaderTextField field = results.textResult.fields.get(0);
        assertEquals(25, field.fieldType);
        assertEquals("SMITH", field.values.get(0).value);
        assertEquals(7, results.documentPosition.get(0).leftTop.y);
        assertNull(results.documentPosition.get(0).rightBottom);
        // With that one entry, feature -1 or 2 on page 1 finds it and gives its result, 0. Feature
        // 3 or page 0 finds nothing and gives 2.
        assertEquals(0, results.getQualityResult(0, -1, 1));
        assertEquals(0, results.getQualityResult(0, 2, 1));
        assertEquals(2, results.getQualityResult(0, 3, 1));
        assertEquals(2, results.getQualityResult(0, -1, 0));

        // update merges rather than replaces. morePagesAvailable is overwritten and a notification
        // is added, while ppmIn and the text fields from the first report stay. The code 196608
        // equals 0x30000.
        results.update("{\"morePagesAvailable\":0,\"notification\":{\"code\":196608,\"dataFileType\":1,\"progress\":40}}");
        assertEquals(0, results.morePagesAvailable);
        assertEquals(Integer.valueOf(300), results.ppmIn);
        assertEquals("SMITH", results.textResult.fields.get(0).values.get(0).value);
        assertEquals(0x30000, results.documentReaderNotification.getNotificationCode());
        assertEquals(40, results.documentReaderNotification.getProgress());
        results.clear();
        assertNull(results.textResult);
        // Text that is not JSON gives null rather than an exception.
        assertNull(DocumentReaderResults.fromRawResults("not json"));
    }

    @Test
    public void authenticityElementsReadTheirBaseAndOwnFields() throws Exception {
        // Base element keys are read from capitalized names: Status, ElementType, ElementDiagnose
        // and ElementRect.
        DocumentReaderSecurityFeatureCheck check = DocumentReaderSecurityFeatureCheck.fromJson(
                "{\"Status\":1,\"ElementType\":5,\"ElementDiagnose\":9,\"ElementRect\":{\"left\":1,\"top\":2,\"right\":30,\"bottom\":40}}");
        assertEquals(1, check.status);
        assertEquals(9, check.elementDiagnose);
        assertEquals(30, check.elementRect.right);

        // The fiber element adds RectCount, RectArray and Width to the base keys. A rectangle that
        // gives only left and bottom is still accepted.
        DocumentReaderUvFiberElement fiber = DocumentReaderUvFiberElement.fromJson(
                "{\"Status\":0,\"ElementType\":12,\"RectCount\":1,\"RectArray\":[{\"left\":3,\"bottom\":8}],\"Width\":[4,6]}");
        assertEquals(12, fiber.elementType);
        // toJson writes the same key names back, so the parsed values survive a round trip.
        JSONObject back = new JSONObject(fiber.toJson());
        assertEquals(12, back.getInt("ElementType"));
        assertEquals(8, back.getJSONArray("RectArray").getJSONObject(0).getInt("bottom"));
        assertEquals(6, back.getJSONArray("Width").getInt(1));
    }

    @Test
    public void enumsTranslateThroughTheirStrings() {
        Context context = RuntimeEnvironment.getApplication();
        // getTranslation takes a context and a constant and returns its localized text.
        assertEquals("DG1", eRFID_DataFile_Type.getTranslation(context, eRFID_DataFile_Type.DFT_PASSPORT_DG1));
        assertEquals("OK", eLDS_ParsingErrorCodes.getTranslation(context, eLDS_ParsingErrorCodes.ERR_LDS_OK));
        assertEquals("ASN: incorrect data", eLDS_ParsingErrorCodes.getTranslation(context, eLDS_ParsingErrorCodes.ERR_LDS_ASN_INCORRECT_DATA));
        assertEquals("UV", eRPRM_Lights.getTranslation(context, eRPRM_Lights.RPRM_LIGHT_UV));
        // For RPRM_LIGHT_IR the translation is a decimal number string rather than a word.
        assertEquals("16777216", eRPRM_Lights.getTranslation(context, eRPRM_Lights.RPRM_LIGHT_IR));
    }
}
