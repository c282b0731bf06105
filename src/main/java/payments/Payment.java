package payments;

/**
 * A payment of the signed-in account, as the account server lists them.
 */
public class Payment {
    private final String productId;

    public Payment(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
