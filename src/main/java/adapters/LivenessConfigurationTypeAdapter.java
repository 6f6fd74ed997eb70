/*
 * Converts LivenessConfiguration objects to and from JSON. Its two fields, configuartion and
 * license, are nested objects that are handed to other Gson adapters. write picks each nested
 * adapter through TypeAdapterResolver, so the value's runtime class can decide which adapter runs.
 * read always asks Gson for the adapter of the declared class. Names go out through the injected
 * FieldWriter and come in as indices from the FieldNameIndexer, and unmatched indices are skipped.
 * A top-level JSON null reads as null, and a null object writes as JSON null.
 */
package adapters;

import o.FieldNameIndexer;
import com.fenvabex.mfl.face.model.Configuration;
import com.fenvabex.mfl.face.model.License;
import com.fenvabex.mfl.face.model.LivenessConfiguration;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * The BoundTypeAdapter marker is what TypeAdapterResolver checks when it decides whether a
 * declared-type adapter should win over a runtime-type one.
 */
public final class LivenessConfigurationTypeAdapter extends TypeAdapter<LivenessConfiguration> implements BoundTypeAdapter {
  // fields
  private Gson gson;
  // field contexts
  private FieldNameIndexer indexer;
  private FieldWriter fieldWriter;


  // binding
  @SuppressWarnings("unused")
  public LivenessConfigurationTypeAdapter(final Gson gson,
                                          final FieldNameIndexer indexer,
                                          final FieldWriter fieldWriter) {
    // set fields
    this.gson = gson;
    // set field contexts
    this.indexer = indexer;
    this.fieldWriter = fieldWriter;
  }


  // writing
  @Override
  public final void write(final JsonWriter out,
                          final LivenessConfiguration value) throws IOException {
    if (value == null) {
      out.nullValue();
      return;
    }
    // set fields
    final Gson gson = this.gson;
    // set field contexts
    final FieldWriter fieldWriter = this.fieldWriter;

    out.beginObject();
    // field begin
    if ((Object) value != value.configuartion) { // configuartion
      fieldWriter.writeFieldName(out, 37);
      final Class<Configuration> fieldTypeToken = Configuration.class;
      final Configuration fieldValue = value.configuartion;
      // When configuartion holds a subclass, the resolver uses the subclass's adapter, unless that
      // adapter is bound or reflective and the Configuration adapter is neither. A null value
      // falls back to the declared Configuration adapter.
      @SuppressWarnings({"unchecked", "selfassign"}) final TypeAdapter<Configuration> fieldTypeAdapter = TypeAdapterResolver.adapterFor(gson, fieldTypeToken, fieldValue);
      // The nested adapter writes the whole value, including its own object braces, right after
      // the field name.
      fieldTypeAdapter.write(out, fieldValue);
    }
    if ((Object) value != value.license) { // license
      fieldWriter.writeFieldName(out, 116);
      final Class<License> fieldTypeToken = License.class;
      final License fieldValue = value.license;
      // The same rule as for configuartion applies, with License as the declared type.
      @SuppressWarnings({"unchecked", "selfassign"}) final TypeAdapter<License> fieldTypeAdapter = TypeAdapterResolver.adapterFor(gson, fieldTypeToken, fieldValue);
      fieldTypeAdapter.write(out, fieldValue);
    }
    // field end
    out.endObject();
  }

  // reading
  @Override
  public final LivenessConfiguration read(final JsonReader in) throws IOException {
    if (in.peek() == JsonToken.NULL) {
      in.skipValue();
      return null;
    }
    final LivenessConfiguration result = new LivenessConfiguration();
    // set fields
    final Gson gson = this.gson;
    // set field contexts
    final FieldNameIndexer indexer = this.indexer;

    in.beginObject();
    while (in.hasNext()) {
      final int fieldIndex = indexer.readFieldIndex(in);
      final boolean isNext = in.peek() != JsonToken.NULL;
      switch (fieldIndex) {
        // field begin
        case 89: { // configuartion
          if (isNext) {
            // Reading always uses the Configuration adapter, so a subclass written through its
            // runtime-type adapter is not restored as that subclass.
            result.configuartion = gson.getAdapter(Configuration.class).read(in);
          } else {
            result.configuartion = null;
            // The field is set to null explicitly and the null token is consumed, so that the loop
            // can go on to the next name.
            in.nextNull();
          }
          break;
        }
        case 29: { // license
          if (isNext) {
            result.license = gson.getAdapter(License.class).read(in);
          } else {
            result.license = null;
            in.nextNull();
          }
          break;
        }
        // field end
        default: { // skip
          // skipValue consumes an entire nested value, so an unknown object-valued field is passed
          // over in one call.
          in.skipValue();
          break;
        }
      }
    }
    in.endObject();

    return result;
  }

}
