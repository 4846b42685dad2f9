package com.vallenex.android.models;

import org.json.JSONObject;

/**
 * The three change tokens the back office hands out for a customer: one for the customer record,
 * one for its packages and one for its services. A changed token tells that the matching data must
 * be read again. A new instance without JSON holds no tokens (all null).
 */
public class CustomerTokens {
    private static final String TAG = "CustomerTokens";

    private final String customerToken;
    private final String packagesToken;
    private final String servicesToken;

    public CustomerTokens() {
        this(null, null, null);
    }

    public CustomerTokens(String customerToken, String packagesToken, String servicesToken) {
        this.customerToken = customerToken;
        this.packagesToken = packagesToken;
        this.servicesToken = servicesToken;
    }

    /**
     * Reads "customerToken", "packagesToken" and "servicesToken"; a missing key gives null.
     */
    public CustomerTokens(JSONObject json) {
        this(json.optString("customerToken", null),
                json.optString("packagesToken", null),
                json.optString("servicesToken", null));
    }

    public String getCustomerToken() {
        return customerToken;
    }

    public String getPackagesToken() {
        return packagesToken;
    }

    public String getServicesToken() {
        return servicesToken;
    }
}
