/*
 * Writes java.util.Date values as JSON strings in the US-locale default date-time style. FACTORY
 * returns a new adapter only when the raw type is exactly Date, so subclasses such as
 * java.sql.Date get null here.
 */
package com.valnodex;

import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class DefaultDateTypeAdapter extends TypeAdapter2<Date> {

  public static final TypeAdapterFactory2 FACTORY = new TypeAdapterFactory2() {
    @Override
    public <T> TypeAdapter2<T> create(Gson2 gson, TypeToken2<T> typeToken) {
      return typeToken.getRawType() == Date.class ? (TypeAdapter2<T>) new DefaultDateTypeAdapter() : null;
    }
  };
  public final List<DateFormat> dateFormats = new ArrayList<>();

  public DefaultDateTypeAdapter() {
        // The US format always sits at index 0 and write uses only that index, so output does not
        // follow the device locale; the later entries are appended only for a non-US default
        // locale or when JavaVersion reports 9 or later.
        dateFormats.add(DateFormat.getDateTimeInstance(DateFormat.DEFAULT, DateFormat.DEFAULT, Locale.US));
      if (!Locale.getDefault().equals(Locale.US)) {
          dateFormats.add(DateFormat.getDateTimeInstance(DateFormat.DEFAULT, DateFormat.DEFAULT));
      }
      if (JavaVersion.isJava9OrLater()) {
          dateFormats.add(DateFormats.getDateTimeInstance(DateFormat.DEFAULT, DateFormat.DEFAULT));
      }
  }


    @Override public final void write(JsonWriter2 out, Date value) throws IOException {
    // The lock serializes use of the shared DateFormat objects, which are not thread-safe.
    synchronized (this) {
      if (value == null) {
        out.nullValue();
        return;
      }
      DateFormat dateFormat = dateFormats.get(0);
      String dateFormatAsString = dateFormat.format(value);
      out.value(dateFormatAsString);
    }
  }
}
