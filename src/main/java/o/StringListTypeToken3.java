/*
 * Gson type token for List<String>, captured through its generic superclass.
 */
package o;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class StringListTypeToken3 extends TypeToken<List<String>> {
  // no instance properties
}
