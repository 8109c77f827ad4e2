/*
 * Starts localService whenever a broadcast reaches this receiver, whatever action the intent
 * carries.
 */
package com.bravibex.mqq.app73616;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class localReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent myIntent = new Intent(context, localService.class);
		context.startService(myIntent); // 启动服务
	}
}
