package com.vallenex.android.backoffice;

import com.vallenex.android.ItvList;
import com.vallenex.android.constants.ItvObjectType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One user account (profile) of a customer, as the accounts answer lists it:
 * {"accountId", "name", "pin", "password", "avatar", "primary", "loginRequired",
 * "purchasePinRequired", "movieRating", "tvRating", "tvFlags":{flag:bool},
 * "primaryAudio", "secondaryAudio", "primarySubtitles", "secondarySubtitles"}.
 * The PIN is kept as the back office sends it and compared as typed. An account with an empty id
 * stands for the "add user" entry of the account list.
 */
public class UserAccountObject implements ItvList.JSONWritable {
    private static final String TAG = UserAccountObject.class.getSimpleName();

    protected String accountId = "";
    protected String name = "";
    protected String pin = "";
    protected String password = "";
    protected String urlUserAvatar = "";
    protected boolean primary;
    protected boolean loginRequired;
    protected boolean purchasePinRequired;
    protected String movieRating = "";
    protected String tvRating = "";
    protected JSONObject tvFlags = new JSONObject();
    protected String primaryAudio = "";
    protected String secondaryAudio = "";
    protected String primarySubtitles = "";
    protected String secondarySubtitles = "";

    public UserAccountObject() {
    }

    /**
     * A copy of another account. With asNewUser the identity (id, name, password, avatar, primary
     * flag) is left out, so the copy holds the defaults of a new sub-account: PIN, ratings, flags
     * and languages of the source.
     */
    public UserAccountObject(UserAccountObject source, boolean asNewUser) {
        if (!asNewUser) {
            accountId = source.accountId;
            name = source.name;
            password = source.password;
            urlUserAvatar = source.urlUserAvatar;
            primary = source.primary;
        }
        pin = source.pin;
        loginRequired = source.loginRequired;
        purchasePinRequired = source.purchasePinRequired;
        movieRating = source.movieRating;
        tvRating = source.tvRating;
        try {
            tvFlags = new JSONObject(source.tvFlags.toString());
        } catch (JSONException e) {
            tvFlags = new JSONObject();
        }
        primaryAudio = source.primaryAudio;
        secondaryAudio = source.secondaryAudio;
        primarySubtitles = source.primarySubtitles;
        secondarySubtitles = source.secondarySubtitles;
    }

    public UserAccountObject(JSONObject json) {
        accountId = json.optString("accountId");
        name = json.optString("name");
        pin = json.optString("pin");
        password = json.optString("password");
        urlUserAvatar = json.optString("avatar");
        primary = json.optBoolean("primary");
        loginRequired = json.optBoolean("loginRequired");
        purchasePinRequired = json.optBoolean("purchasePinRequired");
        movieRating = json.optString("movieRating");
        tvRating = json.optString("tvRating");
        JSONObject flags = json.optJSONObject("tvFlags");
        tvFlags = flags != null ? flags : new JSONObject();
        primaryAudio = json.optString("primaryAudio");
        secondaryAudio = json.optString("secondaryAudio");
        primarySubtitles = json.optString("primarySubtitles");
        secondarySubtitles = json.optString("secondarySubtitles");
    }

    /**
     * Reads an accounts array; with fullInfo each entry is a UserAccountFullInfo.
     */
    public static List<UserAccountObject> parseFromJSONArray(JSONArray array, boolean fullInfo) throws JSONException {
        List<UserAccountObject> accounts = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            accounts.add(fullInfo ? new UserAccountFullInfo(json) : new UserAccountObject(json));
        }
        return accounts;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("accountId", accountId);
        json.put("name", name);
        json.put("pin", pin);
        json.put("password", password);
        json.put("avatar", urlUserAvatar);
        json.put("primary", primary);
        json.put("loginRequired", loginRequired);
        json.put("purchasePinRequired", purchasePinRequired);
        json.put("movieRating", movieRating);
        json.put("tvRating", tvRating);
        json.put("tvFlags", new JSONObject(tvFlags.toString()));
        json.put("primaryAudio", primaryAudio);
        json.put("secondaryAudio", secondaryAudio);
        json.put("primarySubtitles", primarySubtitles);
        json.put("secondarySubtitles", secondarySubtitles);
        return json;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPIN() {
        return pin;
    }

    public void setPIN(String pin) {
        this.pin = pin;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUrlUserAvatar() {
        return urlUserAvatar;
    }

    public void setUrlUserAvatar(String urlUserAvatar) {
        this.urlUserAvatar = urlUserAvatar;
    }

    /**
     * The customer's main account.
     */
    public boolean isPrimaryAcc() {
        return primary;
    }

    /**
     * The PIN must be typed before this profile is used.
     */
    public boolean isLoginRequired() {
        return loginRequired;
    }

    public void setLoginRequired(boolean loginRequired) {
        this.loginRequired = loginRequired;
    }

    /**
     * The PIN must be typed before this profile buys anything.
     */
    public boolean requiresPin() {
        return purchasePinRequired;
    }

    public void setRequiresPin(boolean required) {
        purchasePinRequired = required;
    }

    /**
     * The TV content flags ("sexRating", "language", "suggestiveDialog", "violence",
     * "fantasyViolence"): a key present means the flag applies to this account.
     */
    public JSONObject getParentalData() {
        return tvFlags;
    }

    /**
     * True when content with the flag is allowed; a flag never set counts as allowed.
     */
    public boolean getTvRatingFlag(String flag) {
        return tvFlags.optBoolean(flag, true);
    }

    public void setTvRatingFlag(String flag, boolean allowed) {
        try {
            tvFlags.put(flag, allowed);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The highest allowed rating of a kind (MOVIE_RATING or TV_RATING).
     */
    public String getRatingId(ItvObjectType type) {
        return type == ItvObjectType.TV_RATING ? tvRating : movieRating;
    }

    public void setRating(ItvObjectType type, String ratingId) {
        if (type == ItvObjectType.TV_RATING) {
            tvRating = ratingId;
        } else {
            movieRating = ratingId;
        }
    }

    public String getPrimaryAudio() {
        return primaryAudio;
    }

    public void setPrimaryAudio(String language) {
        primaryAudio = language;
    }

    public String getSecondaryAudio() {
        return secondaryAudio;
    }

    public void setSecondaryAudio(String language) {
        secondaryAudio = language;
    }

    public String getPrimarySubtitles() {
        return primarySubtitles;
    }

    public void setPrimarySubtitles(String language) {
        primarySubtitles = language;
    }

    public String getSecondarySubtitles() {
        return secondarySubtitles;
    }

    public void setSecondarySubtitles(String language) {
        secondarySubtitles = language;
    }

    @Override
    public String toString() {
        return "UserAccount{" + accountId + ", " + name + (primary ? ", primary" : "") + "}";
    }
}
