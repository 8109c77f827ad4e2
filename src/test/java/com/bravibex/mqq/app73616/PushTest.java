/*
 * Robolectric tests of push polling in localService against PushServer, run on a free local port
 * and reached through the JVM's HTTP proxy properties. Each PushTask run asks the server for the
 * next message of app 73616 after the stored pushtime. It then stores the time and message, posts
 * a notification that opens example with from=tz, and tells the page on the UI thread. The tests
 * also cover the cancelled timer after destroy and a start after boot with no activity.
 */
package com.bravibex.mqq.app73616;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import net.yyuc.phonegap.plugin.WebIntent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import pushserver.PushServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	HttpServer server;
	Application app = RuntimeEnvironment.getApplication();
	NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	@Before
	public void startPushServer() throws Exception {
		Path messages = Files.createTempFile("messages", ".txt");
		// App 73616 has messages at times 100 and 200; the 73617 line belongs to another app and
		// is never delivered.
		Files.write(messages, Arrays.asList("73616\t100\tT1\tfirst", "73617\t150\tOther\tother app", "73616\t200\tT2\tsecond"));
		// Port 0 lets the system choose a free port, read back below for the proxy setting.
		server = PushServer.start(0, messages);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
	}

	@After
	public void stopPushServer() {
		server.stop(0);
		// Clearing the host alone is enough, since the JDK uses no HTTP proxy when http.proxyHost
		// is unset.
		System.clearProperty("http.proxyHost");
	}

	static String read(String name) throws Exception {
		// pushtime and pushmsg are files in localService.rootpath, read here as UTF-8.
		return new String(Files.readAllBytes(new File(localService.rootpath, name).toPath()), "UTF-8");
	}

	// 一次轮询后：通知的标题、正文，以及点通知打开 example（from=tz）
	void assertNotified(String title, String text) {
		// 775852111 is the id under which the service posts its notification.
		Notification n = shadowOf(notifications).getNotification(775852111);
		assertEquals(title, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(text, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(example.class.getName(), open.getComponent().getClassName());
		assertEquals("tz", open.getStringExtra("from"));
	}

	// 像 Timer 一样在后台线程轮询一次
	static void poll(localService service) throws Exception {
		// PushTask is an inner class, so it needs the service instance; join makes the poll finish
		// before the asserts.
		Thread timer = new Thread(service.new PushTask());
		timer.start();
		timer.join();
	}

	@Test
	public void eachPollDeliversTheNextMessageOfThisApp() throws Exception {
		ExampleTest.launch(null);
		ServiceController<localService> controller = Robolectric.buildService(localService.class).create();
		localService service = controller.get();
		for (String[] m : new String[][] {{"100", "T1", "first"}, {"200", "T2", "second"}}) {
			WebIntent.cwebview.loadUrl("javascript:void(0)");
			poll(service);
			// The page has not changed yet, because the update is posted to the main looper and
			// runs only on the idle below.
			assertEquals("javascript:void(0)", shadowOf(WebIntent.cwebview).getLastLoadedUrl());//页面只在界面线程收到通知
			shadowOf(Looper.getMainLooper()).idle();
			// pushtime starts at "0"; the first poll returns the message at 100, and the second
			// asks for a time above 100 and gets 200.
			assertEquals(m[0], read("pushtime"));
			assertEquals(m[1] + "@TITLE@" + m[2], read("pushmsg"));
			assertNotified(m[1], m[2]);
			assertEquals("javascript:setpushmsg()", shadowOf(WebIntent.cwebview).getLastLoadedUrl());
		}
		// Clears notifications so the next poll can show it posts none.
		notifications.cancelAll();
		WebIntent.cwebview.loadUrl("javascript:void(0)");
		// No message is after 200, so the server answers @NO@ and files, notifications and page
		// all stay as they were.
		service.new PushTask().run();
		assertEquals("200", read("pushtime"));
		assertEquals("T2@TITLE@second", read("pushmsg"));
		assertEquals(0, shadowOf(notifications).size());
		assertEquals("javascript:void(0)", shadowOf(WebIntent.cwebview).getLastLoadedUrl());
		controller.destroy();
		// destroy cancels the service's java.util.Timer, and scheduling on a cancelled Timer
		// throws IllegalStateException.
		assertThrows(IllegalStateException.class, () -> service.timer.schedule(service.new PushTask(), 1));//服务停止时定时器已取消
	}

	@Test
	public void afterBootTheServiceStartsAndStillNotifies() throws Exception {
		WebIntent.mainexamclass = null;//开机后尚无界面
		WebIntent.cwebview = null;
		// The boot broadcast must start localService by itself, with no activity running.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(localService.class.getName(), started.getComponent().getClassName());
		localService service = Robolectric.buildService(localService.class, started).create().get();
		// A fresh service starts from pushtime "0", so the first poll delivers T1.
		assertEquals("0", read("pushtime"));
		// Runs with cwebview null, so the notification must still be posted without a page.
		service.new PushTask().run();
		assertNotified("T1", "first");
	}
}
