/*
 * Gson type adapter factory that picks a dedicated adapter by comparing the requested raw type
 * against a fixed set of model classes. Each adapter it builds receives the Gson instance and the
 * same two static field-name helpers, so those helpers are shared by every adapter created here.
 * Any type outside the set gets null, which Gson treats as this factory declining and moves on to
 * its other factories.
 */
package internal;

import app.journal.LogEvent;
import com.fenvabex.mfl.face.model.Configuration;
import com.fenvabex.mfl.face.model.HashData;
import com.fenvabex.mfl.face.model.Image;
import com.fenvabex.mfl.face.model.License;
import com.fenvabex.mfl.face.model.LivenessConfiguration;
import com.fenvabex.mfl.face.model.LivenessResponseData;
import com.fenvabex.mfl.face.model.Result;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.calnevia.live.api.model.AnalysesRequest;
import com.calnevia.live.api.model.Payload;
import com.calnevia.live.security.model.GetABTestingConfigurationResponse;
import com.calnevia.live.security.model.LicensePayload;

public final class ModelAdapterFactory implements TypeAdapterFactory {
   /**
    * Created once when the class loads; every adapter returned by create receives these two exact
    * instances rather than copies of its own.
    */
   private static final FieldNameIndexerImpl INDEXER = new FieldNameIndexerImpl();
   private static final FieldNameWriterImpl NAME_WRITER = new FieldNameWriterImpl();

   @Override
   public final <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
      // Matching uses == on the exact raw class, so a subclass of a listed model does not match
      // and falls through to null, and any generic parameters on the token are ignored. Two
      // different classes named License are told apart: the face-model one gets LicenseAdapter and
      // the security-model one gets PureLicenseAdapter. Each call constructs a new adapter, and
      // Gson caches what a factory returns for each type.
      return type.getRawType() == LogEvent.AnalysisResult.FaceStats.class?new FaceStatsAdapter(gson, INDEXER, NAME_WRITER):(type.getRawType() == LogEvent.AnalysisResult.AnalyseItem.class?new AnalyseItemAdapter(gson, INDEXER, NAME_WRITER):(type.getRawType() == LogEvent.AnalysisResult.ErrorDetails.class?new ErrorDetailsAdapter(gson, INDEXER, NAME_WRITER):(type.getRawType() == AnalysesRequest.AnalyseRequest.class?new AnalyseRequestAdapter(gson, INDEXER, NAME_WRITER):(type.getRawType() == LogEvent.AnalysisResult.FaceBox.class?new FaceBoxAdapter(gson, INDEXER, NAME_WRITER):(type.getRawType() == Payload.class?new PayloadAdapter(gson, INDEXER, NAME_WRITER):(type.getRawType() == GetABTestingConfigurationResponse.class?new GetABTestingConfigurationResponseAdapter(gson, INDEXER, NAME_WRITER):(type.getRawType() == Result.class?new ResultAdapter(gson, INDEXER, NAME_WRITER):(type.getRawType() == LivenessResponseData.class?new LivenessResponseDataAdapter(gson, INDEXER, NAME_WRITER):(type.getRawType() == LivenessConfiguration.class?new LivenessConfigurationAdapter(gson, INDEXER, NAME_WRITER):(type.getRawType() == License.class?new LicenseAdapter(gson, INDEXER, NAME_WRITER):(type.getRawType() == GetABTestingConfigurationResponse.RelativeOvalSizes.class?new RelativeOvalSizesAdapter(gson, INDEXER, NAME_WRITER):(type.getRawType() == com.calnevia.live.security.model.License.class?new PureLicenseAdapter(gson, INDEXER, NAME_WRITER):(type.getRawType() == GetABTestingConfigurationResponse.AttemptsCount.class?new AttemptsCountAdapter(gson, INDEXER, NAME_WRITER):(type.getRawType() == GetABTestingConfigurationResponse.RecordSettings.Resolution.class?new ResolutionAdapter(gson, INDEXER, NAME_WRITER):(type.getRawType() == Image.class?new ImageAdapter(gson, INDEXER, NAME_WRITER):(type.getRawType() == Payload.MetaData.PhoneInfo.class?new PhoneInfoAdapter(gson, INDEXER, NAME_WRITER):(type.getRawType() == Payload.MetaData.class?new MetaDataAdapter(gson, INDEXER, NAME_WRITER):(type.getRawType() == LogEvent.AnalysisResult.AnalyseItem.ItemDetail.class?new ItemDetailAdapter(gson, INDEXER, NAME_WRITER):(type.getRawType() == LogEvent.AnalysisResult.AnalyseItem.ItemFlags.class?new ItemFlagsAdapter(gson, INDEXER, NAME_WRITER):(type.getRawType() == HashData.class?new HashDataAdapter(gson, INDEXER, NAME_WRITER):(type.getRawType() == Configuration.class?new ConfigurationAdapter(gson, INDEXER, NAME_WRITER):(type.getRawType() == LicensePayload.class?new LicensePayloadAdapter(gson, INDEXER, NAME_WRITER):(type.getRawType() == GetABTestingConfigurationResponse.RecordSettings.class?new RecordSettingsAdapter(gson, INDEXER, NAME_WRITER):(type.getRawType() == LogEvent.class?new LogEventAdapter(gson, INDEXER, NAME_WRITER):(type.getRawType() == LogEvent.AnalysisResult.class?new AnalysisResultAdapter(gson, INDEXER, NAME_WRITER):(type.getRawType() == LicensePayload.Features.class?new FeaturesAdapter(gson, INDEXER, NAME_WRITER):(type.getRawType() == AnalysesRequest.class?new AnalysesRequestAdapter(gson, INDEXER, NAME_WRITER):null)))))))))))))))))))))))))));
   }
}
