/*
 * Builds a framed image: a full-size ImageView inset by image_margin, with a square close
 * ImageButton pinned to the top right corner. The constructor configures both from styled
 * attributes. Because the default inset is half the button size, the button's centre lands on the
 * image's corner. drawChild clips only the image to a rounded rectangle when corner_radius is
 * positive. The close button's round background is tinted, and its clicks are forwarded to an
 * OnCloseListener.
 */
package com.galdevo.apps.imagewindow;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * An image with a round close button on its top right corner. The image keeps image_margin from
 * the edges (half the close button by default), so the button sits over the image's corner, and
 * its corners are rounded by corner_radius.
 */
public class ImageWindow extends RelativeLayout {

    public interface OnCloseListener {
        void onCloseClick(View v);
    }

    private final ImageView mImageView;
    private final ImageButton mCloseButton;
    /**
     * Read once in the constructor. A value of zero or less turns off the rounded clipping in
     * drawChild.
     */
    private final float mCornerRadius;

    public ImageWindow(Context context) {
        this(context, null);
    }

    public ImageWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageWindow);
        // The default is 24 dp converted to pixels, e.g. 72 px on a display density of 3.0.
        int closeSize = a.getDimensionPixelSize(R.styleable.ImageWindow_close_size,
                (int) (24 * getResources().getDisplayMetrics().density));
        int closeMargin = a.getDimensionPixelSize(R.styleable.ImageWindow_close_margin, 0);
        int closeColor = a.getColor(R.styleable.ImageWindow_close_color, Color.BLACK);
        mCornerRadius = a.getDimension(R.styleable.ImageWindow_corner_radius, 0);
        // Defaults to half the close size, e.g. 36 px for a 72 px button, so the image's corner
        // sits under the button's centre.
        int imageMargin = a.getDimensionPixelSize(R.styleable.ImageWindow_image_margin, closeSize / 2);
        int closeIcon = a.getResourceId(R.styleable.ImageWindow_close_icon, R.drawable.ic_action_close);
        // Every attribute is read into locals first, because the TypedArray must not be touched
        // after recycling.
        a.recycle();

        mImageView = new ImageView(context);
        LayoutParams imageParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imageParams.setMargins(imageMargin, imageMargin, imageMargin, imageMargin);
        addView(mImageView, imageParams);

        mCloseButton = new ImageButton(context);
        mCloseButton.setId(R.id.closeId);
        mCloseButton.setBackgroundResource(R.drawable.close_button_drawable);
        mCloseButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // A quarter of the size on each side leaves the icon half the button's width, e.g. an 18
        // px pad gives 36 px of icon in a 72 px button.
        mCloseButton.setPadding(closeSize / 4, closeSize / 4, closeSize / 4, closeSize / 4);
        LayoutParams closeParams = new LayoutParams(closeSize, closeSize);
        closeParams.addRule(ALIGN_PARENT_TOP);
        closeParams.addRule(ALIGN_PARENT_RIGHT);
        closeParams.setMargins(closeMargin, closeMargin, closeMargin, closeMargin);
        addView(mCloseButton, closeParams);
        // Must come after the background resource is set, because setCloseColor tints whatever
        // getBackground() returns.
        setCloseColor(closeColor);
        setCloseIcon(closeIcon);
    }

    public ImageView getImageView() {
        return mImageView;
    }

    /** Colours the round background of the close button. */
    public void setCloseColor(int color) {
        // mutate() gives this button its own drawable state, so the filter does not tint other
        // views that use the same resource. SRC_IN keeps the round shape's alpha and replaces its
        // colour.
        mCloseButton.getBackground().mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public void setCloseIcon(int drawableRes) {
        mCloseButton.setImageResource(drawableRes);
    }

    public void setOnCloseListener(final OnCloseListener listener) {
        mCloseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCloseClick(v);
            }
        });
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // The close button, and the image when the radius is zero or less, are drawn with no clip.
        if (child != mImageView || mCornerRadius <= 0)
            return super.drawChild(canvas, child, drawingTime);
        Path corners = new Path();
        // The child's bounds are in this layout's coordinates, the same space as the canvas
        // drawChild receives. The path therefore covers exactly the inset image.
        corners.addRoundRect(new RectF(child.getLeft(), child.getTop(), child.getRight(), child.getBottom()),
                mCornerRadius, mCornerRadius, Path.Direction.CW);
        // save and restore confine the clip to this one child, so the close button drawn
        // afterwards is not cut by the rounded path.
        canvas.save();
        canvas.clipPath(corners);
        boolean more = super.drawChild(canvas, child, drawingTime);
        canvas.restore();
        return more;
    }
}
