/*
 * Single-step guided screen where the user types a server address and login starts with it. The
 * address field is editable text and shows a hint only on Fire TV devices. On submit, a blank
 * entry keeps the user on the field. Otherwise the hosting SingleActivity builds login data with
 * empty credentials and logs in.
 */
package com.vallenex.itvfusion.tv.yourtv.login;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.vallenex.android.ItvSession;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.SingleActivity;
import com.vallenex.itvfusion.tv.yourtv.common.CustomGuidedAction;
import com.vallenex.itvfusion.tv.yourtv.common.CustomGuidedStepFragment;
import com.vallenex.itvfusion.tv.yourtv.utils.TvUtils;

import java.util.List;

public class ServerInputFragment extends CustomGuidedStepFragment {
    @Override // androidx.leanback.app.GuidedStepSupportFragment
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance(getString(R.string.server_address), null, null, null);
    }

    @Override // androidx.leanback.app.GuidedStepSupportFragment
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        // Input type 33 is the text class combined with the email-address variation, used both for
        // display and for editing.
        CustomGuidedAction.Builder builder = new CustomGuidedAction.Builder(getActivity()).id(R.id.server_address).editable(true).focusable(true).inputType(33).editInputType(33);
        if (TvUtils.isFireTV(getActivity())) {
            builder.titleHint(R.string.server_address_hint);
        }
        actions.add(builder.build());
    }

    @Override
    public long onGuidedActionEditedAndProceed(GuidedAction action) {
        // The title holds the edited text; it is trimmed, so input of spaces alone counts as
        // empty.
        String serverAddress = action.getTitle().toString().trim();
        if (TextUtils.isEmpty(serverAddress)) {
            // -3 is GuidedAction.ACTION_ID_CURRENT, which keeps focus on the address field.
            return -3L;
        }
        ItvSession.LoginData loginData = ((SingleActivity) getActivity()).generateLoginData(serverAddress, "", "");
        ((SingleActivity) getActivity()).login(loginData);
        return 6L;
    }
}
