/*
 * Converts the AttemptsCount model to and from a JSON object with two nullable integer members,
 * common and single. write emits each member under a name picked by a FieldWriter id and hands the
 * value to the adapter chosen by TypeAdapterResolver. read asks FieldNameIndexer for an id per
 * member name, switches on it, and fills a fresh model. The same Gson, indexer and writer, given
 * at construction, serve both directions.
 */
package o;

import adapters.FieldWriter;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.calnevia.live.security.model.GetABTestingConfigurationResponse;

import java.io.IOException;

@SuppressWarnings({"unchecked", "rawtypes"})
public final class AttemptsCountAdapter extends TypeAdapter implements AdapterMarker {
  private Gson gson;
  private FieldNameIndexer fieldIndexer;
  private FieldWriter nameWriter;

  public AttemptsCountAdapter(Gson gson, FieldNameIndexer fieldIndexer, FieldWriter nameWriter) {
    this.gson = gson;
    this.fieldIndexer = fieldIndexer;
    this.nameWriter = nameWriter;
  }

  @Override
  public final void write(JsonWriter writer, Object object) throws IOException {
    // A null model becomes a JSON null instead of an empty object.
    if (object == null) {
      writer.nullValue();
      return;
    }
    GetABTestingConfigurationResponse.AttemptsCount model = (GetABTestingConfigurationResponse.AttemptsCount) object;
    Gson gson = this.gson;
    FieldWriter nameWriter = this.nameWriter;
    writer.beginObject();

    if ((Object) model != model.common) {
      nameWriter.writeFieldName(writer, 22);
      adapters.TypeAdapterResolver.adapterFor(gson, Integer.class, model.common).write(writer, model.common);
    }

    if ((Object) model != model.single) {
      nameWriter.writeFieldName(writer, 16);
      adapters.TypeAdapterResolver.adapterFor(gson, Integer.class, model.single).write(writer, model.single);
    }

    writer.endObject();
  }

  @Override
  public final Object read(JsonReader reader) throws IOException {
    // skipValue consumes the null token, so the caller's reader ends up just past this value.
    if (reader.peek() == JsonToken.NULL) {
      reader.skipValue();
      return null;
    }
    GetABTestingConfigurationResponse.AttemptsCount model = new GetABTestingConfigurationResponse.AttemptsCount();
    Gson gson = this.gson;
    FieldNameIndexer fieldIndexer = this.fieldIndexer;

    reader.beginObject();
    while (reader.hasNext()) {
      int position = fieldIndexer.readFieldId(reader);
      // Peeked before the switch because the branches never read a null value; it is left for
      // nextNull below.
      boolean notNull = reader.peek() != JsonToken.NULL;

      switch (position) {
        case 56: {
          if (notNull) {
            model.common = gson.<Integer>getAdapter(Integer.class).read(reader);
          } else {
            model.common = null;
          }
          break;
        }
        case 59: {
          if (notNull) {
            model.single = gson.<Integer>getAdapter(Integer.class).read(reader);
          } else {
            model.single = null;
          }
          break;
        }
        // An unknown id has its whole value skipped, and continue bypasses the nextNull step
        // because nothing is left to consume.
        default: {
          reader.skipValue();
          continue;
        }
      }

      // The null branches only assign null without reading, so the pending null token is consumed
      // here to keep the reader aligned with the next member name.
      if (!notNull) {
        reader.nextNull();
      }
    }
    reader.endObject();
    return model;
  }
}
