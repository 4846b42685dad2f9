/*
 * Creates URL communicators for the multiscreen service, passing context and type to
 * AbsUrlCommunicator with a null third argument and setting mTimeout to 90000.
 */
package com.vallenex.android.multiscreen;

import android.content.Context;

import com.vallenex.android.AbsUrlCommunicator;

class MscsUrlCommunicator extends AbsUrlCommunicator implements MscsCommunicator {

	private static final String TAG = MscsUrlCommunicator.class.getSimpleName();
	
	public static MscsUrlCommunicator instantiate(Context context, int type) {
		return new MscsUrlCommunicator(context, type);
	}
	
	private MscsUrlCommunicator(Context context, int type) {
		super(context, type, null);
		mTimeout = 90000;
	}

}
