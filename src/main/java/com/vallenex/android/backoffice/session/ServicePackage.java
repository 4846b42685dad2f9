package com.vallenex.android.backoffice.session;

import com.vallenex.android.utils.ItvLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;
import java.util.TreeSet;

/**
 * The services a customer subscribes to, from the customer JSON's "subscribedServices"
 * ([{"id":int, "name":str}]). Feature names the services the app knows by their back-office id;
 * a device also declares the features it supports (Feature entries with no id are device-only).
 */
public class ServicePackage {
    private static final String TAG = ServicePackage.class.getSimpleName();

    public enum Feature {
        LIVE_TV(1),
        VOD(2),
        CATCHUP_TV(3),
        RECORDINGS(4),
        MSCS(5),
        PLAYBACK(6),
        PPV(7),
        SMART_HIGHLIGHTS(8),
        TOP10(9),
        WATCH_WITH_ME(10),
        ANALYTICS(11),
        MXRECOMMENDATIONS(12),
        WATCH_LIST(13),
        PURCHASE_ALLOWED(0);

        public final int id;

        Feature(int id) {
            this.id = id;
        }

        /**
         * The feature with a back-office id, or null.
         */
        public static Feature byId(int id) {
            for (Feature f : values()) {
                if (f.id != 0 && f.id == id) {
                    return f;
                }
            }
            return null;
        }
    }

    /**
     * The subscribed services changed between two reads of the customer: the app must reload to
     * show the new set.
     */
    public static class ChangeException extends Exception {
        public ChangeException(ServicePackage before, ServicePackage after) {
            super("Service package changed from " + before + " to " + after);
        }
    }

    private final Set<Integer> ids = new TreeSet<>();
    private final Set<Feature> features = EnumSet.noneOf(Feature.class);

    public ServicePackage(JSONArray services) throws JSONException {
        for (int i = 0; i < services.length(); i++) {
            Object entry = services.get(i);
            int id = entry instanceof JSONObject ? ((JSONObject) entry).getInt("id") : services.getInt(i);
            ids.add(id);
            Feature f = Feature.byId(id);
            if (f != null) {
                features.add(f);
            } else {
                ItvLog.d(TAG, "unknown service id " + id);
            }
        }
    }

    public boolean hasFeatureWithId(int id) {
        return ids.contains(id);
    }

    public boolean hasFeature(Feature feature) {
        return features.contains(feature);
    }

    public Set<Feature> getFeatures() {
        return Collections.unmodifiableSet(features);
    }

    /**
     * The subscribed features that the device supports too, plus the device-only features
     * (id 0) that it declares.
     */
    public Set<Feature> intersect(Collection<Feature> deviceFeatures) {
        Set<Feature> result = EnumSet.noneOf(Feature.class);
        for (Feature f : Feature.values()) {
            if (f.id == 0) {
                if (deviceFeatures.contains(f)) {
                    result.add(f);
                }
            } else if (features.contains(f)) {
                result.add(f);
            }
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ServicePackage && ((ServicePackage) o).ids.equals(ids);
    }

    @Override
    public int hashCode() {
        return ids.hashCode();
    }

    @Override
    public String toString() {
        return ids.toString();
    }
}
