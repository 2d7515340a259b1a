package com.prinetro.fire233.sdk.plugin;

import android.app.Activity;
import android.net.http.AndroidHttpClient;

import com.prinetro.fire233.sdk.util.Const;
import com.prinetro.fire233.sdk.util.MD5Helper;
import com.prinetro.fire233.sdk.util.ThirdDataReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * CPS promotion step report: posts one step (e.g. "init") with the report ids to the step log,
 * signed with the log secret. Runs off the main thread; the answer is not read.
 */
public class GameCpsPromotoReport {
	public static void sendReportLog(final Activity activity, final String step, final String data) {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("appid", ThirdDataReport.appId);
		params.put("gameid", ThirdDataReport.gameId);
		params.put("adid", ThirdDataReport.adid);
		params.put("report_appid", ThirdDataReport.report_appid);
		params.put("step", step);
		params.put("data", data);
		final String sign = MD5Helper.md5(params, Const.secretHylog);

		new Thread(new Runnable() {
			@Override
			public void run() {
				AndroidHttpClient client = AndroidHttpClient.newInstance("", activity);
				try {
					List<NameValuePair> pairs = new ArrayList<NameValuePair>();
					for (Map.Entry<String, String> entry : params.entrySet()) {
						pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
					}
					pairs.add(new BasicNameValuePair("sign", sign));
					HttpPost post = new HttpPost(Const.urlCpsPromotoStepLog);
					post.setEntity(new UrlEncodedFormEntity(pairs, "utf-8"));
					client.execute(post);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					client.close();
				}
			}
		}).start();
	}
}
