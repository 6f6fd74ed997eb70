package com.valnodex

/**
 * In-memory key/value store.
 */
object ValueStore {
    /**
     * Stays null until assigned, so callers must check for that. The map is not synchronized.
     */
    var values: HashMap<String, String>? = null
}
