/*
 * Declares transforms for a DataSlice bounded by an int limit and for a CommandApdu.
 */
package com.quarevex.cardreader.uae.sdk;

public interface DataProcessor {

    DataSlice transformSlice(DataSlice slice, int limit);

    CommandApdu transformUnit(CommandApdu unit);
}
