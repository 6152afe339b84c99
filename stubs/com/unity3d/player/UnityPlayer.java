// Stand-in for Unity's UnityPlayer: keeps and logs each message native code sends to the scene.
package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    /** Every message sent so far, as {gameObject, method, data}. */
    public static final List<String[]> messages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String data) {
        messages.add(new String[]{gameObject, method, data});
        Log.d("Unity", gameObject + "." + method + "(" + data + ")");
    }
}
