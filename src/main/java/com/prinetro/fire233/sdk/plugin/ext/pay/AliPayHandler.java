/*
 * Runs an Alipay payment and reports its outcome to a plugin callback. pay starts a worker thread
 * that calls PayTask.payV2 with the order string, then posts the returned resultStatus code to
 * mHandler. The handler maps that code to a message text, sends a success, cancel or error
 * GamePluginResult through the stored callback context, and shows the text as a toast. mHandler
 * runs on the thread that constructed this object, so construction should happen on a thread with
 * a Looper, typically the UI thread.
 */
package com.prinetro.fire233.sdk.plugin.ext.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.prinetro.fire233.sdk.plugin.core.GamePluginCallbackContext;
import com.prinetro.fire233.sdk.plugin.core.GamePluginResult;

import java.util.Map;

public class AliPayHandler {

    public static final String TAG = "alipay-sdk";

    private static final int RQF_PAY = 1;

    private static final int RQF_LOGIN = 2;

    private static final int RQF_EXIST = 3;

    private Context mContext;
    private GamePluginCallbackContext mCallbackContext;



    /**
     * Created with the no-argument constructor, so it dispatches on the Looper of the constructing
     * thread; this moves the result off the payment worker thread before the toast is shown.
     */
    private final Handler mHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            String resultStatus = (String) msg.obj;
            String info;
            switch (msg.what) {
                case RQF_PAY:
                case RQF_LOGIN:
                    // Codes absent from AliPayResult.sResultStatus, including the "0" substituted
                    // for a missing status, fall back to a generic error text.
                    if(AliPayResult.sResultStatus.containsKey(resultStatus)) {
                        info = AliPayResult.sResultStatus.get(resultStatus);
                    }
                    else{
                        info = "其他错误";
                    }
                    // Only "9000" counts as success and only "6001" as cancellation; every other
                    // code, known or not, is reported as failure together with the looked-up text.
                    if (resultStatus.equals("9000")) {
                        sendAliPaySuccessResult(info);//支付成功
                    } else if(resultStatus.equals("6001")){
                        sendAliPayCancelResult(info);//支付取消
                    } else{
                        sendAliPayFailResult(info);
                    }

                    Toast.makeText(mContext, info, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        };
    };



    public AliPayHandler(Activity context, GamePluginCallbackContext callbackContext) {
       mContext = context;
       mCallbackContext  = callbackContext;
    }

    private void sendAliPaySuccessResult(String resultStatus) {
        if (mCallbackContext != null) {
            GamePluginResult result = new GamePluginResult(GamePluginResult.Status.SUCCESS, "success", "支付成功", resultStatus);
            mCallbackContext.sendPluginResult(result);
        }
    }

    private void sendAliPayFailResult(String resultStatus) {
        if (mCallbackContext != null) {
            GamePluginResult result = new GamePluginResult(GamePluginResult.Status.ERROR, "fail:" + resultStatus, "支付失败", resultStatus);
            mCallbackContext.sendPluginResult(result);
        }
    }
    private void sendAliPayCancelResult(String resultStatus) {
        if (mCallbackContext != null) {
            GamePluginResult result = new GamePluginResult(GamePluginResult.Status.CANCEL, "cancel", "支付取消", resultStatus);
            mCallbackContext.sendPluginResult(result);
        }
    }

    /**
    * call alipay sdk pay. 调用SDK支付
    *  @param newOrderInfo 订单信息
    */
    public void pay(final String newOrderInfo) {

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask((Activity)mContext);
                // payV2 returns only once the payment flow has a result map, so it is kept off the
                // caller's thread and its status travels back through mHandler.
                Map<String,String> result = alipay.payV2(newOrderInfo,true);
                Message msg = new Message();

                String resultStatus = result.get("resultStatus") != null?result.get("resultStatus"):"0";
                msg.what = RQF_PAY;
                msg.obj = resultStatus;
                mHandler.sendMessage(msg);

            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


}
