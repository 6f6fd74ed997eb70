package o;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Writes the JSON field name that stands under index n (implemented by o.NFCPublicDataModel).
 */
public interface onNfcError {
    void writeName(JsonWriter jsonWriter, int n) throws IOException;
}
