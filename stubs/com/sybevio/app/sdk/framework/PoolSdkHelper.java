// Stand-in for the Pool framework: its global state.
package com.sybevio.app.sdk.framework;

public class PoolSdkHelper {
    // Set by the channel once its init has started.
    public static boolean hasInit;
}
