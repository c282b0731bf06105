package billingapi;

import com.norbetra.antiradar.util.billing.IapPurchase;

/**
 * Result of looking for a purchase of a product.
 */
public interface IapPurchaseQueryListener {
    void onFound(IapPurchase purchase);
    void onNotFound();
}
