/*
 * Template for a rounded progress bar. The constructor inflates the subclass layout into this
 * view, finds its background and progress layouts, gives the background a rounded translucent
 * drawable with padding scaled to screen density, and then calls initView. The view's width is
 * known only from onSizeChanged. After that, every size, progress or max change redraws through
 * the subclass's drawProgress with the stored values.
 */
package com.prinetro.fire233.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.prinetro.fire233.R;

/**
 * Rounded progress bar: a background frame holding a progress layout that the subclass sizes in
 * drawProgress.
 */
public abstract class BaseRoundCornerProgressBar extends LinearLayout {
    /**
     * Given in dp and turned into pixels in the constructor; at density 3.0 this gives a radius of
     * 30 px and padding of 12 px.
     */
    private static final int DEFAULT_RADIUS = 10;
    private static final int DEFAULT_PADDING = 4;
    private static final String DEFAULT_PROGRESS_COLOR = "#FFA726";
    private static final String DEFAULT_BACKGROUND_COLOR = "#80FFFFFF";

    private LinearLayout layoutBackground;
    private LinearLayout layoutProgress;

    private int radius;
    private int padding;
    private float totalWidth;
    private float max = 100;
    private float progress = 0;

    public BaseRoundCornerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout must contain LinearLayouts with ids layout_background and layout_progress, or
        // the lookups below fail.
        LayoutInflater.from(context).inflate(initLayout(), this);
        layoutBackground = (LinearLayout) findViewById(R.id.layout_background);
        layoutProgress = (LinearLayout) findViewById(R.id.layout_progress);

        float density = getResources().getDisplayMetrics().density;
        radius = (int) (DEFAULT_RADIUS * density);
        padding = (int) (DEFAULT_PADDING * density);

        GradientDrawable backgroundDrawable = createGradientDrawable(Color.parseColor(DEFAULT_BACKGROUND_COLOR));
        backgroundDrawable.setCornerRadius(radius);
        layoutBackground.setBackgroundDrawable(backgroundDrawable);
        layoutBackground.setPadding(padding, padding, padding, padding);

        // Called from this constructor, before the subclass's own field initializers run, so
        // initView must not depend on subclass fields that have initializers.
        initView();
    }

    protected abstract int initLayout();

    protected abstract void initView();

    /**
     * width is the whole view's width; padding is passed separately and is not subtracted.
     */
    protected abstract void drawProgress(LinearLayout layout, float max, float progress, float width, int radius, int padding, String processColor);

    protected GradientDrawable createGradientDrawable(int color) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(color);
        return gradientDrawable;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Stored as a float so drawProgress can do fractional arithmetic on it.
        totalWidth = w;
        drawPrimaryProgress();
    }

    private void drawPrimaryProgress() {
        // Before the first layout the width is unknown; onSizeChanged draws it then.
        if (totalWidth > 0) {
            drawProgress(layoutProgress, max, progress, totalWidth, radius, padding, DEFAULT_PROGRESS_COLOR);
        }
    }

    public void setProgress(float progress) {
        // Not clamped; a negative value or one above max is passed to drawProgress unchanged.
        this.progress = progress;
        drawPrimaryProgress();
    }

    public void setMax(float max) {
        // Not checked; a max of zero or less reaches drawProgress as it is.
        this.max = max;
        drawPrimaryProgress();
    }
}
