package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Plays the Cordova host app and no more, inside Robolectric: starts a host Activity, reads
 * res/xml/config.xml with Cordova's ConfigXmlParser, lets Cordova's PluginManager create the plugin
 * named there and run execute(action, args), starts the activities the plugins ask for, hands
 * intents and lifecycle on, and prints every PluginResult.
 *
 * Command line: CordovaHost SERVICE ACTION ARGS_FILE [SECONDS] (see README).
 */
public final class CordovaHost {

    /** One PluginResult as the web view received it. */
    public static final class Message {
        public final String callbackId;
        public final PluginResult result;

        Message(String callbackId, PluginResult result) {
            this.callbackId = callbackId;
            this.result = result;
        }

        @Override
        public String toString() {
            return "PluginResult " + callbackId + " status=" + PluginResult.StatusMessages[result.getStatus()]
                    + " keepCallback=" + result.getKeepCallback() + " message=" + result.getMessage();
        }
    }

    public final List<Message> messages = new CopyOnWriteArrayList<>();
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private final ActivityController<HostActivity> host;
    private final List<PluginEntry> entries;
    private final CordovaWebViewImpl webView;
    private Consumer<Message> printer = m -> { };
    private int callbacks;

    private CordovaHost() {
        host = Robolectric.buildActivity(HostActivity.class);
        HostActivity activity = host.get();
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(activity);
        entries = parser.getPluginEntries();
        webView = new CordovaWebViewImpl(null) {
            @Override
            public void sendPluginResult(PluginResult result, String callbackId) {
                Message message = new Message(callbackId, result);
                messages.add(message);
                printer.accept(message);
            }

            @Override
            public org.apache.cordova.CordovaPreferences getPreferences() {
                return parser.getPreferences();
            }
        };
        activity.cordovaInterface = new CordovaInterfaceImpl(activity);
        activity.pluginManager = new PluginManager(webView, activity.cordovaInterface, entries);
        activity.cordovaInterface.onCordovaInit(activity.pluginManager);
        host.setup();
        screens.push(host);
    }

    /** Starts the host Activity with the plugins of config.xml. */
    public static CordovaHost start() {
        return new CordovaHost();
    }

    public HostActivity activity() {
        return host.get();
    }

    /** The Activity on top: the host, or the last screen a plugin started. */
    public Activity top() {
        return screens.peek().get();
    }

    /**
     * Calls cordova.exec(SERVICE, ACTION, args) as the web page would; answers CLASS_NOT_FOUND
     * when config.xml names a class that is not built.
     */
    public String exec(String service, String action, JSONArray args) {
        String callbackId = service + (++callbacks);
        PluginManager pluginManager = activity().pluginManager;
        for (PluginEntry entry : entries) {
            if (entry.service.equals(service)) {
                try {
                    Class.forName(entry.pluginClass);
                } catch (ClassNotFoundException e) {
                    System.out.println(service + ": the plugin's class " + entry.pluginClass + " is not built");
                    webView.sendPluginResult(
                            new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION), callbackId);
                    return callbackId;
                }
            }
        }
        pluginManager.exec(service, action, callbackId, args.toString());
        return callbackId;
    }

    /** Delivers an intent to the host Activity, as Android does for a new NFC tag. */
    public void newIntent(Intent intent) {
        host.newIntent(intent);
    }

    /**
     * Runs the main looper and the activities the plugins start until ANSWERED holds or
     * SECONDS pass; returns whether it held.
     */
    public boolean runUntil(java.util.function.BooleanSupplier answered, double seconds) {
        long end = System.nanoTime() + (long) (seconds * 1e9);
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            followScreens();
            if (answered.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return answered.getAsBoolean();
    }

    /** True once the callback CALLBACK_ID got a result that closes it. */
    public boolean closed(String callbackId) {
        for (Message m : messages) {
            if (m.callbackId.equals(callbackId) && !m.result.getKeepCallback()) return true;
        }
        return false;
    }

    /** Starts what the top Activity asked for, and closes finished screens, handing results back. */
    private void followScreens() {
        ActivityController<? extends Activity> top = screens.peek();
        ShadowActivity shadow = shadowOf(top.get());
        Intent next = shadow.peekNextStartedActivityForResult() != null
                ? shadow.peekNextStartedActivityForResult().intent : null;
        if (next != null && next.getComponent() != null) {
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            try {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                top.pause();
                ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls, next);
                screen.get().getIntent().putExtra("host.requestCode", started.requestCode);
                screens.push(screen);
                screen.setup();
            } catch (ClassNotFoundException e) {
                System.out.println("host: " + next.getComponent().getClassName() + " is not built");
            }
            return;
        }
        if (top != host && top.get().isFinishing()) {
            screens.pop();
            Activity done = top.get();
            top.pause().stop().destroy();
            ActivityController<? extends Activity> under = screens.peek();
            int requestCode = done.getIntent().getIntExtra("host.requestCode", -1);
            if (requestCode >= 0) {
                ShadowActivity finished = shadowOf(done);
                shadowOf(under.get()).receiveResult(done.getIntent(), finished.getResultCode(), finished.getResultIntent());
            }
            under.resume();
        }
    }

    /** Runs one call from the command line and prints what comes back. */
    static void runFromCommandLine() throws Exception {
        String service = System.getProperty("host.service");
        String action = System.getProperty("host.action");
        String file = System.getProperty("host.args");
        double seconds = Double.parseDouble(System.getProperty("host.seconds", "20"));
        JSONArray args = new JSONArray(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8).trim());
        CordovaHost cordova = start();
        cordova.printer = System.out::println;
        System.out.println("host: exec " + service + "." + action + " " + args);
        String callbackId = cordova.exec(service, action, args);
        boolean closed = cordova.runUntil(() -> cordova.closed(callbackId), seconds);
        System.out.println("host: " + (closed ? "callback closed" : "callback still open after " + seconds + " s")
                + ", " + cordova.messages.size() + " result(s), top screen " + cordova.top().getClass().getName());
    }

    public static void main(String[] argv) {
        if (argv.length < 3) {
            System.err.println("usage: CordovaHost SERVICE ACTION ARGS_FILE [SECONDS]");
            System.exit(2);
        }
        System.setProperty("host.service", argv[0]);
        System.setProperty("host.action", argv[1]);
        System.setProperty("host.args", argv[2]);
        if (argv.length > 3) System.setProperty("host.seconds", argv[3]);
        Result result = new JUnitCore().run(Request.aClass(HostRun.class));
        result.getFailures().forEach(f -> {
            System.err.println("host: " + f.getMessage());
            f.getException().printStackTrace();
        });
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
