package com.ralnevio.documentreader.api.enums;

import android.content.Context;
import android.content.res.Resources;

import com.ralnevio.documentreader.api.R;

/**
 * Result codes for LDS parsing and authentication, kept as plain int constants, with
 * getTranslation turning a code into a localized message. Only the numeric value links a constant
 * to its message, because the switch matches on the number and not the name. Renaming a constant
 * is harmless, but changing a value changes which message that number gets. Declaration order has
 * no effect, and several groups here are not in numeric order.
 */
public class eLDS_ParsingErrorCodes {
    /**
     * Success is 1, not 0. Zero has no constant here, so getTranslation returns "0" for it.
     */
    public static final int ERR_LDS_OK = 1; ///< OK

    /**
     * A hex literal with the top bit set is still a legal int literal in Java, and it comes out
     * negative in two's complement. 0x80000002 is -2147483648 + 2 = -2147483646, so every 0x8...
     * code in this class is below zero. Widening one to long keeps the sign: (long) 0x80000002 is
     * -2147483646, not 2147483650, unless it is masked with 0xFFFFFFFFL.
     */
    public static final int RR_LDS_ASN_NOT_ENOUGH_DATA = 0x80000002; ///<\brief "Not enough data" violation for ASN.1 stream
    public static final int ERR_LDS_ASN_INCORRECT_DATA = 0x80000001; ///<\brief "Incorrect data" violation for ASN.1 stream
    public static final int ERR_LDS_ASN_CONTENTS_UNEXPECTED_DATA = 0x80000003;///<\brief "Unexpected data" error code for ASN.1 stream contents

    public static final int ERR_LDS_DG_WRONG_TAH = 0x80000070; ///<\brief Incorrect data group header tag for ASN.1 stream
    public static final int ERR_LDS_DG_CONTENTS_UNEXPECTED_DATA = 0x80000071;///<\brief "Unexpected data for the data group" error code for ASN.1 stream

    public static final int ERR_LDS_ASN_SIGNED_DATA_INCORRECT_DATA = 0x80000008; ///<\brief "Incorrect data" violation for SignedData ASN.1 stream
    public static final int ERR_LDS_ASN_SIGNED_DATA_ENCAP_CONTENTS_INCORRECT_DATA = 0x80000009;///<!\brief Incorrect data for encapsulated contents data in the SignedData structures
    public static final int ERR_LDS_ASN_SIGNED_DATA_VERSION_INCORRECT_DATA = 0x8000000A;///<!\brief Incorrect SignedData Version for ASN.1 stream
    public static final int ERR_LDS_ASN_SIGNED_DATA_DIGEST_ALGORITHMS_INCORRECT_DATA = 0x80000011;///<!\brief Incorrect Data for Digest Algorithm ASN.1 stream
    public static final int ERR_LDS_ASN_LDS_OBJECT_DIGEST_ALGORITHM_INCORRECT_DATA = 0x80000015; ///<\brief Incorrect LDS Object Digest Algorithm ASN.1 stream
    public static final int ERR_LDS_ASN_LDS_OBJECT_DG_HASHES_INCORRECT_DATA = 0x80000016; ///<\brief Incorrect LDS Object DG Hashes ASN.1 stream
    public static final int ERR_LDS_ASN_LDS_OBJECT_INCORRECT_DATA = 0x80000013;///<\brief Incorrect LDS Object ASN.1 stream
    public static final int ERR_LDS_ASN_LDS_OBJECT_VERSION_INCORRECT_DATA = 0x80000014;///<\brief Incorrect LDS Object Version structure ASN.1 stream
    public static final int ERR_LDS_ASN_LDS_OBJECT_VERSION_INFO_INCORRECT_DATA = 0x80000012;///<\brief Incorrect LDS Object Version Information structure ASN.1 stream
    public static final int ERR_LDS_ASN_CERTIFICATE_INCORRECT_DATA = 0x80000017;///!<\brief Incorrect Certificate structure for ASN.1 stream
    public static final int ERR_LDS_ASN_CERTIFICATE_VERSION_INCORRECT_DATA = 0x80000018;///!<\brief Incorrect Certificate Version for ASN.1 stream
    public static final int ERR_LDS_ASN_CERTIFICATE_SN_INCORRECT_DATA = 0x80000019; ///!<\brief Incorrect Certificate SN for ASN.1 stream
    public static final int ERR_LDS_ASN_CERTIFICATE_SUBJECT_INCORRECT_DATA = 0x8000001D;///!<\brief Incorrect Certificate Subject for ASN.1 stream
    public static final int ERR_LDS_ASN_CERTIFICATE_SUBJECT_PK_INCORRECT_DATA = 0x8000001E;///!<\brief Incorrect Certificate Subject Public Key for ASN.1 stream
    public static final int ERR_LDS_ASN_CERTIFICATE_EXTENSIONS_INCORRECT_DATA = 0x8000001F;///!<\brief Incorrect Certificate Extensions for ASN.1 stream

    public static final int ERR_LDS_ASN_CERTIFICATE_SIGNATURE_INCORRECT_DATA = 0x8000001A;///!<\brief Incorrect Certificate Signature for ASN.1 stream
    public static final int ERR_LDS_ASN_CERTIFICATE_ISSUER_INCORRECT_DATA = 0x8000001B;///!<\brief Incorrect Certificate Issuer for ASN.1 stream
    public static final int ERR_LDS_ASN_CERTIFICATE_VALIDITY_INCORRECT_DATA = 0x8000001C;///!<\brief Incorrect Certificate Validity for ASN.1 stream
    public static final int ERR_LDS_ASN_SIGNER_INFO_INCORRECT_DATA = 0x80000020;///!<\brief Incorrect SignerInfo for ASN.1 stream
    public static final int ERR_LDS_ASN_SIGNER_INFO_VERSION_INCORRECT_DATA = 0x80000021;///!<\brief Incorrect SignerInfo Version for ASN.1 stream
    public static final int ERR_LDS_ASN_SIGNER_INFO_SID_INCORRECT_DATA = 0x80000022;///!<\brief Incorrect SignerInfo SID for ASN.1 stream
    public static final int ERR_LDS_ASN_SIGNER_INFO_DIGEST_ALG_INCORRECT_DATA = 0x80000023;///!<\brief Incorrect SignerInfo Digest Algorithm for ASN.1 stream
    public static final int ERR_LDS_ASN_SIGNER_INFO_SIGNED_ATTRS_INCORRECT_DATA = 0x80000024;///!<\brief Incorrect SignerInfo Signed Attributes for ASN.1 stream
    public static final int ERR_LDS_ASN_SIGNER_INFO_SIGN_ALG_INCORRECT_DATA = 0x80000025;///!<\brief Incorrect SignerInfo Sign Algorithm for ASN.1 stream
    public static final int ERR_LDS_ASN_SIGNER_INFO_SIGNATURE_INCORRECT_DATA = 0x80000026;///!<\brief Incorrect SignerInfo Signature for ASN.1 stream
    public static final int ERR_LDS_ASN_SIGNER_INFO_UNSIGNED_ATTRS_INCORRECT_DATA = 0x80000027;///!<\brief Incorrect SignerInfo Unsigned Attributes for ASN.1 stream

