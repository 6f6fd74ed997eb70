/*
 * Calls the liveness SDK in the order its caller would, against a local analysis server inside
 * Robolectric, and prints each answer. Run.run sets up the server with a user and an A/B config.
 * It then calls init, sets the base URL, and calls login, uploadMediaAndAnalyze,
 * getAnalyzesForFolder, deleteAnalysisFolder and logout in that order. Each asynchronous call gets
 * an Answer listener, and its await runs the main looper through waitFor until the SDK calls back
 * or 60 s pass. The folder calls need the folder id from the first analysis result, so they come
 * after the analysis.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calnevia.live.core.IxdaVexLivenessSDK;
import com.calnevia.live.core.StatusListener;
import com.calnevia.live.core.exceptions.IxdaVexException;
import com.calnevia.live.core.model.IxdaVexAbstractMedia;
import com.calnevia.live.core.model.IxdaVexAnalysis;
import com.calnevia.live.core.model.IxdaVexAnalysisResult;
import com.calnevia.live.core.model.IxdaVexMediaTag;
import com.calnevia.live.security.model.LicenseSource;

import liveserver.AnalysisServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

/**
 * Job 5 as a caller of the liveness SDK does it, against the local analysis server
 * (stubs/liveserver) on 127.0.0.1: init, base URL, login, upload and analyse, the folder's
 * analyses, delete, logout. Run with {@code mvn -q test-compile exec:exec@liveness}.
 */
public final class LivenessExample {

    /**
     * Exits 1 when the test failed, after printing each failure's stack trace, and 0 otherwise.
     */
    public static void main(String[] argv) {
        org.junit.runner.Result result = new JUnitCore().run(Request.aClass(Run.class));
        for (Failure f : result.getFailures()) f.getException().printStackTrace();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Robolectric's sandbox for the example (Robolectric starts through JUnit). */
    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void run() throws Exception {
            IxdaVexLivenessSDK sdk = IxdaVexLivenessSDK.INSTANCE;
            // try-with-resources closes the server when run ends, including on the early return
            // after a failed analysis.
            try (AnalysisServer server = AnalysisServer.start(0)) {
                server.addUser("operator@localhost", "secret");
                server.setAbConfig("{\"attempts_count\":{\"single\":2,\"common\":3}}");

                // No licence ships with the project, so init answers with the SDK's refusal.
                Answer<com.calnevia.live.security.model.LicensePayload> licence = new Answer<>("init");
                sdk.init(RuntimeEnvironment.getApplication(),
                        List.of(new LicenseSource.LicenseFilePath("examples/liveness.license")), licence);
                // The answer is not used: init's outcome is printed by the listener, and the run
                // goes on either way.
                licence.await();

                // The base URL is set before login, the first call that talks to the server.
                sdk.getConfig().setBaseURL(server.baseUrl());
                Answer<String> login = new Answer<>("login");
                sdk.login("operator@localhost", "secret", login);
                login.await();
                System.out.println("isLoggedIn: " + sdk.isLoggedIn());

                // Both media files are written into a fresh temporary directory, so their paths
                // point at files that exist: a short fixed byte sequence for the video and a blank
                // 64 by 40 JPEG for the photo.
                File dir = Files.createTempDirectory("liveness").toFile();
                File video = new File(dir, "smile.mp4");
                Files.write(video.toPath(), new byte[]{0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0});
                File photo = new File(dir, "id_front.jpg");
                ImageIO.write(new BufferedImage(64, 40, BufferedImage.TYPE_INT_RGB), "jpg", photo);
                List<IxdaVexAbstractMedia> media = List.of(
                        new IxdaVexAbstractMedia.IxdaVexVideo(IxdaVexMediaTag.VideoSelfieSmile, video.getPath()),
                        new IxdaVexAbstractMedia.IxdaVexDocumentPhoto(IxdaVexMediaTag.PhotoIdFront, photo.getPath()));

                Answer<List<IxdaVexAnalysisResult>> analysis = new Answer<>("uploadMediaAndAnalyze");
                sdk.uploadMediaAndAnalyze(media, List.of(IxdaVexAnalysis.QUALITY, IxdaVexAnalysis.BIOMETRY),
                        analysis, Map.of("case", "job5-example"));
                List<IxdaVexAnalysisResult> results = analysis.await();
                // await gives null when the SDK called onError or time ran out, so the run stops
                // here instead of reading a folder id from no results; the server is still closed.
                if (results == null) return;
                // Only the first result's folder id is used, and get(0) requires the result list
                // to be non-empty.
                String folderId = results.get(0).getFolderId();

                Answer<List<com.calnevia.live.api.model.AnalysesResponse>> listed = new Answer<>("service.getAnalyzesForFolder");
                sdk.getService().getAnalyzesForFolder(folderId, listed);
                listed.await();
                sdk.getService().deleteAnalysisFolder(folderId);
                // deleteAnalysisFolder takes no listener, so the example detects completion by
                // polling the server's folder count, for at most 60 s.
                waitFor(() -> server.folderCount() == 0);
                System.out.println("folders left on the server: " + server.folderCount());
                System.out.println("A/B attempts_count: " + sdk.getABConfigForKey("attempts_count"));
                sdk.logout();
                System.out.println("isLoggedIn after logout: " + sdk.isLoggedIn());
            }
        }
    }

    /** Prints what the SDK answers, and waits for it while running the main looper. */
    static final class Answer<T> implements StatusListener<T> {
        private final String call;
        /**
         * Empty until the SDK answers; then it holds the result or the error, so await can tell by
         * a non-null value that an answer came.
         */
        private final AtomicReference<Object> outcome = new AtomicReference<>();

        Answer(String call) {
            this.call = call;
        }

        @Override
        public void onStatusChanged(String status) {
            System.out.println(call + " status: " + status);
        }

        @Override
        public void onSuccess(T result) {
            System.out.println(call + " succeeded: " + result);
            // A null success is stored as an empty string, so that it still counts as an answer
            // for await.
            outcome.set(result == null ? "" : result);
        }

        @Override
        public void onError(IxdaVexException error) {
            System.out.println(call + " failed: " + error.toString().trim());
            outcome.set(error);
        }

        @SuppressWarnings("unchecked")
        T await() {
            waitFor(() -> outcome.get() != null);
            Object o = outcome.get();
            return o instanceof IxdaVexException || o == null ? null : (T) o;
        }
    }

    /** Runs the main looper, its clock moving with real time, until DONE holds (60 s at most). */
    static void waitFor(java.util.function.BooleanSupplier done) {
        // 60 s as nanoseconds: 60 times 1,000,000,000.
        long end = System.nanoTime() + 60_000_000_000L;
        while (!done.getAsBoolean() && System.nanoTime() < end) {
            // idleFor moves the looper's clock 20 ms ahead and runs what came due, and the sleep
            // lets real time pass as well, so the two clocks advance together.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and stops waiting, and callers go on with whatever
                // state holds.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
