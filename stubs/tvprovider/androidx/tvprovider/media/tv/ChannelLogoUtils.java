/*
 * Stand-in (not the androidx.tvprovider source; the artifact androidx.tvprovider:tvprovider:1.0.0
 * can't be had): stores a channel logo in the TV provider, the one member RecommendationService
 * calls.
 */
package androidx.tvprovider.media.tv;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.tv.TvContract;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes channel logos to the TV provider.
 */
public final class ChannelLogoUtils {

    private static final String TAG = "ChannelLogoUtils";

    private ChannelLogoUtils() {
    }

    /**
     * Writes the bitmap, as PNG, as the logo of the channel.
     *
     * @return true when the logo was written
     */
    public static boolean storeChannelLogo(Context context, long channelId, Bitmap logo) {
        if (logo == null) {
            return false;
        }
        try (OutputStream out = context.getContentResolver().openOutputStream(TvContract.buildChannelLogoUri(channelId))) {
            if (out == null) {
                return false;
            }
            boolean written = logo.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            return written;
        } catch (IOException e) {
            Log.w(TAG, "Can't store the logo of channel " + channelId, e);
            return false;
        }
    }
}
