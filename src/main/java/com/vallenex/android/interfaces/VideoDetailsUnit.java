package com.vallenex.android.interfaces;

/**
 * Data block behind {@link VideoDetails}.
 */
public interface VideoDetailsUnit {

    String getYear();

    void setYear(String year);

    String getTrailer();

    void setTrailer(String trailer);

    /**
     * True when a trailer URI is set.
     */
    boolean hasTrailer();

    boolean isCC();

    void setCC(boolean cc);

    boolean isHD();

    void setHD(boolean hd);

    boolean isFavorite();

    void setFavorite(boolean favorite);
}
