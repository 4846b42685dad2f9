package com.vallenex.itvfusion.tv.yourtv.settings.about;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One category of the About page (application, device, network): a name and its label/value rows
 * in the order they were added. Built with {@link Builder}; CategoryCardView lays it out.
 */
public class AboutPageCategoryItem {
    private static final String TAG = "AboutPageCategoryItem";

    private final String categoryName;
    private final Map<String, String> items;

    private AboutPageCategoryItem(String categoryName, Map<String, String> items) {
        this.categoryName = categoryName;
        this.items = Collections.unmodifiableMap(items);
    }

    public String getCategoryName() {
        return categoryName;
    }

    /**
     * Label to value, in the order the rows were added.
     */
    public Map<String, String> getItems() {
        return items;
    }

    public static class Builder {
        private String categoryName;
        private Context context;
        private final Map<String, String> items = new LinkedHashMap<>();

        public Builder setCategoryName(String categoryName) {
            this.categoryName = categoryName;
            return this;
        }

        /**
         * Needed before {@link #addItem(int, String)}, which reads the label from the resources.
         */
        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        /**
         * Adds a row. A null value means the information is not available: the row is left out.
         */
        public Builder addItem(String label, String value) {
            if (value != null) {
                items.put(label, value);
            }
            return this;
        }

        public Builder addItem(int labelRes, String value) {
            return addItem(context.getString(labelRes), value);
        }

        public AboutPageCategoryItem build() {
            return new AboutPageCategoryItem(categoryName, items);
        }
    }
}