    /**
     * As an int this is -2147483648 + 0x31 = -2147483599. getTranslation also matches the positive
     * 2147483599 as a separate decimal literal, so changing this hex value means changing that
     * literal by hand as well.
     */
    public static final int ERR_LDS_ICAO_SIGNED_DATA_SIGNER_INFOS_EMPTY = 0x80000031;///!<\brief Zero SignerInfo in SignedData structure is detected
    public static final int ERR_LDS_ICAO_LDS_OBJECT_UNSUPPORTED_DIGEST_ALGORITHM = 0x80000030;///<\brief Unsupported digest algorithm of the LDS Security Object
    public static final int ERR_LDS_ICAO_SIGNER_INFO_UNSUPPORTED_DIGEST_ALGORITHM = 0x80000032;///<\brief Unsupported digest algorithm of the Signer Information
    public static final int ERR_LDS_ICAO_SIGNER_INFO_UNSUPPORTED_SIGNATURE_ALGORITHM = 0x80000033;///<\brief Unsupported signature algorithm of the Signer Information
    public static final int ERR_LDS_ICAO_SIGNER_INFO_MESSAGE_DIGEST_ERROR = 0x80000034;///<\brief Calculated message digest is not equal to the value stored in the signed attributes of the Signer Information
    public static final int ERR_LDS_AUTH_SIGNER_INFO_CANT_FIND_CERTIFICATE = 0x80000035;///<\brief Unable to find the certificate for the SignerInfo
    public static final int ERR_LDS_ICAO_SIGNER_INFO_SIGNED_ATTRS_MISSED = 0x80000036;///<\brief Signed attributes are missed in signer info
    public static final int ERR_LDS_AUTH_ERROR = 0x80000050; ///!<\brief Common authentication error
    public static final int ERR_LDS_AUTH_UNSUPPORTED_SIGNATURE_ALGORITHM = 0x80000051;///!<\brief Signature algorithm is not supported for authentication
    public static final int ERR_LDS_AUTH_UNSUPPORTED_PUBLIC_KEY_ALGORITHM = 0x80000052;///!<\brief Public Key algorithm is not supported for authentication
    public static final int ERR_LDS_AUTH_MESSED_ALGORITHMS = 0x80000053;///!<\brief Message digest algorithm differs from the one in public key algorithm
    public static final int ERR_LDS_AUTH_PUBLIC_KEY_DATA_INVALID = 0x80000054;///!<\brief Incorrect Public Key Data for Authentication
    public static final int ERR_LDS_AUTH_ALGORITHM_PARAMETERS_DATA_INVALID = 0x80000055; ///!<\brief Incorrect Public Key Algorithm Parameters
    public static final int ERR_LDS_AUTH_SIGNATURE_DATA_INVALID = 0x80000056; ///!<\brief Invalid Digital Signature Data
    public static final int ERR_LDS_AUTH_UNSUPPORTED_DIGEST_ALGORITHM = 0x80000057;///!<\brief Unsupported Digest Algorithm
    public static final int ERR_LDS_AUTH_SIGNATURE_DATA_INCORRECT = 0x80000058; ///!<\brief Incorrect Digital Signature Data
    public static final int ERR_LDS_AUTH_ALGORITHM_PARAMETERS_NOT_DEFINED = 0x80000059;///!<\brief Algorithm parameters are needed but are not defined
    public static final int ERR_LDS_AUTH_SIGNATURE_CHECK_FAILED = 0x8000005A; ///!<\brief Signature is not valid
    /**
     * The 0x81... codes are negative as well. 0x81000000 is 2164260864 - 4294967296 = -2130706432,
     * so 0x81000011 is -2130706432 + 17 = -2130706415.
     */
    public static final int ERR_LDS_BAP_SYMMETRIC_CYPHER_CANT_INITIALIZE = 0x81000011;///!<\brief Symmetric cipher cannot be initialized for BAP
    public static final int ERR_LDS_RI_SECTOR_KEY_CANT_FIND = 0x81000070;///!<\brief Sector key cannot be found
    public static final int ERR_LDS_RI_SECTOR_KEY_INCORRECT_DATA = 0x81000071;///!<\brief Incorrect sector key data
    public static final int ERR_LDS_RI_SECTOR_KEY_INCOMPLETE_DATA = 0x81000072;///!<\brief Incomplete sector key data
    public static final int ERR_LDS_CA_INCORRECT_VERSION = 0x81000032; ///!<\brief Incorrect Chip Authentication protocol version
    public static final int ERR_LDS_CA_CANT_FIND_DOMAIN_PARAMETERS = 0x81000033; ///!<\brief Cannot find public key domain parameters for Chip Authentication
    public static final int ERR_LDS_CA_KEY_AGREEMENT_CANT_INITIALIZE = 0x81000034; ///!<\brief Key Agreement cannot be initialized for Chip Authentication
    public static final int ERR_LDS_PACE_INFO_NOT_AVAILABLE = 0x81000020;///!<\brief PACE information not available to perform PACE
    public static final int ERR_LDS_CA_CANT_FIND_INFO = 0x81000031; ///!<\brief ChipAuthentication info cannot be found
    public static final int ERR_LDS_CA_CANT_FIND_PUBLIC_KEY = 0x81000030;///!<\brief Cannot find public key for Chip Authentication
    public static final int ERR_LDS_CA_SHARED_SECRET_CANT_CREATE = 0x81000037; ///!<\brief Failed to create CA shared secret values
    public static final int ERR_LDS_CA_NON_MATCHING_AUTH_TOKENS = 0x81000038;///!<\brief Chip Authentication authentication tokens do not match locally computed ones.
    public static final int ERR_LDS_CA_EPHEMERAL_KEYS_CANT_CREATE = 0x81000036;///!<\brief Ephemeral keys cannot be created for Chip Authentication
    public static final int ERR_LDS_CA_PUBLIC_KEY_UNSUPPORTED_ALGORITHM = 0x81000035;///!<\brief Public Key algorithm is not supported for Chip Authentication protocol
    public static final int ERR_LDS_AA_PUBLIC_KEY_UNSUPPORTED_ALGORITHM = 0x81000050; ///!<\brief Public Key algorithm is not supported for Active Authentication
    public static final int ERR_LDS_AA_PUBLIC_KEY_INCORRECT_DATA = 0x81000051; ///!<\brief Incorrect public key data for Active Authentication
    public static final int ERR_LDS_AA_PUBLIC_KEY_INCORRECT_PARAMETERS = 0x81000052; ///!<\brief Incorrect public key parameters for Active Authentication
    public static final int ERR_LDS_AA_PUBLIC_KEY_UNDEFINED_PARAMETERS = 0x81000053; ///!<\brief Must have parameters for Active Authentication
    public static final int ERR_LDS_AA_SIGNATURE_INCORRECT_DATA = 0x81000054;///!<\brief Incorrect signature for Active Authentication
    public static final int ERR_LDS_AA_UNSUPPORTED_RECOVERY_SCHEME = 0x81000055;///!<\brief Recovery scheme is not supported for Active Authentication
    public static final int ERR_LDS_AA_INCORRECT_TRAILER = 0x81000056;///!<\brief Incorrect signature trailer for Active Authentication
    public static final int ERR_LDS_AA_UNSUPPORTED_DIGEST_ALGORITHM = 0x81000057;///!<\brief Unsupported digest algorithm for Active Authentication
    public static final int ERR_LDS_PACE_DOMAIN_PARAMS_UNSUPPORTED_FORMAT = 0x81000026;///!<\brief Unsupported PACE domain params format
    public static final int ERR_LDS_PACE_SYMMETRIC_CYPHER_CANT_INITIALIZE = 0x81000021;///< Symmetric cipher can not be initialized

