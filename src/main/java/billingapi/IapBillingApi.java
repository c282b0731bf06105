package billingapi;

import android.content.Intent;

import com.norbetra.antiradar.util.billing.IapPurchaseListener;
import com.norbetra.antiradar.util.billing.IapPurchaseType;

/**
 * A store's billing: connection, product information, purchase query and purchase.
 */
public interface IapBillingApi {
    // queries the product's information (price, title)
    void queryProductInfo(IapPurchaseType type, String sku, IapProductListener callback);

    // handles the result of the payments flow
    void handleActivityResult(Intent data);

    // connects to the store
    void connect(IapConnectionCallback callback);

    void clear();

    // looks for a purchase of the product
    void findPurchase(IapPurchaseType type, String sku, IapPurchaseQueryListener callback);

    // buys the product
    void purchase(IapPurchaseListener listener);

    // the result code of the payments flow
    int getResultCode(Intent data);
}
