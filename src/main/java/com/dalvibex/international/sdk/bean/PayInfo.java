/*
 * Holds one purchase request and turns it into the map the web pay page receives, with the paying
 * role nested under role_info.
 */
package com.dalvibex.international.sdk.bean;

import com.dalvibex.international.sdk.utils.JsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * One purchase: the game's order (extra info), amount, product and the paying role.
 */
public class PayInfo {
    private String extraInfo;
    private String money;
    private String productId;
    private String productName;
    private String desc;
    /**
     * Starts as an empty RoleInfo, so getJson has a role map to nest unless setRoleInfo(null) is
     * called.
     */
    private RoleInfo roleInfo = new RoleInfo();

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    /**
     * desc has no getter; it is read back only through getJson.
     */
    public void setDesc(String desc) {
        this.desc = desc;
    }

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }

    public void setRoleInfo(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }

    /**
     * The order as handed to the web pay page.
     */
    public Map<String, Object> getJson() {
        // Unset fields go in as null values, which HashMap accepts. For example, a PayInfo with
        // only money "0.99" set maps amount to "0.99" and every other key to null.
        Map<String, Object> map = new HashMap<>();
        map.put("extra_info", extraInfo);
        map.put("amount", money);
        map.put("product_id", productId);
        map.put("product_name", productName);
        map.put("desc", desc);
        // The RoleInfo's own map is nested rather than copied, so later changes to the role show
        // up in it.
        map.put("role_info", roleInfo.getJson());
        return map;
    }

    @Override
    public String toString() {
        // Gives the same map as getJson, as a JSON string built by JsonUtils.
        return JsonUtils.mapToJsonString(getJson());
    }
}
