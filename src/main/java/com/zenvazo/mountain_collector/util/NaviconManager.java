/*
 * Asks the navigation web API for a launch link and opens it. It builds the URL through NaviCon,
 * shows a toast, then sends the request on a new thread through RestUtil. The JSON reply's
 * urlschema is opened with ACTION_VIEW only when both ret and code are 0; other outcomes show an
 * error toast. The context must be an Activity, because toasts from the worker thread are posted
 * back through runOnUiThread.
 */
package com.zenvazo.mountain_collector.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.zenvazo.mountain_collector.R;

import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class NaviconManager {

	/**
	 * Set on each managerNaviCon call and read later by the worker thread's callbacks.
	 */
	public Context context;

	public void managerNaviCon(Context context, LatLng latLng, String name) {

		this.context = context;
		final URL url = NaviCon.getUrl(context, latLng, name);
		if (url == null) {
			Toast.makeText(this.context,
			               this.context.getResources().getString(R.string.text_toast_navicon_error),
			               Toast.LENGTH_SHORT).show();
			return;
		}
		Toast.makeText(this.context,
		               this.context.getResources().getString(R.string.text_toast_navicon_starting),
		               Toast.LENGTH_LONG).show();
		// If the context passed in is not an Activity, this cast throws ClassCastException.
		final Activity activity = (Activity) this.context;
		new Thread(new Runnable() {
			public void run() {
				// httpGetBuffer returns null for both an empty reply and a failed request, so the
				// single null check covers both.
				String result = RestUtil.httpGetBuffer(url, "POST");
				if (result == null) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(NaviconManager.this.context, NaviconManager.this.context.getResources().
							               getString(R.string.text_toast_navicon_error),
							               Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					try {
						JSONObject jobject = new JSONObject(result);
						// getInt and getString throw JSONException when a key is missing. This
						// includes message, whose value is never used. Such a reply is only
						// printed, and no toast is shown.
						int rcRet = jobject.getInt("ret");
						int rcCode = jobject.getInt("code");
						jobject.getString("message");
						String urlSchema = jobject.getString("urlschema");
						if (rcRet == 0 && rcCode == 0) {
							Intent intent =
									new Intent(Intent.ACTION_VIEW, Uri.parse(urlSchema));
							NaviconManager.this.context.startActivity(intent);
						} else {
							activity.runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(NaviconManager.this.context, NaviconManager.this.context.getResources().
											getString(R.string.text_toast_navicon_error), Toast.LENGTH_SHORT).show();
								}
							});
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
}
