/*
 * Compound view holding zoom-in and zoom-out buttons that animate the camera of a GoogleMap
 * supplied through setGoogleMap. Both buttons share this view as their click listener, and clicks
 * do nothing until a map is set.
 */
package com.zenvazo.mountain_collector.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.zenvazo.mountain_collector.R;

public class ZoomButton extends LinearLayout implements View.OnClickListener {
    private Context context;
    LayoutInflater layoutInflater;
    private GoogleMap mMap;


    public ZoomButton(Context context) {
        super(context);
        this.context = context;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initView();
    }

    public ZoomButton(Context context,  AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initView();
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id, matching the ids initView uses to find the buttons.
        if (v.getId() == R.id.zoom_in) {
            onZoomInClick();
        }else if (v.getId() == R.id.zoom_out) {
            onZoomOutClick();
        }
    }

    /**
     * A null map is ignored, so once a map is set this method cannot clear it.
     */
    public void setGoogleMap(GoogleMap map){
        if (map != null) {
            this.mMap = map;
        }
    }

    private void initView() {
        // attachToRoot is true, so the layout's children become children of this LinearLayout.
        View view = layoutInflater.inflate(R.layout.customview_zoom_button, this, true);

        //inflate view and initialize
        Button zoom_in = (Button)view.findViewById(R.id.zoom_in);
        zoom_in.setOnClickListener(this);

        Button zoom_out = (Button)view.findViewById(R.id.zoom_out);
        zoom_out.setOnClickListener(this);
    }

    private void onZoomInClick() {

        if (mMap == null) return;

        // zoomIn raises the zoom level by one, and animateCamera moves there smoothly instead of
        // jumping.
        CameraUpdate cu = CameraUpdateFactory.zoomIn();

        mMap.animateCamera(cu);

    }

    private void onZoomOutClick() {

        // Same guard as zoom in: taps before setGoogleMap are dropped.
        if (mMap == null) return;

        CameraUpdate cu = CameraUpdateFactory.zoomOut();

        mMap.animateCamera(cu);

    }

}
