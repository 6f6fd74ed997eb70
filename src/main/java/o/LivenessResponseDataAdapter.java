/*
 * Converts LivenessResponseData between Java and JSON. The hash and requestId strings are handled
 * inline, while the nested hashData and result objects go to the adapters Gson supplies for
 * HashData and Result. write looks those adapters up through TypeAdapterResolver and names keys by
 * FieldWriter code. read branches on FieldNameIndexer codes and calls gson.getAdapter directly. A
 * JSON null at either level becomes a Java null.
 */
package o;

import adapters.FieldWriter;
import com.fenvabex.mfl.face.model.HashData;
import com.fenvabex.mfl.face.model.LivenessResponseData;
import com.fenvabex.mfl.face.model.Result;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class LivenessResponseDataAdapter extends TypeAdapter implements AdapterMarker {
    private Gson gson;

    private FieldNameIndexer indexer;

    private FieldWriter fieldWriter;

    public LivenessResponseDataAdapter(Gson gson2, FieldNameIndexer indexer2, FieldWriter fieldWriter2) {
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
        LivenessResponseData value = (LivenessResponseData) obj;
        Gson gson2 = this.gson;
        FieldWriter fieldWriter2 = this.fieldWriter;
        jsonWriter.beginObject();
        // Reference check against the owner object, so every field is written, nulls included
        if ((Object) value != value.hash) {
            fieldWriter2.writeFieldName(jsonWriter, 76);
            // JsonWriter.value(String) emits the null literal for a null hash.
            jsonWriter.value(value.hash);
        }
        if ((Object) value != value.hashData) {
            fieldWriter2.writeFieldName(jsonWriter, 43);
            // The adapter is resolved on each write with the current hashData value passed in, and
            // then writes that value under key code 43.
            adapters.TypeAdapterResolver.adapterFor(gson2, HashData.class, value.hashData).write(jsonWriter, value.hashData);
        }
        if ((Object) value != value.requestId) {
            fieldWriter2.writeFieldName(jsonWriter, 113);
            jsonWriter.value(value.requestId);
        }
        if ((Object) value != value.result) {
            fieldWriter2.writeFieldName(jsonWriter, 29);
            // The same delegation is used for result under code 29; this adapter never looks
            // inside Result.
            adapters.TypeAdapterResolver.adapterFor(gson2, Result.class, value.result).write(jsonWriter, value.result);
        }
        jsonWriter.endObject();
    }

    @Override
    public final Object read(JsonReader jsonReader) throws IOException {
        // A top-level null returns null without building a LivenessResponseData.
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.skipValue();
            return null;
        }
        LivenessResponseData livenessResponseData = new LivenessResponseData();
        Gson gson2 = this.gson;
        FieldNameIndexer fieldNameIndexer = this.indexer;
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            // The codes read here differ from those written: requestId is written as 113 and read
            // as 58, and hash is written as 76 and read as 124.
            int readFieldIndex = fieldNameIndexer.readFieldIndex(jsonReader);
            boolean z = jsonReader.peek() != JsonToken.NULL;
            // Keys can come in any order, and any code not listed falls through to skipValue.
            if (readFieldIndex != 54) {
                if (readFieldIndex != 58) {
                    if (readFieldIndex != 88) {
                        if (readFieldIndex != 124) {
                            jsonReader.skipValue();
                        } else if (z) {
                            // Booleans become "true" or "false" and numbers become their text, so
                            // a numeric hash such as 123 is kept as "123".
                            livenessResponseData.hash = jsonReader.peek() != JsonToken.BOOLEAN ? jsonReader.nextString() : Boolean.toString(jsonReader.nextBoolean());
                        } else {
                            livenessResponseData.hash = null;
                            jsonReader.nextNull();
                        }
                    } else if (z) {
                        // The whole nested Result is parsed by Gson's adapter for Result, and any
                        // exception it throws leaves read unchanged.
                        livenessResponseData.result = (Result) gson2.getAdapter(Result.class).read(jsonReader);
                    } else {
                        livenessResponseData.result = null;
                        jsonReader.nextNull();
                    }
                } else if (z) {
                    livenessResponseData.requestId = jsonReader.peek() != JsonToken.BOOLEAN ? jsonReader.nextString() : Boolean.toString(jsonReader.nextBoolean());
                } else {
                    livenessResponseData.requestId = null;
                    jsonReader.nextNull();
                }
            } else if (z) {
                // A repeated hashData key replaces the earlier object instead of merging into it.
                livenessResponseData.hashData = (HashData) gson2.getAdapter(HashData.class).read(jsonReader);
            } else {
                livenessResponseData.hashData = null;
                jsonReader.nextNull();
            }
        }
        jsonReader.endObject();
        // Keys that never appeared leave their fields as the LivenessResponseData constructor set
        // them.
        return livenessResponseData;
    }
}
