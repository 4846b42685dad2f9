package com.vallenex.android.backoffice;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An account as the back office returns it after reading, creating or updating it: the account
 * fields plus the customer it belongs to. The session's account list holds these.
 */
public class UserAccountFullInfo extends UserAccountObject {
    private static final String TAG = UserAccountFullInfo.class.getSimpleName();

    private String customerId = "";

    public UserAccountFullInfo(JSONObject json) {
        super(json);
        customerId = json.optString("customerId");
    }

    public String getCustomerId() {
        return customerId;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject json = super.toJSON();
        json.put("customerId", customerId);
        return json;
    }
}
