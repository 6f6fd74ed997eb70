/*
 * Converts the A/B testing configuration response to and from a JSON object of twelve optional
 * members: booleans, floats, an integer, a log level string and three nested objects. Nested
 * objects and boxed numbers go through TypeAdapterResolver on writing and through Gson's own
 * adapters on reading, so AttemptsCount, RecordSettings and RelativeOvalSizes are handled by
 * whatever adapters that Gson instance returns. Member names are written by FieldWriter ids. On
 * reading they are matched by the ids FieldNameIndexer returns, and ids it does not recognise are
 * skipped.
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
public final class GetABTestingConfigurationResponseAdapter extends TypeAdapter implements AdapterMarker {
  private Gson gson;
  private FieldNameIndexer fieldIndexer;
  private FieldWriter nameWriter;

  public GetABTestingConfigurationResponseAdapter(Gson gson, FieldNameIndexer fieldIndexer, FieldWriter nameWriter) {
    this.gson = gson;
    this.fieldIndexer = fieldIndexer;
    this.nameWriter = nameWriter;
  }

  @Override
  public final void write(JsonWriter writer, Object object) throws IOException {
    // A null response becomes a JSON null.
    if (object == null) {
      writer.nullValue();
      return;
    }
    GetABTestingConfigurationResponse model = (GetABTestingConfigurationResponse) object;
    Gson gson = this.gson;
    FieldWriter nameWriter = this.nameWriter;
    writer.beginObject();

    if ((Object) model != model.attemptsCount) {
      nameWriter.writeFieldName(writer, 47);
      // The declared class is passed along with the value, so the adapter chosen for AttemptsCount
      // writes the inner object in place.
      adapters.TypeAdapterResolver.adapterFor(gson, GetABTestingConfigurationResponse.AttemptsCount.class, model.attemptsCount).write(writer, model.attemptsCount);
    }

    if ((Object) model != model.disallowMultipleOutputs) {
      nameWriter.writeFieldName(writer, 15);
      // Boolean members go straight to JsonWriter.value(Boolean), which writes a JSON null when
      // the field is null.
      writer.value(model.disallowMultipleOutputs);
    }

    if ((Object) model != model.logLevel) {
      nameWriter.writeFieldName(writer, 118);
      // The log level is written as a JSON string, or as null when unset.
      writer.value(model.logLevel);
    }

    if ((Object) model != model.recordSettings) {
      nameWriter.writeFieldName(writer, 13);
      adapters.TypeAdapterResolver.adapterFor(gson, GetABTestingConfigurationResponse.RecordSettings.class, model.recordSettings).write(writer, model.recordSettings);
    }

    if ((Object) model != model.relativeOvalSizes169) {
      nameWriter.writeFieldName(writer, 66);
      // The two oval size members share one declared class but are written under different names.
      adapters.TypeAdapterResolver.adapterFor(gson, GetABTestingConfigurationResponse.RelativeOvalSizes.class, model.relativeOvalSizes169).write(writer, model.relativeOvalSizes169);
    }

    if ((Object) model != model.relativeOvalSizes43) {
      nameWriter.writeFieldName(writer, 39);
      adapters.TypeAdapterResolver.adapterFor(gson, GetABTestingConfigurationResponse.RelativeOvalSizes.class, model.relativeOvalSizes43).write(writer, model.relativeOvalSizes43);
    }

    if ((Object) model != model.saveFailedActionVideo) {
      nameWriter.writeFieldName(writer, 77);
      writer.value(model.saveFailedActionVideo);
    }

    if ((Object) model != model.saveFailedAlignVideo) {
      nameWriter.writeFieldName(writer, 68);
      writer.value(model.saveFailedAlignVideo);
    }

    if ((Object) model != model.selfieGlassesThreshold) {
      nameWriter.writeFieldName(writer, 61);
      // The float thresholds are resolved through Float.class, so the number format follows the
      // chosen adapter.
      adapters.TypeAdapterResolver.adapterFor(gson, Float.class, model.selfieGlassesThreshold).write(writer, model.selfieGlassesThreshold);
    }

    if ((Object) model != model.selfieMaskThreshold) {
      nameWriter.writeFieldName(writer, 81);
      adapters.TypeAdapterResolver.adapterFor(gson, Float.class, model.selfieMaskThreshold).write(writer, model.selfieMaskThreshold);
    }

    if ((Object) model != model.sendBestShot) {
      nameWriter.writeFieldName(writer, 123);
      writer.value(model.sendBestShot);
    }

    if ((Object) model != model.shortActionDuration) {
      nameWriter.writeFieldName(writer, 49);
      adapters.TypeAdapterResolver.adapterFor(gson, Integer.class, model.shortActionDuration).write(writer, model.shortActionDuration);
    }

    writer.endObject();
  }

  @Override
  public final Object read(JsonReader reader) throws IOException {
    // Consuming the null token keeps the reader positioned after this value.
    if (reader.peek() == JsonToken.NULL) {
      reader.skipValue();
      return null;
    }
    GetABTestingConfigurationResponse model = new GetABTestingConfigurationResponse();
    Gson gson = this.gson;
    FieldNameIndexer fieldIndexer = this.fieldIndexer;

    reader.beginObject();
    while (reader.hasNext()) {
      int position = fieldIndexer.readFieldId(reader);
      // Taken before the switch because each null branch assigns null without reading; the token
      // is consumed after the switch.
      boolean notNull = reader.peek() != JsonToken.NULL;

      switch (position) {
        case 27: {
          if (notNull) {
            // The nested configuration object is read in full by the adapter Gson supplies for
            // AttemptsCount.
            model.attemptsCount = gson.<GetABTestingConfigurationResponse.AttemptsCount>getAdapter(GetABTestingConfigurationResponse.AttemptsCount.class).read(reader);
          } else {
            model.attemptsCount = null;
          }
          break;
        }
        case 67: {
          if (notNull) {
            model.saveFailedActionVideo = gson.<Boolean>getAdapter(Boolean.class).read(reader);
          } else {
            model.saveFailedActionVideo = null;
          }
          break;
        }
        case 2: {
          if (notNull) {
            model.recordSettings = gson.<GetABTestingConfigurationResponse.RecordSettings>getAdapter(GetABTestingConfigurationResponse.RecordSettings.class).read(reader);
          } else {
            model.recordSettings = null;
          }
          break;
        }
        case 116: {
          if (notNull) {
            model.saveFailedAlignVideo = gson.<Boolean>getAdapter(Boolean.class).read(reader);
          } else {
            model.saveFailedAlignVideo = null;
          }
          break;
        }
        case 83: {
          if (notNull) {
            model.sendBestShot = gson.<Boolean>getAdapter(Boolean.class).read(reader);
          } else {
            model.sendBestShot = null;
          }
          break;
        }
        case 34: {
          if (notNull) {
            // A boolean token is accepted and stored as text, so true becomes "true". Any other
            // token is read with nextString, which in Gson's JsonReader also takes numbers, so 3
            // becomes "3".
            model.logLevel = reader.peek() != JsonToken.BOOLEAN ? reader.nextString() : Boolean.toString(reader.nextBoolean());
          } else {
            model.logLevel = null;
          }
          break;
        }
        case 74: {
          if (notNull) {
            model.selfieMaskThreshold = gson.<Float>getAdapter(Float.class).read(reader);
          } else {
            model.selfieMaskThreshold = null;
          }
          break;
        }
        case 90: {
          if (notNull) {
            model.relativeOvalSizes43 = gson.<GetABTestingConfigurationResponse.RelativeOvalSizes>getAdapter(GetABTestingConfigurationResponse.RelativeOvalSizes.class).read(reader);
          } else {
            model.relativeOvalSizes43 = null;
          }
          break;
        }
        case 49: {
          if (notNull) {
            model.shortActionDuration = gson.<Integer>getAdapter(Integer.class).read(reader);
          } else {
            model.shortActionDuration = null;
          }
          break;
        }
        case 94: {
          if (notNull) {
            model.relativeOvalSizes169 = gson.<GetABTestingConfigurationResponse.RelativeOvalSizes>getAdapter(GetABTestingConfigurationResponse.RelativeOvalSizes.class).read(reader);
          } else {
            model.relativeOvalSizes169 = null;
          }
          break;
        }
        case 81: {
          if (notNull) {
            model.selfieGlassesThreshold = gson.<Float>getAdapter(Float.class).read(reader);
          } else {
            model.selfieGlassesThreshold = null;
          }
          break;
        }
        case 68: {
          if (notNull) {
            model.disallowMultipleOutputs = gson.<Boolean>getAdapter(Boolean.class).read(reader);
          } else {
            model.disallowMultipleOutputs = null;
          }
          break;
        }
        // Unrecognised members are skipped whole, and continue avoids the nextNull call because no
        // token remains for them.
        default: {
          reader.skipValue();
          continue;
        }
      }

      // Consumes the null that the matched branch left unread.
      if (!notNull) {
        reader.nextNull();
      }
    }
    reader.endObject();
    return model;
  }
}
