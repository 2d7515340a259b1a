/*
 * Exercises the gate in front of the boot: the privacy dialog with its two links, decline and
 * accept, the version code an answer belongs to, and the one-time phone-state permission request.
 * Answers persist through SPUtil under sp_privacy, sp_version_code and sp_permission_flag, and
 * launch reads them to choose between the dialog, the permission request or the boot. A stored
 * acceptance counts only when its version code equals the app's current one.
 */
package com.prinetro.fire233;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.Button;
import android.widget.TextView;

import com.prinetro.fire233.privacy.AppUtil;
import com.prinetro.fire233.privacy.PrivacyDialog;
import com.prinetro.fire233.privacy.SPUtil;
import com.prinetro.fire233.sdk.browser.cache.GameCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPermissionTest extends BootTestBase {

	@Test
	public void privacyLinksDeclineAndAccept() throws Exception {
		// No answeredBefore here, so launch finds nothing stored and shows the privacy dialog.
		startPortal("1.0.0", 0);
		launch();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof PrivacyDialog && dialog.isShowing());
		TextView tips = dialog.findViewById(R.id.tv_privacy_tips);
		Spanned text = (Spanned) tips.getText();
		ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
		// Exactly two clickable spans; the first covers 《用户协议》 and the second, clicked below,
		// opens 隐私政策.
		assertEquals(2, links.length);
		assertEquals("《用户协议》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());

		// The link starts WebInstructionsActivity; Robolectric only records the intent on the
		// application shadow, so the test reads it back.
		links[1].onClick(tips);
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(WebInstructionsActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("隐私政策", page.getStringExtra("name"));
		// The recorded intent is built into a real activity here, as Robolectric does not launch
		// started activities itself.
		Activity instructions = Robolectric.buildActivity(WebInstructionsActivity.class, page).setup().get();
		Button close = instructions.findViewById(R.id.readok);
		// The close button counts down from 10; waitFor advances the looper clock 50 ms per step,
		// so these waits follow the countdown in emulated time.
		waitFor("countdown 10", () -> close.getText().toString().equals("关闭（10）"));
		assertFalse(close.isClickable());
		waitFor("countdown 9", () -> close.getText().toString().equals("关闭（9）"));
		close.performClick();
		assertTrue(instructions.isFinishing());

		// decline: the activity ends and the answer is kept with the version code
		dialog.findViewById(R.id.btn_exit).performClick();
		assertTrue(activity.isFinishing());
		// Declining still stores the current version code beside the false answer.
		assertEquals(AppUtil.getAppVersionCode(app), SPUtil.get(app, "sp_version_code", 0L));
		assertEquals(false, SPUtil.get(app, "sp_privacy", true));

		// next launch asks again; accept goes on to the boot
		controller.pause().stop().destroy();
		// The relaunch runs with phone state already granted.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		launch();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_enter).performClick();
		assertEquals(true, SPUtil.get(app, "sp_privacy", false));
		waitFor("game", () -> loadedUrl() != null);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void acceptedUnderAnotherVersionAsksAgain() throws Exception {
		startPortal("1.0.0", 0);
		SPUtil.put(app, "sp_privacy", true);
		// One below the current code: the stored acceptance belongs to another version, so the
		// dialog shows again and the boot has not set the title.
		SPUtil.put(app, "sp_version_code", AppUtil.getAppVersionCode(app) - 1);
		launch();
		assertTrue(ShadowDialog.getLatestDialog() instanceof PrivacyDialog && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("", text(R.id.info_text_title));
	}

	@Test
	public void permissionAskedOnceAndDenialStillBoots() throws Exception {
		startPortal("1.0.0", 0);
		SPUtil.put(app, "sp_privacy", true);
		SPUtil.put(app, "sp_version_code", AppUtil.getAppVersionCode(app));
		// Set true first so the assertFalse after the denial shows the denial wrote it.
		GameCache.hasPermission = true;
		launch();
		// The permission request shows up as an activity started for a result with
		// ACTION_REQUEST_PERMISSIONS; until it is answered the boot has not set the title.
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.intent.getAction());
		assertEquals("", text(R.id.info_text_title));

		// the user denies for good
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] {Manifest.permission.READ_PHONE_STATE})
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {PackageManager.PERMISSION_DENIED}));
		// After the denial the boot goes on and loads the game.
		waitFor("game", () -> loadedUrl() != null);
		assertFalse(GameCache.hasPermission);
		// The flag records that the question was asked, even though the answer was a denial.
		assertEquals(true, SPUtil.get(app, "sp_permission_flag", false));

		// not asked again
		controller.pause().stop().destroy();
		launch();
		// With the flag stored, the second launch starts no permission request.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		waitFor("game", () -> loadedUrl() != null);
	}
}
