/*
 * Converts GetABTestingConfigurationResponse.RecordSettings objects to and from JSON objects with
 * two fields: an Integer bitrate and a nested Resolution value. write emits bitrate and then
 * resolution, each named through the injected FieldWriter and serialized by an adapter that
 * TypeAdapterResolver chooses from the value and its declared class. read looks up each name's
 * index with the FieldNameIndexer, reads known fields with Gson's adapter for the declared class,
 * and skips the rest. JSON null becomes a Java null at both the top level and the field level.
 */
package adapters;

import o.FieldNameIndexer;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.calnevia.live.security.model.GetABTestingConfigurationResponse;

import java.io.IOException;

/**
 * The BoundTypeAdapter marker lets TypeAdapterResolver defer to a declared type's own adapter when
 * this one is found for a runtime type.
 */
public final class RecordSettingsTypeAdapter extends TypeAdapter<GetABTestingConfigurationResponse.RecordSettings> implements BoundTypeAdapter {
  // fields
  private Gson gson;
  // field contexts
  private FieldNameIndexer indexer;
  private FieldWriter fieldWriter;


  // binding
  @SuppressWarnings("unused")
  public RecordSettingsTypeAdapter(final Gson gson,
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
                          final GetABTestingConfigurationResponse.RecordSettings value) throws IOException {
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
    if ((Object) value != value.bitrate) { // bitrate
      fieldWriter.writeFieldName(out, 18);
      final Class<Integer> fieldTypeToken = Integer.class;
      final Integer fieldValue = value.bitrate;
      // For a non-null bitrate, value.getClass() is Integer.class, which equals the declared type,
      // so the resolver returns Gson's Integer adapter without comparing. A null bitrate also
      // resolves to Integer.
      @SuppressWarnings({"unchecked", "selfassign"}) final TypeAdapter<Integer> fieldTypeAdapter = TypeAdapterResolver.adapterFor(gson, fieldTypeToken, fieldValue);
      fieldTypeAdapter.write(out, fieldValue);
    }
    if ((Object) value != value.resolution) { // resolution
      fieldWriter.writeFieldName(out, 115);
      final Class<GetABTestingConfigurationResponse.RecordSettings.Resolution> fieldTypeToken = GetABTestingConfigurationResponse.RecordSettings.Resolution.class;
      final GetABTestingConfigurationResponse.RecordSettings.Resolution fieldValue = value.resolution;
      // A Resolution subclass at runtime may select a different adapter here than the one read
      // uses.
      @SuppressWarnings({"unchecked", "selfassign"}) final TypeAdapter<GetABTestingConfigurationResponse.RecordSettings.Resolution> fieldTypeAdapter = TypeAdapterResolver.adapterFor(gson, fieldTypeToken, fieldValue);
      fieldTypeAdapter.write(out, fieldValue);
    }
    // field end
    out.endObject();
  }

  // reading
  @Override
  public final GetABTestingConfigurationResponse.RecordSettings read(final JsonReader in) throws IOException {
    if (in.peek() == JsonToken.NULL) {
      in.skipValue();
      return null;
    }
    final GetABTestingConfigurationResponse.RecordSettings result = new GetABTestingConfigurationResponse.RecordSettings();
    // set fields
    final Gson gson = this.gson;
    // set field contexts
    final FieldNameIndexer indexer = this.indexer;

    in.beginObject();
    while (in.hasNext()) {
      final int fieldIndex = indexer.readFieldIndex(in);
      // isNext is false only for a JSON null, and a JSON null leaves the field explicitly null.
      final boolean isNext = in.peek() != JsonToken.NULL;
      switch (fieldIndex) {
        // field begin
        case 50: { // bitrate
          if (isNext) {
            // Gson's Integer adapter accepts 2500 and also "2500", but throws JsonSyntaxException
            // for 1.5, because nextInt rejects a value with a fractional part.
            result.bitrate = gson.getAdapter(Integer.class).read(in);
          } else {
            result.bitrate = null;
            in.nextNull();
          }
          break;
        }
        case 32: { // resolution
          if (isNext) {
            // The adapter is looked up by the declared Resolution class on every call, so the
            // result depends on how the Gson instance is configured.
            result.resolution = gson.getAdapter(GetABTestingConfigurationResponse.RecordSettings.Resolution.class).read(in);
          } else {
            result.resolution = null;
            in.nextNull();
          }
          break;
        }
        // field end
        default: { // skip
          // Unknown names are ignored, so newer payloads with extra settings still read.
          in.skipValue();
          break;
        }
      }
    }
    in.endObject();

    return result;
  }

}
