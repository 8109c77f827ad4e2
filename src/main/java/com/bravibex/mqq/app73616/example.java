/*
 * Hosts the Cordova main web page and manages floating child WebViews drawn on top of it. onCreate
 * shares screen metrics, resource ids, the root layout, the main WebView and popupHandler through
 * static WebIntent fields, then loads the start URL and starts localService. Messages sent to
 * popupHandler carry a uuid and a url code, and they create, show, hide, close or navigate a child
 * view. Each child is kept in WebIntent.viewMap twice: its layout under uuid and its WebView under
 * uuid+"_webview". Child pages send commands back through custom URL schemes handled in
 * myWebViewClient, and every WebView's file pick returns through onActivityResult.
 */
package com.bravibex.mqq.app73616;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.HashMap;

import net.yyuc.phonegap.plugin.WebIntent;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.DroidGap;
import org.json.JSONObject;

public class example extends DroidGap{
	/**
	 * Pending file-chooser callback shared by the main WebView and every child; whichever
	 * openFileChooser ran last sets it, and onActivityResult clears it after answering.
	 */
	private ValueCallback<Uri> mUploadMessage;
	/**
	 * Request code that ties the choosers' startActivityForResult calls to onActivityResult.
	 */
	private final static int FILECHOOSER_RESULTCODE=1;
	/**
	 * The child WebView most recently created or navigated by popupHandler or createFloatView; it
	 * is reassigned on each such call, so it is not bound to one child.
	 */
	private WebView mWebView;
	private WindowManager mWindowManager;
	/**
	 * Layout most recently built by createFloatView or looked up by uuid; createFloatView hands
	 * its result back through this field.
	 */
	private LinearLayout mLayout;
	private WindowManager.LayoutParams wmParams;
	/**
	 * Filled by getZoomController through reflection on older platforms; it keeps its old value if
	 * the lookup fails.
	 */
	private ZoomButtonsController zoomController = null;
	private boolean hasLayout = false;
    @Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only chooser results are handled, and a null callback means no page is waiting for a
		// file.
		if(requestCode==FILECHOOSER_RESULTCODE) {	
			if (null == mUploadMessage) return;
			// A cancelled pick, or a result Intent with no data, gives null, which tells the
			// WebView that no file was chosen.
			Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
			mUploadMessage.onReceiveValue(result);
			// Cleared so that a later result with the same code cannot reach a callback that was
			// already answered.
			mUploadMessage = null;
		}   
	}  

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //常用参数设置
        WebIntent.metric=new DisplayMetrics();//用于记录屏幕参数
        // The metrics are filled in place, so WebIntent.metric holds this display's size before
        // any later code reads it.
        getWindowManager().getDefaultDisplay().getMetrics(WebIntent.metric);
 
        WebIntent.mainexamclass=this;//用于记录主类
        WebIntent.maincontext=this.getContext();//用于记录主类上下文
          
        // Publishes this package's resource ids in static WebIntent fields so code in the plugin
        // package can build the share layout and find its views, icons and dialog background.
        WebIntent.area_id=R.id.sharetxt;
    	WebIntent.view_id=R.layout.share;
    	WebIntent.text_id=R.id.viewtitle;
    	WebIntent.back_id=R.id.bakbtn;
    	WebIntent.btn_id=R.id.sharebtn;
    	WebIntent.icon_id=R.id.shareicon;
    	WebIntent.icon_id_tt=R.drawable.ttwb;
    	WebIntent.icon_id_si=R.drawable.siwb;
    	WebIntent.dialogbg=R.drawable.dialog_bg;
          
    	super.setIntegerProperty("loadUrlTimeoutValue", 60000);                                              //60秒加载超时
    	super.setIntegerProperty("splashscreen", R.drawable.load);//设置启动图标
    	// localService's notification intent sets the from extra to tz; its value reaches the page
    	// as the tz query parameter and is empty on a normal launch.
    	Bundle bundle = getIntent().getExtras();
    	String tz="";
    	if(bundle!=null&&bundle.containsKey("from")){
    	    tz=bundle.getString("from");
    	    if("tz".equals(tz)){
    	    	System.out.println("222");
    	    }
    	}
        super.clearCache();
        // Clearing the cache and adding the current time as pp makes each launch ask for a fresh
        // start page; opened from a notification, the URL ends in ?tz=tz&pp=<milliseconds>.
        super.loadUrl(Config.getStartUrl()+"?tz="+tz+"&pp="+System.currentTimeMillis(),15000);//入口
    	// WebIntent.root is the layout that createFloatView and popupHandler add child layouts to
    	// and remove them from.
    	WebIntent.root=root;
        // Replaces the main page's chrome client so file inputs open a system picker. The three
        // overloads match the different callback signatures WebView has used: the two-argument
        // form accepts any MIME type, and the other two accept images only.
        appView.setWebChromeClient(new CordovaChromeClient(this, appView) {
	        public void openFileChooser(ValueCallback<Uri> uploadMsg) {  
	            mUploadMessage = uploadMsg;  
	            Intent i = new Intent(Intent.ACTION_GET_CONTENT);  
	            i.addCategory(Intent.CATEGORY_OPENABLE);  
	            i.setType("image/*");  
	            startActivityForResult(  
	                    Intent.createChooser(i, "File Chooser"),  
	                    FILECHOOSER_RESULTCODE);  
	  
	        }  
	  
	        public void openFileChooser(ValueCallback uploadMsg,String acceptType) {  
	            mUploadMessage = uploadMsg;  
	            Intent i = new Intent(Intent.ACTION_GET_CONTENT);  
	            i.addCategory(Intent.CATEGORY_OPENABLE);  
	            i.setType("*/*");  
	            startActivityForResult(  
	                    Intent.createChooser(  
	                            i, "File Browser"),  
	                    FILECHOOSER_RESULTCODE);  
	        }  
	        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,  
	                String capture) {  
	            mUploadMessage = uploadMsg;  
	            Intent i = new Intent(Intent.ACTION_GET_CONTENT);  
	            i.addCategory(Intent.CATEGORY_OPENABLE);  
	            i.setType("image/*");  
	            startActivityForResult(  
	                    Intent.createChooser(i, "File Chooser"),  
	                    example.FILECHOOSER_RESULTCODE);  
	        }  
         });
        // No-cache mode together with clearCache keeps the main page from being served from disk.
        appView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        appView.setHorizontalScrollBarEnabled(false);
        appView.setVerticalScrollBarEnabled(false);

        WebIntent.cwebview=appView;//全局主WebView
        WebIntent.popupHandler=popupHandler;//处理窗口弹出HANDLER
        // The map starts empty on each onCreate, so child views from an earlier activity instance
        // are no longer tracked.
        WebIntent.viewMap=new HashMap<>();
        // localService runs the push polling timer; if it is already running, starting it again
        // only delivers another onStartCommand.
        Intent startIntent = new Intent(this, localService.class);
     	startService(startIntent);
    }
    //窗口弹出定义
    private Handler popupHandler=new Handler() {
		// The Handler is created while the activity is constructed, so its messages run on the UI
		// thread, where views may be changed.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The message data must hold a uuid naming the child and a url that is either a
			// command code or a page address; x, y, width and height are read only when a new view
			// is built.
			Bundle bundle=msg.getData();
			String viewid=bundle.getString("uuid");
			String url=bundle.getString("url");
			// -1 closes the view: its page is blanked, its layout is removed from root and both
			// map entries are dropped, so a later message with the same uuid builds a new view.
			if("-1".equals(url)){//关闭窗口
				if(WebIntent.viewMap.containsKey(viewid)){
					LinearLayout ll=(LinearLayout)WebIntent.viewMap.get(viewid);
					 WebView wv=(WebView)WebIntent.viewMap.get(viewid+"_webview");
					 wv.loadUrl("about:blank");
					 wv.clearView();
					 WebIntent.root.removeView(ll);
					 WebIntent.viewMap.remove(viewid);
					 WebIntent.viewMap.remove(viewid+"_webview");
				}
				
			}else if("0".equals(url)){//隐藏窗口
				// 0 only hides the view; the layout keeps its place and page, and a later
				// non-command url with that uuid shows it again without reloading.
				if(WebIntent.viewMap.containsKey(viewid)){
					LinearLayout ll=(LinearLayout)WebIntent.viewMap.get(viewid);
					ll.setVisibility(View.INVISIBLE);
				}
			}else if("forword".equals(url)){//webview forword
				// forword and back act on the uuid+"_webview" entry and also make that WebView the
				// current mWebView.
				if(WebIntent.viewMap.containsKey(viewid)){
					mWebView=(WebView)WebIntent.viewMap.get(viewid+"_webview");
					mWebView.goForward();
				}
			}else if("back".equals(url)){//webview back
				if(WebIntent.viewMap.containsKey(viewid)){
					mWebView=(WebView)WebIntent.viewMap.get(viewid+"_webview");
					mWebView.goBack();
				}
			}else{
				// Any other url builds a view only for a new uuid; for a uuid already in the map
				// the url is ignored and the stored layout is made visible.
				if(!WebIntent.viewMap.containsKey(viewid)){
						example.this.createFloatView(url,bundle.getInt("x"), 
							bundle.getInt("y"), bundle.getInt("width"), 
							bundle.getInt("height"),viewid);
						// createFloatView leaves the new layout and WebView in mLayout and
						// mWebView, which are stored here under the uuid keys.
						WebIntent.viewMap.put(viewid, mLayout);
		        		WebIntent.viewMap.put(viewid+"_webview", mWebView);
				}else{
					 mLayout=(LinearLayout)WebIntent.viewMap.get(viewid);
					 mLayout.setVisibility(View.VISIBLE);
				}
			}
		}
    };
    //创建子窗口并读入指定URL
    private void createFloatView(String url,int x,int y,int w,int h,String viewid) {
    	// Places a w by h box through margins from the parent's top-left corner; for example,
    	// x=20, y=100, w=300, h=400 gives a 300 by 400 area that starts 20 px in and 100 px down.
    	RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(w,h);
    	lp.addRule (RelativeLayout.ALIGN_PARENT_LEFT);
    	lp.addRule (RelativeLayout.ALIGN_PARENT_TOP);
    	lp.topMargin=y;
    	lp.leftMargin=x;
    	mLayout=new LinearLayout(this);
    	mLayout.setLayoutParams(lp);
    	// The layout is added to root first, and the WebView is created and put inside it
    	// afterwards.
    	root.addView(mLayout);
        mWebView=new WebView(this);
          
    	// Every child WebView uses the same app-private directory for its web database and
    	// geolocation storage.
    	String database = getApplicationContext().getDir("qqdatabase", Context.MODE_ENABLE_WRITE_AHEAD_LOGGING).getPath();
    	  
    	WebSettings mWebSettings = mWebView.getSettings();
    	mWebSettings.setDatabaseEnabled(true);
    	mWebSettings.setDatabasePath(database);
    	mWebSettings.setDomStorageEnabled(true);
    	mWebSettings.setJavaScriptEnabled(true);
    	mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    	mWebSettings.setLoadWithOverviewMode(true);
    	mWebSettings.setBuiltInZoomControls(true);
    	mWebSettings.setGeolocationEnabled(true);  
    	mWebSettings.setGeolocationDatabasePath(database);  
    	mWebSettings.setPluginState(WebSettings.PluginState.ON);  
    	mWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);  
    	// Network images are blocked while a page loads; onPageFinished in myWebViewClient turns
    	// them back on.
    	mWebSettings.setBlockNetworkImage(true);  
    	mWebSettings.setAllowFileAccess(true); 

    	// Above Honeycomb the zoom buttons are hidden through the settings; older versions fetch
    	// the zoom controller through reflection instead.
    	if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
    		mWebSettings.setBuiltInZoomControls(true);//隐藏缩放按钮   
    		mWebSettings.setDisplayZoomControls(false);  
    	}else{
    		getZoomController();
    	}   
       
    	 mWebView.setBackgroundColor(Color.TRANSPARENT);
         // Children get the same three file-chooser overloads as the main page, and
         // MyWebChromeClient adds a refusal of full-screen views.
         mWebView.setWebChromeClient(new MyWebChromeClient() {
   	        public void openFileChooser(ValueCallback<Uri> uploadMsg) {  
   	            mUploadMessage = uploadMsg;  
   	            Intent i = new Intent(Intent.ACTION_GET_CONTENT);  
   	            i.addCategory(Intent.CATEGORY_OPENABLE);  
   	            i.setType("image/*");  
   	            startActivityForResult(  
   	                    Intent.createChooser(i, "File Chooser"),  
   	                    FILECHOOSER_RESULTCODE);  
   	        }  
   	  
   	        public void openFileChooser(ValueCallback uploadMsg,String acceptType) {  
   	            mUploadMessage = uploadMsg;  
   	            Intent i = new Intent(Intent.ACTION_GET_CONTENT);  
   	            i.addCategory(Intent.CATEGORY_OPENABLE);  
   	            i.setType("*/*");  
   	            startActivityForResult(  
   	                    Intent.createChooser(  
   	                            i, "File Browser"),  
   	                    FILECHOOSER_RESULTCODE);  
   	        }  
   	        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,  
   	                String capture) {  
   	            mUploadMessage = uploadMsg;  
   	            Intent i = new Intent(Intent.ACTION_GET_CONTENT);  
   	            i.addCategory(Intent.CATEGORY_OPENABLE);  
   	            i.setType("image/*");  
   	            startActivityForResult(  
   	                    Intent.createChooser(i, "File Chooser"),  
   	                    example.FILECHOOSER_RESULTCODE);  
   	        }  
         });
         
         mWebView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // When back is released, the child steps back through its own history;
                        // with no history left, focus moves to the main WebView and returning
                        // false lets the event continue. Every other event, including the back
                        // key's press, goes to onKeyDown.
                        if (keyCode == KeyEvent.KEYCODE_BACK
                                        && event.getAction() == KeyEvent.ACTION_UP) {
                                if (keyCode == KeyEvent.KEYCODE_BACK
                                                && ((WebView)v).canGoBack()) {
                                	((WebView)v).goBack();
                                } else {
                                	// 子窗口无法回退时把焦点交还主WebView
                                	appView.setFocusable(true);
                                	appView.setFocusableInTouchMode(true);
                                	appView.requestFocus();
                                    return false;
                                }
                        }
                    else{
                            return example.this.onKeyDown(keyCode, event);
                        }
                        // A back release that the child navigated is consumed.
                        return true;
                }
         });	
    	
        mWebView.setWebViewClient(new myWebViewClient());
        // The tag holds the uuid, so myWebViewClient can find this view's map entries from the
        // WebView alone.
        mWebView.setTag(viewid);
        mLayout.addView(mWebView,new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
        mWebView.loadUrl(url);       
    }
      /**
       * Looks up WebView's getZoomButtonsController through reflection and calls it on the current
       * mWebView; any exception, such as a missing method, is printed and leaves zoomController
       * unchanged.
       */
      private void getZoomController() {  
          try {  
                  Class<?> webViewClass = Class.forName("android.webkit.WebView");  
                  Method getZoomButtonsController = webViewClass.getMethod("getZoomButtonsController"); 
                  zoomController = (ZoomButtonsController) (getZoomButtonsController.invoke(mWebView));
          } catch (Exception ex) {  
        	  ex.printStackTrace();
          }  
      }

      /**
       * Parses the string Build.VERSION.SDK; a non-numeric value prints the error and returns 0.
       */
      public static int getPhoneAndroidSDK() {
          int version = 0;  
          try {  
                  version = Integer.valueOf(Build.VERSION.SDK);         
          } catch (NumberFormatException e) {  
        	  e.printStackTrace();
          }  
          return version;
      }  
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
        if(keyCode == KeyEvent.KEYCODE_BACK){
            return super.onKeyDown(keyCode, event);
        }

        return super.onKeyDown(keyCode, event);
    }
    /**
     * Intercepts navigation in child WebViews and treats the URL scheme as a command. Every path
     * returns true, so a plain link is loaded again through view.loadUrl rather than by the
     * WebView itself.
     */
    public class myWebViewClient extends WebViewClient {

    	@Override
    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
    		// A URL starting with tel: is handed to the system as a VIEW intent, which opens the
    		// dialer with that number.
    		if(url.indexOf("tel:")==0){//电话URL拨号定义
    			Intent intent=new Intent();
    			intent.setAction("android.intent.action.VIEW");
    			Uri uri=Uri.parse(url);
    			intent.setData(uri);
    			startActivity(intent);  
    			return true;
    		}else{//自定义URL JS事件触发
    			// Splits only at the first ://; a URL without that separator is dropped.
    			String[] slist=url.split("://",2);
    			if(slist.length!=2){
    				return true;
    			}
    			String url0=slist[0];
    			String url1=slist[1];
    			if(url0.equals("webhttp")||url0.equals("webhttps")){
    				Intent intent=new Intent();
    				intent.setAction("android.intent.action.VIEW");
    				Uri uri=Uri.parse(url0.replace("web", "")+"://"+url1);
    				intent.setData(uri);
    				startActivity(intent); 
    				return true;
    			}else if(url0.equals("parentscript")){
    				//use JavaScript
    				try {
    					WebIntent.cwebview.loadUrl("javascript:"+URLDecoder.decode(url1,"utf-8"));//主页执行js事件
    				} catch (Exception e) {
    					e.printStackTrace();
    				}   				
    				return true;
    			}else if(url0.equals("userok")){
    				String[] params=slist[1].split("@@");
    				try {
    					WebIntent.cwebview.loadUrl("javascript:addwidwxid("+JSONObject.quote(params[0])+","+JSONObject.quote(params[1])+");");//主页执行js事件
    					view.loadUrl("http://"+params[2]);
    				} catch (Exception e) {
    					e.printStackTrace();
    				} 
    				return true;
    			}else if(url0.equals("userno")){
    				// userno works like userok, except that the third part is loaded exactly as
    				// given.
    				String[] params=slist[1].split("@@");
    				try {
    					WebIntent.cwebview.loadUrl("javascript:addwidwxid("+JSONObject.quote(params[0])+","+JSONObject.quote(params[1])+");");//主页执行js事件
    					view.loadUrl(params[2]);
    				} catch (Exception e) {
    					e.printStackTrace();
    				} 	
    				return true;
    			}else if(url0.equals("myaction")){
    				//窗口操作
    				String vwid=(String)view.getTag();
    				// The tag gives the uuid. close removes the layout and both map entries
    				// without blanking the page, hide only makes the layout invisible, and uuid
    				// writes WebIntent.deviceid into the page as window.deviceid.
    				mLayout=(LinearLayout)WebIntent.viewMap.get(vwid);
    				if("close".equals(url1)){
    					WebIntent.root.removeView(mLayout);
						WebIntent.viewMap.remove(vwid);
						WebIntent.viewMap.remove(vwid+"_webview");
    				}else if("hide".equals(url1)){
    					mLayout.setVisibility(View.INVISIBLE);
    				}else if("uuid".equals(url1)){
    					String uid="javascript:window.deviceid='"+WebIntent.deviceid+"';";
    					view.loadUrl(uid);
    				}
    				return true;
    			}else{
    				// Any other scheme is loaded into the same view.
    				view.loadUrl(url);
    			}
    			
    		}
    		return true;
    	}
    	
    	@Override
    	public void onPageStarted(WebView view, String url, Bitmap favicon) {
    		super.onPageStarted(view, url, favicon);
    	}
    	
    	@Override
    	public void onPageFinished(WebView view, String url) {
    		super.onPageFinished(view, url);
    		WebSettings webSettings = view.getSettings();    
	     	// Turns images back on after the block set in createFloatView, once the page's other
	     	// content has loaded.
	     	webSettings.setBlockNetworkImage(false);  
    	}
    }
    /**
     * Full-screen custom views are refused: only a toast is shown, and the callback is never
     * called.
     */
    class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {    
        	Toast.makeText(getApplicationContext(), "设备不支持开启全屏", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Asks for confirmation and finishes the activity if the positive button is pressed; the
     * negative button only dismisses the dialog. show() returns at once, so the method ends before
     * the user chooses.
     */
    public void exitDialog(){
		new AlertDialog.Builder(example.this)
		.setTitle("程序退出？")
		.setMessage("您要退出吗")
		.setPositiveButton("确定",   
		        new DialogInterface.OnClickListener() {   
		         public void onClick(DialogInterface dialog,int which) {   
	           example.this.finish();   
	           return;   
		         }   
		        })
		.setNegativeButton("取消",   
		        new DialogInterface.OnClickListener() {   
		         public void onClick(DialogInterface dialog,int which) {   
		        	 return;   
		         }   
		        }).create().show();
				return;
	}
    
}
