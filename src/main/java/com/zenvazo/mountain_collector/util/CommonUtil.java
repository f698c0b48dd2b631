/*
 * Static helpers with no shared state: screen metrics, a one-shot layout callback, quote-aware CSV
 * splitting, straight-line distance between two coordinates, and reading a version string from an
 * XML file in the app's assets. Both getDatabaseVersion overloads read DATABASE_VERSION_FILE, and
 * the one-argument form looks for the element named DATABASE_VERSION.
 */
package com.zenvazo.mountain_collector.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.location.Location;
import android.util.Xml;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CommonUtil {

	public final static String DATABASE_VERSION = "version";
	public final static String DATABASE_VERSION_FILE = "database_version.xml";

	/**
	 * The top of the window's visible display frame is the height covered by the status bar, in
	 * pixels.
	 */
	public static int getStatusBarHeight(Activity activity) {
		Rect rect = new Rect();
		Window window = activity.getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rect);
		return rect.top;
	}

	public static boolean isRunningLollipopAndHigher() {
		return true;
	}

	/**
	 * The listener removes itself before running the sequence, so the sequence runs once, on the
	 * next layout pass, and not on every later one.
	 */
	public static void onGlobalLayout(View view, Runnable sequence) {
		view.getViewTreeObserver().addOnGlobalLayoutListener(
			new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					sequence.run();
				}
			}
		);
	}

	/**
	 * Quotes one field for parseCSV, doubling its quotes, so that commas and quotes stay in it.
	 */
	public static String quoteCSV(String str) {
		return "\"" + str.replace("\"", "\"\"") + "\"";
	}

	public static String[] parseCSV(String str) {
		String[] colmn = null;
		try {
			Pattern p;
			Matcher m;
			// Splits only on commas followed by an even number of quotes up to the end of the
			// string, which means commas outside quoted fields; limit -1 keeps trailing empty
			// fields, so "a,b," gives three fields.
			p = Pattern.compile(",(?=(([^\"]*\"){2})*[^\"]*$)");
			String[] fields = p.split(str, -1);
			colmn = new String[fields.length];
			// Each field is trimmed, stripped of one leading and one trailing quote, and then has
			// doubled quotes collapsed. For example, a field written as four quote characters
			// becomes two and then a single quote. If anything throws, null is returned.
			for (int i = 0; i < fields.length; i++) {
				String result;
				result = fields[i].trim();
				p = Pattern.compile("^\"|\"$");
				m = p.matcher(result);
				result = m.replaceAll("");
				p = Pattern.compile("\"\"");
				m = p.matcher(result);
				result = m.replaceAll("\"");
				colmn[i] = result;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return colmn;
	}

	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	public static float getDistance(
		double aveLat, double aveLong, double prevAveLat, double prevAveLong) {
		Location locA = new Location("point A");
		locA.setLatitude(aveLat);
		locA.setLongitude(aveLong);
		Location locB = new Location("point B");
		locB.setLatitude(prevAveLat);
		locB.setLongitude(prevAveLong);
		// Distance in metres, computed by the platform's Location class; the provider names are
		// only labels.
		return locA.distanceTo(locB);
	}

	public static String getDatabaseVersion(Context context) {
		return getDatabaseVersion(context, DATABASE_VERSION);
	}

	/**
	 * Scans events until it finds the first start tag named target and returns the text that
	 * follows it directly. If no such tag exists, or an IO or XML error occurs, the method returns
	 * null.
	 */
	public static String getDatabaseVersion(Context context, String target) {
		XmlPullParser parser = Xml.newPullParser();
		String dbVer = null;
		InputStream in;
		try {
			in = context.getAssets().open(DATABASE_VERSION_FILE);
			parser.setInput(in, "UTF-8");
			int evType = parser.getEventType();

			while (true) {
				if (evType == XmlPullParser.END_DOCUMENT) {
					break;
				} else if (evType == XmlPullParser.START_TAG &&
						parser.getName().equals(target)) {
					// If the tag's next event is not text, for example a nested tag, the scan goes
					// on and a later matching tag may supply the value.
					evType = parser.next();
					if (evType == XmlPullParser.TEXT) {
						dbVer = parser.getText();
						break;
					}
				}
				evType = parser.next();
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return dbVer;
	}


}
