package com.valnodex

/**
 * Switches of the card data model. isLegacyCard: the card is of the old kind, whose files lack
 * the fields NFCPublicData then skips.
 */
object FeatureFlags {
    var isLegacyCard = false
}
