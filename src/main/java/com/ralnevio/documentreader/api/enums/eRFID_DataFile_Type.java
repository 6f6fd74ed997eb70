/*
 * Defines integer codes for data file types, laid out in numeric blocks: 0 unspecified, 1 to 23
 * for DG1 to DG20 plus SOD, CVCA and COM, 101 to 121 for ID DG1 to DG21, and 150 to 167 for the DL
 * files. Further blocks are 200 to 202, 300 to 302, 400, 500 to 501, 600 to 603, 700 to 703, 800
 * to 832 and 900 to 901. getTranslation turns a code into a display label, reading most labels
 * from Android string resources through the given Context. It returns a fixed name for some codes
 * and an empty string for codes without a case. The constants and the switch are tied only by
 * matching numbers, not by reference.
 */
package com.ralnevio.documentreader.api.enums;

import android.content.Context;

import com.ralnevio.documentreader.api.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * DataFileType.
 */
public class eRFID_DataFile_Type {

    /**
     * DFT_UNSPECIFIED
     */
    public static final int DFT_UNSPECIFIED = 0;

    /**
     * DFT_DG1, MRZ data.
     */
    public static final int DFT_PASSPORT_DG1 = 1;

    /**
     * DFT_DG2, Portrait data.
     */
    public static final int DFT_PASSPORT_DG2 = 2;

    /**
     * DFT_DG3, Signature / usual mark data.
     */
    public static final int DFT_PASSPORT_DG3 = 3;

    /**
     * DFT_DG4, Fingerprint data.
     */
    public static final int DFT_PASSPORT_DG4 = 4;

    /**
     * DFT_DG5, Iris data.
     */
    public static final int DFT_PASSPORT_DG5 = 5;

    /**
     * DFT_DG6.
     */
    public static final int DFT_PASSPORT_DG6 = 6;

    /**
     * DFT_DG7.
     */
    public static final int DFT_PASSPORT_DG7 = 7;

    /**
     * DFT_DG8.
     */
    public static final int DFT_PASSPORT_DG8 = 8;

    /**
     * DFT_DG9.
     */
    public static final int DFT_PASSPORT_DG9 = 9;

    /**
     * DFT_DG10.
     */
    public static final int DFT_PASSPORT_DG10 = 10;

    /**
     * DFT_DG11.
     */
    public static final int DFT_PASSPORT_DG11 = 11;

    /**
     * DFT_DG12.
     */
    public static final int DFT_PASSPORT_DG12 = 12;

    /**
     * DFT_DG13.
     */
    public static final int DFT_PASSPORT_DG13 = 13;

    /**
     * DFT_DG14.
     */
    public static final int DFT_PASSPORT_DG14 = 14;

    /**
     * DFT_DG15.
     */
    public static final int DFT_PASSPORT_DG15 = 15;

    /**
     * DFT_DG16.
     */
    public static final int DFT_PASSPORT_DG16 = 16;

    /**
     * DFT_DG17
     */
    public static final int DFT_PASSPORT_DG17 = 17;

    /**
     * DFT_DG18
     */
    public static final int DFT_PASSPORT_DG18 = 18;

    /**
     * DFT_DG19
     */
    public static final int DFT_PASSPORT_DG19 = 19;

    /**
     * DFT_DG20
     */
    public static final int DFT_PASSPORT_DG20 = 20;

    /**
     * DFT_SOD, Security Object Document.
     */
    public static final int DFT_PASSPORT_SOD = 21;

    /**
     * DFT_CVCA
     */
    public static final int DFT_PASSPORT_CVCA = 22;

    /**
     * DFT_COM
     */
    public static final int DFT_PASSPORT_COM = 23;

    /**
     * DFT_ATR, Answer To Reset.
     */
    public static final int DFT_ATR = 400;

    /**
     * DFT_AUTHENTICITYV2
     */
    public static final int DFT_AUTHENTICITYV2 = 302;

