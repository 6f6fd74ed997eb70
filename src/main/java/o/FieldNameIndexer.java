package o;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

/**
 * Reads the next field name of a JSON object and gives the number the gson adapters switch on
 * (readFieldIndex and readFieldId are the two spellings the adapters call). The adapters of o/,
 * adapters/ and internal/ share one instance.
 */
public interface FieldNameIndexer {
    int readFieldIndex(JsonReader reader) throws IOException;

    int readFieldId(JsonReader reader) throws IOException;
}
