/*
 * Builds the request URL for a web API that creates a launch link for a separate navigation app,
 * and checks whether that app's package is installed. NaviconManager calls getUrl and then sends
 * the request.
 */
package com.zenvazo.mountain_collector.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;
import com.zenvazo.mountain_collector.R;

import java.net.MalformedURLException;
import java.net.URL;

public class NaviCon {

	private static final String NAVICON_VER = "2.0";
	private static final String NAVICON_PACKAGE = "jp.co.denso.navicon.view";
	private static final String NAVICON_URL =
			"https://dev.navicon.com/webapi/cmd/navicon/createNaviConURL";

	public static URL getUrl(Context context, LatLng latLng, String name) {

		String apikey = "&apikey=" + context.getResources().getString(R.string.navicon_apikey);
		String regid = "&regid=" + context.getResources().getString(R.string.navicon_regid);
		String ver = "&ver=" + NAVICON_VER;
		// The API key and registration id come from string resources and are added without
		// encoding. The resulting query is output=json&apikey=…&regid=…&ver=2.0, followed by name1
		// and coordinates1 as latitude,longitude.
		String uriRequest = NAVICON_URL + "?output=json" + apikey + regid + ver;

		// The name is encoded, so spaces and "&" stay inside its parameter.
		name = "&name1=" + Uri.encode(name);
		String target = "&coordinates1=" + latLng.latitude + "," + latLng.longitude;
		StringBuffer urlReq = new StringBuffer(uriRequest);
		urlReq.append(name).append(target);

		// Returns null if the assembled string is not a valid URL; NaviconManager checks for this
		// case.
		URL url = null;
		try {
			url = new URL(urlReq.toString());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return url;
	}

	public static boolean checkInstall(Context context) {
		boolean installed = false;
		try {
			// getApplicationInfo throws NameNotFoundException when the package is absent, so
			// reaching the next line means it is installed.
			context.getPackageManager().getApplicationInfo(
					NAVICON_PACKAGE, PackageManager.GET_META_DATA);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return installed;
	}
}