    public static final int ERR_LDS_PACE_KEY_AGREEMENT_CANT_INITIALIZE = 0x81000022;///!<\brief Key Agreement can not be initialized
    public static final int ERR_LDS_PACE_EPHEMERAL_KEYS_CANT_CREATE = 0x81000023;///!<\brief Ephemeral keys cannot be created for PACE
    public static final int ERR_LDS_PACE_MAPPING_CANT_DECODE_NONCE = 0x81000024;///!<\brief PACE mapping cannot decode PACE nonce
    public static final int ERR_LDS_PACE_SHARED_SECRET_CANT_CREATE = 0x81000025;///<< PACE shared secret can not be created
    public static final int ERR_LDS_PACE_EPHEMERAL_KEYS_INCORRECT = 0x81000027;///!<\brief Ephemeral public keys obtained at key agreement step are incorrect.
    public static final int ERR_LDS_PACE_MAPPING_EPHEMERAL_KEYS_INCORRECT = 0x81000028;///!<\brief Ephemeral keys for mapping procedure are incorrect.
    public static final int ERR_LDS_PACE_MAPPING_CANT_PERFORM = 0x81000029;///!<\brief PACE mapping cannot be performed
    public static final int ERR_LDS_PACE_NON_MATCHING_AUTH_TOKENS = 0x8100002A;///!<\brief PACE authentication tokens do not match
    public static final int ERR_LDS_PACE_CAM_DATA_INCORRECT = 0x8100002B;///!<\brief Incorrect CAM (chip authentication mapping) data
    public static final int ERR_LDS_PACE_CAM_DATA_CANT_VERIFY = 0x8100002C;///!<\brief Cannot verify CAM (chip authentication mapping) data
    public static final int ERR_LDS_PACE_CAM_DATA_NON_MATCHING = 0x8100002D;///!<\brief Computed and received CAM data does not match
    public static final int ERR_LDS_PACE_IM_SCHEME_INCORRECT = 0x8100002E;///!< Incorrect PACE IM scheme
    public static final int ERR_LDS_PACE_IM_RANDOM_MAPPING_FAILED = 0x8100002F;///!<\brief IM Random Mapping "Failed"

    public static final int ERR_LDS_TA_INCORRECT_VERSION = 0x81000040;///!<\brief Incorrect Terminal Authentication protocol version
    public static final int ERR_LDS_TA_CANT_BUILD_CERTIFICATE_CHAIN = 0x81000041; ///!<\brief Cannot build certificate chain for Terminal Authentication
    public static final int ERR_LDS_TA_CANT_FIND_IS_PRIVATE_KEY = 0x81000042;///!<\brief Cannot find IS private key
    public static final int ERR_LDS_TA_PUBLIC_KEY_UNSUPPORTED_ALGORITHM = 0x81000043;///!<\brief Public Key algorithm is not supported for Terminal Authentication protocol
    public static final int ERR_LDS_TA_SIGNATURE_BUILDING_ERROR = 0x81000044; ///!<\brief Signature can not be built
    public static final int ERR_LDS_TA_INVALID_KEY_ALGORITHM_PARAMETERS = 0x81000045;///!<\brief Invalid key algorithm parameters for Terminal Authentication

    ///CV Certificate errors
    public static final int ERR_LDS_CV_CERTIFICATE_PRIVATE_KEY_UNSUPPORTED = 0x81000064;///!<\brief Unsupported private key for CV Certificate construction
    public static final int ERR_LDS_CV_CERTIFICATE_PRIVATE_KEY_MISSING = 0x8100016A;///!<\brief Missed private key for CV Certificate construction

