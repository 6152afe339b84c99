// Stand-in for U8 role data the game reports: keeps what the game set, in order.
package com.ssu8.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class UserExtraData {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void setDataType(int v) { values.put("dataType", v); }
    public void setRoleID(String v) { values.put("roleID", v); }
    public void setRoleName(String v) { values.put("roleName", v); }
    public void setRoleLevel(String v) { values.put("roleLevel", v); }
    public void setServerID(int v) { values.put("serverID", v); }
    public void setServerName(String v) { values.put("serverName", v); }
    public void setRegistTime(long v) { values.put("registTime", v); }
    public void setChangeTime(long v) { values.put("changeTime", v); }
    public void setCustom(String v) { values.put("custom", v); }
    public void setRoleSex(String v) { values.put("roleSex", v); }
    public void setPartyName(String v) { values.put("partyName", v); }
    public void setRoleType(String v) { values.put("roleType", v); }
    public void setVipLevel(int v) { values.put("vipLevel", v); }
    public void setDiamond(int v) { values.put("diamond", v); }
    public void setMoneyType(String v) { values.put("moneyType", v); }

    @Override
    public String toString() {
        return values.toString();
    }
}
