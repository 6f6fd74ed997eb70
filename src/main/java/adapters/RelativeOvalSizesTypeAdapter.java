/*
 * Converts GetABTestingConfigurationResponse.RelativeOvalSizes objects to and from JSON objects
 * that hold four Float fields: big, blank, default_ and small. write always emits them in that
 * order, naming each through the injected FieldWriter and serializing each with the adapter that
 * TypeAdapterResolver returns. read takes the fields in whatever order they arrive: it maps each
 * name to an index through the FieldNameIndexer, and reads each known field with Gson's Float
 * adapter. An unmatched name is skipped. A JSON null at the top level or for a field gives a Java
 * null.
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
 * BoundTypeAdapter is the marker that TypeAdapterResolver checks when it decides whether a
 * runtime-type adapter should give way to the declared type's adapter.
 */
public final class RelativeOvalSizesTypeAdapter extends TypeAdapter<GetABTestingConfigurationResponse.RelativeOvalSizes> implements BoundTypeAdapter {
  // fields
  private Gson gson;
  // field contexts
  private FieldNameIndexer indexer;
  private FieldWriter fieldWriter;


  // binding
  @SuppressWarnings("unused")
  public RelativeOvalSizesTypeAdapter(final Gson gson,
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
                          final GetABTestingConfigurationResponse.RelativeOvalSizes value) throws IOException {
    if (value == null) {
      out.nullValue();
      return;
    }
    // set fields
    final Gson gson = this.gson;
    // set field contexts
    final FieldWriter fieldWriter = this.fieldWriter;

    // The writing order is fixed by the code and is independent of the order in which fields were
    // read.
    out.beginObject();
    // field begin
    if ((Object) value != value.big) { // big
      fieldWriter.writeFieldName(out, 28);
      final Class<Float> fieldTypeToken = Float.class;
      final Float fieldValue = value.big;
      // A non-null Float has Float.class as its runtime class, which matches the declared type, so
      // the resolver returns Gson's Float adapter without a second lookup.
      @SuppressWarnings({"unchecked", "selfassign"}) final TypeAdapter<Float> fieldTypeAdapter = TypeAdapterResolver.adapterFor(gson, fieldTypeToken, fieldValue);
      fieldTypeAdapter.write(out, fieldValue);
    }
    if ((Object) value != value.blank) { // blank
      fieldWriter.writeFieldName(out, 80);
      final Class<Float> fieldTypeToken = Float.class;
      final Float fieldValue = value.blank;
      @SuppressWarnings({"unchecked", "selfassign"}) final TypeAdapter<Float> fieldTypeAdapter = TypeAdapterResolver.adapterFor(gson, fieldTypeToken, fieldValue);
      fieldTypeAdapter.write(out, fieldValue);
    }
    // default_ is used here as it stands, and its index is the one passed to the FieldWriter.
    if ((Object) value != value.default_) { // default_
      fieldWriter.writeFieldName(out, 1);
      final Class<Float> fieldTypeToken = Float.class;
      final Float fieldValue = value.default_;
      @SuppressWarnings({"unchecked", "selfassign"}) final TypeAdapter<Float> fieldTypeAdapter = TypeAdapterResolver.adapterFor(gson, fieldTypeToken, fieldValue);
      fieldTypeAdapter.write(out, fieldValue);
    }
    if ((Object) value != value.small) { // small
      fieldWriter.writeFieldName(out, 79);
      final Class<Float> fieldTypeToken = Float.class;
      final Float fieldValue = value.small;
      @SuppressWarnings({"unchecked", "selfassign"}) final TypeAdapter<Float> fieldTypeAdapter = TypeAdapterResolver.adapterFor(gson, fieldTypeToken, fieldValue);
      // Gson's Float adapter writes a null small as JSON null, so the name is still followed by a
      // value.
      fieldTypeAdapter.write(out, fieldValue);
    }
    // field end
    out.endObject();
  }

  // reading
  @Override
  public final GetABTestingConfigurationResponse.RelativeOvalSizes read(final JsonReader in) throws IOException {
    if (in.peek() == JsonToken.NULL) {
      in.skipValue();
      return null;
    }
    final GetABTestingConfigurationResponse.RelativeOvalSizes result = new GetABTestingConfigurationResponse.RelativeOvalSizes();
    // set fields
    final Gson gson = this.gson;
    // set field contexts
    final FieldNameIndexer indexer = this.indexer;

    in.beginObject();
    while (in.hasNext()) {
      final int fieldIndex = indexer.readFieldIndex(in);
      // isNext is captured once per field, before any case reads, and a false value means the
      // token is a JSON null.
      final boolean isNext = in.peek() != JsonToken.NULL;
      switch (fieldIndex) {
        // field begin
        case 38: { // default_
          if (isNext) {
            // Gson's Float adapter reads through nextDouble and narrows the result, so 0.75
            // arrives as 0.75f and a numeric string such as "0.75" is accepted as well.
            result.default_ = gson.getAdapter(Float.class).read(in);
          } else {
            result.default_ = null;
            // Consuming the null is required. Without it the next readFieldIndex call would meet a
            // value token where it expects a name.
            in.nextNull();
          }
          break;
        }
        case 66: { // big
          if (isNext) {
            result.big = gson.getAdapter(Float.class).read(in);
          } else {
            result.big = null;
            in.nextNull();
          }
          break;
        }
        case 72: { // small
          if (isNext) {
            result.small = gson.getAdapter(Float.class).read(in);
          } else {
            result.small = null;
            in.nextNull();
          }
          break;
        }
        case 93: { // blank
          if (isNext) {
            // blank follows the same null-or-Float rule as the other three sizes.
            result.blank = gson.getAdapter(Float.class).read(in);
          } else {
            result.blank = null;
            in.nextNull();
          }
          break;
        }
        // field end
        default: { // skip
          // Dropping unknown fields means a payload with an extra size still reads. The extra size
          // is lost if the object is written again.
          in.skipValue();
          break;
        }
      }
    }
    in.endObject();

    return result;
  }

}
