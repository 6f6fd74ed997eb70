/*
 * Declares the callback that adapters use to write a field name, chosen by index.
 */
package adapters;

import com.google.gson.stream.JsonWriter;

public interface FieldWriter {
  void writeFieldName(final JsonWriter writer, final int readFieldIndex);
}
