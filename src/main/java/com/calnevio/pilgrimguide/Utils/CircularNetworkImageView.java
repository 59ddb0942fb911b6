package com.calnevio.pilgrimguide.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/** A NetworkImageView that shows its image inside a circle. */
public class CircularNetworkImageView extends NetworkImageView {

    private final Path circle = new Path();
    /** True while Volley itself shows an image, so that a drawable set from outside can be told apart. */
    private boolean fromVolley;

    public CircularNetworkImageView(Context context) {
        super(context);
    }

    public CircularNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // With no URL, Volley's layout pass clears the image: a drawable set directly stays instead.
        if (bm == null && TextUtils.isEmpty(getImageURL())) {
            return;
        }
        fromVolley = true;
        super.setImageBitmap(bm);
        fromVolley = false;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // A drawable set directly drops the URL a recycled row had, so that its image does not come back over it.
        if (!fromVolley && !TextUtils.isEmpty(getImageURL())) {
            setImageUrl(null, null);
        }
        super.setImageDrawable(drawable);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        circle.reset();
        circle.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(circle);
        super.onDraw(canvas);
        canvas.restore();
    }
}
