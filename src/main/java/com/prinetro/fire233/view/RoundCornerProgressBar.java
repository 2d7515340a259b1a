/*
 * Draws the filled part of a rounded progress bar: the base class supplies the layout, size,
 * radius, padding and color string, and drawProgress paints the layout with a rounded solid
 * drawable and sets its width to the progress share of the padded track.
 */
package com.prinetro.fire233.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.prinetro.fire233.R;

public class RoundCornerProgressBar extends BaseRoundCornerProgressBar {
    public RoundCornerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawProgress(LinearLayout layout, float max, float progress, float width, int radius, int padding, String processColor) {
        GradientDrawable progressDrawable = createGradientDrawable(Color.parseColor(processColor));
        // Integer division shrinks the corners so the fill sits inside the padding: radius 10 and
        // padding 5 give 10 - 2 = 8.
        radius = radius - padding / 2;
        progressDrawable.setCornerRadii(new float[]{radius , radius, radius, radius, radius, radius, radius, radius});

        // 设置进度背景
        if (Build.VERSION.SDK_INT >= 16) {
            layout.setBackground(progressDrawable);
        } else {
            layout.setBackgroundDrawable(progressDrawable);
        }

        // 使用进度设置相应宽度
        width = (int) ((width-padding*2) / (max / progress));
        ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
        layoutParams.width = (int) width;
        layout.setLayoutParams(layoutParams);


    }

    @Override
    protected void initView() {
    }

    @Override
    protected int initLayout() {
        return R.layout.layout_round_corner_progress_bar;
    }

}
