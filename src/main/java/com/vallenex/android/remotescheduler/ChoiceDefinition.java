package com.vallenex.android.remotescheduler;

import android.content.Context;

import com.vallenex.android.R;

/**
 * One entry of a choices list (recording options, yes/no questions, audio and subtitle menus):
 * an id the listener switches on, a title given as a string resource or as text, and an optional
 * subtitle and left icon (an IcoFont glyph). The id is usually the string resource of the title,
 * so {@code new ChoiceDefinition(R.string.record)} is titled "Record".
 */
public class ChoiceDefinition {
    private static final String TAG = "ChoiceDefinition";

    /**
     * The cancel entry that closes a list.
     */
    public static final ChoiceDefinition CANCEL = new ChoiceDefinition(R.string.cancel);

    private final int choiceId;
    private int titleId;
    private String title;
    private String subtitle;
    private String leftIcon;

    /**
     * A choice titled by the string resource of the same id.
     */
    public ChoiceDefinition(int choiceId) {
        this.choiceId = choiceId;
        this.titleId = choiceId;
    }

    public int getChoiceId() {
        return choiceId;
    }

    /**
     * The string resource of the title; the choice id unless set otherwise.
     */
    public int getTitleId() {
        return titleId;
    }

    /**
     * Sets the title as text; it wins over the title resource until titleId is set again.
     */
    public ChoiceDefinition title(String title) {
        this.title = title;
        return this;
    }

    /**
     * Sets the title resource and drops a title set as text.
     */
    public ChoiceDefinition titleId(int titleId) {
        this.titleId = titleId;
        this.title = null;
        return this;
    }

    public ChoiceDefinition subtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    /**
     * Sets the glyph drawn left of the title (e.g. IcoFont.BULLET for the selected option); null
     * for none.
     */
    public ChoiceDefinition leftIcon(String leftIcon) {
        this.leftIcon = leftIcon;
        return this;
    }

    /**
     * The title as text, or the text of the title resource.
     */
    public String getTitle(Context context) {
        if (title != null) {
            return title;
        }
        return context.getString(titleId);
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getLeftIcon() {
        return leftIcon;
    }

    @Override
    public String toString() {
        return "ChoiceDefinition{" + choiceId + (title != null ? " '" + title + "'" : "") + "}";
    }
}
