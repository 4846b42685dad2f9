package com.vallenex.tvinput;

import android.app.Activity;
import android.content.ComponentName;
import android.media.tv.TvInputInfo;
import android.os.Bundle;

import com.google.android.media.tv.companionlibrary.sync.EpgSyncJobService;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.itvfusion.tv.yourtv.databinding.TvinputSetupBinding;

/**
 * The setup activity of the app's TV input (named in its tv-input meta-data): the system starts
 * it when the user adds the input's channels. It asks ChannelSyncService to copy the channels and
 * programmes into the TV provider now and reports the setup done.
 */
public class LiveTVInputSetupActivity extends Activity {

    private static final String TAG = "LiveTVInputSetupActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(TvinputSetupBinding.inflate(getLayoutInflater()).getRoot());

        String inputId = getIntent().getStringExtra(TvInputInfo.EXTRA_INPUT_ID);
        if (inputId == null) {
            ItvLog.w(TAG, "Setup started without an input id");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ItvLog.d(TAG, "Setting up input " + inputId);
        EpgSyncJobService.requestImmediateSync(this, inputId, new ComponentName(this, ChannelSyncService.class));
        setResult(RESULT_OK);
        finish();
    }
}