    /**
     * DFT_MIFARE_DATA
     */
    public static final int DFT_MIFARE_DATA = 300;

    /**
     * DFT_MIFAREVALIDITY
     */
    public static final int DFT_MIFARE_VALIDITY = 301;

    /**
     * DFT_EFCARDACCESS
     */
    public static final int DFT_PACE_CARDACCESS = 200;

    /**
     * DFT_EFCARDSECURITY
     */
    public static final int DFT_PACE_CARDSECURITY = 201;

    /**
     * DFT_EFCHIPSECURITY
     */
    public static final int DFT_PACE_CHIPSECURITY = 202;

    /**
     * DFT_ID_DG1, document type.
     */
    public static final int DFT_ID_DG1 = 101;

    /**
     * DFT_ID_DG2, issuing state.
     */
    public static final int DFT_ID_DG2 = 102;

    /**
     * DFT_ID_DG3, date of expiry.
     */
    public static final int DFT_ID_DG3 = 103;

    /**
     * DFT_ID_DG4, given names.
     */
    public static final int DFT_ID_DG4 = 104;

    /**
     * DFT_ID_DG5, family name.
     */
    public static final int DFT_ID_DG5 = 105;

    /**
     * DFT_ID_DG6, artistic name.
     */
    public static final int DFT_ID_DG6 = 106;

    /**
     * DFT_ID_DG7, academic title.
     */
    public static final int DFT_ID_DG7 = 107;

    /**
     * DFT_ID_DG8, date of birth.
     */
    public static final int DFT_ID_DG8 = 108;

    /**
     * DFT_ID_DG9, place of birth.
     */
    public static final int DFT_ID_DG9 = 109;

    /**
     * DFT_ID_DG10, nationality.
     */
    public static final int DFT_ID_DG10 = 110;

    /**
     * DFT_ID_DG11, sex.
     */
    public static final int DFT_ID_DG11 = 111;

    /**
     * DFT_ID_DG12, optional details.
     */
    public static final int DFT_ID_DG12 = 112;

    /**
     * DFT_ID_DG13, not defined.
     */
    public static final int DFT_ID_DG13 = 113;

    /**
     * DFT_ID_DG14, not defined.
     */
    public static final int DFT_ID_DG14 = 114;

    /**
     * DFT_ID_DG15, not defined.
     */
    public static final int DFT_ID_DG15 = 115;

    /**
     * DFT_ID_DG16, not defined.
     */
    public static final int DFT_ID_DG16 = 116;

    /**
     * DFT_ID_DG17, place of registration.
     */
    public static final int DFT_ID_DG17 = 117;

    /**
     * DFT_ID_DG18, place of registration.
     */
    public static final int DFT_ID_DG18 = 118;

    /**
     * DFT_ID_DG19, residence permit 1.
     */
    public static final int DFT_ID_DG19 = 119;

    /**
     * DFT_ID_DG20, residence permit 2.
     */
    public static final int DFT_ID_DG20 = 120;

    /**
     * DFT_ID_DG21, optional details.
     */
    public static final int DFT_ID_DG21 = 121;

    /**
     * DFT_DL_DG1.
     */
    public static final int DFT_DL_DG1 = 151;

    /**
     * DFT_DL_DG2.
     */
    public static final int DFT_DL_DG2 = 152;

    /**
     * DFT_DL_DG3.
     */
    public static final int DFT_DL_DG3 = 153;

    /**
     * DFT_DL_DG4.
     */
    public static final int DFT_DL_DG4 = 154;

    /**
     * DFT_DL_DG5.
     */
    public static final int DFT_DL_DG5 = 155;

    /**
     * DFT_DL_DG6.
     */
    public static final int DFT_DL_DG6 = 156;

    /**
     * DFT_DL_DG7.
     */
    public static final int DFT_DL_DG7 = 157;

