// Stand-in for HMS IAP's PurchaseIntentResult, carrying the cashier's outcome.
package com.huawei.hms.iap.entity;

public class PurchaseIntentResult {
    private final int returnCode;
    private final String errMsg;
    private final String paymentData;
    private final String paymentSignature;

    public PurchaseIntentResult(int returnCode, String errMsg, String paymentData, String paymentSignature) {
        this.returnCode = returnCode;
        this.errMsg = errMsg;
        this.paymentData = paymentData;
        this.paymentSignature = paymentSignature;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public String getPaymentData() {
        return paymentData;
    }

    public String getPaymentSignature() {
        return paymentSignature;
    }
}
