package o;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Writes the field name that has number N in a name table (NFCPublicDataModel).
 */
public interface onNfcError {
    void writeName(JsonWriter jsonWriter, int n) throws IOException;
}
