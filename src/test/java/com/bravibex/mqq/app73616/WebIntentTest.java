/*
 * Robolectric tests of the WebIntent plugin driven as the page would drive it. exec passes calls
 * through Cordova's PluginManager and returns the last javascript: URL loaded in the main WebView,
 * which holds the callback result. popup opens or controls sub-window windows of a fixed size. The
 * tests check open, hide, reopen, history, close and errors, how sub-window links are handled by
 * scheme, and how the back key works in a sub-window.
 */
package com.bravibex.mqq.app73616;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.net.URLEncoder;

import net.yyuc.phonegap.plugin.WebIntent;

import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WebIntentTest {
	// 页面经 cordova.js 调用插件，返回主WebView最后收到的 javascript（回调结果）
	static String exec(String action, String args) {
		CordovaWebView wv = WebIntent.cwebview;
		// The gap_init prompt sets Cordova's bridge mode to 1, on which these tests rely to see
		// callback results as javascript: URLs loaded into the WebView.
		wv.getWebChromeClient().onJsPrompt(wv, "file:", "", "gap_init:1", new JsPromptResult(r -> {}));
		// "cb1" is the callback id that appears in the returned callbackFromNative call.
		wv.pluginManager.exec("WebIntent", action, "cb1", args);
		// Runs the queued popup handler work and the callback before reading the result.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(wv).getLastLoadedUrl();
	}

	static String popup(String uuid, String url) {
		// Fixed geometry x=10, y=20, width 300, height 400; the size is asserted as the layout
		// width and height.
		return exec("popup", "[\"" + uuid + "\",\"" + url + "\",10,20,300,400]");
	}

	static WebView webview(String uuid) {
		return (WebView) WebIntent.viewMap.get(uuid + "_webview");
	}

	@Test
	public void popupOpensHidesSteersAndClosesSubWindows() {
		ExampleTest.launch(null);
		// A plain success is status 1 with the message "OK", and keepCallback false.
		assertEquals("javascript:cordova.callbackFromNative('cb1',true,1,[\"OK\"],false);", popup("a", "http://a/"));
		popup("b", "http://b/");
		// Recorded to prove that hiding and reopening window "a" adds no new child to root.
		int windows = WebIntent.root.getChildCount();
		for (String id : new String[] {"a", "b"}) {
			LinearLayout w = (LinearLayout) WebIntent.viewMap.get(id);
			assertSame(WebIntent.root, w.getParent());
			assertEquals(300, w.getLayoutParams().width);
			assertEquals(400, w.getLayoutParams().height);
			assertSame(w, webview(id).getParent());
			assertEquals("http://" + id + "/", shadowOf(webview(id)).getLastLoadedUrl());
		}
		LinearLayout a = (LinearLayout) WebIntent.viewMap.get("a");
		// The url "0" hides the window without removing it; a real url makes the same layout
		// visible again.
		popup("a", "0");
		assertEquals(View.INVISIBLE, a.getVisibility());
		popup("a", "http://a/");
		assertEquals(View.VISIBLE, a.getVisibility());
		assertEquals(windows, WebIntent.root.getChildCount());
		WebView wa = webview("a");
		shadowOf(wa).pushEntryToHistory("http://a/");
		shadowOf(wa).pushEntryToHistory("http://a/2");
		// "back" and "forword", spelled as the plugin expects them, call goBack and goForward once
		// each on the sub-window's WebView.
		popup("a", "back");
		popup("a", "forword");
		assertEquals(1, shadowOf(wa).getGoBackInvocations());
		assertEquals(1, shadowOf(wa).getGoForwardInvocations());
		// "-1" detaches the window from root and drops both of its map entries, leaving window "b"
		// in place.
		popup("a", "-1");
		assertNull(a.getParent());
		assertFalse(WebIntent.viewMap.containsKey("a") || WebIntent.viewMap.containsKey("a_webview"));
		assertTrue(WebIntent.viewMap.containsKey("b"));
		// Too few arguments gives status 8 (JSON error); an unknown action gives status 7 (invalid
		// action).
		assertTrue(exec("popup", "[\"a\"]").contains("'cb1',false,8,"));
		assertTrue(exec("open", "[]").contains("'cb1',false,7,"));
	}

	@Test
	public void subWindowLinksAreHandledByScheme() throws Exception {
		example act = ExampleTest.launch(null);
		Settings.Secure.putString(act.getContentResolver(), Settings.Secure.ANDROID_ID, "dev42");
		popup("w", "http://w/");
		WebView wv = webview("w");
		WebViewClient c = shadowOf(wv).getWebViewClient();
		ShadowActivity sa = shadowOf(act);
		assertTrue(c.shouldOverrideUrlLoading(wv, "tel:10086"));
		Intent view = sa.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("tel:10086"), view.getData());
		assertTrue(c.shouldOverrideUrlLoading(wv, "webhttp://x.cn/p"));
		assertEquals(Uri.parse("http://x.cn/p"), sa.getNextStartedActivity().getData());
		// The encoded script is decoded and run in the main WebView, not the sub-window.
		assertTrue(c.shouldOverrideUrlLoading(wv, "parentscript://" + URLEncoder.encode("go('a b');", "utf-8")));
		assertEquals("javascript:go('a b');", shadowOf(WebIntent.cwebview).getLastLoadedUrl());
		// The part before the first @@ and the part between the @@ marks go to addwidwxid, and the
		// rest is loaded in the sub-window as an http URL.
		assertTrue(c.shouldOverrideUrlLoading(wv, "userok://O'Neil@@b@@host/p"));
		assertEquals("javascript:addwidwxid(\"O'Neil\",\"b\");", shadowOf(WebIntent.cwebview).getLastLoadedUrl());
		assertEquals("http://host/p", shadowOf(wv).getLastLoadedUrl());
		assertTrue(c.shouldOverrideUrlLoading(wv, "myaction://uuid"));
		assertEquals("javascript:window.deviceid='dev42';", shadowOf(wv).getLastLoadedUrl());
		// A link with no known scheme is consumed and nothing is loaded.
		assertTrue(c.shouldOverrideUrlLoading(wv, "nolink"));
		assertEquals("javascript:window.deviceid='dev42';", shadowOf(wv).getLastLoadedUrl());
		assertTrue(c.shouldOverrideUrlLoading(wv, "http://x.cn/?r=http://y.cn/"));//普通链接只载入一次
		assertEquals("http://x.cn/?r=http://y.cn/", shadowOf(wv).getLastLoadedUrl());
		LinearLayout w = (LinearLayout) WebIntent.viewMap.get("w");
		assertTrue(c.shouldOverrideUrlLoading(wv, "myaction://hide"));
		assertEquals(View.INVISIBLE, w.getVisibility());
		assertTrue(c.shouldOverrideUrlLoading(wv, "myaction://close"));
		assertNull(w.getParent());
		assertFalse(WebIntent.viewMap.containsKey("w"));
	}

	@Test
	public void subWindowBackKeyGoesBackOrIsLeftToTheMainPage() {
		ExampleTest.launch(null);
		popup("w", "http://w/");
		popup("x", "http://x/");
		WebView wv = webview("w");
		// View gives no getter for its key listener, so it is read from the private mListenerInfo
		// by reflection.
		View.OnKeyListener back = ReflectionHelpers.getField(ReflectionHelpers.getField(wv, "mListenerInfo"), "mOnKeyListener");
		KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		shadowOf(wv).setCanGoBack(true);
		// When the sub-window can go back, the key is consumed and goBack is called.
		assertTrue(back.onKey(wv, KeyEvent.KEYCODE_BACK, up));
		assertEquals(1, shadowOf(wv).getGoBackInvocations());
		shadowOf(wv).setCanGoBack(false);
		// With no history the key is not consumed, which leaves it to the main page, and goBack is
		// not called again.
		assertFalse(back.onKey(wv, KeyEvent.KEYCODE_BACK, up));
		assertEquals(1, shadowOf(wv).getGoBackInvocations());
	}
}
