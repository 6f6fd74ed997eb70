/*
 * Runs the IxdaVexLivenessSDK singleton's server calls against a MockWebServer whose dispatcher
 * looks up a route by "METHOD path" and answers 404 when none is registered. setUp registers the
 * A/B config and auth routes, starts the server and runs init, which reports an error through its
 * listener since no licence is given, and only then sets the base URL. Each test adds the routes
 * it needs and changes accessToken or expireDate to steer the auth flow. All requests are
 * recorded; find and count pick them out by key and by whether they carried a token. waitFor steps
 * the main looper until a listener answers or 20 s pass.
 */
package com.calnevia.live.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.calnevia.live.api.model.AddFolderResponse;
import com.calnevia.live.core.exceptions.IxdaVexException;
import com.calnevia.live.core.model.IxdaVexAbstractMedia;
import com.calnevia.live.core.model.IxdaVexAnalysis;
import com.calnevia.live.core.model.IxdaVexAnalysisResult;
import com.calnevia.live.core.model.IxdaVexMediaTag;
import com.calnevia.live.security.model.LicensePayload;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

/**
 * The liveness SDK's server calls (job 5) through IxdaVexLivenessSDK against MockWebServer: init,
 * login, upload and analyse with polling, folders, the A/B configuration, the token refresh on
 * 401.
 */
@RunWith(RobolectricTestRunner.class)
public class LivenessServerCallsTest {

    private final IxdaVexLivenessSDK sdk = IxdaVexLivenessSDK.INSTANCE;
    private MockWebServer server;
    /** Answers by "METHOD path"; calls that need a token get 401 without the current one. */
    private final Map<String, Function<RecordedRequest, MockResponse>> routes = new ConcurrentHashMap<>();
    /**
     * Every request in arrival order, in a thread-safe list since the dispatcher adds from the
     * server's own thread.
     */
    private final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    /**
     * The only token the dispatcher accepts. The auth route hands out its value at login, and the
     * refresh test changes it to force a 401.
     */
    private volatile String accessToken = "access-1";
    /**
     * Epoch seconds one day ahead; the refresh test moves it to 60 s ahead before logging in.
     */
    private volatile long expireDate = System.currentTimeMillis() / 1000 + 86_400;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        routes.put("GET /api/ab-testings-configs", r -> json("{}"));
        // The body is built on each call, so changes to accessToken or expireDate made before
        // login show up in the answer.
        routes.put("POST /api/authorize/auth", r -> json("{\"session_id\":1,\"access_token\":\"" + accessToken
                + "\",\"expire_token\":\"expire-1\",\"expire_date\":" + expireDate + "}"));
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                String key = request.getMethod() + " " + request.getRequestUrl().encodedPath();
                // Auth and A/B config paths are open; every other call needs the current
                // accessToken in X-Forensic-Access-Token, or it gets 401.
                boolean open = key.contains("/api/authorize/") || key.endsWith("/api/ab-testings-configs");
                if (!open && !accessToken.equals(request.getHeader("X-Forensic-Access-Token"))) {
                    return new MockResponse().setResponseCode(401).setBody("{}");
                }
                Function<RecordedRequest, MockResponse> route = routes.get(key);
                return route != null ? route.apply(request) : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        Listener<LicensePayload> init = new Listener<>();
        sdk.init(RuntimeEnvironment.getApplication(), Collections.emptyList(), init);
        // Without licence sources init reports an error, yet the tests below still run their calls
        // after it.
        assertNotNull("init answers through its listener", init.error);
        // Points every call at the mock server.
        sdk.getConfig().setBaseURL(server.url("/").toString());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void initRefusesWithoutLicenceThroughItsListener() {
        Listener<LicensePayload> listener = new Listener<>();
        // A licence path that does not exist: init reports an error and no result.
        sdk.init(RuntimeEnvironment.getApplication(),
                List.of(new com.calnevia.live.security.model.LicenseSource.LicenseFilePath("/nonexistent/licence")), listener);
        assertNull(listener.result);
        assertTrue(listener.error.toString(), listener.error.toString().contains("App must have a license"));
    }

