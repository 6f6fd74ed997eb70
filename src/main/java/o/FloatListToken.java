/*
 * Subclassing TypeToken keeps the generic List<Float> type available to Gson at runtime.
 */
package o;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class FloatListToken extends TypeToken<List<Float>> {}
