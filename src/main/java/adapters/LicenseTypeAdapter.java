/*
 * Converts License objects to and from JSON objects that carry three string fields:
 * enc_public_key, payload_b64 and signature. write names each field through the injected
 * FieldWriter and emits it with JsonWriter.value, always in that order. read turns each name into
 * an index with the FieldNameIndexer, and the matching case reads a string, a boolean rendered as
 * text, or a null. The stored Gson is never used here, because every field is a plain string.
 */
package adapters;

import o.FieldNameIndexer;
import com.fenvabex.mfl.face.model.License;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * As a BoundTypeAdapter, this adapter can be passed over by TypeAdapterResolver in favour of a
 * declared type's non-reflective adapter.
 */
public final class LicenseTypeAdapter extends TypeAdapter<License> implements BoundTypeAdapter {
  // fields
  private Gson gson;
  // field contexts
  private FieldNameIndexer indexer;
  private FieldWriter fieldWriter;


  // binding
  @SuppressWarnings("unused")
  public LicenseTypeAdapter(final Gson gson,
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
                          final License value) throws IOException {
    if (value == null) {
      out.nullValue();
      return;
    }
    // set field contexts
    final FieldWriter fieldWriter = this.fieldWriter;

    out.beginObject();
    // field begin
    if ((Object) value != value.enc_public_key) { // enc_public_key
      // The guard compares references only, so a null enc_public_key still gets its name written,
      // followed by JSON null.
      fieldWriter.writeFieldName(out, 30);
      out.value(value.enc_public_key);
    }
    if ((Object) value != value.payload_b64) { // payload_b64
      fieldWriter.writeFieldName(out, 112);
      out.value(value.payload_b64);
    }
    if ((Object) value != value.signature) { // signature
      fieldWriter.writeFieldName(out, 105);
      out.value(value.signature);
    }
    // field end
    out.endObject();
  }

  // reading
  @Override
  public final License read(final JsonReader in) throws IOException {
    // A top-level null is consumed before the method returns, so the caller's reader moves past it
    // just as it would past an object.
    if (in.peek() == JsonToken.NULL) {
      in.skipValue();
      return null;
    }
    final License result = new License();
    // set field contexts
    final FieldNameIndexer indexer = this.indexer;

    in.beginObject();
    while (in.hasNext()) {
      final int fieldIndex = indexer.readFieldIndex(in);
      // isNext is read before the switch, so every case sees the same token that follows the name.
      final boolean isNext = in.peek() != JsonToken.NULL;
      switch (fieldIndex) {
        // field begin
        case 36: { // signature
          if (isNext) {
            // For {"signature": false} the boolean branch stores "false"; a number such as 42 is
            // stored as "42" by nextString.
            result.signature = in.peek() != JsonToken.BOOLEAN ? in.nextString() : Boolean.toString(in.nextBoolean());
          } else {
            result.signature = null;
            // nextNull must consume the null token, or the next hasNext/readFieldIndex call would
            // find the null instead of a name.
            in.nextNull();
          }
          break;
        }
        case 1: { // enc_public_key
          if (isNext) {
            result.enc_public_key = in.peek() != JsonToken.BOOLEAN ? in.nextString() : Boolean.toString(in.nextBoolean());
          } else {
            result.enc_public_key = null;
            in.nextNull();
          }
          break;
        }
        case 75: { // payload_b64
          if (isNext) {
            result.payload_b64 = in.peek() != JsonToken.BOOLEAN ? in.nextString() : Boolean.toString(in.nextBoolean());
          } else {
            result.payload_b64 = null;
            in.nextNull();
          }
          break;
        }
        // field end
        default: { // skip
          // The values of unmatched indices are dropped whole, so unknown or extra fields don't
          // cause a failure.
          in.skipValue();
          break;
        }
      }
    }
    in.endObject();

    return result;
  }

}
