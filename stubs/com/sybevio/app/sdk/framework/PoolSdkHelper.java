// Stand-in for the Pool framework: its global state and the loading of the channel proxy.
package com.sybevio.app.sdk.framework;

public class PoolSdkHelper {
    // Set by the channel once its init has started.
    public static boolean hasInit;

    // The framework loads the channel by its class name, as the channel package ships it.
    public static PoolProxy loadChannel() throws Exception {
        return (PoolProxy) Class.forName("com.sybevio.app.sdk.PoolProxyChannel").getMethod("getInstance").invoke(null);
    }
}
