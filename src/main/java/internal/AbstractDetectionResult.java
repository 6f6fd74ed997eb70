/*
 * Answers each security query by testing one bit of a detection bitmask fixed at construction, and
 * returns a separately stored debug value unchanged. Subclasses supply both values through the
 * protected constructor, and neither changes afterwards. isTampered is the only query that
 * combines several checks.
 */
package internal;

public abstract class AbstractDetectionResult implements SecurityStatus {
    private final long debugInfo;
    private final int detectionType;

    protected AbstractDetectionResult(long debugInfo, int detectionType) {
        this.debugInfo = debugInfo;
        this.detectionType = detectionType;
    }

    /**
     * A nonzero AND means the bit is set: detectionType 6 (ROOTED|DEBUGGABLE) gives true for flags
     * 2 and 4 and false for flag 1, and a mask of zero makes every check false.
     */
    private boolean hasFlag(int flag) {
        return (detectionType & flag) != 0;
    }

    @Override
    public long getDebugInfo() {
        return debugInfo;
    }

    @Override
    public boolean isApplicationHooked() {
        return hasFlag(DetectionFlags.HOOKED);
    }

    @Override
    public boolean isDeviceRooted() {
        return hasFlag(DetectionFlags.ROOTED);
    }

    @Override
    public boolean isAppDebuggable() {
        return hasFlag(DetectionFlags.DEBUGGABLE);
    }

    @Override
    public boolean isRunningInEmulator() {
        return hasFlag(DetectionFlags.EMULATOR);
    }

    @Override
    public boolean isDebuggerAttached() {
        return hasFlag(DetectionFlags.DEBUGGER_ATTACHED);
    }

    @Override
    public boolean isRunningInVirtualEnvironment() {
        return hasFlag(DetectionFlags.VIRTUAL_ENVIRONMENT);
    }

    @Override
    public boolean isTampered() {
        // True when any of the app, file or certificate bits is set; the debug-key, clock, memory
        // and debug-blocker bits do not count toward it.
        return isAppTampered() || isFileTampered() || isCertificateTampered();
    }

    @Override
    public boolean isApkFileTampered() {
        // Tests the same APK_TAMPERED bit as isAppTampered, so the two always return the same
        // answer.
        return hasFlag(DetectionFlags.APK_TAMPERED);
    }

    @Override
    public boolean isAppTampered() {
        return hasFlag(DetectionFlags.APK_TAMPERED);
    }

    @Override
    public boolean isFileTampered() {
        return hasFlag(DetectionFlags.FILES_TAMPERED);
    }

    @Override
    public boolean isCertificateTampered() {
        return hasFlag(DetectionFlags.CERTIFICATE_TAMPERED);
    }

    @Override
    public boolean isSignedWithDebugKeys() {
        return hasFlag(DetectionFlags.SIGNED_WITH_DEBUG_KEYS);
    }

    @Override
    public boolean isClockTampered() {
        return hasFlag(DetectionFlags.CLOCK_RATE_INTEGRITY);
    }

    @Override
    public boolean isMemoryTampered() {
        return hasFlag(DetectionFlags.MEMORY_INTEGRITY);
    }

    @Override
    public boolean debugBlockerFailed() {
        return hasFlag(DetectionFlags.DEBUG_BLOCKER_FAILED);
    }

    @Override
    public boolean debugBlockerAttacked() {
        return hasFlag(DetectionFlags.DEBUG_BLOCKER_ATTACKED);
    }
}
