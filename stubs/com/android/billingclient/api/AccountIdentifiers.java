// Stand-in for Google Play Billing's AccountIdentifiers.
package com.android.billingclient.api;

public class AccountIdentifiers {
    private final String accountId;

    AccountIdentifiers(String accountId) {
        this.accountId = accountId;
    }

    public String getObfuscatedAccountId() {
        return accountId;
    }
}
