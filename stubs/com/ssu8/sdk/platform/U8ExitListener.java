// Stand-in for the U8 exit listener: called when the channel leaves exit to the game.
package com.ssu8.sdk.platform;

public interface U8ExitListener {
    void onGameExit();
}
