package com.vallenex.android.interfaces;

import com.vallenex.android.ItvCommonObject;

import java.util.List;

/**
 * Data block behind {@link CommonInfo}: ids, texts and images of one object. Objects keep it as a
 * unit so it can be copied and stored on its own (see CommonInfoImpl).
 */
public interface CommonInfoUnit {

    String getContentId();

    void setContentId(String contentId);

    String getUri();

    void setUri(String uri);

    String getTitle();

    void setTitle(String title);

    String getDescription();

    void setDescription(String description);

    List<ItvCommonObject.Image> getImages();

    void setImages(List<ItvCommonObject.Image> images);
}
