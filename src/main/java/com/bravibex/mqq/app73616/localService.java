/*
 * Polls a push server every 30 seconds and turns its replies into status-bar notifications.
 * onCreate schedules PushTask, derives rootpath and appid from the package name and creates the
 * pushtime file, which holds the last cursor. PushTask reads that cursor, fetches the server
 * message, saves the new cursor and the message under rootpath, and calls showNotification through
 * the static me. If the main WebView exists, its page is also told through setpushmsg().
 */
package com.bravibex.mqq.app73616;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import net.yyuc.phonegap.plugin.WebIntent;

public class localService extends Service {
	
	private final IBinder mBinder = new LocalBinder();
	NotificationManager notificationManager;
	public static String rootpath;
	public static String appid;
	/**
	 * Set at the end of onCreate; PushTask posts notifications through it.
	 */
	public static localService me;
	Timer timer;
	

    public class LocalBinder extends Binder {
        localService getService() {
            return localService.this;
        }
    }

	public class PushTask extends TimerTask {
		@Override
		public void run() {
			try{
				// A round is skipped when the pushtime file is missing or its first line is
				// absent.
				File pushtimeFile=new File(rootpath+"/pushtime");
				if(pushtimeFile.exists()){
					BufferedReader reader=new BufferedReader(new InputStreamReader(new FileInputStream(pushtimeFile)));
					String msg=reader.readLine();
					reader.close();
					if(msg!=null){
						// The URL is built from appid and the stored cursor; appid 73616 with
						// cursor 0 requests getpushmsg-73616-0.html.
						URL url = new URL("http://push-server.example/getpushmsg-"+appid+"-"+msg+".html");  
						HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();  
				        //读取返回内容  
				        BufferedReader buffer=new BufferedReader(new InputStreamReader(urlConn.getInputStream()));  
				        String msgr="";  
				        while(true){
				        	String content=buffer.readLine();
				            if(content==null){
				            	break;
				            }
				            // A line containing @NO@ means no new message, so the round ends
				            // without changing any file.
				            if(content.indexOf("@NO@")>=0){
				            	buffer.close();
				            	return;
				            }
				            msgr+=content;
				        }
				        buffer.close();
			            msg=msgr;
						// The reply must split into exactly two parts on @ALL@, and the second
						// part holds title, content and next cursor separated by @TITLE@. For
						// example, x@ALL@Hi@TITLE@Body@TITLE@42 gives title Hi, content Body and
						// cursor 42; fewer than three parts throws and is caught before anything
						// is written.
						String[] msgl=msg.split("@ALL@");
						if(msgl.length==2){
							String title=msgl[1].split("@TITLE@")[0].trim();
							String msgc=msgl[1].split("@TITLE@")[1].trim();
							
							msg=msgl[1].split("@TITLE@")[2].trim();
					        // The new cursor overwrites pushtime so the next poll starts from it;
					        // pushmsg keeps title@TITLE@content.
					        FileWriter pushtimeWriter = new FileWriter(pushtimeFile);
					        pushtimeWriter.write(msg, 0,msg.length());
					        pushtimeWriter.flush();
					        pushtimeWriter.close();
					        
					        FileWriter pushmsgWriter = new FileWriter(rootpath+"/pushmsg");
					        msg=title+"@TITLE@"+msgc;
					        pushmsgWriter.write(msg, 0,msg.length());
					        pushmsgWriter.flush();
					        pushmsgWriter.close();

					    	me.showNotification(R.drawable.icon, "系统通知", title,msgc);

						}
					}
				}
			} catch (Exception e) {  
				e.printStackTrace();
	        }  			
		}
	}
	
	@Override  
	public void onCreate() {
		timer = new Timer();
		// The first run comes 30 s after scheduling, by which time this onCreate has set rootpath,
		// appid and me, which PushTask reads.
		timer.schedule(new PushTask(), 1000*30, 1000*30);  			  
	   
        File sdcard=Environment.getExternalStorageDirectory();
  
        String packageName=this.getClass().getPackage().getName();
        
        // Takes the fourth package segment: com.bravibex.mqq.app73616 gives app73616, so rootpath
        // is the external storage path plus /zzbapp73616 and appid is 73616.
        String appurl=packageName.split("\\.")[3];        
        rootpath=sdcard.getPath()+"/zzb"+appurl;
        appid=appurl.replace("app", "");
        try{
        	File pushtimeFile=new File(rootpath+"/pushtime");
        	// On first run the pushtime file is created holding cursor 0; a failure is only
        	// printed, and PushTask then skips every round while the file is missing.
        	if(!pushtimeFile.exists()){//首次运行：建立推送时间文件
        		pushtimeFile.getParentFile().mkdirs();
        		FileWriter pushtimeWriter=new FileWriter(pushtimeFile);
        		pushtimeWriter.write("0");
        		pushtimeWriter.close();
        	}
        } catch (Exception e) {
        	e.printStackTrace();
        }
        me=this;
    	notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
	}  
   
	@Override  
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("LocalService", "Received start id " + startId + ": " + intent);
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}  
   
	@Override  
	public void onDestroy() {  
	   // Cancelling the timer stops further polls once the service is destroyed.
	   timer.cancel();
	   Toast.makeText(this, "服务停止", Toast.LENGTH_SHORT).show();
	}  
   
	@Override  
	public IBinder onBind(Intent intent) {  
	   return mBinder;  
	}  
   
	private void showNotification() {  
	    Toast.makeText(this, "服务开始", Toast.LENGTH_SHORT).show();
	};
	
    /**
     * Posts an auto-cancelling notification that opens example with from=tz, which onCreate passes
     * to the page as tz=tz.
     */
    public void showNotification(int notificationIcon, String notificationTitle,
            String notificationMessage,String notificationMessageT) {

        long when = System.currentTimeMillis();
        Notification notification = new Notification(notificationIcon, notificationTitle,
                when);

        notification.defaults = Notification.DEFAULT_ALL;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        Context context = this;

        Intent notificationIntent = new Intent(context, example.class).putExtra("from","tz");
        PendingIntent contentIntent = PendingIntent.getActivity(
        									context, 
        									0,
        									notificationIntent, 
        									4194304);

        notification.setLatestEventInfo(context, notificationMessage,
        		notificationMessageT, contentIntent);

        int SERVER_DATA_RECEIVED = 775852111;

        // With a fixed id, each new push replaces the previous notification.
        notificationManager.notify(SERVER_DATA_RECEIVED, notification);
        if(WebIntent.cwebview!=null){//主页已打开时，在界面线程通知页面
        	// This runs on the timer thread, so the script call is posted to the WebView to run on
        	// the UI thread.
        	WebIntent.cwebview.post(new Runnable() {
        		public void run() {
        			WebIntent.cwebview.loadUrl("javascript:setpushmsg()");
        		}
        	});
        }
    }
}
