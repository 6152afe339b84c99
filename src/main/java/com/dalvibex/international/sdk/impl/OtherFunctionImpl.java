package com.dalvibex.international.sdk.impl;

import com.dalvibex.international.sdk.utils.LogUtil;

/**
 * Account functions the web pages report besides login.
 */
public class OtherFunctionImpl {
    private static OtherFunctionImpl instance;

    public static OtherFunctionImpl getInstance() {
        if (instance == null) {
            synchronized (OtherFunctionImpl.class) {
                if (instance == null) {
                    instance = new OtherFunctionImpl();
                }
            }
        }
        return instance;
    }

    /**
     * The guest bound an account on the page, so the player is no longer a guest.
     */
    public void guestBindingSuccess() {
        LogUtil.i("guest binding success, uid: " + LoginImpl.getInstance().getUid());
        LoginImpl.getInstance().setIsVisitor("0");
    }
}
