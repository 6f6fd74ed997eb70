package integrity;

/*
 * Stand-in for the obfuscator's runtime, which is not in the tree: the kinds of check it reports.
 */
public enum TamperReason {
    DEBUGGER_ATTACHED, SIGNED_WITH_DEBUG_KEYS
}
