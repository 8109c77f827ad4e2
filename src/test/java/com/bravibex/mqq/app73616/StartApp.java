/*
 * Starts the launcher activity named in the manifest, then creates localService and sends it a
 * start command. It waits past the first timer poll and prints the loaded URL, each notification's
 * title and text, and the page URL after the UI thread runs.
 */
package com.bravibex.mqq.app73616;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.nio.file.Paths;

import net.yyuc.phonegap.plugin.WebIntent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import pushserver.PushServer;

// 在 Robolectric 里按清单的启动项启动应用，推送服务器由 stubs/ 的替代品代替（README 的启动命令，不在默认测试里）
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		// Sends Android log output to standard output so the run can be followed.
		ShadowLog.stream = System.out;
		// The path is relative to the working directory, and the server is never stopped in this
		// test.
		int port = PushServer.start(0, Paths.get("stubs/pushserver/messages.txt")).getAddress().getPort();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port);
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// asSubclass throws ClassCastException if the launcher class is not an Activity.
		Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
		System.out.println("loaded: " + shadowOf(WebIntent.cwebview).getLastLoadedUrl());
		Intent service = shadowOf(app).getNextStartedService();
		// startCommand gets flags 0 and start id 1, which start the service's polling timer.
		Robolectric.buildService(localService.class, service).create().startCommand(0, 1);
		Thread.sleep(35000);//等过第一次 30 秒轮询
		for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
		shadowOf(Looper.getMainLooper()).idle();//页面在界面线程收到通知
		System.out.println("page: " + shadowOf(WebIntent.cwebview).getLastLoadedUrl());
	}
}
