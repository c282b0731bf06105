package billingapi;

import com.norbetra.antiradar.util.billing.IapProductInfo;

/**
 * Result of a product information query.
 */
public interface IapProductListener {
    void onSuccess(IapProductInfo product);
    void onFailure(Exception e);
}
