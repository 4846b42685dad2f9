/*
 * Holds the id and name of one subscribed channel package, read with optString so that missing
 * keys become empty strings. It also collects the ids of every package in the session's customer
 * result into a JSON array.
 */
package com.vallenex.android.backoffice;

import com.vallenex.android.backoffice.session.SessionDataManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelPackage {

    protected final String id;
    protected final String name;

    public ChannelPackage(final JSONObject obj) {
        this.id = obj.optString("id");
        this.name = obj.optString("name");
    }

    /**
     * A null manager gives an empty array. Otherwise the ids keep the order of the customer's
     * package list.
     */
    public static JSONArray getIdList(final SessionDataManager sdm) {
        final JSONArray list = new JSONArray();
        if (sdm != null) {
            final List<ChannelPackage> channelPackageList = sdm.getCustomerResult().getChannelPackageList();
            for (int i = 0; i < channelPackageList.size(); i += 1) {
                list.put(channelPackageList.get(i).getId());
            }
        }
        return list;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

}
