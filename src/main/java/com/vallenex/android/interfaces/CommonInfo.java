package com.vallenex.android.interfaces;

import android.os.Parcelable;

import com.vallenex.android.ItvCommonObject;
import com.vallenex.android.constants.ImageUsage;
import com.vallenex.android.constants.ItvObjectType;

import java.util.List;

/**
 * What every content object the UI shows offers: its type, ids, texts, images and the parental
 * and playability state. Objects travel between screens as Parcelable intent extras.
 */
public interface CommonInfo extends Parcelable {

    ItvObjectType getType();

    String getContentId();

    String getUri();

    void setUri(String uri);

    String getTitle();

    String getDescription();

    /**
     * The rating label, for example "TV-14"; empty or null when the object has none.
     */
    String getRating();

    boolean hasImage(ImageUsage usage);

    /**
     * The first image with the given usage, or null.
     */
    ItvCommonObject.Image getImage(ImageUsage usage);

    List<ItvCommonObject.Image> getImages();

    /**
     * True when the parental settings currently block this object.
     */
    boolean isRestricted();

    boolean isAdultOrRatingIsAdult();

    /**
     * True when the object carries something the player can start, whatever rights the user has.
     */
    boolean isTechnicallyPlayable();
}
