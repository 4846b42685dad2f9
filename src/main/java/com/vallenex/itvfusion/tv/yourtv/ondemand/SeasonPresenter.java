/*
 * Renders season entries for a Leanback list as single-line labels and colors each one by focus
 * and by whether it matches a chosen season. The presenter creates holders and, on bind, sets the
 * label text and an active flag. Each holder listens to its own focus changes and restyles its
 * label. The selected season is read only during binding, so setSelectedSeason affects only rows
 * bound after it is called.
 */
package com.vallenex.itvfusion.tv.yourtv.ondemand;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.vallenex.android.interfaces.Seasoned;
import com.vallenex.itvfusion.tv.yourtv.R;

public class SeasonPresenter extends Presenter {

    private Context mContext;
    /**
     * Compared by season number only, not by identity. Null means no row is marked active.
     */
    private Seasoned selectedSeason;

    public SeasonPresenter(Context context) {
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View nameView = LayoutInflater.from(parent.getContext()).inflate(R.layout.season_list_layout, parent, false);
        // Made focusable so the holder's focus listener fires as the user moves through the list.
        nameView.setFocusable(true);
        return new SeasonVH(nameView, mContext);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        SeasonVH seasonVH = (SeasonVH) viewHolder;
        String text = "";

        if (item instanceof Seasoned) {
            Seasoned season = (Seasoned) item;
            // A season number of zero or below shows the plain season label. Otherwise the number
            // is formatted in: season 3 uses the season_name string with 3.
            text = season.getSeasonNumber() <= 0 ? mContext.getString(R.string.season) : mContext
                    .getString(R.string.season_name, season.getSeasonNumber());

            // Reset before comparing, because holders are reused for different items.
            seasonVH.isActive = false;

            if (selectedSeason != null) {
                if (selectedSeason.getSeasonNumber() == season.getSeasonNumber()) {
                    seasonVH.isActive = true;
                }
            }
        }

        seasonVH.name.setText(text);
        seasonVH.name.setSingleLine(true);
        // Applies the colors for the current focus state right away, because a recycled view may
        // already have focus and then no focus change would arrive.
        seasonVH.updateColors(seasonVH.view.isFocused());
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        SeasonVH seasonVH = (SeasonVH) viewHolder;
        seasonVH.name.setText("");
    }

    static public class SeasonVH extends ViewHolder implements View.OnFocusChangeListener {

        private final TextView name;

        private Context context;
        /**
         * True when this row's season number equals the selected season's. Set only during
         * binding.
         */
        private boolean isActive;

        SeasonVH(View view, Context context) {
            super(view);

            name = (TextView) view.findViewById(R.id.name);

            this.context = context;
            view.setOnFocusChangeListener(this);
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            updateColors(hasFocus);
        }

        /**
         * Focus takes priority over the active mark. A focused row gets the focus color and larger
         * text. An unfocused row goes back to normal size and color, and takes the selected color
         * only if it matches the chosen season.
         */
        public void updateColors(boolean focused) {
            if (focused) {
                markFocusedSeason();
                name.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources()
                        .getDimension(R.dimen.vod_series_season_text_size_selected));

            } else {
                clearSelectedSeason();
                name.setTextSize(TypedValue.COMPLEX_UNIT_PX, context
                        .getResources().getDimension(R.dimen.vod_series_season_text_size_normal));
                if (isActive) {
                    markSelectedSeason();
                }
            }
        }

        public void markSelectedSeason() {
            name.setTextColor(context.getResources()
                    .getColor(R.color.vod_series_season_text_color_selected));
        }

        public void clearSelectedSeason() {
            name.setTextColor(context.getResources()
                    .getColor(R.color.vod_series_season_text_color_normal));
        }

        public void markFocusedSeason() {
            name.setTextColor(context.getResources()
                    .getColor(R.color.vod_series_selected_color));
        }

    }

    public void setSelectedSeason(Seasoned season) {
        this.selectedSeason = season;
    }
}