    public static final int ERR_LDS_CV_CERTIFICATE_INCORRECT_DATA = 0x81000160; ///!<\brief CV Certificate data is incorrect
    public static final int ERR_LDS_CV_CERTIFICATE_CPI_INCORRECT_DATA = 0x81000161; ///!<\brief CV Certificate CPI field data is incorrect
    public static final int ERR_LDS_CV_CERTIFICATE_CAR_INCORRECT_DATA = 0x81000162; ///!<\brief CV Certificate CAR field data is incorrect
    public static final int ERR_LDS_CV_CERTIFICATE_PUBLIC_KEY_INCORRECT_DATA = 0x81000163; ///!<\brief CV Certificate Public Key data is incorrect
    public static final int ERR_LDS_CV_CERTIFICATE_CHR_INCORRECT_DATA = 0x81000164; ///!<\brief CV Certificate CHR field data is incorrect
    public static final int ERR_LDS_CV_CERTIFICATE_CHAT_INCORRECT_DATA = 0x81000165;///!<\brief CV Certificate CHAT field data is incorrect
    public static final int ERR_LDS_CV_CERTIFICATE_VALID_FROM_INCORRECT_DATA = 0x81000166; ///!<\brief CV Certificate ValidFrom field data is incorrect
    public static final int ERR_LDS_CV_CERTIFICATE_VALID_TO_INCORRECT_DATA = 0x81000167; ///!<\brief CV Certificate ValidTo field data is incorrect
    public static final int ERR_LDS_CV_CERTIFICATE_EXTENSIONS_INCORRECT_DATA = 0x81000168;///!<\brief CV Certificate Extensions field data is incorrect
    public static final int ERR_LDS_CV_CERTIFICATE_PRIVATE_KEY_INCORRECT_DATA = 0x81000169;///!<\brief CV Certificate Private Key field data is incorrect
    public static final int ERR_LDS_CV_CERTIFICATE_PUBLIC_KEY_UNSUPPORTED = 0x81000062;///!<\brief Unsupported Public Key for CV Certificate
    public static final int ERR_LDS_CV_CERTIFICATE_CHAT_UNSUPPORTED_TERMINAL_TYPE = 0x81000063;///!<\brief Unsupported Terminal Type for CHAT

    public static final int ERR_LDS_CV_CERTIFICATE_MISSING_MANDATORY_DATA_PK = 0x81000060; ///!<\brief CV Certificate misses mandatory data for Public Key
    public static final int ERR_LDS_CV_CERTIFICATE_PRIVATE_KEY_INVALID_PARAMS = 0x81000065; ///!<\brief CV Certificate contains invalid private key parameters

    /**
     * Each VDS NC field has its own code in the contiguous run 0x81000301 to 0x8100030A. A new
     * field code needs both a constant and a case, or it falls through to the numeric text.
     */
    public static final int ERR_LDS_VDS_UNSUPPORTED_VERSION = 0x81000200;///< Unsupported version of VDS File Structure
    public static final int ERR_LDS_VDS_ISSUING_COUNTRY_SIZE = 0x81000201;///< Incorrect size of Issuing Country Code field value
    public static final int ERR_LDS_VDS_ISSUING_COUNTRY_INCORRECT_DATA = 0x81000202;///< Incorrect value of Issuing Country Code field

    public static final int ERR_LDS_VDS_SIGNER_CERTIFICATE_SIZE = 0x81000203;///!<\brief Incorrect size of signer certificate data
    public static final int ERR_LDS_VDS_SIGNER_CERTIFICATE_DATA = 0x81000204;///!<\brief Incorrect signer certificate data
    public static final int ERR_LDS_VDS_SIGNATURE_INCORRECT_DATA = 0x81000205;///!<\brief Incorrect signature data

    public static final int ERR_LDS_VDS_NC_INCORRECT_DATA = 0x81000300;///< Indicates that the code does not contain the cryptographic seal in VDS NC format

    public static final int ERR_LDS_VDS_NC_MISSING_OR_INCORRECT_DATA = 0x81000301;///< Indicates that the VDS-NC format is missing the required field Data

    public static final int ERR_LDS_VDS_NC_MISSING_OR_INCORRECT_HEADER = 0x81000302;///< Indicates that the VDS-NC format is missing the required field Header
    public static final int ERR_LDS_VDS_NC_MISSING_OR_INCORRECT_TYPE = 0x81000303;///< Indicates that the VDS-NC format is missing the required field Type
    public static final int ERR_LDS_VDS_NC_MISSING_OR_INCORRECT_VERSION = 0x81000304;///< Indicates that the VDS-NC format is missing the required field Version
    public static final int ERR_LDS_VDS_NC_MISSING_OR_INCORRECT_ISSUING_COUNTRY = 0x81000305;///< Indicates that the VDS-NC format is missing the required field Issuing Country
    public static final int ERR_LDS_VDS_NC_MISSING_OR_INCORRECT_MESSAGE = 0x81000306;///< Indicates that the VDS-NC format is missing the required field Message
    public static final int ERR_LDS_VDS_NC_MISSING_OR_INCORRECT_SIGNATURE = 0x81000307;///< Indicates that the VDS-NC format is missing the required field Signature
    public static final int ERR_LDS_VDS_NC_MISSING_OR_INCORRECT_SIG_ALGORITHM = 0x81000308;///< Indicates that the VDS-NC format is missing the required field SigAlgorithm
    public static final int ERR_LDS_VDS_NC_MISSING_OR_INCORRECT_CERTIFICATE = 0x81000309;///< Indicates that the VDS-NC format is missing the required field Certificate
    public static final int ERR_LDS_VDS_NC_MISSING_OR_INCORRECT_SIG_VALUE = 0x8100030A;///< Indicates that the VDS-NC format is missing the required field SigValue

