// Stand-in for the SDK's string decoder (not in the repo): every hidden string comes back as its first argument.
package com.lexisnexisrisk.threatmetrix;

public class PktVZm {
    public static String PTaTDm(String s, int k) { return s; }
    public static String PrezZG(String s, int k) { return s; }
    public static String AUnmdQ(String s, int k) { return s; }
    public static String ZUFfjx(String s, int k) { return s; }
}
