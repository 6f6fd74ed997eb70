/*
 * Declares read-only queries over a detection result: a debug value plus yes/no checks for
 * hooking, rooting, debugging, emulation, virtualization, tampering and debug-blocker outcomes.
 */
package internal;

public interface SecurityStatus {
    long getDebugInfo();

    boolean isApplicationHooked();

    boolean isDeviceRooted();

    boolean isAppDebuggable();

    boolean isRunningInEmulator();

    boolean isDebuggerAttached();

    boolean isRunningInVirtualEnvironment();

    boolean isTampered();

    @Deprecated
    boolean isApkFileTampered();

    boolean isAppTampered();

    boolean isFileTampered();

    boolean isCertificateTampered();

    boolean isSignedWithDebugKeys();

    boolean isClockTampered();

    boolean isMemoryTampered();

    boolean debugBlockerFailed();

    boolean debugBlockerAttacked();
}
