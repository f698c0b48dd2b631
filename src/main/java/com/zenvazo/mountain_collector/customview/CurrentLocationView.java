/*
 * A panel that shows a location's latitude, longitude and whole-metre altitude, and reveals itself
 * by animating its container's height. It starts collapsed at zero height. The first setLocation
 * fills in the text and grows the container to 48 dp over 200 ms. Later calls only refresh the
 * text, because show returns early once isShowing is set. hide is called only from initView in
 * this class, so once the panel is revealed it stays open.
 */
package com.zenvazo.mountain_collector.customview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvazo.mountain_collector.R;
import com.zenvazo.mountain_collector.util.CommonUtil;

import java.text.DecimalFormat;

public class CurrentLocationView extends RelativeLayout {

    private Context context;
    private Location location;
    private TextView latitude;
    private TextView longitude;
    private TextView altitude;
    private RelativeLayout container;
    /**
     * Set to true at the very start of show, before the animation finishes, and set back to false
     * only by hide.
     */
    private boolean isShowing = false;

    private static final long ANIMATION_DURATION = 200;
    private static final int HEIGHT_DP = 48;
    private static final int FRACTION_DIGITS = 7;

    public CurrentLocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    public void setLocation(Location location) {
        this.location = location;
        // Fixing both the minimum and maximum fraction digits at seven both pads and rounds, so
        // 35.36 is shown as 35.3600000. Separators follow the default locale.
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setMaximumFractionDigits(FRACTION_DIGITS);
        decimalFormat.setMinimumFractionDigits(FRACTION_DIGITS);
        latitude.setText(decimalFormat.format(location.getLatitude()));
        longitude.setText(decimalFormat.format(location.getLongitude()));
        // The int cast truncates toward zero, so an altitude of 3776.8 metres is shown as 3776.
        altitude.setText(Integer.toString((int)location.getAltitude()));

        show();
    }

    public boolean isShowing() {
        return isShowing;
    }

    private void initView(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = layoutInflater.inflate(R.layout.customview_current_location, this);

        container = rootView.findViewById(R.id.container);
        latitude = rootView.findViewById(R.id.text_current_latitude);
        longitude = rootView.findViewById(R.id.text_current_longitude);
        altitude = rootView.findViewById(R.id.text_current_altitude);

        hide();
    }

    private void show() {
        // With no location there is nothing to show, and while the panel is already showing,
        // starting a second animation would restart the growth from zero.
        if(location == null || isShowing) {
            return;
        }

        isShowing = true;

        // 表示領域の高さを 0 から広げるアニメーションを生成
        ValueAnimator animator = ValueAnimator.ofInt(0, (int)(CommonUtil.getDensity(context) * HEIGHT_DP));
        // Each frame writes the animated height back through setLayoutParams, which requests a new
        // layout. At density 2.0 the height climbs from 0 to 96 pixels.
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int)animation.getAnimatedValue();
                ViewGroup.LayoutParams params = container.getLayoutParams();
                params.height = value;
                container.setLayoutParams(params);
            }
        });

        // アニメーションの時間は200ミリ秒で設定
        animator.setDuration(ANIMATION_DURATION);
        animator.start();
    }

    private void hide() {
        isShowing = false;
        // Collapses the container at once, with no animation, and leaves the text views untouched.
        ViewGroup.LayoutParams params = container.getLayoutParams();
        params.height = 0;
        container.setLayoutParams(params);
    }
}
