/*
 * Subclassing TypeToken keeps the generic List<LogEvent.AnalysisResult.AnalyseItem.Entry> type
 * available to Gson at runtime.
 */
package o;

import app.journal.LogEvent;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class AnalyseItemListToken extends TypeToken<List<LogEvent.AnalysisResult.AnalyseItem.Entry>> {}
