/*
 * Picks one cached ad at random. It reads the JSON array stored under "ads_json" in the
 * "ads_local" preferences and keeps the entries of type 100 whose "fc" value is at or after the
 * current time. Each kept entry becomes an AdLocal. A malformed array or a missing field makes the
 * method return null, and so does an empty list.
 */
package com.solsavel.minegocio.modelo.controllers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.solsavel.minegocio.modelo.AdLocal;
import com.solsavel.minegocio.util.FechaHoraFormato;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdController {

	public static AdLocal pickRandomAd(Context context) {
		try {
			String ti, re, th, fc;
			fc = new FechaHoraFormato().formatDateTime(Calendar.getInstance());
			SharedPreferences preferences = context.getSharedPreferences("ads_local",
					Context.MODE_PRIVATE);
			String json = preferences.getString("ads_json", "");
			JSONArray ads = new JSONArray(json);

			List<AdLocal> listAds = new ArrayList<>();
			for (int i = 0; i < ads.length(); i++) {
				JSONObject ad = ads.getJSONObject(i);
				String validFrom = ad.getString("fc");
				// The "fc" strings are compared as text, which gives time order only because both
				// sides use the same zero-padded "yyyy-MM-dd HH:mm" layout. For example, a stored
				// time of "10:05" sorts after a current time of "09:59" on the same day, so that
				// ad is kept.
				if(ad.getInt("ty") == 100 && validFrom.compareTo(fc) >= 0) {
					// read only so that a missing field throws
					ad.getString("id");
					ti = ad.getString("ti");
					re = ad.getString("re");
					ad.getString("fc");
					th = ad.getString("th");
					String url = ad.getString("li");
					listAds.add(new AdLocal(ti, re, th, url));
				}
			}

			if (listAds.isEmpty()) {
				return null;
			} else {
				// The upper bound of nextInt is exclusive, so three candidates yield index 0, 1 or
				// 2.
				return listAds.get(ThreadLocalRandom.current().nextInt(0, listAds.size()));
			}
		} catch(Exception e) {
			e.printStackTrace();
			Log.d("traza","catch ads");
			return null;
		}
	}
}
