/*
 * Holds the five postal address fields read from a customer "address" JSON object and compares
 * addresses field by field; a null object yields an address of empty strings.
 */
package com.vallenex.android.backoffice;

import com.vallenex.android.utils.Functions;

import org.json.JSONObject;

/**
 * The customer's postal address from the customer JSON ("address" object). Missing keys give
 * empty strings.
 */
public class UserAddress {
    private static final String TAG = UserAddress.class.getSimpleName();

    public final String street;
    public final String city;
    public final String state;
    public final String zip;
    public final String country;

    public UserAddress(JSONObject json) {
        // A null object is replaced by an empty one, so every optString call below falls back to
        // "".
        JSONObject o = json != null ? json : new JSONObject();
        street = o.optString("street");
        city = o.optString("city");
        state = o.optString("state");
        zip = o.optString("zip");
        country = o.optString("country");
    }

    @Override
    public boolean equals(Object o) {
        // This is also false for null, since instanceof never matches null.
        if (!(o instanceof UserAddress)) {
            return false;
        }
        UserAddress other = (UserAddress) o;
        return Functions.equals(street, other.street) && Functions.equals(city, other.city)
                && Functions.equals(state, other.state) && Functions.equals(zip, other.zip)
                && Functions.equals(country, other.country);
    }

    @Override
    public int hashCode() {
        // Joins the fields with "|", so street "Main" and city "Rome" with the rest empty hash as
        // "Main|Rome|||".
        return (street + "|" + city + "|" + state + "|" + zip + "|" + country).hashCode();
    }
}
