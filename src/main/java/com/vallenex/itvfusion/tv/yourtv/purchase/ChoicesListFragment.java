/*
 * Each arriving choice list is drawn into a grid under an optional title. newInstance wires the
 * managers, the listener and the provider, and onCreateView binds the grid to the fragment's
 * single adapter. Every onResume asks the provider again, passing the list it gave last time, then
 * refreshes the adapter and moves focus to the grid. Each bound row's click reports that row's
 * choice through notifySuccess.
 */
package com.vallenex.itvfusion.tv.yourtv.purchase;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.vallenex.android.ManagerHolder;
import com.vallenex.android.remotescheduler.ChoiceDefinition;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.widget.TextDrawable;
import com.vallenex.itvfusion.tv.yourtv.R;

import java.util.ArrayList;

/**
 * A chained-navigation step that lists choices (title, optional subtitle and icon) under a title.
 * Clicking a choice reports it as confirmed. The choices are asked from the ChoicesProvider each
 * time the list is shown, so a list shown again after a sub-list reflects what was chosen there.
 */
public class ChoicesListFragment extends ChainedNavigationFragment {

    private static final String TAG = "ChoicesListFragment";

    /** The usual yes / no question; the string ids are the choice ids. */
    public static final ArrayList<ChoiceDefinition> CHOICES_MESSAGE_YES_NO = new ArrayList<>();

    static {
        // The list is static and shared, so anything added to it or removed from it changes it for
        // every caller that lists it.
        CHOICES_MESSAGE_YES_NO.add(new ChoiceDefinition(R.string.yes));
        CHOICES_MESSAGE_YES_NO.add(new ChoiceDefinition(R.string.no));
    }

    /**
     * Gives the choices to list.
     */
    public interface ChoicesProvider {
        /**
         * @param childChoices the choices listed so far, or null the first time.
         */
        ArrayList<ChoiceDefinition> provideChoices(ArrayList<ChoiceDefinition> childChoices);
    }

    private ChoicesProvider choicesProvider;
    /**
     * Null until the first onResume; the adapter then reports zero rows rather than failing.
     */
    private ArrayList<ChoiceDefinition> choices;
    private String title;
    /** The choice of the list this one was opened from; Integer.MIN_VALUE for a first list. */
    private int parentChoiceId = Integer.MIN_VALUE;

    private TextView titleView;
    private VerticalGridView listView;
    /**
     * Created once per fragment and reads the choices field directly, so replacing that field and
     * calling notifyDataSetChanged is all a refresh needs.
     */
    private final ChoicesAdapter adapter = new ChoicesAdapter();

    public static ChoicesListFragment newInstance(ManagerHolder managers, ChoicesProvider choicesProvider,
                                                  OnChoiceConfirmationListener listener) {
        ChoicesListFragment fragment = new ChoicesListFragment();
        fragment.init(managers, listener);
        fragment.choicesProvider = choicesProvider;
        return fragment;
    }

    public void setTitle(String title) {
        this.title = title;
        // The title may be set before the view exists; onCreateView shows it then. Once the view
        // exists it is shown at once.
        if (titleView != null) {
            showTitle();
        }
    }

    public void setParentChoiceId(int parentChoiceId) {
        // Within this class the id is only written to the log in onResume.
        this.parentChoiceId = parentChoiceId;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_choices_list, container, false);
        titleView = root.findViewById(R.id.choices_title);
        listView = root.findViewById(R.id.choices_list);
        listView.setAdapter(adapter);
        showTitle();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The provider gets the previous list (null the first time) and may return the same list,
        // a new one or null; null shows an empty list, because getItemCount and the log line both
        // guard against it.
        choices = choicesProvider.provideChoices(choices);
        ItvLog.d(TAG, "Showing %d choices, parent choice %d", choices != null ? choices.size() : 0, parentChoiceId);
        adapter.notifyDataSetChanged();
        // Safe to reach here without a null check, because onResume always follows onCreateView
        // while the view exists.
        listView.requestFocus();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After the views are dropped, setTitle only stores the title until a new view is created.
        titleView = null;
        listView = null;
    }

    private void showTitle() {
        titleView.setText(title);
        // A null or empty title removes the title view from the layout.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    private static class ChoiceViewHolder extends RecyclerView.ViewHolder {
        final TextView icon;
        final TextView title;
        final TextView subtitle;

        ChoiceViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.choice_icon);
            title = itemView.findViewById(R.id.choice_title);
            subtitle = itemView.findViewById(R.id.choice_subtitle);
            // The icon view uses the TextDrawable icon font, so the left-icon string is drawn in
            // that font.
            icon.setTypeface(TextDrawable.getIcoFont(itemView.getContext()));
        }
    }

    private class ChoicesAdapter extends RecyclerView.Adapter<ChoiceViewHolder> {

        @NonNull
        @Override
        public ChoiceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choice, parent, false);
            return new ChoiceViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ChoiceViewHolder holder, int position) {
            final ChoiceDefinition choice = choices.get(position);
            holder.title.setText(choice.getTitle(holder.itemView.getContext()));
            String subtitle = choice.getSubtitle();
            holder.subtitle.setText(subtitle);
            holder.subtitle.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
            String icon = choice.getLeftIcon();
            holder.icon.setText(icon);
            // A missing icon is made INVISIBLE, so it keeps its space, while an empty subtitle is
            // GONE. An empty icon string stays VISIBLE but shows nothing.
            holder.icon.setVisibility(icon == null ? View.INVISIBLE : View.VISIBLE);
            // The listener is set again on every bind, so a recycled row reports the choice it
            // shows now.
            holder.itemView.setOnClickListener(v -> notifySuccess(choice));
        }

        @Override
        public int getItemCount() {
            return choices != null ? choices.size() : 0;
        }
    }
}
