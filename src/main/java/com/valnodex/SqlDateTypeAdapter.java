/*
 * Writes java.sql.Date values as strings in the pattern "MMM d, yyyy"; FACTORY returns an adapter
 * only when the raw type is exactly java.sql.Date.
 */
package com.valnodex;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

public final class SqlDateTypeAdapter extends TypeAdapter2<java.sql.Date> {
  public static final TypeAdapterFactory2 FACTORY = new TypeAdapterFactory2() {
    @Override
    public <T> TypeAdapter2<T> create(Gson2 gson, TypeToken2<T> typeToken) {
      return typeToken.getRawType() == java.sql.Date.class ? (TypeAdapter2<T>) new SqlDateTypeAdapter() : null;
    }
  };

  /**
   * This SimpleDateFormat uses the default locale, so month names follow the device.
   */
  public final DateFormat format = new SimpleDateFormat("MMM d, yyyy");

  public SqlDateTypeAdapter() {
  }


    @Override public final void write(JsonWriter2 out, java.sql.Date value) throws IOException {
    // Locked because the shared SimpleDateFormat is not thread-safe.
    synchronized (this) {
      out.value(value == null ? null : format.format(value));
    }
  }
}
