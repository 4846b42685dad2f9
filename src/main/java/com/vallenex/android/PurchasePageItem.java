package com.vallenex.android;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenex.android.constants.ItvObjectType;

import org.json.JSONObject;

/**
 * What a purchase page sells (a navigation page with "purchasePageItem"): a package or offer with
 * its price, whether it can be bought from the device, the text of the buy button and the page
 * template with its background images (image-service ids, -1 for none).
 *
 * <pre>
 * { "id": str, "title": str, "description": str, "enableBuy": bool, "price": double?,
 *   "buttonText": str?, "template": "FULLSCREEN|STRIPES" (default STRIPES),
 *   "backgroundImageId": long, "fullscreenVerticalImageId": long,
 *   "fullscreenHorizontalImageId": long }
 * </pre>
 */
public class PurchasePageItem extends ItvCommonObject {
    private static final String TAG = "PurchasePageItem";

    private boolean mEnableBuy;
    private boolean mHasPrice;
    private double mPrice;
    private String mButtonText;
    private boolean mFullscreenTemplate;
    private long mBackgroundImageId;
    private long mFullscreenVerticalImageId;
    private long mFullscreenHorizontalImageId;

    public static final Parcelable.Creator<PurchasePageItem> CREATOR = new Parcelable.Creator<PurchasePageItem>() {
        @Override
        public PurchasePageItem createFromParcel(Parcel in) {
            return new PurchasePageItem(in);
        }

        @Override
        public PurchasePageItem[] newArray(int size) {
            return new PurchasePageItem[size];
        }
    };

    public PurchasePageItem(JSONObject json) {
        this(new ItvJSONParser<>(), json);
    }

    private PurchasePageItem(ItvJSONParser<?> parser, JSONObject json) {
        super(parser, json, ItvObjectType.GENERIC);
        read(parser, json);
    }

    protected PurchasePageItem(Parcel in) {
        super(in);
        read(new ItvJSONParser<>(), getSourceJSON());
    }

    private void read(ItvJSONParser<?> parser, JSONObject json) {
        mEnableBuy = parser.getBoolean(json, "enableBuy", false);
        mHasPrice = parser.has(json, "price");
        mPrice = parser.getDouble(json, "price", 0);
        mButtonText = parser.getString(json, "buttonText", null);
        mFullscreenTemplate = "FULLSCREEN".equalsIgnoreCase(parser.getString(json, "template"));
        mBackgroundImageId = parser.getLong(json, "backgroundImageId", -1);
        mFullscreenVerticalImageId = parser.getLong(json, "fullscreenVerticalImageId", -1);
        mFullscreenHorizontalImageId = parser.getLong(json, "fullscreenHorizontalImageId", -1);
    }

    /**
     * True when the offer can be bought from the device.
     */
    public boolean isEnableBuy() {
        return mEnableBuy;
    }

    public double getPrice() {
        return mPrice;
    }

    /**
     * True when the offer has a price, and it is not negative.
     */
    public boolean isPurchasePriceValid() {
        return mHasPrice && !Double.isNaN(mPrice) && mPrice >= 0;
    }

    /**
     * The label of the buy button, or null for the default one.
     */
    public String getButtonText() {
        return mButtonText;
    }

    /**
     * True for the full-screen page template, false for the stripes template.
     */
    public boolean isFullscreenTemplate() {
        return mFullscreenTemplate;
    }

    public long getBackgroundImageId() {
        return mBackgroundImageId;
    }

    public long getFullscreenVerticalImageId() {
        return mFullscreenVerticalImageId;
    }

    public long getFullscreenHorizontalImageId() {
        return mFullscreenHorizontalImageId;
    }
}
