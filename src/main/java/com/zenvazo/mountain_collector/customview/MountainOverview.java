/*
 * A collapsible panel that shows one mountain's summary (medal, name, altitude) in an upper area
 * and, below it, the distance and altitude difference from the current location, revealing each
 * area by animating its layout height. Callers set the mountain first and the location after it,
 * since a location that arrives while no mountain is set is dropped. Showing is staged: the
 * overview grows first, and when it finishes the floating button appears and the relative-value
 * strip grows if a location is known. hideWithAnimation plays this in reverse, while hide()
 * collapses both areas at once. Two boolean flags record what is shown and are flipped before each
 * animation starts, so repeated calls do not start duplicate animations.
 */
package com.zenvazo.mountain_collector.customview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zenvazo.mountain_collector.MountainCollector;
import com.zenvazo.mountain_collector.R;
import com.zenvazo.mountain_collector.activity.MountainActivity;
import com.zenvazo.mountain_collector.model.Mountain;
import com.zenvazo.mountain_collector.util.CommonUtil;
import com.zenvazo.mountain_collector.util.FlurryLogger;

import java.util.Locale;

/**
 * 山詳細ビュー
 */

public class MountainOverview extends CoordinatorLayout {

    /**
     * Used for density and resource lookups and cast to Activity when launching MountainActivity
     * and in updateData, so clicks and refreshes need the view to be created with an Activity
     * context.
     */
    private Context context;

    /** 山 */
    private Mountain mountain;
    /** 現在地 */
    private Location location;

    /** 概要 */
    private RelativeLayout overviewContainer;
    /** メダル */
    private ImageView medalImage;
    /** 山名 */
    private TextView mountainNameText;
    /** 高さ */
    private TextView altitudeText;

    /** 相対値コンテナ */
    private LinearLayout relativeValue;
    /** 距離 */
    private TextView distanceText;
    /** 高度差 */
    private TextView altitudeDifferenceText;
    /** トランジョンボタン */
    private FloatingActionButton transition;

    /** 概要表示状態 */
    private boolean isOverviewShowing;
    /** 相対値表示状態 */
    private boolean isRelativeValueShowing;

    /**
     * Heights in dp, turned into pixels by multiplying by the screen density; at density 2.0 the
     * overview becomes 144 px and the relative strip 72 px.
     */
    public static final int OVERVIEW_HEIGHT_DP = 72;
    public static final int RELATIVE_VALUE_HEIGHT_DP = 36;
    /**
     * Milliseconds for each of the four height animations; a full reveal or collapse runs two of
     * them in sequence, so about 400 ms.
     */
    private static final long ANIMATION_DURATION = 200;

    /**
     * The fields are not reset here, but Java defaults already give null and false, the same as
     * the three-argument constructor.
     */
    public MountainOverview(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public MountainOverview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MountainOverview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // These resets match the Java defaults, and initView then calls hide(), which clears the
        // same state again.
        mountain = null;
        location = null;
        isOverviewShowing = false;
        isRelativeValueShowing = false;
        this.context = context;
        initView(context);
    }

    /**
     * 概要が表示されているかを返します。
     *
     * @return 概要表示中であればtrue
     */
    public boolean isOverviewShowing() {
        return isOverviewShowing;
    }

    /**
     * 相対値が表示されているかを返します。
     *
     * @return 相対値表示中であればtrue
     */
    public boolean isRelativeValueShowing() {
        return isRelativeValueShowing;
    }

    /**
     * Viewを表示したときの概要の高さを返します。(px)
     *
     * @return 概要エリアの高さ(px)
     */
    public int getOverviewHeight() {
        // The cast truncates the scaled height; at density 2.625 this gives 189 px, while the 36
        // dp strip gives 94.5, stored as 94.
        return (int)(OVERVIEW_HEIGHT_DP * CommonUtil.getDensity(context));
    }

    /**
     * Viewを表示したときの相対値の高さを返します。(px)
     *
     * @return 相対値エリアの高さ(px)
     */
    public int getRelativeValueHeight() {
        return (int)(RELATIVE_VALUE_HEIGHT_DP * CommonUtil.getDensity(context));
    }

