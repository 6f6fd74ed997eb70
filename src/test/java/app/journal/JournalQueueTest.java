/*
 * Checks three stages of the event journal: which events LogManager.enqueue passes to the logging
 * observer under each AbTestingSettings log level, how JournalStore hands entries out in pages and
 * deletes them, and how sendEventsAsync posts events to event_sessions. Each test calls init first
 * so the SDK singletons are ready. The log level and the journal are process-wide, so the tests
 * reset the level and empty the store. The send test uses a MockWebServer that issues token t1 at
 * login and answers 401 to event posts that lack it.
 */
package app.journal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.liveness.session.LivenessService;
import app.liveness.session.ResultCallback;
import app.sdk.abtesting.AbTestingSettings;
import app.sdk.exception.SdkException;

import com.calnevia.live.core.IxdaVexLivenessSDK;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import kotlin.Unit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The event journal: which events LogManager queues and shows its observer, how JournalStore
 * hands them out in pages, and how a page goes to the server's event_sessions endpoint.
 */
@RunWith(RobolectricTestRunner.class)
public class JournalQueueTest {

    @Test
    public void eventsBelowTheLogLevelAreNotQueued() {
        init();
        List<String> seen = new CopyOnWriteArrayList<>();
        // The observer keeps only lines for session s1, the id every event built here carries.
        LivenessService.INSTANCE.getConfig().setLogging(new OzLogging(false, false, m -> { if (m.contains("sessionId=s1")) seen.add(m); }));
        AbTestingSettings.INSTANCE.setLogLevel(null);

        LogManager.INSTANCE.enqueue(event(LogEvent.LogEventType.LOG, "debug line"));
        LogManager.INSTANCE.enqueue(event(LogEvent.LogEventType.ERROR, "failure"));
        LogManager.INSTANCE.enqueue(event(LogEvent.LogEventType.SESSION_INIT, null));
        // With no level set, the plain LOG event is dropped while the error and the session start
        // come through: 2 lines, the error first.
        assertEquals(2, seen.size());
        assertTrue(seen.get(0), seen.get(0).contains("type=error") && seen.get(0).contains("message=failure"));

        // At ERROR a session start is no longer shown, so the count stays at 2.
        AbTestingSettings.INSTANCE.setLogLevel(AbTestingSettings.LogLevel.ERROR);
        LogManager.INSTANCE.enqueue(event(LogEvent.LogEventType.SESSION_INIT, null));
        assertEquals(2, seen.size());
        // At DEBUG even the plain LOG event comes through, making 3.
        AbTestingSettings.INSTANCE.setLogLevel(AbTestingSettings.LogLevel.DEBUG);
        LogManager.INSTANCE.enqueue(event(LogEvent.LogEventType.LOG, "debug line"));
        assertEquals(3, seen.size());
        // Reset so later tests see the default filtering.
        AbTestingSettings.INSTANCE.setLogLevel(null);
    }

    @Test
    public void journalIsReadInPagesOfAHundredAndDeletedUpToTheLastRowSent() {
        init();
        JournalStore store = JournalStore.INSTANCE;
        // Empties whatever earlier runs left in the shared store.
        store.deleteUpTo(Long.MAX_VALUE);
        // 101 rows: one full page of 100 and one left over.
        for (int i = 0; i < 101; i++) store.append(System.currentTimeMillis(), "entry " + i);

        JournalStore.JournalPage first = store.readPage();
        assertEquals(100, first.getEntries().size());
        assertEquals("entry 0", first.getEntries().get(0));
        assertTrue(first.getHasMore());
        // Deleting up to the page's last row id removes exactly those 100 rows, so the next read
        // starts at entry 100.
        store.deleteUpTo(first.getLastRowId());

        JournalStore.JournalPage rest = store.readPage();
        assertEquals(List.of("entry 100"), rest.getEntries());
        assertFalse(rest.getHasMore());
        store.deleteUpTo(rest.getLastRowId());
        // With both pages deleted, the store reads as an empty page.
        assertTrue(store.readPage().getEntries().isEmpty());
    }

