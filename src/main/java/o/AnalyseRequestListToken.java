/*
 * Subclassing TypeToken keeps the generic List<AnalysesRequest.AnalyseRequest> type available to
 * Gson at runtime, for adapter lookups.
 */
package o;

import com.google.gson.reflect.TypeToken;
import com.calnevia.live.api.model.AnalysesRequest;

import java.util.List;

public final class AnalyseRequestListToken extends TypeToken<List<AnalysesRequest.AnalyseRequest>> {}
