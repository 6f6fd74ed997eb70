package guard;

/*
 * Stand-in for the obfuscator's runtime, which is not in the tree: the kinds of check it reports.
 */
public enum DebugFlags {
    DEBUG_BLOCKER_FAILED
}
