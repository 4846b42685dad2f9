package com.vallenex.android.utils;

/**
 * An id with its display title, e.g. a service package or a device playing a stream.
 */
public class IdTitle {

    private final String id;
    private final String title;

    public IdTitle(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
