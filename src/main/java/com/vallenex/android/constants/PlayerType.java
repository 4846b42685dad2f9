package com.vallenex.android.constants;

/**
 * The player engine the app is built for; read by name from the player_type string resource and
 * sent with playback requests.
 */
public enum PlayerType {
    VisualOn
}