    @Test
    public void loginSendsCredentialsStoresTheTokenAndFailsOnRejection() throws Exception {
        assertEquals("access-1", login());
        // false: the auth request matches whether or not it carried a token.
        JsonObject body = JsonParser.parseString(find("POST /api/authorize/auth", false).getBody().readUtf8()).getAsJsonObject();
        assertEquals("operator@localhost", body.getAsJsonObject("credentials").get("email").getAsString());
        assertTrue(sdk.isLoggedIn());

        // Login is now rejected with 401, which must end in an error on the listener.
        routes.put("POST /api/authorize/auth", r -> new MockResponse().setResponseCode(401).setBody("{}"));
        Listener<String> rejected = new Listener<>();
        sdk.login("operator@localhost", "wrong", rejected);
        waitFor(() -> rejected.done());
        assertNotNull(rejected.error);
    }

    @Test
    public void uploadAndAnalysePollsUntilNoAnalysisIsProcessing() throws Exception {
        login();
        List<IxdaVexAbstractMedia> media = media();
        routes.put("POST /api/folders", r -> json("{\"folder_id\":\"F1\"}"));
        routes.put("POST /api/folders/F1/media", r -> {
            String body = r.getBody().readUtf8();
            // Each upload is answered with a media id taken from the file it carries: smile.mp4-id
            // or id.jpg-id.
            String name = body.contains("smile.mp4") ? "smile.mp4" : "id.jpg";
            return json("[{\"media_id\":\"" + name + "-id\",\"original_name\":\"" + name + "\"}]");
        });
        routes.put("POST /api/folders/F1/analyses", r -> json(analyses("PROCESSING", null, null)));
        List<String> polls = new ArrayList<>(List.of(analyses("PROCESSING", null, null),
                analyses("FINISHED", "SUCCESS", "DECLINED")));
        // Polls take from the list until one entry is left, then repeat it: the first poll says
        // PROCESSING, every later one FINISHED.
        routes.put("GET /api/folders/F1/analyses", r -> json(polls.size() > 1 ? polls.remove(0) : polls.get(0)));

        Listener<List<IxdaVexAnalysisResult>> listener = new Listener<>();
        sdk.uploadMediaAndAnalyze(media, List.of(IxdaVexAnalysis.QUALITY, IxdaVexAnalysis.BIOMETRY), listener,
                Map.of("case", "42"));
        waitFor(listener::done);

        assertNull(String.valueOf(listener.error), listener.error);
        // Results follow the order of the poll answer: A1 resolved SUCCESS, A2 DECLINED.
        assertEquals(IxdaVexAnalysisResult.Resolution.SUCCESS, listener.result.get(0).getResolution());
        assertEquals(IxdaVexAnalysisResult.Resolution.DECLINED, listener.result.get(1).getResolution());
        assertEquals("F1", listener.result.get(0).getFolderId());
        RecordedRequest folder = find("POST /api/folders", true);
        String payload = folder.getBody().readUtf8();
        assertTrue(payload, payload.contains("\"case\":\"42\""));
        JsonObject analysesRequest = JsonParser.parseString(find("POST /api/folders/F1/analyses", true).getBody().readUtf8()).getAsJsonObject();
        // Both media go into the first analysis's sourceMedia.
        assertEquals(2, analysesRequest.getAsJsonArray("analyses").get(0).getAsJsonObject().getAsJsonArray("sourceMedia").size());
        // Exactly two polls, one PROCESSING and one FINISHED: polling stops at the first answer
        // with nothing processing.
        assertEquals(2, count("GET /api/folders/F1/analyses"));
    }

