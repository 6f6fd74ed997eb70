/*
 * Converts a recording resolution to and from a JSON object with integer width and height. Writing
 * always emits both members, height first, with no null checks. Reading matches FieldNameIndexer
 * ids, parses each present value with nextInt, skips unknown members, and reports a bad number as
 * a Gson syntax error.
 */
package o;

import adapters.FieldWriter;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.calnevia.live.security.model.GetABTestingConfigurationResponse;

import java.io.IOException;

public final class ResolutionAdapter extends TypeAdapter implements AdapterMarker {
  private Gson gson;
  private FieldNameIndexer fieldIndexer;
  private FieldWriter nameWriter;

  public ResolutionAdapter(Gson gson, FieldNameIndexer fieldIndexer, FieldWriter nameWriter) {
    this.gson = gson;
    this.fieldIndexer = fieldIndexer;
    this.nameWriter = nameWriter;
  }

  @Override
  public final void write(JsonWriter writer, Object object) throws IOException {
    if (object == null) {
      writer.nullValue();
      return;
    }
    GetABTestingConfigurationResponse.RecordSettings.Resolution model = (GetABTestingConfigurationResponse.RecordSettings.Resolution) object;
    FieldWriter nameWriter = this.nameWriter;
    writer.beginObject();

    nameWriter.writeFieldName(writer, 24);
    // The value is boxed so it goes through JsonWriter.value(Number) and is written as a plain
    // JSON number.
    writer.value(Integer.valueOf(model.height));

    nameWriter.writeFieldName(writer, 93);
    writer.value(Integer.valueOf(model.width));

    writer.endObject();
  }

  @Override
  public final Object read(JsonReader reader) throws IOException {
    if (reader.peek() == JsonToken.NULL) {
      reader.skipValue();
      return null;
    }
    GetABTestingConfigurationResponse.RecordSettings.Resolution model = new GetABTestingConfigurationResponse.RecordSettings.Resolution();
    FieldNameIndexer fieldIndexer = this.fieldIndexer;

    reader.beginObject();
    while (reader.hasNext()) {
      int position = fieldIndexer.readFieldId(reader);
      // A null value is not assigned, so that dimension keeps the value the new model was
      // constructed with, and the token is consumed below.
      boolean notNull = reader.peek() != JsonToken.NULL;

      switch (position) {
        case 21: {
          if (notNull) {
            // nextInt throws NumberFormatException for a value such as 1.5 or "abc". Wrapping it
            // as JsonSyntaxException lets Gson callers see a malformed-JSON error.
            try {
              model.width = reader.nextInt();
            } catch (NumberFormatException e) {
              throw new JsonSyntaxException(e);
            }
          }
          break;
        }
        case 110: {
          if (notNull) {
            try {
              model.height = reader.nextInt();
            } catch (NumberFormatException e) {
              throw new JsonSyntaxException(e);
            }
          }
          break;
        }
        // Unknown members are skipped and continue bypasses the nextNull step.
        default: {
          reader.skipValue();
          continue;
        }
      }

      // Consumes the null left unread for width or height.
      if (!notNull) {
        reader.nextNull();
      }
    }
    reader.endObject();
    return model;
  }
}
