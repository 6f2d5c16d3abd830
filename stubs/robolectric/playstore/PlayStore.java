// Stand-in for the Play Store's billing service under Robolectric, the app's host here, which has no Play Store.
// A shadow of Play Billing's BillingClient.Builder (registered in src/test/resources/robolectric.properties) builds
// a client that answers the app as the store would a user who has bought nothing: setup OK; the product details of
// exactly the product ids asked for, from products.json beside this file; no purchases; and every purchase flow ends
// with the user not paying (USER_CANCELED). It answers unpaid, always; only a test's own code may hand the app a
// purchase.
package playstore;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.AlternativeBillingOnlyAvailabilityListener;
import com.android.billingclient.api.AlternativeBillingOnlyInformationDialogListener;
import com.android.billingclient.api.AlternativeBillingOnlyReportingDetailsListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingConfigResponseListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ExternalOfferAvailabilityListener;
import com.android.billingclient.api.ExternalOfferInformationDialogListener;
import com.android.billingclient.api.ExternalOfferReportingDetailsListener;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.InAppMessageParams;
import com.android.billingclient.api.InAppMessageResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import java.lang.reflect.Constructor;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** Shadow of BillingClient.Builder: build() gives the store's stand-in client, with the app's purchase listener. */
@Implements(BillingClient.Builder.class)
public class PlayStore {
    static final String PRODUCTS = "stubs/robolectric/playstore/products.json";
    /** The time a user looks at the purchase sheet before backing out of it. */
    static final long CANCEL_AFTER_MS = 1_000;

    @RealObject
    private BillingClient.Builder builder;
    private PurchasesUpdatedListener listener;

    @Implementation
    protected BillingClient.Builder setListener(PurchasesUpdatedListener listener) {
        this.listener = listener;
        return builder;
    }

    @Implementation
    protected BillingClient build() {
        // The Builder's checks are skipped: Play Billing's build throws when no purchase listener
        // was set or pending purchases were not enabled, while here a missing listener stays null
        // and only fails when a purchase flow's cancellation is delivered.
        return new Client(listener);
    }

    /** The client: answers on the main thread, as Play Billing's own client does. */
    static class Client extends BillingClient {
        private final Handler main = new Handler(Looper.getMainLooper());
        private final PurchasesUpdatedListener listener;
        private boolean ready;

        Client(PurchasesUpdatedListener listener) {
            this.listener = listener;
        }

        @Override
        public void startConnection(BillingClientStateListener stateListener) {
            // Ready turns true at once, before the posted setup callback has run, whereas Play
            // Billing's client reports ready only after the connection is set up.
            ready = true;
            main.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
        }

        @Override
        public void endConnection() {
            ready = false;
        }

        @Override
        public boolean isReady() {
            return ready;
        }

        @Override
        public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
            // An unreadable or malformed products.json makes productDetails throw
            // IllegalStateException here, on the caller's thread, where Play Billing would report
            // a failure code to the listener instead.
            List<ProductDetails> found = new ArrayList<>();
            // Play Billing 7.1.1's own (shrunk) accessors: the asked products, each with zza() its id, zzb() its type
            for (Object each : params.zza()) {
                QueryProductDetailsParams.Product asked = (QueryProductDetailsParams.Product) each;
                ProductDetails details = productDetails(asked.zza(), asked.zzb());
                if (details != null) found.add(details);
            }
            main.post(() -> l.onProductDetailsResponse(result(BillingResponseCode.OK), found));
        }

