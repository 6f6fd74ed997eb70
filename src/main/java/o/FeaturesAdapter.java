/*
 * Converts LicensePayload.Features, three Boolean flags, between Java and a JSON object. write
 * emits each flag under its FieldWriter code. read maps each key through a FieldNameIndexer code
 * and reads the flag with the adapter Gson holds for Boolean, so a JSON null leaves the flag null
 * rather than false.
 */
package o;

import adapters.FieldWriter;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.calnevia.live.security.model.LicensePayload;

import java.io.IOException;

public final class FeaturesAdapter extends TypeAdapter implements AdapterMarker {
    private Gson gson;

    private FieldNameIndexer indexer;

    private FieldWriter fieldWriter;

    public FeaturesAdapter(Gson gson2, FieldNameIndexer indexer2, FieldWriter fieldWriter2) {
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
        LicensePayload.Features value = (LicensePayload.Features) obj;
        FieldWriter fieldWriter2 = this.fieldWriter;
        jsonWriter.beginObject();
        // Reference check against the owner object, so every field is written, nulls included
        if ((Object) value != value.liveness) {
            fieldWriter2.writeFieldName(jsonWriter, 33);
            // JsonWriter.value(Boolean) turns a null Boolean into the null literal, not false.
            jsonWriter.value(value.liveness);
        }
        if ((Object) value != value.onDeviceLiveness) {
            fieldWriter2.writeFieldName(jsonWriter, 67);
            jsonWriter.value(value.onDeviceLiveness);
        }
        if ((Object) value != value.watermark) {
            fieldWriter2.writeFieldName(jsonWriter, 45);
            jsonWriter.value(value.watermark);
        }
        jsonWriter.endObject();
    }

    @Override
    public final Object read(JsonReader jsonReader) throws IOException {
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.skipValue();
            return null;
        }
        LicensePayload.Features features = new LicensePayload.Features();
        Gson gson2 = this.gson;
        FieldNameIndexer fieldNameIndexer = this.indexer;
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            // The codes differ from those used in write: liveness is written as 33 but read when
            // the indexer returns 120.
            int readFieldIndex = fieldNameIndexer.readFieldIndex(jsonReader);
            boolean z = jsonReader.peek() != JsonToken.NULL;
            // Keys may come in any order, and a repeated key overwrites the flag read earlier.
            if (readFieldIndex != 73) {
                if (readFieldIndex != 87) {
                    if (readFieldIndex != 120) {
                        // Other keys are skipped with their whole value, nested or not.
                        jsonReader.skipValue();
                    } else if (z) {
                        // The Boolean adapter only ever sees non-null tokens, because the null
                        // case is handled in the else branch.
                        features.liveness = (Boolean) gson2.getAdapter(Boolean.class).read(jsonReader);
                    } else {
                        features.liveness = null;
                        // The flag is set to null first, and then nextNull consumes the token so
                        // the reader moves past the value.
                        jsonReader.nextNull();
                    }
                } else if (z) {
                    features.watermark = (Boolean) gson2.getAdapter(Boolean.class).read(jsonReader);
                } else {
                    features.watermark = null;
                    jsonReader.nextNull();
                }
            } else if (z) {
                features.onDeviceLiveness = (Boolean) gson2.getAdapter(Boolean.class).read(jsonReader);
            } else {
                features.onDeviceLiveness = null;
                jsonReader.nextNull();
            }
        }
        jsonReader.endObject();
        // Flags absent from the input stay as the Features constructor left them.
        return features;
    }
}
