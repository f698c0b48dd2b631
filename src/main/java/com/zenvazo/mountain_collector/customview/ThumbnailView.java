/*
 * An ImageView that is always measured square, with its height set equal to its measured width,
 * and that loads a photo file into itself through Picasso.
 */
package com.zenvazo.mountain_collector.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zenvazo.mountain_collector.model.Photo;
import com.squareup.picasso.Picasso;

public class ThumbnailView extends ImageView {

    public ThumbnailView(Context context) {
        super(context);
    }

    public ThumbnailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThumbnailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        // Uses the width for both sides, so grid cells stay square whatever height the parent
        // offers.
        this.setMeasuredDimension(measuredWidth, measuredWidth);
    }

    public void setPhotoID(Photo photo) {
        setScaleType(ScaleType.CENTER_CROP);
        // Loads the photo's path as a file URI, applies CropSquareTransformation, and scales the
        // image to fit within 500 by 500 px before display; CENTER_CROP then fills the view.
        Picasso.with(getContext()).load("file:" + photo.getFilePath()).transform(new CropSquareTransformation()).resize(500, 500).centerInside().into(this);
    }
}
