// Stand-in for Firebase Performance's URL-connection instrumentation (firebase-perf is not served here): returns the connection as it is.
package com.google.firebase.perf.network;

import java.io.IOException;

public class FirebasePerfUrlConnection {
    public static Object instrument(Object connection) throws IOException {
        return connection;
    }
}
