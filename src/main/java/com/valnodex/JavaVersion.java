/*
 * Works out the major version of the running Java, once, from the java.version system property.
 * Parsing tries the dotted form first, then the leading digits, and uses 6 if both fail.
 */
package com.valnodex;

public final class JavaVersion {
    /**
     * Computed during static initialisation, so every later call returns this same value.
     */
    public static final int MAJOR_VERSION = detectMajorVersion();

    public static boolean isJava9OrLater() {
        return MAJOR_VERSION >= 9;
    }
    public static int getMajorVersion() {
        return MAJOR_VERSION;
    }

    public static int detectMajorVersion() {
        String javaVersion = System.getProperty("java.version");
        return parseMajorVersion(javaVersion);
    }

    public static int parseMajorVersion(String javaVersion) {
        int version = parseDottedVersion(javaVersion);
        if (version == -1) {
            version = parseLeadingDigits(javaVersion);
        }
        if (version == -1) { // version detection failed, fall back to 6
            return 6;
        }
        return version;
    }

    public static int parseDottedVersion(String javaVersion) {
        try {
            // Example: "1.8.0_291" splits into ["1","8","0","291"], and the leading 1 means the
            // second part, 8, is used. "11.0.2" gives 11.
            String[] parts = javaVersion.split("[._]");
            int firstVer = Integer.parseInt(parts[0]);
            if (firstVer == 1 && parts.length > 1) { // expect 1.8, 1.7, etc.
                return Integer.parseInt(parts[1]);
            } else { // expect 9.0.1, 10.1, etc.
                return firstVer;
            }
        } catch (NumberFormatException e) {
            return -1; // can be caught by the parseLeadingDigits fallback
        }
    }

    /**
     * Example: "17-ea" has no dot or underscore, so the dotted parse fails on "17-ea". This method
     * collects the digits before the '-' and returns 17.
     */
    public static int parseLeadingDigits(String ver) {
        try {
            StringBuilder leadingDigits = new StringBuilder();
            for (int i = 0; i < ver.length(); i++) {
                char ch = ver.charAt(i);
                if (!Character.isDigit(ch)) {
                    break;
                }
                leadingDigits.append(ch);
            }
            return Integer.parseInt(leadingDigits.toString());
        }
        catch (NumberFormatException e) {
            return -1; // no leading digits, can be caught by the 6 fallback
        }
    }
}
