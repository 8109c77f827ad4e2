/*
 * Robolectric tests of the example activity. They check that launching loads the start page with
 * tz and pp query values, registers the WebIntent plugin and starts localService. They also check
 * that file chooser results reach the page from the main WebView and from a popup sub-window, and
 * that the exit dialog finishes the activity only on OK. The static launch helper is reused by the
 * other test classes, and each launch overwrites the WebIntent statics.
 */
package com.bravibex.mqq.app73616;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import java.util.ArrayList;
import java.util.List;

import net.yyuc.phonegap.plugin.WebIntent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExampleTest {
	static example launch(Intent intent) {
		// setup() runs create, start and resume, so WebIntent.cwebview and the other statics are
		// set by the time this returns.
		return Robolectric.buildActivity(example.class, intent).setup().get();
	}

	@Test
	public void launchLoadsStartPageWithPluginAndService() {
		example a = launch(null);
		String url = shadowOf(WebIntent.cwebview).getLastLoadedUrl();
		// Without a "from" extra tz is empty, and pp must be one or more digits.
		assertTrue(url, url.matches("file:///android_asset/www/index.html\\?tz=&pp=\\d+"));
		assertTrue(WebIntent.cwebview.pluginManager.getPlugin("WebIntent") instanceof WebIntent);
		// Takes the first service the activity started, which must be localService.
		assertEquals(localService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
		// The second launch replaces WebIntent.cwebview, so the next line reads the new activity's
		// WebView, where from=tz becomes tz=tz.
		launch(new Intent().putExtra("from", "tz"));
		assertTrue(shadowOf(WebIntent.cwebview).getLastLoadedUrl().contains("?tz=tz&pp="));
	}

	// Robolectric 没有 WebView 的实现（Chromium），这里代它解析选中的文件
	@Implements(WebChromeClient.FileChooserParams.class)
	public static class ShadowFileChooserParams {
		@Implementation
		public static Uri[] parseResult(int resultCode, Intent data) {
			// One Uri only when the result is OK and carries data; a cancel or missing data gives
			// null, which the callback then receives.
			return resultCode == Activity.RESULT_OK && data != null ? new Uri[] {data.getData()} : null;
		}
	}

	@Test
	@Config(shadows = ShadowFileChooserParams.class)
	public void fileChoosersHandThePickedFileToThePage() throws Exception {
		example a = launch(null);
		ShadowActivity sa = shadowOf(a);
		Uri picked = Uri.parse("content://media/1");
		List<Object> got = new ArrayList<>();
		// 主页面：<input type=file> 走 Cordova 的 onShowFileChooser
		WebIntent.cwebview.getWebChromeClient().onShowFileChooser(WebIntent.cwebview, got::add, new WebChromeClient.FileChooserParams() {
			public int getMode() { return MODE_OPEN; }
			public String[] getAcceptTypes() { return new String[0]; }
			public boolean isCaptureEnabled() { return false; }
			public CharSequence getTitle() { return null; }
			public String getFilenameHint() { return null; }
			// The chooser starts this intent for a result, which the next line answers with the
			// picked Uri.
			public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT); }
		});
		sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
		// Entry 0 of got is the Uri array from the main page's chooser.
		assertArrayEquals(new Uri[] {picked}, (Uri[]) got.get(0));
		// 子窗口：openFileChooser，请求码 1
		WebIntentTest.popup("w", "http://w/");
		WebChromeClient sub = shadowOf(WebIntentTest.webview("w")).getWebChromeClient();
		ValueCallback<Uri> cb = got::add;
		// openFileChooser is not public WebChromeClient API, so it is found and called on the
		// sub-window's client class by reflection.
		sub.getClass().getMethod("openFileChooser", ValueCallback.class).invoke(sub, cb);
		ShadowActivity.IntentForResult req = sa.getNextStartedActivityForResult();
		assertEquals(1, req.requestCode);
		sa.receiveResult(req.intent, Activity.RESULT_OK, new Intent().setData(picked));
		// The overload with an accept type is answered with a cancel and no data, so entry 2 of
		// got must be null while entry 1 holds the Uri from the first call.
		sub.getClass().getMethod("openFileChooser", ValueCallback.class, String.class).invoke(sub, cb, "*/*");
		sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals(picked, got.get(1));
		assertNull(got.get(2));
		sub.onShowCustomView(null, null);//子窗口不支持全屏
		assertEquals("设备不支持开启全屏", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void exitDialogFinishesOnlyOnOk() {
		example a = launch(null);
		a.exitDialog();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The button click is handled through the main looper, so it must run before isFinishing
		// is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(a.isFinishing());
		a.exitDialog();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}
}
