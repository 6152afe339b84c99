// Stand-in for the Pool framework: the game's logout listener.
package com.sybevio.app.sdk.framework;

public interface PoolLogoutListener {
    void onLogoutSuccess();
}
