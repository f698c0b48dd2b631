/*
 * Shows one Trailhead in a collapsible strip with two panels. The upper panel holds the name,
 * altitude and facility icons, and the lower panel holds distance and altitude difference from the
 * current Location. setTrailhead binds data and expands the upper panel. setLocation fills the
 * lower panel, which opens only once the upper one is open and a location is known. Heights
 * animate between zero and fixed dp sizes, and the isOverviewShowing and isRelativeValueShowing
 * flags keep expansion ordered upper-then-lower and collapse lower-then-upper. Tapping the upper
 * panel opens a dialog of actions built from the trailhead's fields.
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

import com.google.android.gms.maps.model.LatLng;
import com.zenvazo.mountain_collector.MountainCollector;
import com.zenvazo.mountain_collector.R;
import com.zenvazo.mountain_collector.model.Trailhead;
import com.zenvazo.mountain_collector.util.CommonUtil;
import com.zenvazo.mountain_collector.util.FlurryLogger;
import com.zenvazo.mountain_collector.util.NaviCon;
import com.zenvazo.mountain_collector.util.NaviconManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TrailheadOverview extends CoordinatorLayout {
    private Context context;
    private RelativeLayout overviewContainer;
    private TextView trailheadNameText;
    private TextView altitudeText;
    private ImageView registrationImg;
    private ImageView parkingImg;
    private ImageView toiletImg;
    private ImageView waterImg;
    private ImageView bussstopImg;
    private TextView distanceText;
    private TextView altitudeDifferenceText;
    private LinearLayout relativeValue;

    /**
     * Currently bound trailhead; null means nothing is shown, and showOverview, setLocation and
     * updateData all return early on it.
     */
    private Trailhead trailhead = null;
    /**
     * Last location passed to setLocation; showRelativeValue refuses to open the lower panel while
     * it is null.
     */
    private Location location = null;

    /**
     * Both flags record the target state, not the finished one: they are set when an animation
     * begins, so a second call during a running animation already sees the panel as open or
     * closed.
     */
    private boolean isOverviewShowing = false;
    private boolean isRelativeValueShowing = false;

    /**
     * Panel heights in dp, multiplied by CommonUtil.getDensity and truncated to int; a density of
     * 1.5 gives 108 px for the upper panel and 54 px for the lower one.
     */
    public static final int OVERVIEW_HEIGHT_DP = 72;
    public static final int RELATIVE_VALUE_HEIGHT_DP = 36;
    private static final long ANIMATION_DURATION = 200l;

    /**
     * Facility fields are compared with >= STATUS_HAVE, so any value of 1 or more shows the icon
     * and 0 or below hides it.
     */
    public static final int STATUS_HAVE = 1;
    public static final int STATUS_HAVE_NOT = 0;


    /**
     * Each constructor inflates the layout and collapses both panels through initView, so a fresh
     * view takes up no height until setTrailhead is called.
     */
    public TrailheadOverview(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public TrailheadOverview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TrailheadOverview(Context context, AttributeSet attrs, int defStyle) {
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
     * Pixel height of the upper panel at the device density, the same value showOverview animates
     * to; with density 2.0 this is 144.
     */
    public int getOverviewHeight() {
        return (int) (OVERVIEW_HEIGHT_DP * CommonUtil.getDensity(context));
    }

    public int getRelativeValueHeight() {
        return (int) (RELATIVE_VALUE_HEIGHT_DP * CommonUtil.getDensity(context));
    }

    /**
     * Binds a trailhead, installs the tap handler, fills the name, altitude and icons, then starts
     * the expand chain. While both panels are open it only rebinds content, since
     * showWithAnimation finds nothing left to open.
     */
    public void setTrailhead(final Trailhead trailhead) {
        this.trailhead = trailhead;
        // Each call replaces the previous listener. The dialog actions here use this call's
        // trailhead argument, while the field is checked only to skip taps after hiding.
        overviewContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = "";
                final String[] items;

                // hideWithAnimation clears the trailhead while the strip is still collapsing.
                if (TrailheadOverview.this.trailhead == null) return;

                if (Locale.getDefault().getLanguage() != Locale.JAPANESE.getLanguage()) {
                    title = trailhead.getEnglish();
                } else {
                    title = trailhead.getName1();
                }
                // The item list varies per trailhead, so the choice handler below matches the
                // chosen label text rather than its position.
                items = getDialogItem();

                // 表示させるダイアログ
                new AlertDialog.Builder(context)
                        .setTitle(title)
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                final Uri uri;

                                // Each branch compares against the same string resources
                                // getDialogItem adds, which keeps labels and actions in step; a
                                // label with no matching branch does nothing.
                                if (items[which].equals(getResources().getString(R.string.menu_navicon))) {
                                    FlurryLogger.logEvent(getClass().getSimpleName() + " onClick NaviCon");
                                    onNaviCon();
                                } else if (items[which].equals(getResources().getString(R.string.menu_position))) {
                                    try {
                                        FlurryLogger.logEvent(getClass().getSimpleName() + " onClick Position");
                                        // Builds a geo URI from the coordinates; latitude 35.5 and
                                        // longitude 138.7 give geo:35.5,138.7, for whichever app
                                        // handles ACTION_VIEW on it.
                                        uri = Uri.parse("geo:" + trailhead.getLatitude() + "," + trailhead.getLongitude());
                                        // startActivity throws when no activity can handle the
                                        // intent, and the catch turns that into an alert dialog
                                        // instead of a crash.
                                        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                                    } catch (Exception e) {
                                        new AlertDialog.Builder(context)
                                                .setTitle("警告")
                                                .setMessage("地図アプリがありません")
                                                .setPositiveButton("OK", null)
                                                .show();
                                    }
                                } else if (items[which].equals(getResources().getString(R.string.menu_web_search_trailhead))) {
                                    FlurryLogger.logEvent(getClass().getSimpleName() + " onClick WebSearch");
                                    onWebSearch();

                                } else if (items[which].equals(getResources().getString(R.string.menu_web_search_bussstop))) {
                                    FlurryLogger.logEvent(getClass().getSimpleName() + " onClick Buss_stop");
                                    onWebSearchBussstop();

                                } else if (items[which].equals(getResources().getString(R.string.menu_yamakei))) {
                                    FlurryLogger.logEvent(getClass().getSimpleName() + " onClick Yamakei");
                                    onYamakei();
                                }
                            }
                        }).show();
            }
        });
        if (Locale.getDefault().getLanguage() != Locale.JAPANESE.getLanguage()) {
            trailheadNameText.setText(trailhead.getEnglish());
        } else {
            trailheadNameText.setText(trailhead.getName1());
        }
        altitudeText.setText(Integer.toString(trailhead.getAltitude()));

        // Each facility icon is shown or removed independently; GONE, unlike INVISIBLE, frees its
        // space so the remaining icons close up.
        if (trailhead.getRegistration() >= STATUS_HAVE)
            registrationImg.setVisibility(VISIBLE);
        else
            registrationImg.setVisibility(GONE);

        if (trailhead.getParking() >= STATUS_HAVE)
            parkingImg.setVisibility(VISIBLE);
        else
            parkingImg.setVisibility(GONE);

        if (trailhead.getRestroom() >= STATUS_HAVE)
            toiletImg.setVisibility(VISIBLE);
        else
            toiletImg.setVisibility(GONE);

        if (trailhead.getWater() >= STATUS_HAVE)
            waterImg.setVisibility(VISIBLE);
        else
            waterImg.setVisibility(GONE);

        if (trailhead.getBusstop() >= STATUS_HAVE)
            bussstopImg.setVisibility(VISIBLE);
        else
            bussstopImg.setVisibility(GONE);

        // Opens the upper panel if it is closed, or else the lower one if a location is already
        // known.
        showWithAnimation();
    }

    /**
     * Reloads the bound trailhead by id from the application's database and rebinds it, so changes
     * stored since the last bind appear. The casts need the context to be an Activity whose
     * Application is MountainCollector. Does nothing when no trailhead is bound.
     */
    public void updateData() {
        if (trailhead == null) return;

        Trailhead tempTrailhead = ((MountainCollector) ((Activity) context).getApplication())
                .getMountainCollectorDatabase().getTrailhead(trailhead.getId());
        setTrailhead(tempTrailhead);
    }

    /**
     * Stores the location and fills the lower panel; ignored while no trailhead is bound, so a
     * location that arrives first is not kept.
     */
    public void setLocation(Location location) {
        if (trailhead == null) return;
        this.location = location;


        double latitude = location.getLatitude();
        double longitude = location.getLongitude();

        // Distance comes from CommonUtil.getDistance on the two coordinate pairs and is truncated
        // for display; 1234.9 is shown as 1234.
        float distance = CommonUtil.getDistance(
                latitude,
                longitude,
                trailhead.getLatitude(),
                trailhead.getLongitude() );

        // Trailhead altitude minus the location's altitude, positive when the trailhead is higher;
        // the int cast truncates toward zero, so 1500 - 1620.4 = -120.4 is shown as -120.
        double diffAltitude = trailhead.getAltitude() - location.getAltitude();

        distanceText.setText(Integer.toString((int) distance));
        altitudeDifferenceText.setText(Integer.toString((int) diffAltitude));

        // If the upper panel is still expanding, this opens the lower panel at once; the later
        // call from the upper panel's end listener then finds the flag set and returns.
        showWithAnimation();
    }

    /**
     * Opens whichever panel comes next; after the upper panel opens, showOverview's end listener
     * carries on to the lower one.
     */
    private void showWithAnimation() {
        if (!isOverviewShowing) {
            showOverview();
        } else if (!isRelativeValueShowing) {
            showRelativeValue();
        }
    }

    /**
     * Clears the data first, then collapses. If the lower panel is open it collapses first, and
     * its end listener then collapses the upper one; otherwise only the upper one collapses. The
     * early return covers a strip that is already closed.
     */
    public void hideWithAnimation() {
        trailhead = null;
        location = null;
        if (!isRelativeValueShowing) {
            if (!isOverviewShowing) return;
            else hideOverview();
        } else hideRelativeValue();
    }

    /**
     * Collapses both panels instantly by setting their heights to zero, with no animation or
     * listeners, and resets data and flags.
     */
    public void hide() {
        trailhead = null;
        location = null;
        isOverviewShowing = false;
        isRelativeValueShowing = false;

        ViewGroup.LayoutParams overviewLp = overviewContainer.getLayoutParams();
        overviewLp.height = 0;
        overviewContainer.setLayoutParams(overviewLp);

        ViewGroup.LayoutParams relativeValueLp = relativeValue.getLayoutParams();
        relativeValueLp.height = 0;
        relativeValue.setLayoutParams(relativeValueLp);

        isRelativeValueShowing = false;
    }

    /**
     * Inflates the layout with this view as root, so the children are attached and carry layout
     * params, which hide() then sets to zero.
     */
    private void initView(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.customview_trailhead_overview, this);
        overviewContainer = (RelativeLayout) view.findViewById(R.id.container_overview);

        trailheadNameText = (TextView) view.findViewById(R.id.text_name);
        altitudeText = (TextView) view.findViewById(R.id.text_altitude);
        registrationImg = (ImageView) view.findViewById(R.id.img_registration);
        parkingImg = (ImageView) view.findViewById(R.id.img_parking);
        toiletImg = (ImageView) view.findViewById(R.id.img_toilet);
        waterImg = (ImageView) view.findViewById(R.id.img_water);
        bussstopImg = (ImageView) view.findViewById(R.id.img_busstop);

        distanceText = (TextView) view.findViewById(R.id.text_distance);
        altitudeDifferenceText = (TextView) view.findViewById(R.id.text_altitude_difference);

        relativeValue = (LinearLayout) view.findViewById(R.id.relative_value);

        hide();
    }

    /**
     * Returns without a trailhead or when already opening. Otherwise animates the container height
     * from 0 to the full panel height over 200 ms, rewriting the layout params on every frame.
     */
    private void showOverview() {
        if (trailhead == null || isOverviewShowing) return;
        isOverviewShowing = true;

        ValueAnimator animator =
                ValueAnimator.ofInt(0, (int) (OVERVIEW_HEIGHT_DP * CommonUtil.getDensity(context)));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams lp = overviewContainer.getLayoutParams();
                lp.height = animatedValue;
                overviewContainer.setLayoutParams(lp);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                // Chains into the lower panel, which opens only if setLocation has supplied a
                // location by now.
                showRelativeValue();
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        animator.setDuration(ANIMATION_DURATION);
        animator.start();
    }

    private void showRelativeValue() {
        // Needs a location; without one the lower panel stays at zero height until setLocation
        // triggers it.
        if (location == null || isRelativeValueShowing) return;
        isRelativeValueShowing = true;

        ValueAnimator animator =
                ValueAnimator.ofInt(0,(int) (RELATIVE_VALUE_HEIGHT_DP * CommonUtil.getDensity(context)));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams lp = relativeValue.getLayoutParams();
                lp.height = animatedValue;
                relativeValue.setLayoutParams(lp);
            }
        });
        animator.setDuration(ANIMATION_DURATION);
        animator.start();
    }

    private void hideRelativeValue() {
        // No-op when the lower panel is already closed or closing.
        if (!isRelativeValueShowing) return;
        isRelativeValueShowing = false;

        ValueAnimator animator = ValueAnimator.ofInt((int) (RELATIVE_VALUE_HEIGHT_DP * CommonUtil.getDensity(context)), 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams lp = relativeValue.getLayoutParams();
                lp.height = animatedValue;
                relativeValue.setLayoutParams(lp);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                // The upper panel collapses only after the lower one has finished, mirroring the
                // open order.
                hideOverview();
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        animator.setDuration(ANIMATION_DURATION);
        animator.start();
    }

    private void hideOverview() {
        // Nothing runs on end. The flag is cleared before the animation, so showOverview can start
        // a new expansion while this collapse is still running.
        if (!isOverviewShowing) return;
        isOverviewShowing = false;

        ValueAnimator animator = ValueAnimator.ofInt((int) (OVERVIEW_HEIGHT_DP * CommonUtil.getDensity(context)), 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams lp = overviewContainer.getLayoutParams();
                lp.height = animatedValue;
                overviewContainer.setLayoutParams(lp);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {}

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        animator.setDuration(ANIMATION_DURATION);
        animator.start();
    }

    //on NaviCon menu item selected
    private void onNaviCon() {
        // Passes the coordinates and the name1 field to NaviconManager.managerNaviCon. This helper
        // and the ones below read the field, so a trailhead must still be bound when the dialog
        // item is chosen.
        NaviconManager naviconManager = new NaviconManager();
        FlurryLogger.logEvent(getClass().getSimpleName() + " onClick NaviCon");
        naviconManager.managerNaviCon(context, new LatLng(trailhead.getLatitude(), trailhead.getLongitude()), trailhead.getName1());
    }

    private void onWebSearch() {
        // The query is the mountain name, a space, the name1 field and a fixed Japanese suffix,
        // sent as SearchManager.QUERY with ACTION_WEB_SEARCH.
        String title = trailhead.getMountainname() + " " + trailhead.getName1() + "登山口";
        FlurryLogger.logEvent(getClass().getSimpleName() + " onClick WebSearch");

        Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
        intent.putExtra(SearchManager.QUERY, title);
        context.startActivity(intent);
    }

    private void onWebSearchBussstop() {
        String title = "";
        // When the bus stop shares the trailhead's name1, the name is not repeated; otherwise the
        // bus stop name goes before the suffix.
        if (trailhead.getName1().equals(trailhead.getBusstop_name())) {
            title = trailhead.getMountainname() + " " + trailhead.getName1() + "バス停";
        } else {
            title = trailhead.getMountainname() + " " + trailhead.getName1() + " " + trailhead.getBusstop_name() + "バス停";
        }

        FlurryLogger.logEvent(getClass().getSimpleName() + " onClick WebSearch");

        Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
        intent.putExtra(SearchManager.QUERY, title);
        context.startActivity(intent);

    }
    private void onYamakei() {
        FlurryLogger.logEvent(getClass().getSimpleName() + " onClick Yamakei");
        // The getYamakei value is used as the URI to view; getDialogItem offers this item only
        // when that value is non-empty.
        Uri uri = Uri.parse(trailhead.getYamakei());
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * Builds the dialog labels in display order. It adds the getYamakei entry if that value is
     * non-empty, the position entry always, and the NaviCon entry when NaviCon.checkInstall
     * reports it. Then come the trailhead web search always and the bus stop search when
     * getBusstop is 1 or more, giving two to five items.
     */
    public String[] getDialogItem() {
        List<String> items = new ArrayList<>();

        if (!trailhead.getYamakei().equals("")) {
            items.add(getResources().getString(R.string.menu_yamakei));
        }
        items.add(getResources().getString(R.string.menu_position));
        if (NaviCon.checkInstall(context)) {
            items.add(getResources().getString(R.string.menu_navicon));
        }
        items.add(getResources().getString(R.string.menu_web_search_trailhead));
        if (trailhead.getBusstop() >= 1) {
            items.add(getResources().getString(R.string.menu_web_search_bussstop));
        }
        return items.toArray(new String[0]);
    }


}
