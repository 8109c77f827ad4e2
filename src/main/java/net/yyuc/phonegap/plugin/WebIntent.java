package net.yyuc.phonegap.plugin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import java.util.HashMap;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;

//页面调用的插件，并保存主类设置的全局参数
public class WebIntent extends CordovaPlugin {
	public static DisplayMetrics metric;//屏幕参数
	public static Activity mainexamclass;//主类
	public static Context maincontext;//主类上下文
	public static int area_id, view_id, text_id, back_id, btn_id, icon_id, icon_id_tt, icon_id_si, dialogbg;
	public static LinearLayout root;
	public static CordovaWebView cwebview;//全局主WebView
	public static Handler popupHandler;//处理窗口弹出HANDLER
	public static HashMap<String, Object> viewMap;//子窗口及其WebView
	public static String deviceid;
}
