// Stand-in for the SDK's connections-module string decoder (not in the repo): returns its first argument.
package com.lexisnexisrisk.threatmetrix.tmxprofilingconnections;

public class XlUZdm {
    public static String tNGCCO(String s, int k) { return s; }
}
