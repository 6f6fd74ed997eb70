/*
 * Reads and writes HashData, whose only mapped field is the image string, as a JSON object with a
 * single key. write emits that key through FieldWriter code 42, and read accepts it when
 * FieldNameIndexer returns 106, skipping every other key.
 */
package o;

import adapters.FieldWriter;
import com.fenvabex.mfl.face.model.HashData;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class HashDataAdapter extends TypeAdapter implements AdapterMarker {
    private Gson gson;

    private FieldNameIndexer indexer;

    private FieldWriter fieldWriter;

    public HashDataAdapter(Gson gson2, FieldNameIndexer indexer2, FieldWriter fieldWriter2) {
        this.gson = gson2;
        this.indexer = indexer2;
        this.fieldWriter = fieldWriter2;
    }

    @Override
    public final void write(JsonWriter jsonWriter, Object obj) throws IOException {
        if (obj == null) {
            jsonWriter.nullValue();
            return;
        }
        HashData value = (HashData) obj;
        FieldWriter fieldWriter2 = this.fieldWriter;
        jsonWriter.beginObject();
        // Reference check against the owner object, so the field is written, null included
        if ((Object) value != value.image) {
            fieldWriter2.writeFieldName(jsonWriter, 42);
            // A null image is written as the null literal, so a non-null HashData never becomes an
            // empty object.
            jsonWriter.value(value.image);
        }
        jsonWriter.endObject();
    }

    @Override
    public final Object read(JsonReader jsonReader) throws IOException {
        // A JSON null in place of the object gives a null HashData.
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.skipValue();
            return null;
        }
        HashData hashData = new HashData();
        FieldNameIndexer fieldNameIndexer = this.indexer;
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            int readFieldIndex = fieldNameIndexer.readFieldIndex(jsonReader);
            boolean z = jsonReader.peek() != JsonToken.NULL;
            if (readFieldIndex != 106) {
                jsonReader.skipValue();
            } else if (z) {
                // A boolean image is stored as "true" or "false" and a number as its text, while
                // an object or array makes nextString throw.
                hashData.image = jsonReader.peek() != JsonToken.BOOLEAN ? jsonReader.nextString() : Boolean.toString(jsonReader.nextBoolean());
            } else {
                hashData.image = null;
                jsonReader.nextNull();
            }
        }
        jsonReader.endObject();
        // If the key repeats, the last value wins; if it is missing, image keeps the value the
        // constructor gave it.
        return hashData;
    }
}