    /**
     * Returns the localized message for a code. A null context gives "", not the code number. A
     * code with no case gives its signed decimal form. There is no path that returns null, so a
     * blank result only comes from a null context.
     */
    public static String getTranslation(Context context, int code){
        // This check has to come before getResources, which would throw NullPointerException on a
        // null context.
        if (context == null)
            return "";

        // Strings come from this context's resources, so the language of the result follows that
        // context's configuration, not a fixed locale.
        Resources resources = context.getResources();

        // Case labels must be compile-time constants with distinct values. Adding a case whose
        // value repeats one already here stops compilation, even under a different name. A
        // constant that is declared but left out of the switch compiles fine and silently gets the
        // numeric fallback.
        switch (code){
            case ERR_LDS_ASN_INCORRECT_DATA: return resources.getString(R.string.errLDS_ASN_IncorrectData);
            case RR_LDS_ASN_NOT_ENOUGH_DATA: return resources.getString(R.string.errLDS_ASN_NotEnoughData);
            case ERR_LDS_ASN_CONTENTS_UNEXPECTED_DATA: return resources.getString(R.string.errLDS_ASN_Contents_UnexpectedData);
            // OK also has a message, so a success result is shown as text rather than as "1".
            case ERR_LDS_OK: return resources.getString(R.string.errLDS_Ok);
            case ERR_LDS_ASN_SIGNED_DATA_INCORRECT_DATA: return resources.getString(R.string.errLDS_ASN_SignedData_IncorrectData);
            case ERR_LDS_ASN_SIGNED_DATA_ENCAP_CONTENTS_INCORRECT_DATA: return resources.getString(R.string.errLDS_ASN_SignedData_EncapContents_IncorrectData);
            case ERR_LDS_ASN_SIGNED_DATA_VERSION_INCORRECT_DATA: return resources.getString(R.string.errLDS_ASN_SignedData_Version_IncorrectData);
            case ERR_LDS_ASN_SIGNED_DATA_DIGEST_ALGORITHMS_INCORRECT_DATA: return resources.getString(R.string.errLDS_ASN_SignedData_DigestAlgorithms_IncorrectData);
            case ERR_LDS_ASN_LDS_OBJECT_VERSION_INFO_INCORRECT_DATA: return resources.getString(R.string.errLDS_ASN_LDSObject_VersionInfo_IncorrectData);
            case ERR_LDS_ASN_LDS_OBJECT_INCORRECT_DATA: return resources.getString(R.string.errLDS_ASN_LDSObject_IncorrectData);
            case ERR_LDS_ASN_LDS_OBJECT_VERSION_INCORRECT_DATA: return resources.getString(R.string.errLDS_ASN_LDSObject_Version_IncorrectData);
            case ERR_LDS_ASN_LDS_OBJECT_DIGEST_ALGORITHM_INCORRECT_DATA: return resources.getString(R.string.errLDS_ASN_LDSObject_DigestAlgorithm_IncorrectData);
            case ERR_LDS_ASN_LDS_OBJECT_DG_HASHES_INCORRECT_DATA: return resources.getString(R.string.errLDS_ASN_LDSObject_DGHashes_IncorrectData);
            case ERR_LDS_ASN_CERTIFICATE_INCORRECT_DATA: return resources.getString(R.string.errLDS_ASN_Certificate_IncorrectData);
            case ERR_LDS_ASN_CERTIFICATE_VERSION_INCORRECT_DATA: return resources.getString(R.string.errLDS_ASN_Certificate_Version_IncorrectData);
            case ERR_LDS_ASN_CERTIFICATE_SN_INCORRECT_DATA: return resources.getString(R.string.errLDS_ASN_Certificate_SN_IncorrectData);
            case ERR_LDS_ASN_CERTIFICATE_SIGNATURE_INCORRECT_DATA: return resources.getString(R.string.errLDS_ASN_Certificate_Signature_IncorrectData);
            case ERR_LDS_ASN_CERTIFICATE_ISSUER_INCORRECT_DATA: return resources.getString(R.string.errLDS_ASN_Certificate_Issuer_IncorrectData);
            case ERR_LDS_ASN_CERTIFICATE_VALIDITY_INCORRECT_DATA: return resources.getString(R.string.errLDS_ASN_Certificate_Validity_IncorrectData);
            case ERR_LDS_ASN_CERTIFICATE_SUBJECT_INCORRECT_DATA: return resources.getString(R.string.errLDS_ASN_Certificate_Subject_IncorrectData);
            case ERR_LDS_ASN_CERTIFICATE_SUBJECT_PK_INCORRECT_DATA: return resources.getString(R.string.errLDS_ASN_Certificate_SubjectPK_IncorrectData);
            case ERR_LDS_ASN_CERTIFICATE_EXTENSIONS_INCORRECT_DATA: return resources.getString(R.string.errLDS_ASN_Certificate_Extensions_IncorrectData);
            case ERR_LDS_ASN_SIGNER_INFO_INCORRECT_DATA: return resources.getString(R.string.errLDS_ASN_SignerInfo_IncorrectData);
            case ERR_LDS_ASN_SIGNER_INFO_VERSION_INCORRECT_DATA: return resources.getString(R.string.errLDS_ASN_SignerInfo_Version_IncorrectData);
            case ERR_LDS_ASN_SIGNER_INFO_SID_INCORRECT_DATA: return resources.getString(R.string.errLDS_ASN_SignerInfo_SID_IncorrectData);
            case ERR_LDS_ASN_SIGNER_INFO_DIGEST_ALG_INCORRECT_DATA: return resources.getString(R.string.errLDS_ASN_SignerInfo_DigestAlg_IncorrectData);
            case ERR_LDS_ASN_SIGNER_INFO_SIGNED_ATTRS_INCORRECT_DATA: return resources.getString(R.string.errLDS_ASN_SignerInfo_SignedAttrs_IncorrectData);
            case ERR_LDS_ASN_SIGNER_INFO_SIGN_ALG_INCORRECT_DATA: return resources.getString(R.string.errLDS_ASN_SignerInfo_SignAlg_IncorrectData);
            case ERR_LDS_ASN_SIGNER_INFO_SIGNATURE_INCORRECT_DATA: return resources.getString(R.string.errLDS_ASN_SignerInfo_Signature_IncorrectData);
            case ERR_LDS_ASN_SIGNER_INFO_UNSIGNED_ATTRS_INCORRECT_DATA: return resources.getString(R.string.errLDS_ASN_SignerInfo_UnsignedAttrs_IncorrectData);
            case ERR_LDS_DG_WRONG_TAH: return resources.getString(R.string.errLDS_DG_WrongTag);
            case ERR_LDS_DG_CONTENTS_UNEXPECTED_DATA: return resources.getString(R.string.errLDS_DG_Contents_UnexpectedData);
            // This message is reachable from two inputs. One is the constant's own value,
            // -2147483599. The other is the positive 2147483599 in the next case. Both labels must
            // keep returning the same resource. The second label is a literal, so it will not
            // follow an edit to the constant. The two labels cannot clash, because one is negative
            // and the other positive.
            case ERR_LDS_ICAO_SIGNED_DATA_SIGNER_INFOS_EMPTY: return resources.getString(R.string.errLDS_ICAO_SignedData_SignerInfos_Empty);
            // negated value of ERR_LDS_ICAO_SIGNED_DATA_SIGNER_INFOS_EMPTY
            case 2147483599: return resources.getString(R.string.errLDS_ICAO_SignedData_SignerInfos_Empty);
            case ERR_LDS_ICAO_LDS_OBJECT_UNSUPPORTED_DIGEST_ALGORITHM: return resources.getString(R.string.errLDS_ICAO_LDSObject_UnsupportedDigestAlgorithm);
            case ERR_LDS_ICAO_SIGNER_INFO_UNSUPPORTED_DIGEST_ALGORITHM: return resources.getString(R.string.errLDS_ICAO_SignerInfo_UnsupportedDigestAlgorithm);
            case ERR_LDS_ICAO_SIGNER_INFO_UNSUPPORTED_SIGNATURE_ALGORITHM: return resources.getString(R.string.errLDS_ICAO_SignerInfo_UnsupportedSignatureAlgorithm);
            case ERR_LDS_ICAO_SIGNER_INFO_MESSAGE_DIGEST_ERROR: return resources.getString(R.string.errLDS_ICAO_SignerInfo_MessageDigestError);
            case ERR_LDS_AUTH_SIGNER_INFO_CANT_FIND_CERTIFICATE: return resources.getString(R.string.errLDS_Auth_SignerInfo_CantFindCertificate);
            case ERR_LDS_ICAO_SIGNER_INFO_SIGNED_ATTRS_MISSED: return resources.getString(R.string.errLDS_ICAO_SignerInfo_SignedAttrs_Missed);
            case ERR_LDS_AUTH_ERROR: return resources.getString(R.string.errLDS_Auth_Error);
            case ERR_LDS_AUTH_UNSUPPORTED_SIGNATURE_ALGORITHM: return resources.getString(R.string.errLDS_Auth_UnsupportedSignatureAlgorithm);
            case ERR_LDS_AUTH_UNSUPPORTED_PUBLIC_KEY_ALGORITHM: return resources.getString(R.string.errLDS_Auth_UnsupportedPublicKeyAlgorithm);
            case ERR_LDS_AUTH_MESSED_ALGORITHMS: return resources.getString(R.string.errLDS_Auth_MessedAlgorithms);
            case ERR_LDS_AUTH_PUBLIC_KEY_DATA_INVALID: return resources.getString(R.string.errLDS_Auth_PublicKeyDataInvalid);
            case ERR_LDS_AUTH_ALGORITHM_PARAMETERS_DATA_INVALID: return resources.getString(R.string.errLDS_Auth_AlgorithmParametersDataInvalid);
            case ERR_LDS_AUTH_SIGNATURE_DATA_INVALID: return resources.getString(R.string.errLDS_Auth_SignatureDataInvalid);
            case ERR_LDS_AUTH_UNSUPPORTED_DIGEST_ALGORITHM: return resources.getString(R.string.errLDS_Auth_UnsupportedDigestAlgorithm);
            case ERR_LDS_AUTH_SIGNATURE_DATA_INCORRECT: return resources.getString(R.string.errLDS_Auth_SignatureDataIncorrect);
            case ERR_LDS_AUTH_ALGORITHM_PARAMETERS_NOT_DEFINED: return resources.getString(R.string.errLDS_Auth_AlgorithmParametersNotDefined);
            case ERR_LDS_AUTH_SIGNATURE_CHECK_FAILED: return resources.getString(R.string.errLDS_Auth_SignatureCheckFailed);
            case ERR_LDS_BAP_SYMMETRIC_CYPHER_CANT_INITIALIZE: return resources.getString(R.string.errLDS_BAP_SymmetricCypher_CantInitialize);
            case ERR_LDS_RI_SECTOR_KEY_CANT_FIND: return resources.getString(R.string.errLDS_RI_SectorKey_CantFind);
            case ERR_LDS_RI_SECTOR_KEY_INCORRECT_DATA: return resources.getString(R.string.errLDS_RI_SectorKey_IncorrectData);
            case ERR_LDS_RI_SECTOR_KEY_INCOMPLETE_DATA: return resources.getString(R.string.errLDS_RI_SectorKey_IncompleteData);
            case ERR_LDS_CA_INCORRECT_VERSION: return resources.getString(R.string.errLDS_CA_IncorrectVersion);
            case ERR_LDS_CA_CANT_FIND_DOMAIN_PARAMETERS: return resources.getString(R.string.errLDS_CA_CantFindDomainParameters);
            case ERR_LDS_PACE_INFO_NOT_AVAILABLE: return resources.getString(R.string.errLDS_PACE_Info_NotAvailable);
            case ERR_LDS_CA_CANT_FIND_INFO: return resources.getString(R.string.errLDS_CA_CantFindInfo);
            case ERR_LDS_CA_CANT_FIND_PUBLIC_KEY: return resources.getString(R.string.errLDS_CA_CantFindPublicKey);
            case ERR_LDS_CA_SHARED_SECRET_CANT_CREATE: return resources.getString(R.string.errLDS_CA_SharedSecret_CantCreate);
            case ERR_LDS_CA_NON_MATCHING_AUTH_TOKENS: return resources.getString(R.string.errLDS_CA_NonMatchingAuthTokens);
            case ERR_LDS_CA_EPHEMERAL_KEYS_CANT_CREATE: return resources.getString(R.string.errLDS_CA_EphemeralKeys_CantCreate);
            case ERR_LDS_CA_PUBLIC_KEY_UNSUPPORTED_ALGORITHM: return resources.getString(R.string.errLDS_CA_PublicKey_UnsupportedAlgorithm);
            case ERR_LDS_AA_PUBLIC_KEY_UNSUPPORTED_ALGORITHM: return resources.getString(R.string.errLDS_AA_PublicKey_UnsupportedAlgorithm);
            case ERR_LDS_AA_PUBLIC_KEY_INCORRECT_DATA: return resources.getString(R.string.errLDS_AA_PublicKey_IncorrectData);
            case ERR_LDS_AA_PUBLIC_KEY_INCORRECT_PARAMETERS: return resources.getString(R.string.errLDS_AA_PublicKey_IncorrectParameters);
            case ERR_LDS_AA_PUBLIC_KEY_UNDEFINED_PARAMETERS: return resources.getString(R.string.errLDS_AA_PublicKey_UndefinedParameters);
            case ERR_LDS_AA_SIGNATURE_INCORRECT_DATA: return resources.getString(R.string.errLDS_AA_Signature_IncorrectData);
            case ERR_LDS_AA_UNSUPPORTED_RECOVERY_SCHEME: return resources.getString(R.string.errLDS_AA_UnsupportedRecoveryScheme);
            case ERR_LDS_AA_INCORRECT_TRAILER: return resources.getString(R.string.errLDS_AA_IncorrectTrailer);
            case ERR_LDS_AA_UNSUPPORTED_DIGEST_ALGORITHM: return resources.getString(R.string.errLDS_AA_UnsupportedDigestAlgorithm);
            case ERR_LDS_CV_CERTIFICATE_INCORRECT_DATA: return resources.getString(R.string.errLDS_CV_Certificate_IncorrectData);
            case ERR_LDS_CV_CERTIFICATE_CPI_INCORRECT_DATA: return resources.getString(R.string.errLDS_CV_Certificate_CPI_IncorrectData);
            case ERR_LDS_CV_CERTIFICATE_CAR_INCORRECT_DATA: return resources.getString(R.string.errLDS_CV_Certificate_CAR_IncorrectData);
            case ERR_LDS_CV_CERTIFICATE_PUBLIC_KEY_INCORRECT_DATA: return resources.getString(R.string.errLDS_CV_Certificate_PublicKey_IncorrectData);
            case ERR_LDS_CV_CERTIFICATE_CHR_INCORRECT_DATA: return resources.getString(R.string.errLDS_CV_Certificate_CHR_IncorrectData);
            case ERR_LDS_CV_CERTIFICATE_CHAT_INCORRECT_DATA: return resources.getString(R.string.errLDS_CV_Certificate_CHAT_IncorrectData);
            case ERR_LDS_CV_CERTIFICATE_VALID_FROM_INCORRECT_DATA: return resources.getString(R.string.errLDS_CV_Certificate_ValidFrom_IncorrectData);
            case ERR_LDS_CV_CERTIFICATE_VALID_TO_INCORRECT_DATA: return resources.getString(R.string.errLDS_CV_Certificate_ValidTo_IncorrectData);
            case ERR_LDS_CV_CERTIFICATE_EXTENSIONS_INCORRECT_DATA: return resources.getString(R.string.errLDS_CV_Certificate_Extensions_IncorrectData);
            case ERR_LDS_CV_CERTIFICATE_PRIVATE_KEY_INCORRECT_DATA: return resources.getString(R.string.errLDS_CV_Certificate_PrivateKey_IncorrectData);
            case ERR_LDS_CV_CERTIFICATE_PRIVATE_KEY_MISSING: return resources.getString(R.string.errLDS_CV_Certificate_PrivateKey_Missing);
            case ERR_LDS_CV_CERTIFICATE_PRIVATE_KEY_UNSUPPORTED: return resources.getString(R.string.errLDS_CV_Certificate_PrivateKey_Unsupported);
            case ERR_LDS_CV_CERTIFICATE_PUBLIC_KEY_UNSUPPORTED: return resources.getString(R.string.errLDS_CV_Certificate_PublicKey_Unsupported);
            case ERR_LDS_CV_CERTIFICATE_CHAT_UNSUPPORTED_TERMINAL_TYPE: return resources.getString(R.string.errLDS_CV_Certificate_CHAT_UnsupportedTerminalType);
            case ERR_LDS_CV_CERTIFICATE_MISSING_MANDATORY_DATA_PK: return resources.getString(R.string.errLDS_CV_Certificate_MissingMandatoryData_PK);
            case ERR_LDS_CV_CERTIFICATE_PRIVATE_KEY_INVALID_PARAMS: return resources.getString(R.string.errLDS_CV_Certificate_PrivateKey_InvalidParams);
            case ERR_LDS_VDS_UNSUPPORTED_VERSION: return resources.getString(R.string.errLDS_VDS_UnsupportedVersion);
            case ERR_LDS_VDS_ISSUING_COUNTRY_SIZE: return resources.getString(R.string.errLDS_VDS_Issuing_Country_Size);
            case ERR_LDS_VDS_ISSUING_COUNTRY_INCORRECT_DATA: return resources.getString(R.string.errLDS_VDS_Issuing_Country_IncorrectData);
            case ERR_LDS_VDS_SIGNER_CERTIFICATE_SIZE: return resources.getString(R.string.errLDS_VDS_Signer_Certificate_Size);
            case ERR_LDS_VDS_SIGNER_CERTIFICATE_DATA: return resources.getString(R.string.errLDS_VDS_Signer_Certificate_Data);
            case ERR_LDS_VDS_SIGNATURE_INCORRECT_DATA: return resources.getString(R.string.errLDS_VDS_Signature_IncorrectData);
            case ERR_LDS_VDS_NC_INCORRECT_DATA: return resources.getString(R.string.errLDS_VDS_NC_IncorrectData);
            case ERR_LDS_VDS_NC_MISSING_OR_INCORRECT_DATA: return resources.getString(R.string.errLDS_VDS_NC_MissingOrIncorrect_Data);
            case ERR_LDS_VDS_NC_MISSING_OR_INCORRECT_HEADER: return resources.getString(R.string.errLDS_VDS_NC_MissingOrIncorrect_Header);
            case ERR_LDS_VDS_NC_MISSING_OR_INCORRECT_TYPE: return resources.getString(R.string.errLDS_VDS_NC_MissingOrIncorrect_Type);
            case ERR_LDS_VDS_NC_MISSING_OR_INCORRECT_VERSION: return resources.getString(R.string.errLDS_VDS_NC_MissingOrIncorrect_Version);
            case ERR_LDS_VDS_NC_MISSING_OR_INCORRECT_ISSUING_COUNTRY: return resources.getString(R.string.errLDS_VDS_NC_MissingOrIncorrect_IssuingCountry);
            case ERR_LDS_VDS_NC_MISSING_OR_INCORRECT_MESSAGE: return resources.getString(R.string.errLDS_VDS_NC_MissingOrIncorrect_Message);
            case ERR_LDS_VDS_NC_MISSING_OR_INCORRECT_SIGNATURE: return resources.getString(R.string.errLDS_VDS_NC_MissingOrIncorrect_Signature);
            case ERR_LDS_VDS_NC_MISSING_OR_INCORRECT_SIG_ALGORITHM: return resources.getString(R.string.errLDS_VDS_NC_MissingOrIncorrect_SigAlgorithm);
            case ERR_LDS_VDS_NC_MISSING_OR_INCORRECT_CERTIFICATE: return resources.getString(R.string.errLDS_VDS_NC_MissingOrIncorrect_Certificate);
            case ERR_LDS_VDS_NC_MISSING_OR_INCORRECT_SIG_VALUE: return resources.getString(R.string.errLDS_VDS_NC_MissingOrIncorrect_SigValue);
            case ERR_LDS_TA_INCORRECT_VERSION: return resources.getString(R.string.errLDS_TA_IncorrectVersion);
            case ERR_LDS_TA_CANT_BUILD_CERTIFICATE_CHAIN: return resources.getString(R.string.errLDS_TA_CantBuildCertificateChain);
            case ERR_LDS_TA_CANT_FIND_IS_PRIVATE_KEY: return resources.getString(R.string.errLDS_TA_CantFindISPrivateKey);
            case ERR_LDS_TA_PUBLIC_KEY_UNSUPPORTED_ALGORITHM: return resources.getString(R.string.errLDS_TA_PublicKey_UnsupportedAlgorithm);
            case ERR_LDS_TA_SIGNATURE_BUILDING_ERROR: return resources.getString(R.string.errLDS_TA_SignatureBuildingError);
            case ERR_LDS_TA_INVALID_KEY_ALGORITHM_PARAMETERS: return resources.getString(R.string.errLDS_TA_InvalidKeyAlgorithmParameters);
            case ERR_LDS_CA_KEY_AGREEMENT_CANT_INITIALIZE: return resources.getString(R.string.errLDS_CA_KeyAgreement_CantInitialize);
            case ERR_LDS_PACE_SYMMETRIC_CYPHER_CANT_INITIALIZE: return resources.getString(R.string.errLDS_PACE_SymmetricCypher_CantInitialize);
            case ERR_LDS_PACE_KEY_AGREEMENT_CANT_INITIALIZE: return resources.getString(R.string.errLDS_PACE_KeyAgreement_CantInitialize);
            case ERR_LDS_PACE_EPHEMERAL_KEYS_CANT_CREATE: return resources.getString(R.string.errLDS_PACE_EphemeralKeys_CantCreate);
            case ERR_LDS_PACE_MAPPING_CANT_DECODE_NONCE: return resources.getString(R.string.errLDS_PACE_Mapping_CantDecodeNonce);
            case ERR_LDS_PACE_SHARED_SECRET_CANT_CREATE: return resources.getString(R.string.errLDS_PACE_SharedSecret_CantCreate);
            case ERR_LDS_PACE_DOMAIN_PARAMS_UNSUPPORTED_FORMAT: return resources.getString(R.string.errLDS_PACE_DomainParams_UnsupportedFormat);
            case ERR_LDS_PACE_EPHEMERAL_KEYS_INCORRECT: return resources.getString(R.string.errLDS_PACE_EphemeralKeys_Incorrect);
            case ERR_LDS_PACE_MAPPING_EPHEMERAL_KEYS_INCORRECT: return resources.getString(R.string.errLDS_PACE_Mapping_EphemeralKeys_Incorrect);
            case ERR_LDS_PACE_MAPPING_CANT_PERFORM: return resources.getString(R.string.errLDS_PACE_Mapping_CantPerform);
            case ERR_LDS_PACE_NON_MATCHING_AUTH_TOKENS: return resources.getString(R.string.errLDS_PACE_NonMatchingAuthTokens);
            case ERR_LDS_PACE_CAM_DATA_INCORRECT: return resources.getString(R.string.errLDS_PACE_CAM_Data_Incorrect);
            case ERR_LDS_PACE_CAM_DATA_CANT_VERIFY: return resources.getString(R.string.errLDS_PACE_CAM_Data_CantVerify);
            case ERR_LDS_PACE_CAM_DATA_NON_MATCHING: return resources.getString(R.string.errLDS_PACE_CAM_Data_NonMatching);
            case ERR_LDS_PACE_IM_SCHEME_INCORRECT: return resources.getString(R.string.errLDS_PACE_IM_Scheme_Incorrect);
            case ERR_LDS_PACE_IM_RANDOM_MAPPING_FAILED: return resources.getString(R.string.errLDS_PACE_IM_RandomMapping_Failed);
        }

        // Unknown codes end up here, including 0 and any value without a case. String.valueOf
        // prints signed decimal, not hex. An undeclared 0x80000004 comes back as "-2147483644", so
        // the text will not look like the hex constants above. A caller can tell a fallback from a
        // real message only by comparing the result with String.valueOf(code).
        return String.valueOf(code);
    }

}
