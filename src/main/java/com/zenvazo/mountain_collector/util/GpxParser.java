/*
 * Reads a GPX stream into a list of TrackPoint objects. parseGpx pulls XML events and passes each
 * one to startTag, endTag or textTag. These pass the point under construction back and forth and
 * share sequenceParse, which records which child element's text comes next. A point is added to
 * the list only when its closing trkpt tag is reached.
 */
package com.zenvazo.mountain_collector.util;

import android.net.ParseException;
import android.util.Log;
import android.util.Xml;

import com.zenvazo.mountain_collector.model.TrackPoint;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GpxParser {
	
	/**
	 * Replaced at the start of each parseGpx call and returned by it; because the field is static,
	 * every instance shares it.
	 */
	static List<TrackPoint> trackPointList;
	
	/**
	 * IDLE means outside a trkpt and TRKPT means inside one. ELE and TIME mean the next text event
	 * belongs to elevation or time; after that text is read, the state goes back to TRKPT.
	 */
	private static final int SEQUENCE_ELE = 2;
	private static final int SEQUENCE_TIME = 3;
	private static final int SEQUENCE_IDLE = 0;
	private static final int SEQUENCE_TRKPT = 1;
	
	private static final String TIME_DATE_FORMAT = "yyyy-MM-dd'T'kk:mm:ss";
	/**
	 * Nine hours in milliseconds (32,400,000), added to every parsed time.
	 */
	private static final int TIME_DIFFERENCE = 9 * 3600 * 1000;
	
	private int sequenceParse;
	
	public GpxParser() {
	}
	
	public List<TrackPoint> parseGpx(InputStream in) {
		sequenceParse = SEQUENCE_IDLE;
		trackPointList = new ArrayList<TrackPoint>();
		XmlPullParser parser = Xml.newPullParser();
		TrackPoint tp = null;
		try {
			parser.setInput(in, "UTF-8");
		} catch (XmlPullParserException e1) {
			Log.d("GpxParser", "File Open Error");
			e1.printStackTrace();
		}
		// Any exception, such as a missing lat attribute or non-numeric elevation text, stops
		// parsing. The points finished before it are still returned.
		try {
			int evType = parser.getEventType();
			while (true) {
				if (evType == XmlPullParser.END_DOCUMENT) {
					break;
				}
				switch (evType) {
					case XmlPullParser.START_TAG:
						tp = startTag(parser, tp);
						break;
					case XmlPullParser.END_TAG:
						tp = endTag(parser, tp);
						break;
					case XmlPullParser.TEXT:
						tp = textTag(parser, tp);
						break;
				}
				evType = parser.next();
			}
		} catch (Exception e) {
			Log.d("GpxParser", "Error");
			e.printStackTrace();
		}
		return trackPointList;
	}
	
	private TrackPoint startTag(XmlPullParser parser, TrackPoint tp) {
		String tag = parser.getName();
		if (tag.equals("trkpt")) {
			tp = new TrackPoint();
			tp.setLatitude(Double.parseDouble(
					parser.getAttributeValue(null, "lat")));
			tp.setLongitude(Double.parseDouble(
					parser.getAttributeValue(null, "lon")));
			sequenceParse = SEQUENCE_TRKPT;
		} else if (tag.equals("ele") && sequenceParse > SEQUENCE_IDLE) {
			sequenceParse = SEQUENCE_ELE;
		} else if (tag.equals("time") && sequenceParse > SEQUENCE_IDLE) {
			sequenceParse = SEQUENCE_TIME;
		}
		return tp;
	}
	
	private TrackPoint endTag(XmlPullParser parser, TrackPoint tp) {
		// A null point means no trkpt is open, so closing tags outside one are ignored.
		if (tp == null) {
			return null;
		}
		String tag = parser.getName();
		if (tag.equals("trkpt")) {
			sequenceParse = SEQUENCE_IDLE;
			trackPointList.add(tp);
			tp = null;
		}
		return tp;
	}
	
	private TrackPoint textTag(XmlPullParser parser, TrackPoint tp) {
		if (tp == null) {
			return null;
		}
		// Text arriving in the TRKPT state, such as whitespace between child tags, is ignored.
		switch (sequenceParse) {
			case SEQUENCE_ELE:
				tp.setElevation(Double.parseDouble(parser.getText()));
				sequenceParse = SEQUENCE_TRKPT;
				break;
			case SEQUENCE_TIME:
				try {
					// The pattern uses the default time zone, and parse ignores text after the
					// seconds, so fractional seconds or a trailing zone marker do not cause an
					// error. A time that cannot be parsed is stored as 0.
					SimpleDateFormat f = new SimpleDateFormat(TIME_DATE_FORMAT);
					Date d = f.parse(parser.getText());
					long milliseconds = d.getTime();
					tp.setTime(milliseconds + TIME_DIFFERENCE);
				} catch (ParseException e) {
					Log.d("GpxParser", "Time Format Error");
					e.printStackTrace();
					tp.setTime(0);
				} catch (java.text.ParseException e) {
					Log.d("GpxParser", "Time Format Error");
					e.printStackTrace();
					tp.setTime(0);
				}
				sequenceParse = SEQUENCE_TRKPT;
				break;
		}
		return tp;
	}
}
