/*
 * Writes LogEvent.AnalysisResult.ErrorDetails as a JSON object holding a message string and an
 * Integer code, and builds the same type from JSON. Names are written through nameWriter as table
 * indices; on input, fieldNameIndexer turns them into the indices that the read switch tests. The
 * code goes through a resolved adapter on output and Gson's Integer adapter on input, and the
 * public read and write methods treat JSON null as a null object.
 */
package o;

import adapters.FieldWriter;
import app.journal.LogEvent;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class ErrorDetailsAdapter extends TypeAdapter
        implements GeneratedAdapter {

    private Gson gson;
    private FieldNameIndexer fieldNameIndexer;
    private FieldWriter nameWriter;

    public ErrorDetailsAdapter(Gson gson, FieldNameIndexer indexer, FieldWriter nameWriter) {
        this.gson = gson;
        this.fieldNameIndexer = indexer;
        this.nameWriter = nameWriter;
    }

    /**
     * Non-null values are cast to ErrorDetails, so a value of any other type throws
     * ClassCastException.
     */
    @Override
    public final void write(JsonWriter out, Object value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            ErrorDetailsAdapter.write(gson, nameWriter, out, (LogEvent.AnalysisResult.ErrorDetails) value);
        }
    }

    // Field names are written and read by their index in the shared name table.
    private static void write(Gson gson, FieldWriter nameWriter, JsonWriter out,
                              LogEvent.AnalysisResult.ErrorDetails value) throws IOException {
        out.beginObject();
        if (value != (Object) value.message) {
            nameWriter.writeFieldName(out, 98);
            out.value(value.message);
        }
        if (value != (Object) value.code) {
            nameWriter.writeFieldName(out, 109);
            adapters.TypeAdapterResolver.adapterFor(gson, Integer.class, value.code).write(out, value.code);
        }
        out.endObject();
    }

    @Override
    public final Object read(JsonReader reader) throws IOException {
        // The NULL token is consumed before null is returned; otherwise a fresh instance is
        // filled, so nothing carries over between calls.
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        }

        LogEvent.AnalysisResult.ErrorDetails instance = new LogEvent.AnalysisResult.ErrorDetails();
        return read(gson, fieldNameIndexer, reader, instance);
    }

    private static LogEvent.AnalysisResult.ErrorDetails read(Gson gson, FieldNameIndexer indexer,
                                                                JsonReader reader, LogEvent.AnalysisResult.ErrorDetails result) throws IOException {
        reader.beginObject();

        while (reader.hasNext()) {
            int index = indexer.readFieldIndex(reader);

            // A null value is assigned as null inside the switch, and its NULL token is consumed
            // by the nextNull call after it.
            boolean hasValue = reader.peek() != JsonToken.NULL;

            switch (index) {
                case 25: {
                    if (hasValue) {
                        // A message given as JSON false is stored as "false", and a number is
                        // stored as its text from nextString.
                        if (reader.peek() != JsonToken.BOOLEAN) {
                            result.message = reader.nextString();
                        } else {
                            result.message = Boolean.toString(reader.nextBoolean());
                        }
                    } else {
                        result.message = null;
                    }
                    break;
                }
                case 71: {
                    if (hasValue) {
                        // The boxed Integer adapter keeps code nullable; a non-numeric value makes
                        // it throw.
                        result.code = gson.getAdapter(Integer.class).read(reader);
                    } else {
                        result.code = null;
                    }
                    break;
                }
                // Unrecognised indices skip their value and bypass the nextNull step, since
                // skipValue has already consumed that token.
                default:
                    reader.skipValue();
                    continue;
            }

            if (!hasValue) {
                reader.nextNull();
            }
        }

        reader.endObject();
        return result;
    }
}
