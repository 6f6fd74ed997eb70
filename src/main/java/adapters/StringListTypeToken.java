package adapters;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Subclassing keeps List<String> in the generic superclass, where TypeToken reads it.
 */
public final class StringListTypeToken extends TypeToken<List<String>> { // type token for List<String>

}
