/*
 * Converts a face-statistics record with four nullable Integer fields to and from JSON. Writing
 * emits every field, with nulls as JSON null, and names each one through a numeric id given to the
 * shared field-name writer. Reading turns each incoming name into a numeric id through the shared
 * indexer, fills the matching field and skips names it does not know. A JSON null standing in for
 * the whole object maps to a null record in both directions.
 */
package internal;

import adapters.FieldWriter;
import o.FieldNameIndexer;
import app.journal.LogEvent;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import java.io.IOException;

public final class FaceStatsAdapter extends TypeAdapter implements GeneratedAdapter {
   private Gson gson;
   private FieldNameIndexer fieldNameIndexer;
   private FieldWriter fieldNameWriter;

   /**
    * Gson resolves the Integer adapters, the indexer is used only by read and the name writer only
    * by write.
    */
   public FaceStatsAdapter(Gson gson, FieldNameIndexer fieldNameIndexer, FieldWriter fieldNameWriter) {
      this.gson = gson;
      this.fieldNameIndexer = fieldNameIndexer;
      this.fieldNameWriter = fieldNameWriter;
   }

   @Override
   public final void write(JsonWriter writer, Object value) throws IOException {
      if(value == null) {
         writer.nullValue();
      } else {
         // Unchecked cast: a value of any other type throws ClassCastException here, before
         // beginObject, so no partial object is written.
         LogEvent.AnalysisResult.FaceStats stats = (LogEvent.AnalysisResult.FaceStats) value;
         Gson gson = this.gson;
         FieldWriter nameWriter = this.fieldNameWriter;
         writer.beginObject();
         // The object never equals its own field, so every field is written, null ones included.
         if((Object) stats != stats.first) {
            nameWriter.writeFieldName(writer, 94);
            Integer first = stats.first;
            // Adapter lookup goes through the resolver with the declared type and the current
            // value, rather than through gson.getAdapter as read does.
            adapters.TypeAdapterResolver.adapterFor(gson, Integer.class, first).write(writer, first);
         }

         if((Object) stats != stats.second) {
            nameWriter.writeFieldName(writer, 16);
            Integer second = stats.second;
            adapters.TypeAdapterResolver.adapterFor(gson, Integer.class, second).write(writer, second);
         }

         if((Object) stats != stats.third) {
            nameWriter.writeFieldName(writer, 50);
            Integer third = stats.third;
            adapters.TypeAdapterResolver.adapterFor(gson, Integer.class, third).write(writer, third);
         }

         if((Object) stats != stats.fourth) {
            nameWriter.writeFieldName(writer, 22);
            Integer fourth = stats.fourth;
            adapters.TypeAdapterResolver.adapterFor(gson, Integer.class, fourth).write(writer, fourth);
         }

         writer.endObject();
      }
   }

   @Override
   public final Object read(JsonReader reader) throws IOException {
      if(reader.peek() == JsonToken.NULL) {
         reader.skipValue();
         return null;
      } else {
         LogEvent.AnalysisResult.FaceStats stats = new LogEvent.AnalysisResult.FaceStats();
         Gson gson = this.gson;
         FieldNameIndexer indexer = this.fieldNameIndexer;
         reader.beginObject();

         while(reader.hasNext()) {
            // Consumes the property name and returns its id; the value token is still pending,
            // which is why the peek below sees the value and not the name.
            int fieldId = indexer.readFieldId(reader);
            boolean hasValue;
            if(reader.peek() != JsonToken.NULL) {
               hasValue = true;
            } else {
               hasValue = false;
            }

            switch(fieldId) {
            case 48:
               if(hasValue) {
                  Class firstType = Integer.class;
                  stats.first = (Integer) gson.getAdapter(firstType).read(reader);
                  // continue skips the nextNull call after the switch, because the adapter has
                  // already consumed the value.
                  continue;
               }

               stats.first = null;
               // break falls through to nextNull, which consumes the JSON null that was only
               // peeked at. An explicit null overwrites any earlier value, and for a repeated name
               // the last occurrence wins.
               break;
            case 56:
               if(hasValue) {
                  Class fourthType = Integer.class;
                  stats.fourth = (Integer) gson.getAdapter(fourthType).read(reader);
                  continue;
               }

               stats.fourth = null;
               break;
            case 59:
               if(hasValue) {
                  Class secondType = Integer.class;
                  stats.second = (Integer) gson.getAdapter(secondType).read(reader);
                  continue;
               }

               stats.second = null;
               break;
            case 109:
               if(hasValue) {
                  Class thirdType = Integer.class;
                  stats.third = (Integer) gson.getAdapter(thirdType).read(reader);
                  continue;
               }

               stats.third = null;
               break;
            default:
               // Unknown ids discard the whole value, nested objects included, and continue so
               // that nextNull is not called.
               reader.skipValue();
               continue;
            }

            reader.nextNull();
         }

         reader.endObject();
         return stats;
      }
   }
}
