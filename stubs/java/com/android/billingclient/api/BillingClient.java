// Stand-in for the billing library's client: answers "unpaid" (nothing owned, nothing offered)
// and completes no purchase. Only tests may fill the static store.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    private static final List<SkuDetails> OFFERED = new ArrayList<>();
    private static final List<Purchase> OWNED = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener listener) { this.listener = listener; }

    public static Builder newBuilder(Context context) { return new Builder(); }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) { this.listener = listener; return this; }
        public BillingClient build() { return new BillingClient(listener); }
    }

    // Test-only: only tests call offerForTest, ownForTest and resetForTest.
    public static synchronized void offerForTest(SkuDetails details) { OFFERED.add(details); }
    public static synchronized void ownForTest(Purchase purchase) { OWNED.add(purchase); }
    public static synchronized void resetForTest() { OFFERED.clear(); OWNED.clear(); }

    private static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    private static synchronized List<Purchase> owned(String skuType) {
        List<Purchase> out = new ArrayList<>();
        for (Purchase p : OWNED) if (eq(p.getSkuType(), skuType)) out.add(p);
        return out;
    }

    private static boolean eq(String a, String b) { return a == null ? b == null : a.equals(b); }

    /**
     * Always reports setup code 0 and never calls onBillingServiceDisconnected, unlike the real
     * client, which can fail to connect or lose the service.
     */
    public void startConnection(BillingClientStateListener l) {
        connected = true;
        post(() -> l.onBillingSetupFinished(0));
    }

    public void endConnection() { connected = false; }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!connected) return new Purchase.PurchasesResult(-1, null);
        return new Purchase.PurchasesResult(0, owned(skuType));
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener l) {
        List<Purchase> list = owned(skuType);
        post(() -> l.onPurchaseHistoryResponse(0, list));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
        List<SkuDetails> out = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (SkuDetails d : OFFERED)
                if (params.getSkusList() != null && params.getSkusList().contains(d.getSku())
                        && eq(d.getType(), params.getSkuType())) out.add(d);
        }
        post(() -> l.onSkuDetailsResponse(0, out));
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener l) {
        boolean removed = false;
        synchronized (BillingClient.class) {
            if (purchaseToken != null && !purchaseToken.isEmpty())
                for (Purchase p : OWNED)
                    if (purchaseToken.equals(p.getPurchaseToken())) { OWNED.remove(p); removed = true; break; }
        }
        int code = removed ? 0 : 8;
        post(() -> l.onConsumeResponse(code, purchaseToken));
    }

    /**
     * Opens no purchase screen, unlike the real client, which starts the Play purchase flow; an
     * offered, unowned SKU only makes the listener get code 1 with a null list.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        synchronized (BillingClient.class) {
            for (Purchase p : OWNED) if (eq(p.getSku(), params.getSku())) return 7;
            boolean offered = false;
            for (SkuDetails d : OFFERED) if (eq(d.getSku(), params.getSku())) offered = true;
            if (!offered) return 4;
        }
        if (listener != null) post(() -> listener.onPurchasesUpdated(1, null));
        return 0;
    }
}
