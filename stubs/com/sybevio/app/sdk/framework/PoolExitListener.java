// Stand-in for the Pool framework: the game's listener for a confirmed exit.
package com.sybevio.app.sdk.framework;

public interface PoolExitListener {
    void onExitGame();
}
