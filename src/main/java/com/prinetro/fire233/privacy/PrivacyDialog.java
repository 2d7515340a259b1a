package com.prinetro.fire233.privacy;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

import com.prinetro.fire233.R;

/**
 * 首次启动的隐私协议弹窗，内容在构造时设置，调用方在show之前取得其中的控件
 */
public class PrivacyDialog extends Dialog {

    public PrivacyDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_privacy);
        // 必须点"同意"或"不同意"
        setCancelable(false);
    }
}
