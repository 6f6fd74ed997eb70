/*
 * Converts Result objects to and from JSON objects whose single field, images, holds a
 * List<Image>. An ImageListTypeToken carries the list's generic type to Gson in both directions.
 * write names the field through the injected FieldWriter and hands the list to the adapter that
 * TypeAdapterResolver picks. read maps names to indices with the FieldNameIndexer, reads the list
 * with Gson's adapter for the token, and skips any other field.
 */
package adapters;

import o.FieldNameIndexer;
import com.fenvabex.mfl.face.model.Image;
import com.fenvabex.mfl.face.model.Result;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.List;

/**
 * With the BoundTypeAdapter marker, TypeAdapterResolver can prefer a declared type's
 * non-reflective adapter over this one.
 */
public final class ResultTypeAdapter extends TypeAdapter<Result> implements BoundTypeAdapter {
  // fields
  private Gson gson;
  // field contexts
  private FieldNameIndexer indexer;
  private FieldWriter fieldWriter;


  // binding
  @SuppressWarnings("unused")
  public ResultTypeAdapter(final Gson gson,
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
                          final Result value) throws IOException {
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
    if ((Object) value != value.images) { // images
      fieldWriter.writeFieldName(out, 121);
      // A new token is built on each write, and Gson looks up the list adapter from the token's
      // type.
      final TypeToken fieldTypeToken = new ImageListTypeToken();
      final List<Image> fieldValue = value.images;
      // This TypeToken overload uses the list's runtime class only if the token's type is Object,
      // a type variable or a plain Class. In every other case it resolves through the token's own
      // type.
      final TypeAdapter<List<Image>> fieldTypeAdapter = TypeAdapterResolver.adapterFor(gson, fieldTypeToken, fieldValue);
      fieldTypeAdapter.write(out, fieldValue);
    }
    // field end
    out.endObject();
  }

  // reading
  @Override
  public final Result read(final JsonReader in) throws IOException {
    if (in.peek() == JsonToken.NULL) {
      in.skipValue();
      return null;
    }
    final Result result = new Result();
    // set fields
    final Gson gson = this.gson;
    // set field contexts
    final FieldNameIndexer indexer = this.indexer;

    in.beginObject();
    while (in.hasNext()) {
      final int fieldIndex = indexer.readFieldIndex(in);
      // isNext tells a JSON null apart from an array before the case reads the images field.
      final boolean isNext = in.peek() != JsonToken.NULL;
      switch (fieldIndex) {
        // field begin
        case 99: { // images
          if (isNext) {
            // gson.getAdapter is called with a raw token, so its result is cast back to
            // List<Image>. Each element is read by whatever adapter Gson holds for Image.
            result.images = (List<Image>) gson.getAdapter(new ImageListTypeToken()).read(in);
          } else {
            result.images = null;
            // A null images list is stored as null, not as an empty list.
            in.nextNull();
          }
          break;
        }
        // field end
        default: { // skip
          // Any field other than images is consumed and discarded.
          in.skipValue();
          break;
        }
      }
    }
    in.endObject();

    return result;
  }

}
