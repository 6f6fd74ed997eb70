/*
 * Converts AnalysesRequest, a wrapper around one analyses list, to and from a JSON object. The
 * list is written and read by Gson adapters found through AnalyseRequestListToken, so each element
 * is converted by the adapter Gson resolves for that token.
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

public final class AnalysesRequestListAdapter extends TypeAdapter implements AdapterMarker {
    private Gson gson;

    private FieldNameIndexer indexer;

    private FieldWriter fieldWriter;

    public AnalysesRequestListAdapter(Gson gson2, FieldNameIndexer indexer2, FieldWriter fieldWriter2) {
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
        AnalysesRequest value = (AnalysesRequest) obj;
        Gson gson2 = this.gson;
        FieldWriter fieldWriter2 = this.fieldWriter;
        jsonWriter.beginObject();
        // Reference check against the owner object, so the field is written, null included
        if ((Object) value != value.analyses) {
            fieldWriter2.writeFieldName(jsonWriter, 100);
            // Writing resolves the list adapter through TypeAdapterResolver with the current
            // value, while read asks gson.getAdapter for the same token.
            TypeAdapter listAdapter = adapters.TypeAdapterResolver.adapterFor(gson2, new AnalyseRequestListToken(), value.analyses);
            List<AnalysesRequest.AnalyseRequest> list = value.analyses;
            listAdapter.write(jsonWriter, list);
        }
        jsonWriter.endObject();
    }

    @Override
    public final Object read(JsonReader jsonReader) throws IOException {
        // A top-level JSON null yields null, not a wrapper with a null list.
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.skipValue();
            return null;
        }
        AnalysesRequest analysesRequest = new AnalysesRequest();
        Gson gson2 = this.gson;
        FieldNameIndexer fieldNameIndexer = this.indexer;
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            // Only code 111 is recognised here, while write names the same field with 100 through
            // FieldWriter, a separate numbering.
            int readFieldIndex = fieldNameIndexer.readFieldIndex(jsonReader);
            boolean z = jsonReader.peek() != JsonToken.NULL;
            if (readFieldIndex != 111) {
                // Any other key is skipped with its value, so input holding only unknown keys
                // gives a wrapper whose analyses stays as the constructor left it.
                jsonReader.skipValue();
            } else if (z) {
                analysesRequest.analyses = (List) gson2.getAdapter(new AnalyseRequestListToken()).read(jsonReader);
            } else {
                // An explicit null clears the list, and nextNull consumes the token so the loop
                // can go on to the next key.
                analysesRequest.analyses = null;
                jsonReader.nextNull();
            }
        }
        jsonReader.endObject();
        return analysesRequest;
    }
}
