/*
 * Handles two boot broadcasts, and each one runs at most one branch because both checks compare
 * the same action. On the locked-boot broadcast it schedules a data cleanup if a resource flag
 * asks for it. On the full boot broadcast it starts this package's leanback launch intent, but
 * only if launch-on-boot is enabled and the secure user-setup setting reads 1.
 */
package com.vallenex.tvinput;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;

import ca.valleyfiber.android.devices.R;

import com.vallenex.android.ItvSession;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.itvfusion.tv.yourtv.utils.DataCleanupService;

public class BootReceiver extends BroadcastReceiver {
    public static final String TAG = "BootReceiver";
    public static final String PREF_LAUNCH_ON_BOOT = "PREF_LAUNCH_ON_BOOT";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_LOCKED_BOOT_COMPLETED.equals(intent.getAction())) {
          if(shouldCleanupDataOnBoot(context)) {
            DataCleanupService.scheduleDataCleanup(context, "Device boot");
          }
        }
        if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            if(isLaunchOnBootEnabled(context)) {
                try {
                    // getInt without a default throws SettingNotFoundException when the setting is
                    // absent; that is caught below and nothing is launched.
                    int setupComplete = Settings.Secure.getInt(context.getContentResolver(), "user_setup_complete");
                    ItvLog.d(TAG, "User setup complete: " + setupComplete);
                    // Only the exact value 1 launches; 0 or any other value does nothing.
                    if(1 == setupComplete) {
                        ItvLog.d(TAG, "Launch application on boot");
                        context.startActivity(context.getPackageManager().getLeanbackLaunchIntentForPackage(context.getPackageName()));
                    }

                } catch (Settings.SettingNotFoundException e) {
                    ItvLog.d(TAG, "Can' find property user_setup_complete", e);
                }
            }
          }
    }

    private boolean isLaunchOnBootEnabled(Context context) {
        // A managed device always launches. Otherwise the stored preference decides, and the
        // resource default applies when the preference was never written.
        return ItvSession.getInstance().isMangedDevice() || PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_LAUNCH_ON_BOOT, context.getResources().getBoolean(R.bool.launch_on_boot));
    }

    private boolean shouldCleanupDataOnBoot(Context context){
      return context.getResources().getBoolean(com.vallenex.android.R.bool.data_cleanup_on_boot);
    }
}
