/*
 * Converts AnalysesRequest.AnalyseRequest to and from a JSON object holding metaData, sourceMedia
 * and type. write names each key by a FieldWriter code, and read turns each incoming key into a
 * code through FieldNameIndexer and branches on it. The two strings are handled inline, while the
 * string list goes to Gson list adapters found through StringListToken.
 */
package o;

import adapters.FieldWriter;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.calnevia.live.api.model.AnalysesRequest;

import java.io.IOException;
import java.util.List;

/**
 * Extends the raw TypeAdapter, so write casts its Object argument, and a value of any other class
 * fails there with ClassCastException.
 */
public final class AnalysesRequestAdapter extends TypeAdapter implements AdapterMarker {
    private Gson gson;

    private FieldNameIndexer indexer;

    private FieldWriter fieldWriter;

    public AnalysesRequestAdapter(Gson gson, FieldNameIndexer indexer, FieldWriter fieldWriter2) {
        this.gson = gson;
        this.indexer = indexer;
        this.fieldWriter = fieldWriter2;
    }

    @Override
    public final void write(JsonWriter jsonWriter, Object obj) throws IOException {
        if (obj == null) {
            jsonWriter.nullValue();
            return;
        }
        AnalysesRequest.AnalyseRequest value = (AnalysesRequest.AnalyseRequest) obj;
        Gson gson2 = this.gson;
        FieldWriter fieldWriter2 = this.fieldWriter;
        jsonWriter.beginObject();
        // Reference check against the owner object, so every field is written, nulls included
        if ((Object) value != value.metaData) {
            fieldWriter2.writeFieldName(jsonWriter, 48);
            jsonWriter.value(value.metaData);
        }
        if ((Object) value != value.sourceMedia) {
            fieldWriter2.writeFieldName(jsonWriter, 65);
            // The list is written by an adapter that TypeAdapterResolver returns for the token and
            // the current value, while read asks gson.getAdapter for the same token.
            TypeAdapter listAdapter = adapters.TypeAdapterResolver.adapterFor(gson2, new StringListToken(), value.sourceMedia);
            List<String> sourceMedia = value.sourceMedia;
            listAdapter.write(jsonWriter, sourceMedia);
        }
        if ((Object) value != value.type) {
            fieldWriter2.writeFieldName(jsonWriter, 64);
            jsonWriter.value(value.type);
        }
        jsonWriter.endObject();
    }

    @Override
    public final Object read(JsonReader jsonReader) throws IOException {
        // A JSON null in place of the whole object is consumed and yields null, not an empty
        // request.
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.skipValue();
            return null;
        }
        AnalysesRequest.AnalyseRequest analyseRequest = new AnalysesRequest.AnalyseRequest();
        Gson gson2 = this.gson;
        FieldNameIndexer fieldNameIndexer = this.indexer;
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            // These codes come from FieldNameIndexer and are separate from the numbers write
            // passes to FieldWriter: metaData, for example, is written as 48 but read as 105.
            int readFieldIndex = fieldNameIndexer.readFieldIndex(jsonReader);
            // Taken before the branch so each known field can turn a JSON null into a Java null
            // and consume it with nextNull.
            boolean z = jsonReader.peek() != JsonToken.NULL;
            if (readFieldIndex != 18) {
                if (readFieldIndex != 95) {
                    if (readFieldIndex != 105) {
                        // An unrecognised key is skipped together with its whole value, nested
                        // content included, so extra input fields are ignored.
                        jsonReader.skipValue();
                    } else if (z) {
                        // A boolean token becomes "true" or "false", and nextString returns a
                        // number as its text, so 42 is stored as "42".
                        analyseRequest.metaData = jsonReader.peek() != JsonToken.BOOLEAN ? jsonReader.nextString() : Boolean.toString(jsonReader.nextBoolean());
                    } else {
                        analyseRequest.metaData = null;
                        jsonReader.nextNull();
                    }
                } else if (z) {
                    // A repeated sourceMedia key is not rejected; the later list replaces the
                    // earlier one.
                    analyseRequest.sourceMedia = (List) gson2.getAdapter(new StringListToken()).read(jsonReader);
                } else {
                    analyseRequest.sourceMedia = null;
                    jsonReader.nextNull();
                }
            } else if (z) {
                analyseRequest.type = jsonReader.peek() != JsonToken.BOOLEAN ? jsonReader.nextString() : Boolean.toString(jsonReader.nextBoolean());
            } else {
                analyseRequest.type = null;
                jsonReader.nextNull();
            }
        }
        jsonReader.endObject();
        return analyseRequest;
    }
}