    /**
     * 山をセットします。
     *
     * @param mountain 表示する山
     */
    public void setMountain(final Mountain mountain) {
        // The listeners below capture the parameter rather than the field, so a click still opens
        // this mountain after hideWithAnimation has cleared the field.
        this.mountain = mountain;

        // タッチした場合、MountainActivityを起動
        overviewContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the summary area and the floating button log an event with the mountain's
                // name1 and then open the same detail screen.
                FlurryLogger.logEvent(getClass().getSimpleName() + " onClick Overview " + mountain.getName1());
                MountainActivity.start((Activity)context, mountain);
            }
        });
        transition.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryLogger.logEvent(getClass().getSimpleName() + " onClick Transition " + mountain.getName1());
                MountainActivity.start((Activity)context, mountain);
            }
        });

        // メダルセット
        setMedal(mountain);

        // 日本語か判断
        if (Locale.getDefault().getLanguage() != Locale.JAPANESE.getLanguage()) {
            // The name field is chosen from the default locale's language: the English name when
            // it is not Japanese, name1 otherwise.
            mountainNameText.setText(mountain.getEnglish());
        } else {
            mountainNameText.setText(mountain.getName1());
        }

        // 高度
        int altitude = mountain.getAltitude();
        // Shown as a bare integer with no unit or grouping, so 3776 is displayed as "3776".
        altitudeText.setText(Integer.toString(altitude));

        // 概要表示
        showWithAnimation();
    }

    /**
     * 現在地をセットします。
     *
     * @param location 現在地
     */
    public void setLocation(Location location) {
        // Returns before the location is stored, so a location passed before setMountain is lost
        // and must be sent again later.
        if (mountain == null) {
            return;
        }
        this.location = location;

        // 距離
        float distance = CommonUtil.getDistance(
                location.getLatitude(), location.getLongitude(),
                mountain.getLatitude(), mountain.getLongitude());

        // 高度差
        double altitudeDifference = mountain.getAltitude() - location.getAltitude();

        // 相対値
        distanceText.setText(Integer.toString((int)distance));
        // The cast truncates toward zero: a mountain of 3776 m and a location altitude of 1234.7 m
        // gives 2541.3, shown as "2541"; standing above the summit gives negative values such as
        // "-12". A fix without altitude reports 0.0, so the difference then equals the mountain's
        // altitude.
        altitudeDifferenceText.setText(Integer.toString((int)altitudeDifference));

        // 相対値表示
        showWithAnimation();
    }

    /**
     * 現在表示している山の情報を最新の情報にします。
     */
    public void updateData() {
        if (mountain == null) {
            return;
        }
        // Reloads the mountain by id from the application's database and runs setMountain again,
        // which rebinds the listeners, medal, name and altitude; the distance texts keep their
        // last values until the next setLocation.
        setMountain(((MountainCollector)((Activity)context).getApplication()).getMountainCollectorDatabase().getMountain(this.mountain.getId()));
    }

    /**
     * 状態を見て、アニメーションを交えて表示します。
     */
    private void showWithAnimation() {
        // On the first call only the overview is started, and the relative strip follows from that
        // animation's end callback. Once the overview is showing, a call tries the strip directly,
        // which does nothing without a location; if both are showing, only the text changes made
        // by the caller are visible.
        if (!isOverviewShowing) {
            showOverview();
        } else if (!isRelativeValueShowing) {
            showRelativeValue();
        }
    }

    /**
     * 状態を見て、アニメーションを交えて非表示にします。
     */
    public void hideWithAnimation() {
        // Mountain and location are cleared first, so later setLocation calls are ignored until a
        // new setMountain. If the strip is showing, its collapse chains into the overview
        // collapse; otherwise only the overview shrinks.
        this.mountain = null;
        this.location = null;

        if (isRelativeValueShowing) {
            hideRelativeValue();
        } else if(isOverviewShowing) {
            hideOverview();
        }
    }

    /**
     * Viewを非表示にします。
     */
    public void hide() {
        // Collapses without animation: both heights go straight to 0, both flags go false and the
        // button is hidden.
        mountain = null;
        location = null;

        isOverviewShowing = false;
        isRelativeValueShowing = false;
        ViewGroup.LayoutParams overviewParams = overviewContainer.getLayoutParams();
        overviewParams.height = 0;
        overviewContainer.setLayoutParams(overviewParams);
        ViewGroup.LayoutParams relativeValueParams = relativeValue.getLayoutParams();
        relativeValueParams.height = 0;
        relativeValue.setLayoutParams(relativeValueParams);

        isRelativeValueShowing = false;

        transition.hide();
    }

    /**
     * Viewを初期化します。
     */
    private void initView(Context context) {
        LayoutInflater inflater =
                (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates into this view itself, so the lookups below find the children by id inside the
        // inflated layout.
        View v = inflater.inflate(R.layout.customview_mountain_overview, this);

        overviewContainer = (RelativeLayout)v.findViewById(R.id.container_overview);
        medalImage = (ImageView)v.findViewById(R.id.medal);
        mountainNameText = (TextView)v.findViewById(R.id.text_name);
        altitudeText = (TextView)v.findViewById(R.id.text_altitude);

        relativeValue = (LinearLayout)v.findViewById(R.id.relative_value);
        distanceText = (TextView)v.findViewById(R.id.text_distance);
        altitudeDifferenceText = (TextView)v.findViewById(R.id.text_altitude_difference);

        transition = (FloatingActionButton)v.findViewById(R.id.fab_transition);

        // Starts collapsed with zero heights and the button hidden, so the first setMountain grows
        // the overview from 0.
        hide();
    }

    /**
     * 登頂回数に応じたメダルをセットします。
     */
    private void setMedal(Mountain mountain) {
        Bitmap bitmap;
        // Medal thresholds: a count below 1 gives none, 1 gives bronze, 2 gives silver and 3 or
        // more gives gold. The bitmap is decoded again on each call.
        int reachSummitCount = mountain.getReachSummitCount();
        if (reachSummitCount < 1) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_medal_none_144dp);
        } else if (reachSummitCount < 2) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_medal_bronze_144dp);
        } else if (reachSummitCount < 3) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_medal_silver_144dp);
        } else {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_medal_gold_144dp);
        }
        medalImage.setImageBitmap(bitmap);
    }

    /**
     * 概要を表示します。
     */
    private void showOverview() {
        // The flag is set before the animation starts, so a second call while it is still growing
        // returns here.
        if (mountain == null || isOverviewShowing) {
            return;
        }
        
        isOverviewShowing = true;

        // Each frame writes the animated value into the layout height, which makes the container
        // grow from 0 to its full pixel height.
        ValueAnimator showOverviewAnimation = ValueAnimator.ofInt(0, (int)(OVERVIEW_HEIGHT_DP * CommonUtil.getDensity(context)));
        showOverviewAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (Integer)animation.getAnimatedValue();
                ViewGroup.LayoutParams outerLayoutParams = overviewContainer.getLayoutParams();
                outerLayoutParams.height = val;
                overviewContainer.setLayoutParams(outerLayoutParams);
            }
        });
        showOverviewAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                // A collapse that started meanwhile keeps the button hidden.
                if (!isOverviewShowing) return;
                // The relative strip is only a try here: with no location yet it returns at once,
                // and a later setLocation shows it through showWithAnimation.
                transition.show();
                showRelativeValue();
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        showOverviewAnimation.setDuration(ANIMATION_DURATION);
        showOverviewAnimation.start();
    }

    /**
     * 相対値を表示します。
     */
    private void showRelativeValue() {
        // Needs a location but does not check the mountain; it is reached only after the overview
        // is showing or from setLocation, which requires a mountain.
        if (location == null || isRelativeValueShowing) {
            return;
        }

        isRelativeValueShowing = true;

        // No end listener is attached, so nothing further is chained after the strip finishes
        // growing.
        ValueAnimator showRelativeValueAnimation = ValueAnimator.ofInt(0, (int)(RELATIVE_VALUE_HEIGHT_DP * CommonUtil.getDensity(context)));
        showRelativeValueAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (Integer)animation.getAnimatedValue();
                ViewGroup.LayoutParams relativeValueLayoutParams = relativeValue.getLayoutParams();
                relativeValueLayoutParams.height = val;
                relativeValue.setLayoutParams(relativeValueLayoutParams);
            }
        });
        showRelativeValueAnimation.setDuration(ANIMATION_DURATION);
        showRelativeValueAnimation.start();
    }

    /**
     * 相対値を非表示にします。
     */
    private void hideRelativeValue() {
        if (!isRelativeValueShowing) {
            return;
        }

        // Cleared before the animation runs, so the guard above stops a second collapse of the
        // strip.
        isRelativeValueShowing = false;

        ValueAnimator hideRelativeValueAnimation = ValueAnimator.ofInt((int)(RELATIVE_VALUE_HEIGHT_DP * CommonUtil.getDensity(context)), 0);
        hideRelativeValueAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (Integer)animation.getAnimatedValue();
                ViewGroup.LayoutParams relativeValueLayoutParams = relativeValue.getLayoutParams();
                relativeValueLayoutParams.height = val;
                relativeValue.setLayoutParams(relativeValueLayoutParams);
            }
        });
        hideRelativeValueAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                // Starting the overview collapse only after the strip has shrunk gives the reverse
                // of the reveal order.
                hideOverview();
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        hideRelativeValueAnimation.setDuration(ANIMATION_DURATION);
        hideRelativeValueAnimation.start();
    }

    /**
     * 概要を非表示にします。
     */
    private void hideOverview() {
        // Also reached from the strip's end callback; the guard keeps the overview from collapsing
        // twice if it was already hidden.
        if (!isOverviewShowing) {
            return;
        }

        isOverviewShowing = false;

        // The shrink starts from the full computed height, not from the container's current
        // height.
        ValueAnimator hideOverviewAnimation = ValueAnimator.ofInt((int)(OVERVIEW_HEIGHT_DP * CommonUtil.getDensity(context)), 0);
        hideOverviewAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (Integer)animation.getAnimatedValue();
                ViewGroup.LayoutParams outerLayoutParams = overviewContainer.getLayoutParams();
                outerLayoutParams.height = val;
                overviewContainer.setLayoutParams(outerLayoutParams);
            }
        });
        hideOverviewAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The button is hidden when the collapse starts, so it disappears while the
                // overview is still shrinking.
                transition.hide();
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
        hideOverviewAnimation.setDuration(ANIMATION_DURATION);
        hideOverviewAnimation.start();
    }
}
