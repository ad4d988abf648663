// Stand-in for the JNI face of the SDK's native gatherer library (the library is not in the repo).
package com.lexisnexisrisk.threatmetrix;

import android.content.Context;

public class NativeGathererHelper {
    public NativeGathererHelper() {
    }

    // Loads the native library; reports false when it cannot be loaded, so no native method is reached.
    public boolean TRIBZb(String lib, boolean checkIntegrity, boolean validateEnv) {
        try {
            System.loadLibrary(lib);
        } catch (UnsatisfiedLinkError | SecurityException | NullPointerException e) {
            return false;
        }
        return init(checkIntegrity, validateEnv);
    }

    private native boolean init(boolean checkIntegrity, boolean validateEnv);
    public native void finit();
    public native int cancel();
    public native int waitUntilCancelled();
    public native Object[] getAddresses(Class<?> addressClass);
    public native String getBinaryArch();
    public native String[] hashFileBoth(String path);
    public native String hashFile(String path, int algorithmId);
    public native String[] getFontList(String path);
    public native String getTextSectionHash(String path);
    public native String urlEncode(String input);
    public native String[] checkURLs(String[] urls);
    public native String[] getNetworkInfo();
    public native String getConnections(Context context);
    public native int getCpuCores();
    public native String sha1HexEncode(byte[] data);
    public native String sha256HexEncode(byte[] data);
    public native String sha1Base32Encode(byte[] data);
    public native String md5(String input);
    public native String getRandomString(int length);
    public native int getSelinuxMode();
    public native int jniDetectedDebugStatus(String context);
    public native void setInfoLogging(int level);
    public native long getTamperCode(int slot);
    public native String xor(String a, String b);
    public native long getAppTime(String name, boolean flag);
    public native String validatePackage(String name);
}
