package com.norbetra.antiradar;

public class AppDefines$Service {
    /**
     * Must differ from other request codes so the result is matched back to this request.
     */
    public static final int PurchasePremiumRequestCode  = 111; //Request code for PurchasePremium
}