    @Test
    public void eventsAreSentAsRecordsOnlyWithAToken() throws Exception {
        List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                String path = request.getRequestUrl().encodedPath();
                if (path.equals("/api/authorize/auth")) {
                    // expire_date is one day ahead in epoch seconds, so the token stays valid for
                    // the whole test.
                    return new MockResponse().setBody("{\"access_token\":\"t1\",\"expire_token\":\"e1\",\"expire_date\":"
                            + (System.currentTimeMillis() / 1000 + 86_400) + "}");
                }
                // Event posts without token t1 get 401; every other request gets an empty JSON
                // object.
                if (path.equals("/api/event_sessions") && !"t1".equals(request.getHeader("X-Forensic-Access-Token"))) {
                    return new MockResponse().setResponseCode(401);
                }
                return new MockResponse().setBody("{}");
            }
        });
        server.start();
        try {
            init();
            // Points the SDK at the mock server once init has run.
            IxdaVexLivenessSDK.INSTANCE.getConfig().setBaseURL(server.url("/").toString());
            List<LogEvent> events = List.of(event(LogEvent.LogEventType.ERROR, "failure"));

            Result noToken = new Result();
            // Before any login there is no token: the error arrives before sendEventsAsync
            // returns, as the immediate checks below rely on.
            LivenessService.INSTANCE.getSession().sendEventsAsync(events, noToken);
            assertFalse(noToken.sent);
            assertNotNull(noToken.error);

            Listener<String> login = new Listener<>();
            IxdaVexLivenessSDK.INSTANCE.login("operator@localhost", "secret", login);
            // answered is set on success or failure alike; the later check on sent shows whether
            // login worked.
            waitFor(() -> login.answered);

            Result sent = new Result();
            LivenessService.INSTANCE.getSession().sendEventsAsync(events, sent);
            waitFor(() -> sent.sent || sent.error != null);
            assertTrue(String.valueOf(sent.error), sent.sent);

            RecordedRequest post = null;
            // Keeps the last event post that carried a token header, skipping any that had none.
            for (RecordedRequest r : requests) if (r.getPath().equals("/api/event_sessions") && r.getHeader("X-Forensic-Access-Token") != null) post = r;
            // The body is a JSON object whose records array holds one entry per event, with the
            // type in lower case and the message under result.
            JsonArray records = JsonParser.parseString(post.getBody().readUtf8()).getAsJsonObject().getAsJsonArray("records");
            JsonObject record = records.get(0).getAsJsonObject();
            assertEquals("error", record.get("type").getAsString());
            assertEquals("failure", record.getAsJsonObject("result").get("message").getAsString());
        } finally {
            server.shutdown();
        }
    }

    private static void init() {
        Listener<com.calnevia.live.security.model.LicensePayload> licence = new Listener<>();
        IxdaVexLivenessSDK.INSTANCE.init(RuntimeEnvironment.getApplication(), Collections.emptyList(), licence);
        // init must have called its listener by the time it returns.
        assertTrue(licence.answered);
    }

    private static LogEvent event(LogEvent.LogEventType type, String message) {
        // Every event carries session id s1; a null message gives an event with no result.
        return new LogEvent.LogEventBuilder(type).withSessionId("s1")
                .withResult(message == null ? null : new LogEvent.AnalysisResult(null, message)).build();
    }

    private static void waitFor(BooleanSupplier done) {
        // Gives up after 20 s of real time without failing; each pass moves the looper 20 ms and
        // sleeps 5 ms, and the callers assert afterwards.
        long end = System.nanoTime() + 20_000_000_000L;
        while (!done.getAsBoolean() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Records only that an answer came, whichever way it came.
     */
    private static final class Listener<T> implements com.calnevia.live.core.StatusListener<T> {
        volatile boolean answered;

        @Override public void onSuccess(T result) { answered = true; }
        @Override public void onError(com.calnevia.live.core.exceptions.IxdaVexException error) { answered = true; }
        @Override public void onStatusChanged(String status) {}
    }

    /**
     * Keeps the outcome of a send for polling from the test thread.
     */
    private static final class Result implements ResultCallback<Unit> {
        volatile boolean sent;
        volatile SdkException error;

        @Override public void onSuccess(Unit result) { sent = true; }
        @Override public void onError(SdkException error) { this.error = error; }
        @Override public void onStatusChanged(String status) {}
    }
}
