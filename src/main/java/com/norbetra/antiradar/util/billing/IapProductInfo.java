/*
 * An immutable holder for one store product: the constructor sets every field once, and the price
 * is kept as text next to its currency.
 */
package com.norbetra.antiradar.util.billing;

/**
 * A product's information as the store gives it.
 */
public class IapProductInfo {
    public final String id;
    public final String type;
    public final String price;
    public final String currency;
    public final String title;
    public final String description;

    public IapProductInfo(String id, String type, String price, String currency, String title, String description) {
        this.id = id;
        this.type = type;
        this.price = price;
        this.currency = currency;
        this.title = title;
        this.description = description;
    }
}
