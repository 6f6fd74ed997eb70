package hashing;

/** Hashing options; DEFAULT is the one chunks use. */
public enum HashSupport {
    DEFAULT
}
