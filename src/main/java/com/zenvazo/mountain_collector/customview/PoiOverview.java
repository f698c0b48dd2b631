/*
 * A collapsible panel that shows one point of interest in two strips: a top strip with an icon
 * picked from the poi's type and state, its name, altitude and facility icons, and a lower strip
 * with the distance and altitude difference from the current location. setPoi fills the top strip
 * and setLocation fills the lower one; both then call showWithAnimation, which grows the top strip
 * first and grows the lower strip only when that animation ends. Hiding runs the reverse chain,
 * shrinking the lower strip and then the top one. The fields poi and location and the two showing
 * flags are the shared state: setLocation does nothing until a poi is set, and hiding clears both
 * values. Tapping the top strip opens a menu whose entries open a map, web pages, a web search or
 * PoiActivity for the poi.
 */
package com.zenvazo.mountain_collector.customview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.zenvazo.mountain_collector.MountainCollector;
import com.zenvazo.mountain_collector.R;
import com.zenvazo.mountain_collector.activity.PoiActivity;
import com.zenvazo.mountain_collector.model.Poi;
import com.zenvazo.mountain_collector.util.CommonUtil;
import com.zenvazo.mountain_collector.util.FlurryLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PoiOverview extends CoordinatorLayout {

	/**
	 * Heights in dp of the top strip and the lower strip; they are multiplied by
	 * CommonUtil.getDensity to get pixels, so at a density of 3 the top strip grows to 216 px and
	 * the lower strip to 108 px.
	 */
	public static final int OVERVIEW_HEIGHT_DP = 72;
	public static final int RELATIVE_VALUE_HEIGHT_DP = 36;

	/**
	 * Length in milliseconds of each grow or shrink animation; a full show or hide chains two of
	 * them, so it takes up to 400 ms.
	 */
	private static final long ANIMATION_DURATION = 200;

	private ImageView typeImg;
	private ImageView foodImg;
	private ImageView bathImg;
	private ImageView tentImg;
	private ImageView waterImg;
	private ImageView toiletImg;

	private RelativeLayout overviewContainer;
	private TextView poiNameText;
	private TextView altitudeText;

	private TextView distanceText;
	private TextView altitudeDifferenceText;
	private LinearLayout relativeValue;

	/**
	 * Used for dialogs and startActivity, and cast to Activity in updateData and in the
	 * PoiActivity menu entry, so those paths need an Activity context.
	 */
	private Context context;

	// 有人小屋
	public static final int TYPE_MANNED = 1;
	// 避難小屋
	public static final int TYPE_ESCAPE = 2;
	// 休憩所
	public static final int TYPE_REST = 3;
	// ホテル
	public static final int TYPE_HOTEL = 4;
	// トイレ
	public static final int TYPE_REST_ROOM = 11;

	public static final int TYPE_TENT = 12;

	public static final int TYPE_WATER = 13;

	public static final int TYPE_ROUND = 1;

	// 無人
	public static final int TYPE_UNMANNED = 2;

	// あり
	public static final int STATUS_HAVE = 1;
	// なし
	public static final int STATUS_HAVE_NOT = 0;

	// 営業形態（オープン）
	public static final int TYPE_OPEN = 1;
	// 営業形態（期間限定）
	public static final int TYPE_PERIOD = 2;
	// 営業形態（休業）
	public static final int TYPE_CLOSED = 3;


	/**
	 * Poi on display; while it is null, setLocation, showOverview and updateData return without
	 * doing anything.
	 */
	private Poi poi = null;

	/**
	 * Last location passed to setLocation; while it is null, showRelativeValue returns early and
	 * the lower strip stays closed.
	 */
	private Location location = null;

	/**
	 * Both flags are set when an animation starts, not when it ends, so a second call during the
	 * animation returns early instead of starting a second animator.
	 */
	private boolean isOverviewShowing = false;
	private boolean isRelativeValueShowing = false;

	public PoiOverview(Context context) {
		super(context);

		this.context = context;

		initView(context);
	}

	public PoiOverview(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PoiOverview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.context = context;

		initView(context);
	}

	public boolean isOverviewShowing() {
		return isOverviewShowing;
	}

	public boolean isRelativeValueShowing() {
		return isRelativeValueShowing;
	}

	/**
	 * Truncates to whole pixels, the same value showOverview animates up to.
	 */
	public int getOverviewHeight() {
		return (int)(CommonUtil.getDensity(context) * OVERVIEW_HEIGHT_DP);
	}

	public int getRelativeValueHeight() {
		return (int)(CommonUtil.getDensity(context) * RELATIVE_VALUE_HEIGHT_DP);
	}


	/**
	 * Fills the top strip from the poi, rebuilds the tap menu and then starts showing; calling it
	 * again on a visible overview only refreshes the contents and may open the lower strip.
	 */
	public void setPoi(final Poi poi) {
		this.poi = poi;

		// Type and state together pick the icon; a combination with no branch, such as an escape
		// hut in TYPE_CLOSED, leaves the icon already in the view.
		if(poi.getType() == TYPE_MANNED) {
			if(poi.getState() == TYPE_OPEN)
				typeImg.setImageResource(R.drawable.hut1_icon_76px);
			else if(poi.getState() == TYPE_PERIOD)
				typeImg.setImageResource(R.drawable.hut2_icon_76px);
			else if(poi.getState() == TYPE_CLOSED)
				typeImg.setImageResource(R.drawable.hut3_icon_76px);
		}
		else if(poi.getType() == TYPE_ESCAPE) {
			if(poi.getState() == TYPE_OPEN)
				typeImg.setImageResource(R.drawable.refuge_hut1_icon_76px);
			else if(poi.getState() == TYPE_PERIOD)
				typeImg.setImageResource(R.drawable.refuge_hut2_icon_76px);
		}
		else if(poi.getType() == TYPE_REST) {
			if(poi.getState() == TYPE_OPEN)
				typeImg.setImageResource(R.drawable.rest_area1_icon_76px);
			else if(poi.getState() == TYPE_PERIOD)
				typeImg.setImageResource(R.drawable.rest_area2_icon_76px);
		}

		else if(poi.getType() == TYPE_HOTEL) {
			typeImg.setImageResource(R.drawable.hotel_icon_76px);
		}
		else if(poi.getType() == TYPE_REST_ROOM) {
			typeImg.setImageResource(R.drawable.toilet_icon_76px);
		}
		else if(poi.getType() == TYPE_TENT) {
			typeImg.setImageResource(R.drawable.tent_icon_76px);
		}
		else if(poi.getType() == TYPE_WATER) {
			typeImg.setImageResource(R.drawable.water_place_icon_76px);
		}

		// The listener is replaced on every call and closes over the poi parameter, which it uses
		// for the dialog title and for each action.
		overviewContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				String name;
				// The English name is used unless the default locale's language is Japanese.
				if(Locale.getDefault().getLanguage() != Locale.JAPANESE.getLanguage())
					name = poi.getEnglish();
				else
					name = poi.getName();

				// Which entries appear depends on the poi's links, so a given index does not
				// always mean the same action.
				final String[] items = getDialogItem();

				new AlertDialog.Builder(context)
						.setTitle(name)
						.setItems(items, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

								// which indexes the same items array shown in the dialog, and the
								// chosen label is matched against each resource string to pick the
								// action.
								if (items[which].equals(getResources().getString(R.string.menu_position))) {
									try {
										FlurryLogger.logEvent(getClass().getSimpleName() + " onClick Position");

										// Builds a geo URI from latitude and longitude, for
										// example "geo:35.36,138.73", for any map app to open.
										Uri uri = Uri.parse("geo:" + poi.getLatitude() + "," +  poi.getLongitude());

										context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
									} catch(Exception e) {
										new AlertDialog.Builder(context)
										.setTitle("警告")
										.setMessage("地図アプリがありません")
										.setPositiveButton("OK", null)
										.show();
									}
								}
								else if (items[which].equals(getResources().getString(R.string.menu_web_search_poi))) {

									FlurryLogger.logEvent(getClass().getSimpleName() + " onClick WebSearch");

									onWebSearch();
								}
								else if (items[which].equals(getResources().getString(R.string.menu_web_search_official))) {

									FlurryLogger.logEvent(getClass().getSimpleName() + " onClick Url");

									onUrl();
								}
								else if (items[which].equals(getResources().getString(R.string.menu_web_search_yamagoya_info))) {

									FlurryLogger.logEvent(getClass().getSimpleName() + " onClick Yamagoya info");

									onYamagoya_info();
								}
								else if (items[which].equals(getResources().getString(R.string.menu_web_search_yamagoya_web))) {

									FlurryLogger.logEvent(getClass().getSimpleName() + " onClick Yamagoya web");

									onYamagoya_web();
								}
								else if (items[which].equals(getResources().getString(R.string.menu_poi))) {

									FlurryLogger.logEvent(getClass().getSimpleName() + " onClick Poi");

									// Needs the context to be an Activity, or the cast throws.
									PoiActivity.start((Activity)context, poi);
								}
							}
		            	}).show();
			}
		});
		if(Locale.getDefault().getLanguage() != Locale.JAPANESE.getLanguage())
			poiNameText.setText(poi.getEnglish());
		else
			poiNameText.setText(poi.getName());

		altitudeText.setText(Integer.toString(poi.getAltitude()));


		// Each facility icon is shown when its value is at least 1, so 0 hides it and 2 shows it;
		// GONE also removes its space from the layout.
		if(poi.getFood() >= 1) {
			foodImg.setVisibility(View.VISIBLE);
		}
		else {
			foodImg.setVisibility(View.GONE);
		}

		if(poi.getSpa() >= 1) {
			bathImg.setVisibility(View.VISIBLE);
		}
		else {
			bathImg.setVisibility(View.GONE);
		}

		if(poi.getTent() >= 1) {
			tentImg.setVisibility(View.VISIBLE);
		}
		else {
			tentImg.setVisibility(View.GONE);
		}

		if(poi.getWater() >= 1) {
			waterImg.setVisibility(View.VISIBLE);
		}
		else {
			waterImg.setVisibility(View.GONE);
		}

		if(poi.getRestroom() >= 1) {
			toiletImg.setVisibility(View.VISIBLE);
		}
		else {
			toiletImg.setVisibility(View.GONE);
		}

		// Grows the top strip on first display; if it is already open, this only tries to open the
		// lower strip.
		showWithAnimation();
	}

	/**
	 * Reloads the current poi by id from the database and runs it through setPoi again, which
	 * refreshes the texts, icons and menu.
	 */
	public void updateData() {

		if(poi == null)
			return;

		setPoi(((MountainCollector)((Activity)context).getApplication()).getMountainCollectorDatabase()
				.getPoi(poi.getId()));
	}

	/**
	 * Ignored until a poi is set, so a location that arrives first is not kept.
	 */
	public void setLocation(Location location) {

		if(poi == null)
			return;

		this.location = location;

		// The distance comes from CommonUtil.getDistance in whatever unit that returns, and the
		// int cast drops the fraction.
		float distance = CommonUtil.getDistance(location.getLatitude(), location.getLongitude(), poi.getLatitude(), poi.getLongitude());
		// Positive when the poi is higher; for example, a poi at 3000 m and a location at 2750.6 m
		// gives 249.4, which is shown as "249", while -249.4 shows as "-249" because the cast
		// truncates toward zero.
		double altitudeDifference = poi.getAltitude() - location.getAltitude();

		distanceText.setText(Integer.toString((int)distance));
		altitudeDifferenceText.setText(Integer.toString((int)altitudeDifference));

		showWithAnimation();
	}

	private void showWithAnimation() {
		if(!isOverviewShowing) {
			showOverview();
		}
		else if(!isRelativeValueShowing) {
			showRelativeValue();
		}
	}

	/**
	 * Clears the data first. It then shrinks the lower strip, whose end callback shrinks the top
	 * strip; if only the top strip is open, that strip is shrunk directly.
	 */
	public void hideWithAnimation() {
		poi = null;
		location = null;

		if(isRelativeValueShowing) {
			hideRelativeValue();
		}
		else if(isOverviewShowing) {
			hideOverview();
		}
	}

	/**
	 * Collapses both strips at once with no animation by setting their heights to 0 and clearing
	 * the flags; initView calls it so the view starts closed.
	 */
	public void hide() {
		poi = null;
		location = null;

		isOverviewShowing = false;
		isRelativeValueShowing = false;

		ViewGroup.LayoutParams lp = overviewContainer.getLayoutParams();
		lp.height = 0;
		overviewContainer.setLayoutParams(lp);

		lp = relativeValue.getLayoutParams();
		lp.height = 0;
		relativeValue.setLayoutParams(lp);

		isRelativeValueShowing = false;
	}

	/**
	 * Inflates the layout into this view and looks up the child views; it must run before setPoi
	 * or setLocation, which use these fields.
	 */
	private void initView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.customview_poi_overview, this);

		typeImg = (ImageView) view.findViewById(R.id.medal);

		overviewContainer = (RelativeLayout) view.findViewById(R.id.container_overview);
		poiNameText = (TextView) view.findViewById(R.id.text_name);
		altitudeText = (TextView) view.findViewById(R.id.text_altitude);

		foodImg = (ImageView) view.findViewById(R.id.img_food);
		bathImg = (ImageView) view.findViewById(R.id.img_bath);
		tentImg = (ImageView) view.findViewById(R.id.img_tent);
		waterImg = (ImageView) view.findViewById(R.id.img_water);
		toiletImg = (ImageView) view.findViewById(R.id.img_toilet);

		distanceText = (TextView) view.findViewById(R.id.text_distance);
		altitudeDifferenceText = (TextView) view.findViewById(R.id.text_altitude_difference);
		relativeValue = (LinearLayout) view.findViewById(R.id.relative_value);

		hide();
	}

	/**
	 * Returns early without a poi or while already showing, then animates the top strip's height
	 * from 0 up to its full pixel height.
	 */
	private void showOverview() {
		if(poi == null || isOverviewShowing)
			return;

		isOverviewShowing = true;

		ValueAnimator animator = ValueAnimator.ofInt(0, (int)(CommonUtil.getDensity(context) * OVERVIEW_HEIGHT_DP));

		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Writes each animated value into the layout params on every frame, which makes
				// the strip grow.
				int height = (int) animation.getAnimatedValue();
				ViewGroup.LayoutParams lp = overviewContainer.getLayoutParams();
				lp.height = height;
				overviewContainer.setLayoutParams(lp);
			}
		});
		animator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Chains the lower strip after the top one; it opens only if a location is already
				// known.
				showRelativeValue();
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		animator.setDuration(ANIMATION_DURATION);
		animator.start();
	}

	/**
	 * Animates the lower strip from 0 to its full height; nothing is chained after it.
	 */
	private void showRelativeValue() {
		if(location == null || isRelativeValueShowing)
			return;

		isRelativeValueShowing = true;

		ValueAnimator animator = ValueAnimator.ofInt(0, (int)(CommonUtil.getDensity(context) * RELATIVE_VALUE_HEIGHT_DP));

		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int height = (int) animation.getAnimatedValue();
				ViewGroup.LayoutParams lp = relativeValue.getLayoutParams();
				lp.height = height;
				relativeValue.setLayoutParams(lp);
			}
		});
		animator.setDuration(ANIMATION_DURATION);
		animator.start();
	}

	/**
	 * Shrinks the lower strip to 0 and, on end, starts hideOverview, so the top strip closes
	 * second.
	 */
	private void hideRelativeValue() {
		if(!isRelativeValueShowing)
			return;

		isRelativeValueShowing = false;

		ValueAnimator animator = ValueAnimator.ofInt((int)(CommonUtil.getDensity(context) * RELATIVE_VALUE_HEIGHT_DP), 0);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int height = (int) animation.getAnimatedValue();
				ViewGroup.LayoutParams lp = relativeValue.getLayoutParams();
				lp.height = height;
				relativeValue.setLayoutParams(lp);
			}
		});

		animator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				hideOverview();
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		animator.setDuration(ANIMATION_DURATION);
		animator.start();
	}

	/**
	 * Shrinks the top strip to 0; this is the last step of a hide, so its listener has nothing
	 * left to chain.
	 */
	private void hideOverview() {
		if(!isOverviewShowing)
			return;

		isOverviewShowing = false;

		ValueAnimator animator = ValueAnimator.ofInt((int)(CommonUtil.getDensity(context) * OVERVIEW_HEIGHT_DP), 0);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int height = (int) animation.getAnimatedValue();
				ViewGroup.LayoutParams lp = overviewContainer.getLayoutParams();
				lp.height = height;
				overviewContainer.setLayoutParams(lp);
			}
		});
		animator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
		animator.setDuration(ANIMATION_DURATION);
		animator.start();
	}

	/**
	 * Opens the poi's official page; getDialogItem offers this entry only when the URL is not
	 * empty.
	 */
	private void onUrl() {

		FlurryLogger.logEvent(getClass().getSimpleName() + " onClick Url");

		Uri uri =
				Uri.parse(poi.getUrl());
		context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	/**
	 * Opens the yamagoya info page, offered only when that string is not empty.
	 */
	private void onYamagoya_info() {

		FlurryLogger.logEvent(getClass().getSimpleName() + " onClick Yamagoya info");

		Uri uri =
				Uri.parse(poi.getYamagoya_info());
		context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	/**
	 * Opens the yamagoya web page, offered only when that string is not empty.
	 */
	private void onYamagoya_web() {

		FlurryLogger.logEvent(getClass().getSimpleName() + " onClick Yamagoya web");

		Uri uri =
				Uri.parse(poi.getYamagoya_web());
		context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	private void onWebSearch() {

		// The query is the area name, a space and the poi name, for example "Kita Alps Some Hut";
		// it uses getName whatever the locale.
		final String key = poi.getArea_name() + " " + poi.getName();

		FlurryLogger.logEvent(getClass().getSimpleName() + " onClick WebSearch");

		Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
		intent.putExtra(SearchManager.QUERY, key); // query contains search string
		context.startActivity(intent);
	}

	/**
	 * Builds the menu labels: official, yamagoya info and yamagoya web only when their strings are
	 * not empty, then position, web search and poi details every time, so the list holds 3 to 6
	 * entries. For example, an empty URL, an info link and an empty web link give info, position,
	 * search and poi.
	 */
	public String[] getDialogItem() {
		final List<String> dialogItem = new ArrayList<String>();
		if(!poi.getUrl().equals("")) {
			dialogItem.add(getResources().getString(R.string.menu_web_search_official));
		}
		if(!poi.getYamagoya_info().equals("")) {
			dialogItem.add(getResources().getString(R.string.menu_web_search_yamagoya_info));
		}
		if(!poi.getYamagoya_web().equals("")) {
			dialogItem.add(getResources().getString(R.string.menu_web_search_yamagoya_web));
		}
		dialogItem.add(getResources().getString(R.string.menu_position));
		dialogItem.add(getResources().getString(R.string.menu_web_search_poi));
		dialogItem.add(getResources().getString(R.string.menu_poi));

		return dialogItem.toArray(new String[0]);
	}

}
