/*
 * Turns a customer JSON response into a profile object holding account ids, feature flags,
 * subscription lists, an optional address, price formatting and a token refresh time. The arrays
 * "subscribedServices" and "subscribedServicePackages" are required: the constructor throws
 * JSONException without them. Other keys fall back to defaults. Localization data is reduced to a
 * DecimalFormat that prices are formatted with. A relative "refreshAfter" is turned into absolute
 * epoch seconds, which checkTokensValidity compares against the clock. After construction, only
 * the tokens, the parental control flag and the refresh time can change.
 */
package com.vallenex.android.backoffice;

import com.vallenex.android.backoffice.session.ServicePackage;
import com.vallenex.android.models.CustomerTokens;
import com.vallenex.android.utils.Functions;
import com.vallenex.android.utils.IdTitle;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerResult {

    private final String customerId;
    private final String mainAccountId;
    private final String externalID;

    private boolean parentalControlOn;
    /**
     * Null until setTokens or resetCustomerTokens is called.
     */
    private CustomerTokens tokens;

    private final ServicePackage subscribedServices;
    private final List<IdTitle> subscribedServicePackages;

    private final boolean enableVOD;
    /**
     * 0 when the key is absent, because optInt has no default given here.
     */
    private final int pcUnlockTimeout;
    private final UserAddress userAddress;

    private final String localizationId;
    private final boolean currencyPrefixed;
    private final String currencySymbol;

    // decimal formatter to be used to format the price values (including localized
    // currency symbol if necessary)
    private final DecimalFormat currencyFormatter;

    private final boolean favoritesEnabled;
    private final boolean hasCallerID;
    private final int totalAttainableBandwidth;

    private final boolean enablePPV;
    private final boolean enablePromo;
    private final boolean streamMgmtEnabled;

    //Time for next authentication in seconds since UNIX Epoch
    private long refreshAfter;
    private final String advertisementOptIn;

    private final List<ChannelPackage> channelPackageList = new ArrayList<ChannelPackage>();
    private final List<IdTitle> svodPackageList = new ArrayList<>();

    public CustomerResult(JSONObject jsonResponse) throws JSONException {
        customerId = jsonResponse.optString("id");
        mainAccountId = jsonResponse.optString("mainAccountId"); //optional
        externalID = jsonResponse.optString("externalID"); //optional

        parentalControlOn = jsonResponse.optBoolean("parentalControlOn"); //optional

        // getJSONArray throws when the key is missing or not an array, which aborts construction.
        subscribedServices = new ServicePackage(jsonResponse.getJSONArray("subscribedServices"));
        subscribedServicePackages = new ArrayList<IdTitle>();
        enableVOD = jsonResponse.optBoolean("enableVOD");
        pcUnlockTimeout = jsonResponse.optInt("pcUnlockTimeout");

        //save bundle list
        JSONArray bundles = jsonResponse.getJSONArray("subscribedServicePackages");
        // Each bundle must have an "id", since getString throws, while "name" may be missing.
        for (int i =0; i < bundles.length(); i++) {
            JSONObject bo = bundles.getJSONObject(i);
            subscribedServicePackages.add(new IdTitle(bo.getString("id"), bo.optString("name")));
        }

        // save the svod packages
        if (jsonResponse.has("subscribedSVODPackages")) {
            // Optional: has() is checked first, so a missing key leaves the list empty.
            JSONArray svodpackages = jsonResponse.getJSONArray("subscribedSVODPackages");
            if (svodpackages.length() > 0) {
                for (int i = 0; i < svodpackages.length(); i++) {
                    JSONObject jsonObject = svodpackages.getJSONObject(i);
                    svodPackageList.add(new IdTitle(jsonObject.getString("id"), jsonObject.optString("name")));
                }
            }
        }

        int numberOfDecimalPlaces = 2;
        char decimalSeparator = '.';
        // The defaults of two decimals and '.' stay unless a valid decimal style overrides them.
        if (jsonResponse.has("localizationInfo")) {
            JSONObject jsonObjectLocalizationInfo =
                    jsonResponse.optJSONObject("localizationInfo"); //optional
            localizationId = jsonObjectLocalizationInfo.optString("id", "default");
            currencyPrefixed = jsonObjectLocalizationInfo.optBoolean("currencyprefixed");
            currencySymbol = jsonObjectLocalizationInfo.optString("currencysymbol");
            String decimalStyle = jsonObjectLocalizationInfo.optString("decimalstyle");

            // For "9,999.99", removing the nines leaves ",.", so the separator is '.'. Its last
            // index is 5, giving 8 - 5 - 1 = 2 decimals. For "9.999,9" the separator is ',' and
            // the count is 7 - 5 - 1 = 1.
            if (validateDecimalStyle(decimalStyle)) {
                // the decimal style consists of nines and separators ('.' or ','),
                // e.g. 9,999.99 is a valid one.
                // The position of the last separator indicates the number of decimal places to
                // be shown to the user.
                String decimalStyleHack = decimalStyle.replaceAll("9","");

                // An all-nines style such as "999999" passes validation but leaves nothing here,
                // so the defaults are kept.
                if(decimalStyleHack.length() > 0) {
                    decimalSeparator = decimalStyleHack.charAt(decimalStyleHack.length() - 1);
                    // A style ending in its separator, such as "9,999.", gives 0 places, and the
                    // pattern then gets no decimal part.
                    numberOfDecimalPlaces = decimalStyle.length() - decimalStyle.lastIndexOf(decimalSeparator) -1;
                }
            }

        } else {
            localizationId = "default";
            currencyPrefixed = false;
            currencySymbol = "";
        }
        // create the currency formatter
        // integer part without leading zeros
        StringBuilder stringBuilder = new StringBuilder("######");

        // if at least one decimal places has been given
        if (numberOfDecimalPlaces > 0) {
            // Each decimal place is a '0', so the places are always printed: with 2 places the
            // pattern is "######.00".
            stringBuilder.append(".");
            // use 0's for the decimal places
            for (int i = 0; i < numberOfDecimalPlaces; i++) {
                stringBuilder.append("0");
            }
        }

        // With only '#' in the integer part, DecimalFormat prints no leading zero, so 0.5 under
        // "######.00" becomes ".50".
        currencyFormatter = new DecimalFormat(stringBuilder.toString());

        // we now use the symbols object to change the separator to the type we have found
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        // The symbols come from the default locale, and only the decimal separator is replaced.
        // Grouping is switched off below, so a style like "9,999.99" never shows its comma.
        decimalFormatSymbols.setDecimalSeparator(decimalSeparator);

        currencyFormatter.setDecimalFormatSymbols(decimalFormatSymbols);
        currencyFormatter.setGroupingUsed(false);

        if( jsonResponse.has( "address" ) ) {
            // When "address" is absent this stays null, so getUserAddress can return null.
            userAddress = new UserAddress( jsonResponse.optJSONObject("address") );
        } else {
            userAddress = null;
        }

        favoritesEnabled = jsonResponse.optBoolean("favoritesEnabled", false); //optional
        hasCallerID = jsonResponse.optBoolean("hasCallerID", false); //optional
        totalAttainableBandwidth = jsonResponse.optInt("totalAttainableBandwidth"); //optional
        enablePPV = jsonResponse.optBoolean("enablePPV"); //optional
        enablePromo = jsonResponse.optBoolean("enablePromo"); //optional
        streamMgmtEnabled = jsonResponse.optBoolean("streamMgmtEnabled"); //optional

        // get the refreshAfter field and store it as the next authentication timestamp (UNIX epoch)
        refreshAfter = jsonResponse.optInt("refreshAfter",Integer.MAX_VALUE);
        // The sentinel is left as is, so checkTokensValidity keeps returning true. Any other value
        // is relative seconds: 3600 at a current time of 1,000,000 gives 1,003,600.
        if (refreshAfter != Integer.MAX_VALUE) {
            refreshAfter += TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        }

        advertisementOptIn = jsonResponse.optString("advertisementOptIn");

        // Optional list: without the key, getChannelPackageList returns an empty list.
        if (jsonResponse.has("subscribedChannelPackages")) {
            final JSONArray channelPackages = jsonResponse.getJSONArray("subscribedChannelPackages");
            if (channelPackages.length() > 0) {
                for (int i = 0; i < channelPackages.length(); i += 1) {
                    channelPackageList.add(new ChannelPackage(channelPackages.getJSONObject(i)));
                }
            }
        }
    }

    /**
     * Valid styles are longer than five characters and contain only '9', '.' and ','. "9,999.99"
     * passes. "99.99" is too short, and "9 999,99" fails because of the space.
     */
    private boolean validateDecimalStyle(String decimalStyle) {
        return  decimalStyle.length() > 5 &&
                (decimalStyle.replaceAll("9","")
                             .replaceAll("\\.","")
                             .replaceAll(",","").length() == 0)
        ;
    }


    public String getCustomerId() { return customerId; }

    public String getMainAccountId() { return mainAccountId; }

    public String getExternalID() { return externalID; }

    public boolean getParentalControlOn() { return parentalControlOn; }

    public void setParentalControlOn(boolean status) {
        parentalControlOn = status;
    }

    public String getLocalizationId() {
        return localizationId;
    }

    public boolean isCurrencyPrefixed() {
        return currencyPrefixed;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public DecimalFormat getCurrencyFormatter() {
        return currencyFormatter;
    }

    public boolean isEnableVOD() {
        return enableVOD;
    }

    public int getPcUnlockTimeout() {
        return pcUnlockTimeout;
    }

    public UserAddress getUserAddress() {
        return userAddress;
    }

    @Override
    public String toString() {
        // Delegates to Object, so the text identifies the instance rather than its fields.
        return super.toString();
    }

    public boolean isFavoritesEnabled() {
        return favoritesEnabled;
    }

    public boolean isHasCallerID() {
        return hasCallerID;
    }

    public int getTotalAttainableBandwidth() {
        return totalAttainableBandwidth;
    }

    public boolean isEnablePPV() {
        return enablePPV;
    }

    public boolean isEnablePromo() {
        return enablePromo;
    }

    public boolean isStreamMgmtEnabled() {
        return streamMgmtEnabled;
    }

    public ServicePackage getSubscribedServices()
    {
        return subscribedServices;
    }

    @Override
    public boolean equals(Object o) {
        // Both objects must have tokens set, because their token getters are called directly. The
        // comparison leaves out externalID, advertisementOptIn and the package lists.
        boolean result = false;
        if (o instanceof CustomerResult)
        {
            CustomerResult other = (CustomerResult)o;
            result =
                    Functions.equals(other.customerId, customerId) &&
                    Functions.equals(other.mainAccountId, mainAccountId) &&
                    other.parentalControlOn == parentalControlOn &&
                    other.currencyPrefixed == currencyPrefixed &&
                    Functions.equals(other.currencySymbol,currencySymbol)&&
                    Functions.equals(other.currencyFormatter,currencyFormatter) &&
                    Functions.equals(other.subscribedServices, subscribedServices) &&
                    Functions.equals(other.localizationId, localizationId) &&
                    other.enableVOD == enableVOD &&
                    other.pcUnlockTimeout == pcUnlockTimeout &&
                    Functions.equals(other.userAddress, userAddress) &&
                    other.favoritesEnabled == favoritesEnabled &&
                    other.hasCallerID == hasCallerID &&
                    other.totalAttainableBandwidth == totalAttainableBandwidth &&
                    other.enablePPV == enablePPV &&
                    other.enablePromo == enablePromo &&
                    other.streamMgmtEnabled == streamMgmtEnabled &&
                    Functions.equals(other.tokens.getCustomerToken(), tokens.getCustomerToken())&&
                    Functions.equals(other.tokens.getPackagesToken(), tokens.getPackagesToken())&&
                    Functions.equals(other.tokens.getServicesToken(), tokens.getServicesToken())&&
                    other.refreshAfter == refreshAfter;
        }
        return result;
    }

    public void setTokens(CustomerTokens tokens) {
        this.tokens = tokens;
    }

    public CustomerTokens getTokens() {
        return tokens;
    }

    public void resetCustomerTokens(){
        // With the sentinel kept, refresh mode stays off and validity stays true. Otherwise 0
        // makes checkTokensValidity return false until a new time is set.
        if (refreshAfter != Integer.MAX_VALUE) {
            refreshAfter = 0;
        }
        tokens = new CustomerTokens();
    }
    /**
     *
     * @return true - tokens are valid or refresh token mode is off and they are not available
     */
    public boolean checkTokensValidity() {
        // The comparison is strict: at refreshAfter 1,003,600, a clock reading of exactly
        // 1,003,600 seconds already counts as invalid.
        return TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) < refreshAfter;
    }
    public long getRefreshAfter() {
        return refreshAfter;
    }

    /**
     * Expects absolute epoch seconds, unlike the constructor, which adds the current time to a
     * relative value.
     */
    public void setRefreshAfter(long next) {
        refreshAfter = next;
    }

    public List<ChannelPackage> getChannelPackageList() {
        // Returns the internal list itself, so changes made by callers show up here.
        return channelPackageList;
    }

    public List<IdTitle> getSVODPackageList() {
        return svodPackageList;
    }

    public List<IdTitle> getSubscribedServicePackages() {
        return subscribedServicePackages;
    }

    public String getAdvertisementOptIn() {
        return advertisementOptIn;
    }
}
