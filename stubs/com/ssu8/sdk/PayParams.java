// Stand-in for U8 pay parameters: keeps what the game set, in order.
package com.ssu8.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class PayParams {
    public final Map<String, String> values = new LinkedHashMap<>();

    public void setUserId(String v) { values.put("userId", v); }
    public void setPlayerId(String v) { values.put("playerId", v); }
    public void setPlayerName(String v) { values.put("playerName", v); }
    public void setPlayerLevel(String v) { values.put("playerLevel", v); }
    public void setProductId(String v) { values.put("productId", v); }
    public void setProductName(String v) { values.put("productName", v); }
    public void setProductDesc(String v) { values.put("productDesc", v); }
    public void setServerId(String v) { values.put("serverId", v); }
    public void setServerName(String v) { values.put("serverName", v); }
    public void setPostAmount(String v) { values.put("postAmount", v); }
    public void setTimestamp(String v) { values.put("timestamp", v); }
    public void setCustom(String v) { values.put("custom", v); }
    public void setExchange(String v) { values.put("exchange", v); }
}
