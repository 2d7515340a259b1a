package com.prinetro.fire233.sdk.browser.base.views;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prinetro.fire233.sdk.browser.base.GameWebView;

/**
 * 标题栏：显示页面标题和加载进度
 */
public class NavigationBarBase extends LinearLayout {

    private TextView mTitleView;

    private ProgressBar mProgressBar;

    public NavigationBarBase(Context context, GameWebView webView) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.BLACK);

        mTitleView = new TextView(context);
        mTitleView.setTextColor(Color.WHITE);
        mTitleView.setSingleLine(true);
        addView(mTitleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setMax(100);
        addView(mProgressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * 加载完成（100）时隐藏进度条
     */
    public void setProgress(int progress) {
        mProgressBar.setProgress(progress);
        mProgressBar.setVisibility(progress >= 100 ? View.GONE : View.VISIBLE);
    }

    public void setDisplayTitle(String title) {
        mTitleView.setText(title);
    }
}
