/*
 * Cordova plugin that accepts only the "popup" action and turns its six page arguments into a
 * Bundle posted to the static popupHandler, which does the window work later. The rest of the
 * class is static fields holding screen, activity, view and window state shared across the app.
 * deviceid is read once, when the plugin is initialised. execute reads popupHandler without a
 * check, so it must be assigned before any popup call, or execute throws NullPointerException.
 */
package net.yyuc.phonegap.plugin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import java.util.HashMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

//页面调用的插件，并保存主类设置的全局参数
public class WebIntent extends CordovaPlugin {
	public static DisplayMetrics metric;//屏幕参数
	public static Activity mainexamclass;//主类
	public static Context maincontext;//主类上下文
	public static int area_id, view_id, text_id, back_id, btn_id, icon_id, icon_id_tt, icon_id_si, dialogbg;
	public static LinearLayout root;
	public static CordovaWebView cwebview;//全局主WebView
	public static Handler popupHandler;//处理窗口弹出HANDLER
	/**
	 * Tests look up a sub-window's layout under its uuid and its WebView under uuid + "_webview".
	 */
	public static HashMap<String, Object> viewMap;//子窗口及其WebView
	public static String deviceid;

	@Override
	protected void pluginInitialize() {
		// Read once at plugin start, so a later change to ANDROID_ID does not reach this field.
		deviceid = Settings.Secure.getString(cordova.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	//popup: [uuid, url, x, y, width, height]
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		// Returning false makes Cordova answer the page with an invalid-action error (status 7),
		// as WebIntentTest checks with "open".
		if (!"popup".equals(action)) {
			return false;
		}
		// Each get throws JSONException before anything is posted when an argument is missing or
		// of the wrong type; a call with only ["a"] therefore fails with status 8 and opens
		// nothing.
		Bundle bundle = new Bundle();
		bundle.putString("uuid", args.getString(0));
		bundle.putString("url", args.getString(1));
		bundle.putInt("x", args.getInt(2));
		bundle.putInt("y", args.getInt(3));
		bundle.putInt("width", args.getInt(4));
		bundle.putInt("height", args.getInt(5));
		Message msg = popupHandler.obtainMessage();
		msg.setData(bundle);
		// Only queues the work on the handler's thread; success below is sent at once, before the
		// window is actually shown.
		popupHandler.sendMessage(msg);
		callbackContext.success();
		return true;
	}
}