        @Override
        public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
            main.post(() -> l.onQueryPurchasesResponse(result(BillingResponseCode.OK), Collections.emptyList()));
        }

        /** The purchase sheet opens; the user backs out of it without paying. */
        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            main.postDelayed(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null),
                CANCEL_AFTER_MS);
            return result(BillingResponseCode.OK);
        }

        /** No purchase is known to the store, so there is none to acknowledge. */
        @Override
        public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
            main.post(() -> l.onAcknowledgePurchaseResponse(result(BillingResponseCode.ITEM_NOT_OWNED)));
        }

        // Not called by the app.
        @Override
        public int getConnectionState() {
            // From here on each method throws UnsupportedOperationException where Play Billing's
            // client would answer, this one with a connection state code.
            throw unused();
        }

        @Override
        public BillingResult isFeatureSupported(String feature) {
            throw unused();
        }

        @Override
        public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
            throw unused();
        }

        @Override
        public void queryPurchasesAsync(String productType, PurchasesResponseListener l) {
            throw unused();
        }

        @Override
        public BillingResult showAlternativeBillingOnlyInformationDialog(Activity a,
                AlternativeBillingOnlyInformationDialogListener l) {
            throw unused();
        }

        @Override
        public BillingResult showExternalOfferInformationDialog(Activity a, ExternalOfferInformationDialogListener l) {
            throw unused();
        }

        @Override
        public BillingResult showInAppMessages(Activity a, InAppMessageParams p, InAppMessageResponseListener l) {
            throw unused();
        }

        @Override
        public void createAlternativeBillingOnlyReportingDetailsAsync(AlternativeBillingOnlyReportingDetailsListener l) {
            throw unused();
        }

        @Override
        public void createExternalOfferReportingDetailsAsync(ExternalOfferReportingDetailsListener l) {
            throw unused();
        }

        @Override
        public void getBillingConfigAsync(GetBillingConfigParams p, BillingConfigResponseListener l) {
            throw unused();
        }

        @Override
        public void isAlternativeBillingOnlyAvailableAsync(AlternativeBillingOnlyAvailabilityListener l) {
            throw unused();
        }

        @Override
        public void isExternalOfferAvailableAsync(ExternalOfferAvailabilityListener l) {
            throw unused();
        }

        @Override
        public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams p, PurchaseHistoryResponseListener l) {
            throw unused();
        }

        @Override
        public void queryPurchaseHistoryAsync(String productType, PurchaseHistoryResponseListener l) {
            throw unused();
        }

        @Override
        public void querySkuDetailsAsync(SkuDetailsParams p, SkuDetailsResponseListener l) {
            throw unused();
        }

        private static UnsupportedOperationException unused() {
            return new UnsupportedOperationException("not called by the app; the Play Store stand-in lacks it");
        }
    }

    static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    /** The store's details of product [productId] of type [type] ("subs" / "inapp") from products.json, or null. */
    static ProductDetails productDetails(String productId, String type) {
        try {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(PRODUCTS)), StandardCharsets.UTF_8));
            JSONArray products = data.getJSONArray("products");
            for (int i = 0; i < products.length(); i++) {
                JSONObject product = products.getJSONObject(i);
                if (productId.equals(product.getString("productId")) && type.equals(product.getString("type"))) {
                    return toDetails(product, Currency.getInstance(data.getString("currency")));
                }
            }
            return null;
        } catch (Exception e) {
            throw new IllegalStateException("Play Store stand-in: cannot read " + PRODUCTS, e);
        }
    }

    /** The product in the form Play Billing reads: prices formatted, offers with their tokens. */
    private static ProductDetails toDetails(JSONObject product, Currency currency) throws Exception {
        String productId = product.getString("productId");
        product.put("title", product.getString("name"));
        product.put("packageName", RuntimeEnvironment.getApplication().getPackageName());
        product.put("skuDetailsToken", "token:" + productId);
        JSONObject oneTime = product.optJSONObject("oneTimePurchaseOfferDetails");
        if (oneTime != null) price(oneTime, currency);
        JSONArray offers = product.optJSONArray("subscriptionOfferDetails");
        for (int i = 0; offers != null && i < offers.length(); i++) {
            JSONObject offer = offers.getJSONObject(i);
            offer.put("offerIdToken", "offer:" + productId + "/" + offer.getString("basePlanId") + "/"
                + offer.optString("offerId"));
            JSONArray phases = offer.getJSONArray("pricingPhases");
            for (int j = 0; j < phases.length(); j++) price(phases.getJSONObject(j), currency);
        }
        Constructor<ProductDetails> constructor = ProductDetails.class.getDeclaredConstructor(String.class);
        constructor.setAccessible(true);
        return constructor.newInstance(product.toString());
    }

    private static void price(JSONObject offer, Currency currency) throws JSONException {
        BigDecimal price = new BigDecimal(offer.getString("price"));
        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setCurrency(currency);
        offer.put("formattedPrice", format.format(price));
        offer.put("priceAmountMicros", price.movePointRight(6).longValueExact());
        offer.put("priceCurrencyCode", currency.getCurrencyCode());
    }
}
