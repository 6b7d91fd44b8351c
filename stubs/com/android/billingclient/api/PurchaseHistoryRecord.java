// Stand-in for Play Billing's PurchaseHistoryRecord: one past purchase. This service has no history, so none is made.
package com.android.billingclient.api;

import java.util.List;

public final class PurchaseHistoryRecord {
    private final List<String> products;
    private final long purchaseTime;
    private final String developerPayload;
    private final String signature;

    /**
     * Takes fields directly; Play Billing's public constructor instead parses purchase JSON plus a
     * signature.
     */
    PurchaseHistoryRecord(List<String> products, long purchaseTime, String developerPayload, String signature) {
        this.products = products;
        this.purchaseTime = purchaseTime;
        this.developerPayload = developerPayload;
        this.signature = signature;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getSignature() {
        return signature;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public List<String> getProducts() {
        return products;
    }
}
