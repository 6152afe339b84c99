/*
 * Collects role fields directly into one map that serves as both the role report body and the
 * nested role_info of a purchase; each setter overwrites its own key.
 */
package com.dalvibex.international.sdk.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * Role data kept as the request body of the role report (server field names).
 */
public class RoleInfo {
    /**
     * Final and handed out by getJson, so callers such as RoleImpl add keys like type directly to
     * it.
     */
    private final Map<String, Object> json = new HashMap<>();

    public Map<String, Object> getJson() {
        return json;
    }

    /**
     * Each value is stored as the String given, so a level such as "12" reaches the server as
     * text.
     */
    public void setRoleId(String roleId) {
        json.put("role_id", roleId);
    }

    public void setRoleName(String roleName) {
        json.put("role_name", roleName);
    }

    public void setRoleLevel(String roleLevel) {
        json.put("role_level", roleLevel);
    }

    public void setZoneId(String zoneId) {
        json.put("zone_id", zoneId);
    }

    public void setZoneName(String zoneName) {
        json.put("zone_name", zoneName);
    }

    public void setBalance(String balance) {
        json.put("balance", balance);
    }

    public void setVip(String vip) {
        json.put("vip", vip);
    }

    public void setPartyName(String partyName) {
        json.put("party_name", partyName);
    }

    public void setCreateTime(String createTime) {
        json.put("create_time", createTime);
    }

    public void setLevelTime(String levelTime) {
        json.put("level_time", levelTime);
    }
}
