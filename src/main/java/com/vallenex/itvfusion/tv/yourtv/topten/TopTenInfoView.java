/*
 * Builds the Top Ten details panel: the constructor inflates the panel into the given parent and
 * keeps its text views and the session's info provider, and update fills them from a CommonInfo.
 * HD and CC tags come only from VideoDetails items and genres only from Genre items; other items
 * show neither. The rating tag's start margin is adjusted so it sits flush when nothing is shown
 * before it.
 */
package com.vallenex.itvfusion.tv.yourtv.topten;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.vallenex.android.ItvSession;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.Genre;
import com.vallenex.android.interfaces.VideoDetails;
import com.vallenex.android.utils.DetailedInfoProvider;
import com.vallenex.itvfusion.tv.yourtv.R;

import java.util.List;

public class TopTenInfoView {

    private final Context context;
    private final TextView title;
    private final TextView duration;
    private final TextView hdTag;
    private final TextView ccTag;
    private final TextView ratingTag;
    private final TextView description;
    private final LinearLayout genreView;
    private final TextView genreList;
    /**
     * Taken from the session once at construction and used for duration, genres and their joining.
     */
    private final DetailedInfoProvider infoProvider;

    public TopTenInfoView(FrameLayout parent) {
        context = parent.getContext();
        // Inflated without attaching so it can be added to the parent once its views are found.
        ConstraintLayout infoView  = (ConstraintLayout)LayoutInflater.from(context).inflate(R.layout.top_ten_info_view, parent, false);

        infoProvider = ItvSession.getInstance().getSessionData().getInfoProvider();

        title = infoView.findViewById(R.id.top_ten_info_title);
        duration = infoView.findViewById(R.id.top_ten_info_duration);
        hdTag = infoView.findViewById(R.id.top_ten_hd_tag);
        ccTag = infoView.findViewById(R.id.top_ten_cc_tag);
        ratingTag = infoView.findViewById(R.id.top_ten_rating_tag);
        description = infoView.findViewById(R.id.top_ten_info_description);
        genreView = infoView.findViewById(R.id.top_ten_info_genre_layout);
        genreList = infoView.findViewById(R.id.top_ten_info_genre_list);

        parent.addView(infoView);
    }

    public void update(CommonInfo info) {
        title.setText(info.getTitle());

        // Visibility below is judged from the text actually set, so an empty duration counts as
        // not shown.
        duration.setText(infoProvider.getDuration(info));
        boolean durationVisible = !TextUtils.isEmpty(duration.getText());
        int tagSpacing = context.getResources().getDimensionPixelSize(R.dimen.top_ten_tag_margin_start);

        boolean cc = false;
        boolean hd = false;
        // Items that are not VideoDetails keep both tags off.
        if (info instanceof VideoDetails) {
            VideoDetails videoDetails = (VideoDetails)info;
            cc = videoDetails.isCC();
            hd = videoDetails.isHD();
        }
        String rating = info.getRating();
        // Null and empty ratings both hide the rating tag.
        boolean ratingVisible = rating != null && !TextUtils.isEmpty(rating);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)ratingTag.getLayoutParams();
        // For example, no duration, no CC and no HD gives margin 0, so the rating starts at the
        // left edge; any one of them present gives the tag-spacing dimension.
        if (!durationVisible && !cc && !hd) {
            layoutParams.setMarginStart(0);
        } else {
            layoutParams.setMarginStart(tagSpacing);
        }
        ratingTag.setLayoutParams(layoutParams);

        ccTag.setVisibility(cc ? View.VISIBLE : View.GONE);
        hdTag.setVisibility(hd ? View.VISIBLE : View.GONE);
        ratingTag.setText(rating);
        ratingTag.setVisibility(ratingVisible ? View.VISIBLE : View.GONE);

        description.setText(info.getDescription());

        // Stays empty for non-Genre items, so the genre text is cleared, while genreView's
        // visibility is left as it was.
        StringBuilder genres = new StringBuilder();
        if (info instanceof Genre) {
            // At most three genres; an empty list makes the genre layout invisible but keeps its
            // space.
            List<String> genreNames = infoProvider.getGenresList((Genre) info, 3);
            genreView.setVisibility(genreNames.size() <= 0 ? View.INVISIBLE : View.VISIBLE);
            for (String genreName : genreNames) {
                // The provider appends each name to the builder in its subtitle format.
                infoProvider.addItemToSubtitle(genres, genreName);
            }
        }
        genreList.setText(genres.toString());
    }
}
