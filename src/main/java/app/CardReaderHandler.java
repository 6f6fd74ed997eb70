package app;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

/**
 * Reads the next field name of a JSON object and gives its number in a name table, or -1 for an
 * unknown name (JsonNameIndex).
 */
public interface CardReaderHandler {
    int nextIndex(JsonReader reader) throws IOException;
}
