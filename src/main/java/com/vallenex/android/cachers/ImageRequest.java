package com.vallenex.android.cachers;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.vallenex.android.ItvCommonObject;
import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.constants.ImageUsage;
import com.vallenex.android.interfaces.CommonInfo;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * One image to load through the {@link ImageCacher}: the URL on the image service (its hash, which
 * also keys the caches), the size, and where the result goes (a message to send with the bitmap as
 * obj, and/or an image view to show it in).
 */
public class ImageRequest {
    private static final String TAG = "ImageRequest";

    private final String hash;
    private final int width;
    private final int height;
    private final boolean blur;
    private final Message message;
    private final WeakReference<ImageView> imageView;

    private ImageRequest(Builder builder, String hash) {
        this.hash = hash;
        this.width = builder.width;
        this.height = builder.height;
        this.blur = builder.blur;
        this.message = builder.message;
        this.imageView = builder.imageView;
    }

    /**
     * The URL of the image; null when the item has no image.
     */
    public String getHash() {
        return hash;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isBlurImageRequested() {
        return blur;
    }

    Message getMessage() {
        return message;
    }

    ImageView getImageView() {
        return imageView != null ? imageView.get() : null;
    }

    /**
     * The orientation of the screen, used as an optional image tag.
     */
    public enum DeviceOrientation {
        Landscape,
        Portrait,
        Unknown
    }

    public static DeviceOrientation getDefaultOrientation() {
        switch (Resources.getSystem().getConfiguration().orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                return DeviceOrientation.Landscape;
            case Configuration.ORIENTATION_PORTRAIT:
                return DeviceOrientation.Portrait;
            default:
                return DeviceOrientation.Unknown;
        }
    }

    /**
     * Collects what an image request needs. The URL is the explicit hash when one is set,
     * otherwise the image of the item for the usage (the item's first image when no usage is
     * set): its own URL when it has one, else the image-service URL of its id with the size and
     * tags.
     */
    public static class Builder {
        private final ItvEdgeManager edge;
        private final int width;
        private final int height;
        private String hash;
        private CommonInfo commonInfo;
        private ImageUsage usage;
        private boolean stack;
        private float stackOffsetX;
        private float stackOffsetY;
        private boolean blur;
        private boolean useDefaultImage;
        private final Set<String> tagsMandatory = new LinkedHashSet<>();
        private final Set<String> tagsOptional = new LinkedHashSet<>();
        private Message message;
        private WeakReference<ImageView> imageView;

        public Builder(ItvEdgeManager edge, int width, int height) {
            this.edge = edge;
            this.width = width;
            this.height = height;
        }

        public Builder(Builder other) {
            this.edge = other.edge;
            this.width = other.width;
            this.height = other.height;
            this.hash = other.hash;
            this.commonInfo = other.commonInfo;
            this.usage = other.usage;
            this.stack = other.stack;
            this.stackOffsetX = other.stackOffsetX;
            this.stackOffsetY = other.stackOffsetY;
            this.blur = other.blur;
            this.useDefaultImage = other.useDefaultImage;
            this.tagsMandatory.addAll(other.tagsMandatory);
            this.tagsOptional.addAll(other.tagsOptional);
            this.message = other.message;
            this.imageView = other.imageView;
        }

        /** The request's hash (its URL) once the request was built, as ImagePromise writes it back. */
        public String getHash() {
            return hash;
        }

        public Builder setHash(String hash) {
            this.hash = hash;
            return this;
        }

        public Builder setCommonInfo(CommonInfo commonInfo) {
            this.commonInfo = commonInfo;
            return this;
        }

        public Builder setImageUsage(ImageUsage usage) {
            this.usage = usage;
            return this;
        }

        /**
         * Asks for a stack of posters (collections show their posters stacked).
         */
        public Builder createStack(boolean stack) {
            this.stack = stack;
            return this;
        }

        /**
         * How far each poster of a stack is shifted, as a fraction of the image's width and height.
         */
        public Builder setStackOffsets(float x, float y) {
            this.stackOffsetX = x;
            this.stackOffsetY = y;
            return this;
        }

        public boolean isStackOfPosters() {
            return stack;
        }

        public Builder blurImage(boolean blur) {
            this.blur = blur;
            return this;
        }

        /**
         * Shows the default image of the item while (or instead, when it fails) the image loads.
         */
        public Builder useDefaultImage(boolean useDefaultImage) {
            this.useDefaultImage = useDefaultImage;
            return this;
        }

        public Builder addTagsMandatory(Collection<String> tags) {
            if (tags != null) {
                tagsMandatory.addAll(tags);
            }
            return this;
        }

        public Builder addTagsOptional(Collection<String> tags) {
            if (tags != null) {
                tagsOptional.addAll(tags);
            }
            return this;
        }

        public Builder setMessage(Message message) {
            this.message = message;
            return this;
        }

        public Builder setImageView(ImageView imageView) {
            this.imageView = new WeakReference<>(imageView);
            return this;
        }

        public boolean isUseDefaultImage() {
            return useDefaultImage;
        }

        public CommonInfo getItvObject() {
            return commonInfo;
        }

        public ImageUsage getUsage() {
            return usage;
        }

        public boolean isBlurImageRequested() {
            return blur;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public ImageRequest build() {
            return new ImageRequest(this, hash != null ? hash : makeUrl());
        }

        private String makeUrl() {
            if (commonInfo == null) {
                return null;
            }
            ItvCommonObject.Image image = null;
            if (usage != null) {
                image = commonInfo.getImage(usage);
            } else {
                List<ItvCommonObject.Image> images = commonInfo.getImages();
                image = images.isEmpty() ? null : images.get(0);
            }
            if (image == null) {
                return null;
            }
            if (!TextUtils.isEmpty(image.getUrl())) {
                return image.getUrl();
            }
            if (TextUtils.isEmpty(image.getId()) || edge == null) {
                return null;
            }
            Set<String> optional = new LinkedHashSet<>(tagsOptional);
            if (stack) {
                optional.add("STACK");
            }
            String url = ItvEdgeManager.makeNewImageResizerUrl(width, height, 0, 0, edge.getImagesUrl(), null,
                    image.getId(), tagsMandatory, optional, null);
            if (stack && (stackOffsetX != 0 || stackOffsetY != 0)) {
                url += "&stackx=" + stackOffsetX + "&stacky=" + stackOffsetY;
            }
            return url;
        }
    }
}
