package integrity;

/*
 * Stand-in for the obfuscator's runtime, which is not in the tree: the kinds of check it reports.
 */
public enum ErrorKind {
    DEBUGGABLE, DEBUGGER_ATTACHED, DEBUG_BLOCKER_FAILED, EMULATOR, ROOTED, SIGNED_WITH_DEBUG_KEYS
}
