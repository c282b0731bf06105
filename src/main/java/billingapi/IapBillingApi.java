package billingapi;

import android.content.Intent;

import com.norbetra.antiradar.util.billing.IapProductInfo;
import com.norbetra.antiradar.util.billing.IapPurchaseListener;
import com.norbetra.antiradar.util.billing.IapPurchaseType;

/**
 * A store's billing: connection, product information, purchase query and purchase.
 */
public interface IapBillingApi {
    // queries the product's information (price, title)
    void a(IapPurchaseType type, String sku, IapProductListener callback);

    // handles the result of the payments flow
    void b(Intent data);

    // connects to the store
    void c(IapConnectionCallback callback);

    void clear();

    // looks for a purchase of the product
    void d(IapPurchaseType type, String sku, IapPurchaseQueryListener callback);

    // buys the product
    void e(IapPurchaseListener listener);

    // the result code of the payments flow
    int f(Intent data);
}
