package com.valnodex

/**
 * Settings of the NFC card reader (NFCEmiratesIDReader). The defaults read every data group of the
 * card in one pass, pass the signature image on as the card holds it and log no APDUs.
 */
object ReaderConfig {
    /** log each APDU exchanged with the card */
    var isLogApdu = false

    /** answer with sample data instead of reading a card */
    var isBypassEnabled = false

    /** turn the card's TIFF signature image into PNG */
    var isIncludeTiff = false

    /** read the reduced full set (SF1, SF3, SF5, SF7, home address) */
    var fullDataGroups = false

    /** one of the reader's data group sets (2 to 6); any other value reads all groups */
    var dataGroupVariant = 0
}
