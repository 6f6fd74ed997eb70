/*
 * Converts a license payload to and from a JSON object with four optional members: a list of app
 * id strings, an embedded A/B testing configuration, a float expiry value and a features object.
 * Writing emits each member under a FieldWriter id and delegates its value to the adapter
 * TypeAdapterResolver picks. Reading matches FieldNameIndexer ids, delegates each value to Gson's
 * adapter for the member's type, and skips unknown members. The embedded configuration is handled
 * by whatever adapter that Gson instance returns for GetABTestingConfigurationResponse.
 */
package o;

import adapters.FieldWriter;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.calnevia.live.security.model.GetABTestingConfigurationResponse;
import com.calnevia.live.security.model.LicensePayload;

import java.io.IOException;
import java.util.List;

public final class LicensePayloadAdapter extends TypeAdapter implements AdapterMarker {
  private Gson gson;
  private FieldNameIndexer fieldIndexer;
  private FieldWriter nameWriter;

  public LicensePayloadAdapter(Gson gson, FieldNameIndexer fieldIndexer, FieldWriter nameWriter) {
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
    LicensePayload model = (LicensePayload) object;
    Gson gson = this.gson;
    FieldWriter nameWriter = this.nameWriter;
    writer.beginObject();

    if ((Object) model != model.appIds) {
      nameWriter.writeFieldName(writer, 92);
      // A new StringListToken carries the full List<String> type, so the resolver sees the element
      // type and not just a raw List.
      adapters.TypeAdapterResolver.adapterFor(gson, new StringListToken(), model.appIds).write(writer, model.appIds);
    }

    if ((Object) model != model.configs) {
      nameWriter.writeFieldName(writer, 60);
      // The whole configuration is written as a nested object under this member.
      adapters.TypeAdapterResolver.adapterFor(gson, GetABTestingConfigurationResponse.class, model.configs).write(writer, model.configs);
    }

    if ((Object) model != model.expires) {
      nameWriter.writeFieldName(writer, 44);
      // The expiry value is a boxed Float and is written through the Float adapter.
      adapters.TypeAdapterResolver.adapterFor(gson, Float.class, model.expires).write(writer, model.expires);
    }

    if ((Object) model != model.features) {
      nameWriter.writeFieldName(writer, 87);
      adapters.TypeAdapterResolver.adapterFor(gson, LicensePayload.Features.class, model.features).write(writer, model.features);
    }

    writer.endObject();
  }

  @Override
  public final Object read(JsonReader reader) throws IOException {
    // A JSON null yields a null payload after its token is consumed.
    if (reader.peek() == JsonToken.NULL) {
      reader.skipValue();
      return null;
    }
    LicensePayload model = new LicensePayload();
    Gson gson = this.gson;
    FieldNameIndexer fieldIndexer = this.fieldIndexer;

    reader.beginObject();
    while (reader.hasNext()) {
      int position = fieldIndexer.readFieldId(reader);
      // Null values are not read by the branches; this flag defers them to nextNull after the
      // switch.
      boolean notNull = reader.peek() != JsonToken.NULL;

      switch (position) {
        case 69: {
          if (notNull) {
            // Reads through the adapter Gson gives for the List<String> token, so ["a","b"]
            // becomes a two-element list.
            model.appIds = gson.<List<String>>getAdapter(new StringListToken()).read(reader);
          } else {
            model.appIds = null;
          }
          break;
        }
        case 35: {
          if (notNull) {
            model.configs = gson.<GetABTestingConfigurationResponse>getAdapter(GetABTestingConfigurationResponse.class).read(reader);
          } else {
            model.configs = null;
          }
          break;
        }
        case 91: {
          if (notNull) {
            model.expires = gson.<Float>getAdapter(Float.class).read(reader);
          } else {
            model.expires = null;
          }
          break;
        }
        case 13: {
          if (notNull) {
            // The features object is read in full by the adapter Gson supplies for
            // LicensePayload.Features.
            model.features = gson.<LicensePayload.Features>getAdapter(LicensePayload.Features.class).read(reader);
          } else {
            model.features = null;
          }
          break;
        }
        // Unknown members are skipped whole, and continue avoids calling nextNull on an already
        // consumed value.
        default: {
          reader.skipValue();
          continue;
        }
      }

      // Consumes the null token left unread by the matched branch.
      if (!notNull) {
        reader.nextNull();
      }
    }
    reader.endObject();
    return model;
  }
}
