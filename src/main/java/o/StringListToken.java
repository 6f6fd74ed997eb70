/*
 * Subclass holding List<String> for Gson adapter lookups of string lists.
 */
package o;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class StringListToken extends TypeToken<List<String>> {
}