    /**
     * DFT_DL_DG8.
     */
    public static final int DFT_DL_DG8 = 158;

    /**
     * DFT_DL_DG9.
     */
    public static final int DFT_DL_DG9 = 159;

    /**
     * DFT_DL_DG10.
     */
    public static final int DFT_DL_DG10 = 160;

    /**
     * DFT_DL_DG11.
     */
    public static final int DFT_DL_DG11 = 161;

    /**
     * DFT_DL_DG12.
     */
    public static final int DFT_DL_DG12 = 162;

    /**
     * DFT_DL_DG13.
     */
    public static final int DFT_DL_DG13 = 163;

    /**
     * DFT_DL_DG14.
     */
    public static final int DFT_DL_DG14 = 164;

    /**
     * DFT_DL_SOD, Security Object Document.
     */
    public static final int DFT_DL_SOD = 165;

    /**
     * DFT_DL_CE
     */
    public static final int DFT_DL_CE = 166;

    /**
     * DFT_DL_CVCA
     */
    public static final int DFT_DL_CVCA = 167;

    /**
     * DFT_DL_COM
     */
    public static final int DFT_DL_COM = 150;

    /**
     * DFT_CERTIFICATE
     */
    public static final int DFT_CERTIFICATE = 600;

    /**
     * DFT_MASTERLIST
     */
    public static final int DFT_MASTERLIST = 601;

    /**
     * DFT_DEFECTLIST
     */
    public static final int DFT_DEFECTLIST = 602;

    /**
     * DFT_DEVIATIONLIST
     */
    public static final int DFT_DEVIATIONLIST = 603;

    /**
     * DFT_ESIGN_PK
     */
    public static final int DFT_ESIGN_PK = 500;

    /**
     * DFT_ESIGN_SIGNEDDATA
     */
    public static final int DFT_ESIGN_SIGNEDDATA = 501;

    /**
     * DFT_VDS
     */
    public static final int DFT_VDS = 900;

    /**
     * DFT_VDSNC
     */
    public static final int DFT_VDSNC = 901;

    /**
     * DFT_SAM_DATA
     */
    public static final int DFT_SAM_DATA = 800;

    /**
     * Sits beside DFT_SAM_DATA (800). Neither value has a case in getTranslation, so both
     * translate to an empty string.
     */
    public static final int DFT_SAM_DATA_MAX = 832;

    /**
     * DFT_APP_DIRECTORY
     */
    public static final int DFT_APP_DIRECTORY = 700;

    /**
     * DFT_SESSION
     */
    public static final int DFT_SESSION = 701;

    /**
     * getTranslation returns this constant's own name, "DFT_LOGDATA", as a fixed string rather
     * than a localized resource.
     */
    public static final int DFT_LOGDATA = 702;

    /**
     * DFT_CHIP_PROPERTIES
     */
    public static final int DFT_CHIP_PROPERTIES = 703;

