// Stand-in for Firebase Performance's FirebasePerfUrlConnection: hands back the real connection.
package com.google.firebase.perf.network;

import java.io.IOException;

public class FirebasePerfUrlConnection {
    public static Object instrument(Object connection) throws IOException {
        return connection;
    }
}
