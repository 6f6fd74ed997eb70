package host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Robolectric's sandbox for CordovaHost's command line (Robolectric starts through JUnit). */
@RunWith(RobolectricTestRunner.class)
public class HostRun {
    @Test
    public void run() throws Exception {
        CordovaHost.runFromCommandLine();
    }
}