    /**
     * Translates a data file type into a readable string; returns an empty string for a null context
     * or an unknown type.
     */
    public static String getTranslation(Context context, @DataFileTypeValues int value) {
        // Checked before the switch because the resource lookups below all call methods on
        // context, and a null one would throw NullPointerException. Even codes with fixed names,
        // such as 0, give an empty string when context is null, the same result as an unknown
        // code, so a caller cannot tell the two apart from the result alone.
        if (context == null) return "";
        // Cases use raw numbers instead of the constants, so changing a constant's value above
        // silently detaches it from its label. Case order has no effect, a repeated number would
        // not compile, and each case returns directly, so nothing falls through from one label to
        // the next.
        switch (value) {
            // Code 0 and several others below return a fixed, untranslated name instead of a
            // resource string.
            case 0:
                return "DFT_UNSPECIFIED";
            // 300 and 301 have resource labels, but 302, DFT_AUTHENTICITYV2, has no case and falls
            // to the empty-string default.
            case 300:
                return context.getString(R.string.strMifareData);
            case 301:
                return context.getString(R.string.strMifareValidity);
            // 400, DFT_ATR, is placed among the low codes but, like every case, is matched by
            // value only. It returns its name as a fixed string.
            case 400:
                return "DFT_ATR";
            // Codes 1 to 20 map one to one onto strDG1 to strDG20; for example, 4 gives the text
            // of strDG4. Unlike the 101 to 121 block, these labels get no " (DGn)" suffix, so each
            // label is exactly the resource text.
            case 1:
                return context.getString(R.string.strDG1);
            case 2:
                return context.getString(R.string.strDG2);
            case 3:
                return context.getString(R.string.strDG3);
            case 4:
                return context.getString(R.string.strDG4);
            case 5:
                return context.getString(R.string.strDG5);
            case 6:
                return context.getString(R.string.strDG6);
            case 7:
                return context.getString(R.string.strDG7);
            case 8:
                return context.getString(R.string.strDG8);
            case 9:
                return context.getString(R.string.strDG9);
            case 10:
                return context.getString(R.string.strDG10);
            case 11:
                return context.getString(R.string.strDG11);
            case 12:
                return context.getString(R.string.strDG12);
            case 13:
                return context.getString(R.string.strDG13);
            case 14:
                return context.getString(R.string.strDG14);
            case 15:
                return context.getString(R.string.strDG15);
            case 16:
                return context.getString(R.string.strDG16);
            case 17:
                return context.getString(R.string.strDG17);
            case 18:
                return context.getString(R.string.strDG18);
            case 19:
                return context.getString(R.string.strDG19);
            case 20:
                return context.getString(R.string.strDG20);
            // 21 uses strEFSOD, the same resource as 165, so codes 21 and 165 produce identical
            // labels.
            case 21:
                return context.getString(R.string.strEFSOD);
            case 22:
                return context.getString(R.string.strEFCVCA);
            case 23:
                return context.getString(R.string.strEFCOM);
            // 200, 201 and 202 map in order to strEFCardAccess, strEFCardSecurity and
            // strEFChipSecurity, matching DFT_PACE_CARDACCESS, CARDSECURITY and CHIPSECURITY.
            case 200:
                return context.getString(R.string.strEFCardAccess);
            case 201:
                return context.getString(R.string.strEFCardSecurity);
            case 202:
                return context.getString(R.string.strEFChipSecurity);
            // For 101 to 121 the label is a resource text plus " (DGn)", with n equal to the code
            // minus 100. For example, 105 gives the strFamilyName text followed by " (DG5)", and
            // 110 gives strNationality followed by " (DG10)".
            case 101:
                return context.getString(R.string.strRecognizedDocumentType) + " (DG1)";
            case 102:
                return context.getString(R.string.strIssuingStateName) + " (DG2)";
            case 103:
                return context.getString(R.string.strDateofExpiry) + " (DG3)";
            case 104:
                return context.getString(R.string.strGivenNames) + " (DG4)";
            case 105:
                return context.getString(R.string.strFamilyName) + " (DG5)";
            case 106:
                return context.getString(R.string.strArtisticName) + " (DG6)";
            case 107:
                return context.getString(R.string.strAcademicTitle) + " (DG7)";
            case 108:
                return context.getString(R.string.strDateofBirth) + " (DG8)";
            case 109:
                return context.getString(R.string.strPlaceofBirth) + " (DG9)";
            case 110:
                return context.getString(R.string.strNationality) + " (DG10)";
            case 111:
                return context.getString(R.string.strSex) + " (DG11)";
            // 112 uses strOptionalDetails, the same resource as 121, so their labels differ only
            // in " (DG12)" versus " (DG21)".
            case 112:
                return context.getString(R.string.strOptionalDetails) + " (DG12)";
            // 113 to 116 share strNotDefined and 117 and 118 share strPlaceofRegistration, so the
            // appended suffix is the only part that tells these labels apart.
            case 113:
                return context.getString(R.string.strNotDefined) + " (DG13)";
            case 114:
                return context.getString(R.string.strNotDefined) + " (DG14)";
            case 115:
                return context.getString(R.string.strNotDefined) + " (DG15)";
            case 116:
                return context.getString(R.string.strNotDefined) + " (DG16)";
            case 117:
                return context.getString(R.string.strPlaceofRegistration) + " (DG17)";
            case 118:
                return context.getString(R.string.strPlaceofRegistration) + " (DG18)";
            case 119:
                return context.getString(R.string.streIDResidencePermit1) + " (DG19)";
            case 120:
                return context.getString(R.string.streIDResidencePermit2) + " (DG20)";
            case 121:
                return context.getString(R.string.strOptionalDetails) + " (DG21)";
            // 150, DFT_DL_COM, returns the same label as 23 because both read strEFCOM.
            case 150:
                return context.getString(R.string.strEFCOM);
            // 151 to 164 map onto strEDLDG1 to strEDLDG14, with the resource index equal to the
            // code minus 150; for example, 153 reads strEDLDG3. Unlike the ID block, no " (DGn)"
            // suffix is added.
            case 151:
                return context.getString(R.string.strEDLDG1);
            case 152:
                return context.getString(R.string.strEDLDG2);
            case 153:
                return context.getString(R.string.strEDLDG3);
            case 154:
                return context.getString(R.string.strEDLDG4);
            case 155:
                return context.getString(R.string.strEDLDG5);
            case 156:
                return context.getString(R.string.strEDLDG6);
            case 157:
                return context.getString(R.string.strEDLDG7);
            case 158:
                return context.getString(R.string.strEDLDG8);
            case 159:
                return context.getString(R.string.strEDLDG9);
            case 160:
                return context.getString(R.string.strEDLDG10);
            case 161:
                return context.getString(R.string.strEDLDG11);
            case 162:
                return context.getString(R.string.strEDLDG12);
            case 163:
                return context.getString(R.string.strEDLDG13);
            case 164:
                return context.getString(R.string.strEDLDG14);
            // 165 shares strEFSOD with 21, so the DL and the DG-block SOD codes produce the same
            // text. A caller that must tell them apart has to keep the code itself.
            case 165:
                return context.getString(R.string.strEFSOD);
            // 166 and 167 return their constant names as fixed strings.
            case 166:
                return "DFT_DL_CE";
            case 167:
                return "DFT_DL_CVCA";
            // 600 is the only code in the 600 block read from resources; 601 to 603 return fixed
            // names.
            case 600:
                return context.getString(R.string.strDFTCertificate);
            case 601:
                return "DFT_MASTERLIST";
            case 602:
                return "DFT_DEFECTLIST";
            case 603:
                return "DFT_DEVIATIONLIST";
            // 700 has a resource label while 701 to 703 return fixed names, as DFT_LOGDATA's
            // comment notes.
            case 700:
                return context.getString(R.string.strDFTAppDirectory);
            case 701:
                return "DFT_SESSION";
            case 702:
                return "DFT_LOGDATA";
            case 703:
                return "DFT_CHIP_PROPERTIES";
            // No constant in this class equals 1000, yet the code still gets the label
            // "DFT_USERDEFINED".
            case 1000:
                return "DFT_USERDEFINED";
            // 500 and 501 return their constant names as fixed strings.
            case 500:
                return "DFT_ESIGN_PK";
            case 501:
                return "DFT_ESIGN_SIGNEDDATA";
            // Any code without a case returns an empty string here, with no resource lookup. This
            // includes the class's own 302, 800, 832, 900 and 901, as well as any value outside
            // the defined blocks.
            default:
                return "";
        }
    }

    /**
     * DataFileType values. Used in {@link #getTranslation(Context, int)}.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DataFileTypeValues {
    }
}
