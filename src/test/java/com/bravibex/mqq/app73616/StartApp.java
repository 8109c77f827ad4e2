package com.bravibex.mqq.app73616;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import net.yyuc.phonegap.plugin.WebIntent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

// 在 Robolectric 里按清单的启动项启动应用（README 的启动命令，不在默认测试里）
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
		System.out.println("loaded: " + shadowOf(WebIntent.cwebview).getLastLoadedUrl());
		Intent service = shadowOf(app).getNextStartedService();
		Robolectric.buildService(localService.class, service).create().startCommand(0, 1);
	}
}
