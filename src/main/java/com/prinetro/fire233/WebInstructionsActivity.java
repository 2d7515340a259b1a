/*
 * Shows a web page whose address comes from the launching intent's "url" extra, with a close
 * button that stays disabled for about ten seconds. A background thread runs the countdown and
 * posts each button change through a Handler created with the activity, so the views are only
 * changed on the main thread. The countdownSeconds field is shared: that thread decrements it and
 * the posted updates read it for the label.
 */
package com.prinetro.fire233;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

public class WebInstructionsActivity extends Activity {

    private Button readok;
    private FrameLayout readmsg;
    /**
     * Seconds left before the close button works. MyCountDownTimer counts it down to 0 and then
     * puts it back to 10, so a later countdown starts from 10 again.
     */
    public int countdownSeconds = 10;
    /**
     * Created during construction on the main thread, so runnables posted to it run on that
     * thread.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_instructions);

        WebView webView = findViewById(R.id.web_instructions);
        readok=findViewById(R.id.readok);
        readmsg=findViewById(R.id.readmsg);
        webView.setHorizontalScrollBarEnabled(false);
        // With a client set, clicked links load inside this WebView instead of being handed to
        // another app.
        webView.setWebViewClient(new WebViewClientDemo());
        webView.getSettings().setJavaScriptEnabled(true);
        String getUrl = getIntent().getStringExtra("url");
        webView.loadUrl(getUrl);

        Thread thread = new Thread(new MyCountDownTimer());
        thread.start();

        readok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        readmsg.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(WebInstructionsActivity.this,"2023-05-06 10:00",Toast.LENGTH_SHORT).show();
                return true;
            }
        });
    }



    // 设置一个网络协议克客户端
    class WebViewClientDemo  extends WebViewClient {
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
    class MyCountDownTimer implements Runnable {
        public void run() {
            // Trace: the label shows 10, one second passes, the value becomes 9, and so on. After
            // 1 is shown and the value drops to 0, the loop exits, so there are ten one-second
            // steps.
            while (countdownSeconds > 0) {
                mHandler.post(new Runnable() {
                    public void run() {
                        readok.setClickable(false);
                        readok.setTextColor(getResources().getColor(R.color.gray));
                        readok.setText("关闭（" + countdownSeconds + "）");
                    }
                });

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                countdownSeconds--;
            }
            mHandler.post(new Runnable() {
                public void run() {
                    readok.setClickable(true);
                    readok.setTextColor(getResources().getColor(R.color.black));
                    readok.setText("关闭");
                }
            });
            countdownSeconds = 10;
        }
    }
}
