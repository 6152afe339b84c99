// Stand-in for HMS Game Service's PlayersClient: the player of the account signed in through AccountAuthManager.
package com.huawei.hms.jos.games;

import android.util.Base64;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.result.AuthAccount;

import java.security.MessageDigest;

public class PlayersClient {

    /**
     * A new player is level 1. playerSign is Base64 SHA-256 of playerId + level + signTs,
     * standing in for HMS's RSA signature that the game server checks.
     */
    public Task<Player> getCurrentPlayer() {
        AuthAccount account = AccountAuthManager.getAuthResult();
        if (account == null) {
            return new Task<>(null, new Exception("7018: not signed in"));
        }
        try {
            String ts = String.valueOf(System.currentTimeMillis());
            byte[] d = MessageDigest.getInstance("SHA-256").digest((account.getOpenId() + 1 + ts).getBytes("UTF-8"));
            return new Task<>(new Player(account.getOpenId(), 1, ts, Base64.encodeToString(d, Base64.NO_WRAP)), null);
        } catch (Exception e) {
            return new Task<>(null, e);
        }
    }
}
