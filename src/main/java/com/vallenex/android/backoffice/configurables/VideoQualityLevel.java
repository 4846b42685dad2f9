/*
 * Holds one video quality level read from JSON: an integer id, a bitrate and locale-keyed titles,
 * with getTitle picking the title for the current locale.
 */
package com.vallenex.android.backoffice.configurables;

import androidx.collection.ArrayMap;

import com.vallenex.android.utils.UIUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoQualityLevel {

	private int id;
	private long bitrate;
	private ArrayMap<String, String> titles;

	public VideoQualityLevel(int id, long bitrate, ArrayMap<String, String> titles) {
		this.id = id;
		this.bitrate = bitrate;
		this.titles = titles;
	}

	/**
	 * id and bitrate are required and throw JSONException when missing; titles is read with
	 * optJSONArray, so a missing array is passed on as null.
	 */
	public static VideoQualityLevel parseExceptional(JSONObject j) throws JSONException {
		int id = j.getInt("id");
		long bitrate = j.getLong("bitrate");
		ArrayMap<String, String> titles = ConfigurationManager.getStringsForLocales(j.optJSONArray("titles"));

		return new VideoQualityLevel(id, bitrate, titles);
	}

	public int getId() {
		return id;
	}

	public long getBitrate() {
		return bitrate;
	}

	public String getTitle() {
		return UIUtils.getStringForCurrentLocale(titles);
	}

}