    @Test
    public void uploadWithoutATokenFailsThroughTheListener() throws Exception {
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions thrown on any thread are collected, so a crash outside the listener fails the
        // check below; the previous handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> uncaught.add(e));
        try {
            Listener<com.calnevia.live.core.model.IxdaVexUploadResult> listener = new Listener<>();
            // No login in this test, so there is no token to send.
            sdk.uploadMedia(media(), listener, null);
            waitFor(listener::done);
            assertNotNull(listener.error);
            assertEquals(List.of(), uncaught);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    @Test
    public void analysisStillProcessingAfterTwoMinutesEndsInAnError() throws Exception {
        login();
        routes.put("POST /api/folders", r -> json("{\"folder_id\":\"F1\"}"));
        routes.put("POST /api/folders/F1/media", r -> json("[{\"media_id\":\"m\",\"original_name\":\"smile.mp4\"}]"));
        routes.put("POST /api/folders/F1/analyses", r -> json(analyses("PROCESSING", null, null)));
        // Every poll says PROCESSING, so the request can only end when its time runs out.
        routes.put("GET /api/folders/F1/analyses", r -> json(analyses("PROCESSING", null, null)));

        Listener<List<IxdaVexAnalysisResult>> listener = new Listener<>();
        new AnalysisRequest.Builder().addMedia(media().get(0))
                .addAnalysis(new com.calnevia.live.core.model.Analysis(com.calnevia.live.core.model.Analysis.Type.QUALITY,
                        com.calnevia.live.core.model.Analysis.Mode.REMOTE, List.of(media().get(0))))
                .build().run(new AnalysisRequest.AnalysisListener() {
                    @Override public void onSuccess(List<IxdaVexAnalysisResult> result) { listener.onSuccess(result); }
                    @Override public void onError(IxdaVexException error) { listener.onError(error); }
                });
        // 500 ms of looper time per pass, so two minutes of looper time take 240 passes, well
        // within the 20 s budget.
        waitFor(listener::done, 500);

        assertTrue(String.valueOf(listener.error), listener.error.getCause() instanceof java.util.concurrent.TimeoutException);
        // More than 10 token-carrying polls went out before the timeout.
        assertTrue(count("GET /api/folders/F1/analyses") > 10);
    }

    @Test
    public void expiringTokenIsRefreshedOn401AndTheRequestRetried() throws Exception {
        // The token is issued with only 60 s left.
        expireDate = System.currentTimeMillis() / 1000 + 60;
        login();
        routes.put("POST /api/authorize/refresh", r -> {
            accessToken = "access-2";
            return json("{\"access_token\":\"access-2\",\"expire_token\":\"expire-2\",\"expire_date\":"
                    + (System.currentTimeMillis() / 1000 + 86_400) + "}");
        });
        routes.put("POST /api/folders", r -> json("{\"folder_id\":\"F2\"}"));
        // The server now rejects access-1. addFolder gets a 401, then the refresh call goes out
        // with access-1 and expire-1, sets accessToken to access-2, and the retried folder call
        // passes with access-2.
        accessToken = "rotated";

        Listener<AddFolderResponse> listener = new Listener<>();
        sdk.getService().addFolder(listener);
        waitFor(listener::done);

        assertEquals("F2", listener.result.getFolderId());
        RecordedRequest refresh = find("POST /api/authorize/refresh", false);
        // The refresh carries the old token in the header and the old expire token in the body.
        assertEquals("access-1", refresh.getHeader("X-Forensic-Access-Token"));
        assertTrue(refresh.getBody().readUtf8().contains("\"expire_token\":\"expire-1\""));
        assertEquals("access-2", find("POST /api/folders", true).getHeader("X-Forensic-Access-Token"));
    }

    @Test
    public void foldersAreCreatedAndDeleted() throws Exception {
        login();
        routes.put("POST /api/folders", r -> json("{\"folder_id\":\"F3\"}"));
        routes.put("DELETE /api/folders/F3", r -> json("{}"));
        Listener<AddFolderResponse> created = new Listener<>();
        sdk.getService().addFolder(created);
        waitFor(created::done);
        assertEquals("F3", created.result.getFolderId());

        // Deletion takes no listener, so the test waits for the DELETE request itself to arrive.
        sdk.getService().deleteAnalysisFolder("F3");
        waitFor(() -> find("DELETE /api/folders/F3", true) != null);
        assertNotNull(find("DELETE /api/folders/F3", true));
    }

    @Test
    public void abConfigurationFromTheServerSetsTheAttempts() {
        // This route is open, so it is answered without a token.
        routes.put("GET /api/ab-testings-configs", r -> json("{\"attempts_count\":{\"single\":4,\"common\":5}}"));
        // Even with this prefix, the test expects the config to be fetched at
        // /api/ab-testings-configs, the exact key of its route.
        sdk.getConfig().setBaseURL(server.url("/v2/").toString());
        // Polls createStartIntent until the fetched config applies: single becomes EXTRA_ATTEMPTS
        // and common becomes EXTRA_TOTAL_ATTEMPTS, with -1 meaning the extra is absent.
        BooleanSupplier applied = () -> sdk.createStartIntent(List.of(IxdaVexLivenessSDK.IxdaVexAction.Smile))
                .getIntExtra(IxdaVexLivenessSDK.Extra.EXTRA_ATTEMPTS, -1) == 4;
        waitFor(applied);
        Intent intent = sdk.createStartIntent(List.of(IxdaVexLivenessSDK.IxdaVexAction.Smile));
        assertEquals(4, intent.getIntExtra(IxdaVexLivenessSDK.Extra.EXTRA_ATTEMPTS, -1));
        assertEquals(5, intent.getIntExtra(IxdaVexLivenessSDK.Extra.EXTRA_TOTAL_ATTEMPTS, -1));
        // The raw JSON of the key's value is kept as a string.
        assertEquals("{\"single\":4,\"common\":5}", sdk.getABConfigForKey("attempts_count"));
    }

    // ── helpers ──────────────────────────────────────────────────────────────

    private String login() throws Exception {
        Listener<String> listener = new Listener<>();
        sdk.login("operator@localhost", "secret", listener);
        waitFor(listener::done);
        return listener.result;
    }

    private static List<IxdaVexAbstractMedia> media() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File video = new File(dir, "smile.mp4");
        // Small files written into the cache dir, overwriting any from an earlier test.
        Files.write(video.toPath(), new byte[]{0, 0, 0, 8, 'f', 't', 'y', 'p'});
        File photo = new File(dir, "id.jpg");
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF});
        return List.of(new IxdaVexAbstractMedia.IxdaVexVideo(IxdaVexMediaTag.VideoSelfieSmile, video.getPath()),
                new IxdaVexAbstractMedia.IxdaVexDocumentPhoto(IxdaVexMediaTag.PhotoIdFront, photo.getPath()));
    }

    private static String analyses(String state, String first, String second) {
        // Two analyses, A1 QUALITY and A2 BIOMETRY, in the same state; FIRST and SECOND are their
        // resolutions, with null written as JSON null.
        return "[" + analysis("A1", "QUALITY", state, first) + "," + analysis("A2", "BIOMETRY", state, second) + "]";
    }

    private static String analysis(String id, String type, String state, String resolution) {
        return "{\"analyse_id\":\"" + id + "\",\"folder_id\":\"F1\",\"type\":\"" + type + "\",\"state\":\"" + state
                + "\",\"resolution\":" + (resolution == null ? "null" : "\"" + resolution + "\"") + ",\"time_created\":1}";
    }

    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    /** The last request to KEY (only those that carried a token if AUTHORIZED). */
    private RecordedRequest find(String key, boolean authorized) {
        RecordedRequest found = null;
        // Each match overwrites found, so the last one wins; null if there is none.
        for (RecordedRequest r : requests) {
            if ((r.getMethod() + " " + r.getRequestUrl().encodedPath()).equals(key)
                    && (!authorized || r.getHeader("X-Forensic-Access-Token") != null)) found = r;
        }
        return found;
    }

    /**
     * Counts only matches that carried a token header, whatever its value.
     */
    private int count(String key) {
        int n = 0;
        for (RecordedRequest r : requests) {
            if ((r.getMethod() + " " + r.getRequestUrl().encodedPath()).equals(key)
                    && r.getHeader("X-Forensic-Access-Token") != null) n++;
        }
        return n;
    }

    private static void waitFor(BooleanSupplier done) {
        // 20 ms of looper time per pass by default.
        waitFor(done, 20);
    }

    /** Runs the main looper, moving its clock STEP ms per 5 ms of real time, until DONE (20 s). */
    private static void waitFor(BooleanSupplier done, long step) {
        long end = System.nanoTime() + 20_000_000_000L;
        while (!done.getAsBoolean() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Holds the last answer for polling from the test thread.
     */
    static final class Listener<T> implements StatusListener<T> {
        volatile T result;
        volatile IxdaVexException error;

        @Override public void onStatusChanged(String status) {}
        @Override public void onSuccess(T result) { this.result = result; }
        @Override public void onError(IxdaVexException error) { this.error = error; }

        boolean done() {
            // A success with a null result does not count as done.
            return result != null || error != null;
        }
    }
}
