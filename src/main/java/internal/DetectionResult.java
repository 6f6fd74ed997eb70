/*
 * Concrete detection result that also keeps the raw status, the raw debug value and a list of
 * threat descriptions, and derives the inherited debug value from the first two.
 */
package internal;

import java.util.ArrayList;
import java.util.List;

public class DetectionResult extends AbstractDetectionResult {
    private final int OK;
    private final int originalDebugInfo;
    private final List<String> threatInfo;

    public DetectionResult(int status, int originalDebugInfo, int detectionFlags) {
        // The XOR is cast to long before the shift, so it fills the high 32 bits and the low 32
        // are zero: status 1 with debug 3 gives 2L<<32 = 8589934592.
        super((long) (originalDebugInfo ^ status) << 32, detectionFlags);
        this.OK = status;
        this.originalDebugInfo = originalDebugInfo;
        this.threatInfo = new ArrayList<>(0);
    }

    public DetectionResult(int status, int originalDebugInfo, int detectionFlags, List<String> threatInfo) {
        super((long) (originalDebugInfo ^ status) << 32, detectionFlags);
        this.OK = status;
        this.originalDebugInfo = originalDebugInfo;
        // The list passed in is stored as given, and getThreatInfo returns that same reference.
        this.threatInfo = threatInfo;
    }

    public int getOK() {
        return OK;
    }

    public int getOriginalDebugInfo() {
        return originalDebugInfo;
    }

    public List<String> getThreatInfo() {
        return threatInfo;
    }
}
