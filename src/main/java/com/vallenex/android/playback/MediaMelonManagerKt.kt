/*
 * Declares a file-private log tag under the JvmName-given class name.
 */
@file:JvmName("MediaMelonManagerKt")

package com.vallenex.android.playback

private const val TAG = "MediaMelonManager"
