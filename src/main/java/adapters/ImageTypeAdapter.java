/*
 * Converts Image objects to and from JSON objects with Gson's streaming JsonWriter and JsonReader.
 * write emits fileName, passed and sourceSet in that fixed order, and names each one through the
 * injected FieldWriter. read maps each incoming name to an index with the FieldNameIndexer and
 * switches on it, so fields may arrive in any order and unknown names are skipped. The stored Gson
 * is used only to read passed. A top-level JSON null reads as null, and a null Image writes as
 * JSON null.
 */
package adapters;

import o.FieldNameIndexer;
import com.fenvabex.mfl.face.model.Image;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Implementing BoundTypeAdapter lets TypeAdapterResolver treat this adapter like Gson's reflective
 * one when it weighs a runtime-type adapter against a declared-type adapter.
 */
public final class ImageTypeAdapter extends TypeAdapter<Image> implements BoundTypeAdapter {
  // fields
  private Gson gson;
  // field contexts
  private FieldNameIndexer indexer;
  private FieldWriter fieldWriter;


  // binding
  @SuppressWarnings("unused")
  public ImageTypeAdapter(final Gson gson,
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
                          final Image value) throws IOException {
    if (value == null) {
      out.nullValue();
      return;
    }
    // set field contexts
    final FieldWriter fieldWriter = this.fieldWriter;

    out.beginObject();
    // field begin
    if ((Object) value != value.fileName) { // fileName
      fieldWriter.writeFieldName(out, 71);
      out.value(value.fileName);
    }
    // passed
    fieldWriter.writeFieldName(out, 91);
    // passed has no guard, so its name and value are written for every Image.
    out.value(value.passed);
    if ((Object) value != value.sourceSet) { // sourceSet
      fieldWriter.writeFieldName(out, 63);
      out.value(value.sourceSet);
    }
    // field end
    out.endObject();
  }

  // reading
  @Override
  public final Image read(final JsonReader in) throws IOException {
    if (in.peek() == JsonToken.NULL) {
      in.skipValue();
      return null;
    }
    final Image result = new Image();
    // set fields
    final Gson gson = this.gson;
    // set field contexts
    final FieldNameIndexer indexer = this.indexer;

    in.beginObject();
    while (in.hasNext()) {
      final int fieldIndex = indexer.readFieldIndex(in);
      // isNext is false only when the token after the name is a JSON null, and each case uses it
      // to choose between reading a value and consuming the null.
      final boolean isNext = in.peek() != JsonToken.NULL;
      switch (fieldIndex) {
        // field begin
        case 41: { // sourceSet
          if (isNext) {
            // A JSON boolean is kept as text, so true becomes "true"; nextString also returns
            // numbers as their text.
            result.sourceSet = in.peek() != JsonToken.BOOLEAN ? in.nextString() : Boolean.toString(in.nextBoolean());
          } else {
            result.sourceSet = null;
            in.nextNull();
          }
          break;
        }
        case 65: { // fileName
          if (isNext) {
            result.fileName = in.peek() != JsonToken.BOOLEAN ? in.nextString() : Boolean.toString(in.nextBoolean());
          } else {
            result.fileName = null;
            in.nextNull();
          }
          break;
        }
        case 16: { // passed
          if (isNext) {
            result.passed = gson.getAdapter(Boolean.class).read(in);
          } else {
            // The null is consumed but passed is not assigned, so it keeps whatever value new
            // Image() gave it.
            in.nextNull();
          }
          break;
        }
        // field end
        default: { // skip
          // Skipping the whole value of an unmatched name, even a nested object or array, keeps
          // the reader lined up on the next name.
          in.skipValue();
          break;
        }
      }
    }
    in.endObject();

    return result;
  }

}
