/*
 * Sets up and holds the app-wide state of the remote app: initMember wires the manager singletons,
 * the toast and auto-login handlers, a broadcast receiver for capture and download events, the
 * session timer, and a startup query for the camera's live-stream URL. Static fields such as
 * DVR_IP, FwVer, ConnectTip and DEFAULT_H264_URL are written here and shared through the class,
 * and the static toast helpers post to a handler that initMember creates. A hotspot poll reads the
 * kernel ARP table to find a connected client and then starts networking. A timer-driven re-login
 * keeps the cloud session alive, and a firmware check compares the device version with the
 * server's list and offers a download.
 */
package com.renvevel.aiproforremote.app;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import androidx.multidex.MultiDex;

import com.renvevel.aiproforcloud.httpreturn.NormalReturn;
import com.renvevel.aiproforcloud.jsonobject.UserLoginAddress;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.data.DeviceAllInfo;
import com.renvevel.aiproforremote.data.DeviceLinkState;
import com.renvevel.aiproforremote.function.AiproInternet;
import com.renvevel.aiproforremote.function.FileDb;
import com.renvevel.aiproforremote.function.FileUtils;
import com.renvevel.aiproforremote.function.GsonDeal;
import com.renvevel.aiproforremote.function.SettingWifiSSIDOrPasswordTrace;
import com.renvevel.aiproforremote.function.SharedPreferencesDealRemote;
import com.renvevel.aiproforremote.function.UtilAssist;
import com.renvevel.aiproforremote.function.networkStatus;
import com.renvevel.aiproforremote.manager.DeviceLinkManager;
import com.renvevel.aiproforremote.manager.DeviceWifiManager;
import com.renvevel.aiproforremote.manager.FileSystemManager;
import com.renvevel.aiproforremote.manager.MediaLibrary;
import com.renvevel.aiproforremote.manager.RemoteManager;
import com.renvevel.aiproforremote.manager.TransferFileManager;
import com.renvevel.aiproforremote.manager.UserInfoRecord;
import com.renvevel.aiproforremote.widget.CustomDialog;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.pelnovan.IPCamViewer.CameraCommand;

public class Application extends BaseApplication {
	public static boolean isConnect = false;
	/**
	 * Set to a success text when listentHotSpot accepts a client, then cleared 1.5 seconds later,
	 * just before the hotspotconnect broadcast.
	 */
	public static String ConnectTip = "连接设备中，请稍候...";
	public static boolean isSTA = true; 
	/**
	 * listentHotSpot replaces this with the last hotspot client's address, but only while it still
	 * equals the fixed literal that method compares it to.
	 */
	public static String DVR_IP = "192.72.1.1";
	public static String DVR_VER = "2.7";
	/**
	 * Loaded from the cur_ver preference in initMember; getDvrVersion refuses to check for updates
	 * while it is empty.
	 */
	public static String FwVer = "";
	/**
	 * Set in initMember; getInstance returns null and getAppString fails until then.
	 */
	static Application app;
	Timer timer;
	/**
	 * Message code posted to loginHandler when the session has expired; AutoLoginHandler ignores
	 * the code and always checks the session.
	 */
	int LoginMessageWhat = 88;
	FileSystemManager fileSystemManager;
	TransferFileManager transferFileManager;
	public MediaLibrary mediaLibrary;
	DeviceLinkManager deviceLinkManager;
	/**
	 * Static so the static toast helpers can post to it; they must not be called before initMember
	 * has created it.
	 */
	static ToastHandler toastHandler;
	AutoLoginHandler loginHandler;
	FileDb fileDb;
	/**
	 * Shared by the receiver's createDialog and the download broadcasts; non-null means a transfer
	 * dialog is showing, and createDialog opens no second one until this is cleared.
	 */
	ProgressDialog pictureSaveProgressDialog;
	DeviceLinkState deviceLinkState;
	DeviceAllInfo deviceAllInfo;

	public static final int TOAST_MSG = -1;
	public static final int TOAST_MSG_LONG = -2;
	public static final String STRING_KEY = "string_key";
	
	public static boolean bTest = false;
	
	RemoteManager remoteManager;

	UserInfoRecord userInfoRecord;
	Timer timerToGetHotWifiIP;
	/**
	 * Counts hotspot polls that found no usable client; it is only incremented in this class.
	 */
	public static int HotSpotConnectNum = 0 ;
	public static boolean isUpdateUploadFileList = false;
	BroadCastApplication br_app;
	public static Handler GpsHandler;

	public static String CUR_SN = "", CUR_PIC = "";
	@Override
	public void onCreate() {
		// FileUtils gets the context before the base class's onCreate runs.
		FileUtils.setContext(this);
		super.onCreate();
	}

	@Override
	void initMember() {
		Logd("-----------application oncreate!-----");
		app = this;
		
		//读、写配置文件的key数值
		SharedPreferencesDealRemote.getInstance(this);
		// Preferences are opened with this context on the line above, so the later argument-free
		// getInstance calls have a context to read from.
		deviceLinkState =  DeviceLinkState.getInstance();
		FwVer = SharedPreferencesDealRemote.getInstance().getKeyValue("cur_ver", "");
		deviceAllInfo = DeviceAllInfo.getInstance();
		fileSystemManager = FileSystemManager.getInstance();
		transferFileManager = TransferFileManager.getInstance();
		mediaLibrary = MediaLibrary.getInstance();
		deviceLinkManager = DeviceLinkManager.getInstance();
		toastHandler = new ToastHandler();
		// Created before timerInit, whose task posts to loginHandler.
		loginHandler = new AutoLoginHandler();
		fileDb = new FileDb(this, false);
		// The receiver must exist before initReceiver registers it.
		br_app = new BroadCastApplication();
		initReceiver();
		remoteManager = RemoteManager.getInstance();
		userInfoRecord = UserInfoRecord.getInstance();
		userInfoRecord.init();
		timerInit();
		timerToGetHotWifiIP = new Timer();
		new GetRTSP_AV1().execute();
		super.initMember();
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex needs the base context, so it is installed after super.attachBaseContext and
		// before anything loads classes from secondary dex files.
		MultiDex.install(this);
	}

	@Override
	void init() {
		fileSystemManager.init();
		super.init();
	}

	public static Application getInstance() {
		return app;
	}

	public static String getAppString(int id) {
		return app.getResources().getString(id);
	}
	
	/**
	 * The top of the window's visible frame is the height taken by the status bar; 0 is returned
	 * when no activity is available.
	 */
	public int getNotificationHeight(){
		if(getLastActivity() != null){
			Rect frame = new Rect();
			getLastActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			return frame.top;
		}
		
		return 0;
	}
	@Override
	public void addFirstActivity() {
		// Resumes DeviceWifiManager when the base class reports the first activity.
		DeviceWifiManager.getInstance().onResume();
	}

	@Override
	public void callActivityEmpty() {
		// Pauses DeviceWifiManager and clears the SSID or password trace state once no activity
		// remains.
		DeviceWifiManager.getInstance().onPause();
		SettingWifiSSIDOrPasswordTrace.getInstance().clearState();
	}

	/**
	 * The resource id goes out as the message code; ToastHandler treats any code other than the
	 * two negative ones as a string resource id.
	 */
	public static void showToast(int id) {
		toastHandler.sendEmptyMessage(id);
	}
	
	public static void showNetWorkConnectToast(){
		Message message =toastHandler.obtainMessage();
		message.what = TOAST_MSG;
		Bundle bundle=new Bundle(); 
		bundle.putString(STRING_KEY, "数据加载中...");
		message.setData(bundle); 
		toastHandler.sendMessage(message);
	}

	public static void showToast(String str) {
		Message message =toastHandler.obtainMessage();
		message.what = TOAST_MSG;
		Bundle bundle=new Bundle(); 
		bundle.putString(STRING_KEY, str);
		message.setData(bundle); 
		toastHandler.sendMessage(message);
	}

	public static void showToastLong(String str) {
		Message message =toastHandler.obtainMessage();
		message.what = TOAST_MSG_LONG;
		Bundle bundle=new Bundle(); 
		bundle.putString(STRING_KEY, str);
		message.setData(bundle); 
		toastHandler.sendMessage(message);
	}

	/**
	 * Registers one receiver for ten app-defined actions; BroadCastApplication dispatches on the
	 * action string.
	 */
	public void initReceiver() {
		IntentFilter filter = new IntentFilter();
		{
			filter.addAction("TAKE_PHOTO_OVER");
			filter.addAction("localmedia_addnewmedia");
			filter.addAction("localmedia_addnewmedia_NoUpload");
			filter.addAction("file_downloading");
			filter.addAction("file_download_size");
			filter.addAction("thumbnail_completely");
			filter.addAction("bind_device");
			filter.addAction("start_download");
			filter.addAction("video_complete");
			filter.addAction("File_Transfer_Fail");
		}
		registerReceiver(br_app, filter);
	}

	/**
	 * Runs on the looper it was created on, so toasts can be requested from timer and network
	 * threads. TOAST_MSG and TOAST_MSG_LONG carry text in the bundle; any other code is looked up
	 * as a string resource.
	 */
	class ToastHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == TOAST_MSG){
				Toast.makeText(app, msg.getData().getString(STRING_KEY), Toast.LENGTH_SHORT).show();
			}else if(msg.what == TOAST_MSG_LONG){
				Toast.makeText(app, msg.getData().getString(STRING_KEY), Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(app, getAppString(msg.what), Toast.LENGTH_SHORT).show();
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Moves the session check from the timer thread to this handler's looper.
	 */
	class AutoLoginHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			IsSessionUseble();
			super.handleMessage(msg);
		}
	}

	public static void showNoDataToast() {
		Message message =toastHandler.obtainMessage();
		message.what = TOAST_MSG;
		Bundle bundle=new Bundle(); 
		bundle.putString(STRING_KEY, "暂无数据");
		message.setData(bundle); 
		toastHandler.sendMessage(message);
	}
	
	/**
	 * Broadcasts a media-scanner request so the file at the path is indexed.
	 */
	public void scanFileAsync(String filePath) {
	    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	    scanIntent.setData(Uri.fromFile(new File(filePath)));
	    app.sendBroadcast(scanIntent);
	}

    /**
     * Reads the kernel ARP table and returns the IP of each entry in file order, skipping entries
     * whose hardware address starts with 00:00:00. If reading fails, the addresses collected so
     * far are returned.
     */
    private ArrayList<String>  getConnectedHotIP() {
        ArrayList<String> connectedIP = new ArrayList<String>();
        
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader("/proc/net/arp"));
            // the first line is the column header
            br.readLine();
            String line;
            while ((line = br.readLine()) != null) {
                Logd(" hot wifi :line:"+line);
                // Columns are separated by runs of spaces; index 0 is the IP address and index 3
                // the hardware address.
                String[] values = line.split(" +");
                if (values != null && values.length >= 4) {
                    String ipAddress = values[0];
                    String macAddress = values[3];
                    Logd("hotIP:"+ipAddress);
                    if (!macAddress.isEmpty()) {
                        Logd("Mac:"+macAddress);
                        //过滤掉mac地址的特殊类型
                        String strMac[] = macAddress.split(":");
                        if(!(strMac[0].equals("00") && strMac[1].equals("00") && strMac[2].equals("00")))
                        {
                            connectedIP.add(ipAddress);
                        }
                    } else {
                        // An entry with an empty hardware field is kept.
                        connectedIP.add(ipAddress);
                    }
                }
            }
            br.close();
            return connectedIP;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return connectedIP;
    }
	
	/**
	 * Polls every 3 seconds, starting at once, until a usable hotspot client appears. The new
	 * Timer replaces the field, so cancel stops this poll.
	 */
	public void listentHotSpot() {
		timerToGetHotWifiIP = new Timer();
		timerToGetHotWifiIP.schedule(new TimerTask() {
			@Override
			public void run() {
				Logd("---start listenhotSpot--:" + DVR_IP);
				ArrayList<String> ips = getConnectedHotIP();
				// no client in the ARP table yet counts as a miss
				if (ips.isEmpty()) {
					HotSpotConnectNum ++;
					return;
				}
				
				SharedPreferencesDealRemote.getInstance().getKeyValue("sta_ip", "");
				// The last listed client is accepted when its address is longer than seven
				// characters, or when DVR_IP no longer equals the fixed literal. An address
				// written in seven characters, four single digits with three dots, passes only
				// through the second test.
				if(ips.get(ips.size()-1).length()>7 || !DVR_IP.equals("192.168.42.1"))
				{
					// Runs 1.5 seconds after acceptance: it clears ConnectTip and sends the
					// hotspotconnect broadcast.
					TimerTask connectSuccess = new TimerTask() {
						@Override
						public void run() {
							try {
								ConnectTip = "";
								getInstance().getLastActivityName().contains("MainAct");
							}catch(Exception e){}
							UtilAssist.Util_SendBroadCast("hotspotconnect");
						}
					};
					try {
						// Only an address longer than seven characters is stored as sta_ip.
						if (ips.get(ips.size()-1).length() > 7) {
							SharedPreferencesDealRemote.getInstance().setKeyValue("sta_ip", ips.get(ips.size() - 1));
                    	}
						ConnectTip = "热点连接成功！";
						getInstance().getLastActivityName().contains("MainAct");
					} catch (Exception e) {
					}
					
					new Timer().schedule(connectSuccess, 1500);
					
					Logd("usable IP:", ips.get(ips.size() - 1)+","+DVR_IP);
					// DVR_IP takes the client's address only if it has not been changed from the
					// fixed literal, so an address set elsewhere is kept.
					if(DVR_IP.equals("192.168.42.1")){
						DVR_IP = ips.get(ips.size() - 1);
					}
					RemoteManager.getInstance().startNetwork();
					// Cancelling from inside the task lets this run finish and stops later polls.
					timerToGetHotWifiIP.cancel();
				}else{
					Logd("unusable IP:", ips.get(ips.size() - 1));
					HotSpotConnectNum ++;
				}
			}
		}, 0, 3000);
	}

	/**
	 * Asks for the user's login location; when ret is 1, it records "country,province,city" in the
	 * login history. Both responses are only logged.
	 */
	public void addUserLoginInfo() {
		AiproInternet.requestUserLoginAddress(new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				final UserLoginAddress useraddr = GsonDeal.jsonObjectFromString(response, UserLoginAddress.class);
				if (useraddr.getRet() == 1) {
					AiproInternet.userLoginHistory(useraddr.getCountry() + "," + useraddr.getProvince() + "," + useraddr.getCity(), new TextHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, String response) {
							Logd("-----userLoginHistory  onSuccess:"+response);
						}
						
						@Override
						public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
							Logd("-----userLoginHistory  onFailure:"+response);
						}
					});
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				Logd("获取地址失败");
			}
		});
	}
	
	/**
	 * Creates the session timer once, while timer is null. Times are in seconds since the epoch.
	 * With an expiry of 3600 s and a login 1000 s ago, the first check runs in 2,600,000 ms and
	 * then every 3,600,000 ms. A login older than the expiry is checked at once. With no login, or
	 * an age exactly equal to the expiry, nothing is scheduled.
	 */
	public void timerInit() {
		if (timer == null) {
			timer = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					Logd("-----session TimerTask run----");
					long timestamp = (System.currentTimeMillis() / 1000);
					long loginTime = UserInfoRecord.getInstance().getLoginTime();
					long plusTime = timestamp - loginTime;
					// Each tick recomputes the session age, so a successful autoLogin, which
					// resets the login time, defers the next re-login.
					if (plusTime < UserInfoRecord.getInstance().getLoginExpires() || loginTime <= 0) {
						return;
					}
					Logd("logintime:" + loginTime + "; plus:" + plusTime);
					loginHandler.sendEmptyMessage(LoginMessageWhat);
				}
			};
			long timestamp = (System.currentTimeMillis() / 1000);
			long loginTime = UserInfoRecord.getInstance().getLoginTime();
			long plusTime = timestamp - loginTime;
			Logd("plusTime:" + plusTime);
			if (loginTime > 0 && plusTime > 0 && UserInfoRecord.getInstance().getLoginExpires() - plusTime > 0) {
				Logd("------schedule 1:"+(UserInfoRecord.getInstance().getLoginExpires() - plusTime));
				// remaining session time is in seconds, the timer expects milliseconds
				timer.schedule(task, (UserInfoRecord.getInstance().getLoginExpires() - plusTime) * 1000, UserInfoRecord.getInstance().getLoginExpires() * 1000);	
			} else if (loginTime > 0 && plusTime > 0 && UserInfoRecord.getInstance().getLoginExpires() - plusTime<0) {
				timer.schedule(task, 0, UserInfoRecord.getInstance().getLoginExpires() * 1000);
				Logd("------schedule 2");
			}
		}
	}

	/**
	 * Both server answers lead to autoLogin. A successful answer also sends a logout-history
	 * request first, without waiting for its result. A failed request does nothing, so no re-login
	 * happens on that tick.
	 */
	public void IsSessionUseble() {
		AiproInternet.IsUsebleOfSession(new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				final NormalReturn html = GsonDeal.jsonObjectFromString(response, NormalReturn.class);
				if (html.isSuccess()) {
					AiproInternet.userLogoutHistory(new TextHttpResponseHandler(){
						@Override
						public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
							
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, String response) {
							
						}});
					autoLogin();
				} else {
					autoLogin();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
			}
		});
	}

	/**
	 * Logs in with the stored user name and password. Success stores the new session id and login
	 * time for the session timer. Failure moves the user to the logged-out state, stops remote
	 * networking and broadcasts aiproforcloud_logout_timeout.
	 */
	public void autoLogin() {
		Logd("getLoginUserName():" + UserInfoRecord.getInstance().getLoginUserName());
		AiproInternet.userLogin(UserInfoRecord.getInstance().getLoginUserName(), UserInfoRecord.getInstance().getLoginUserPassword(),
						new TextHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers, String response) {
								Logd("自动登陆succeed！");
								// The location report is sent on every successful HTTP response,
								// before the reply text is checked.
								addUserLoginInfo();
								final NormalReturn html = GsonDeal.jsonObjectFromString(response, NormalReturn.class);
								if (html.getData() != null && html.getData().equals("登录成功")) {
									for (int i = 0; i < headers.length; i++) {
										Log.d("yzy", "head:" + headers[i].getName());
										// Takes the value between the first '=' and the first ';',
										// or the end. For "JSESSIONID=ABC123; Path=/" the stored id
										// is "ABC123".
										if (headers[i].getName().equals("Set-Cookie")) {
											if (headers[i].getValue().indexOf("JSESSIONID=") != -1) {
												String cookie = headers[i].getValue();
												UserInfoRecord.getInstance().setSessionId(
														cookie.split(";")[0].substring(cookie.indexOf("=") + 1));
											}
										}
									}
									// Seconds, matching the units the session timer compares
									// against.
									long timestamp = new Date().getTime() / 1000;
									UserInfoRecord.getInstance().setLoginTime(timestamp);
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
								Logd("自动登陆失败！");
								UserInfoRecord.getInstance().toLogoutState();
								RemoteManager.getInstance().netWorkLogout();
								UtilAssist.Util_SendBroadCast("aiproforcloud_logout_timeout");
							}
						});

	}
	
	
	/**
	 * Nulling the field lets a later timerInit create and schedule a new timer.
	 */
	public void timerDestory() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Handles the actions registered in initReceiver. Capture events open a download dialog, size
	 * and progress broadcasts drive it, and media-added or transfer-fail broadcasts close it.
	 */
	class BroadCastApplication extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logd("-------------BroadCastApplication:" + intent.getAction());
			if (intent.getAction().equals("TAKE_PHOTO_OVER")) {
				Logd("---------------TAKE_PHOTO_OVER--- " + intent.getStringExtra("key_string"));
				//判断是否需要下载到本地
	            if(SharedPreferencesDealRemote.getInstance().getKeyValue("download_by_takePhoto", true) && !intent.getStringExtra("key_string").equals(""))
	            {
	                // Keeps only the text after the last '/', so "/DCIM/IMG001.JPG" becomes
	                // "IMG001.JPG".
	                String temp = intent.getStringExtra("key_string");
	                String get_local_path = temp.substring(temp.lastIndexOf('/') + 1);
	                createDialog(get_local_path,"下载刚才拍摄的照片");
	                // The name is queued even when createDialog shows nothing, for example when
	                // another activity is in front.
	                DeviceAllInfo.getInstance().addPicture(get_local_path);
	            }
			} else if (intent.getAction().equals("video_complete")) {
				Logd("---------------video generate--- " + intent.getStringExtra("key_string"));
				//判断是否需要下载到本地
				if(SharedPreferencesDealRemote.getInstance().getKeyValue("download_by_takePhoto", true) && !intent.getStringExtra("key_string").equals(""))
				{
					String temp = intent.getStringExtra("key_string");
               	 	String get_local_path = temp.substring(temp.lastIndexOf('/') + 1);
               	 	createDialog(get_local_path, "下载刚才拍摄的微视频");
               	 	//添加到过渡集合中待下载
               	 	DeviceAllInfo.getInstance().addNormalVideo(get_local_path);
				}
			} else if (intent.getAction().equals("start_download")) {
				// Unlike photo and video events, this action opens the dialog without checking the
				// download_by_takePhoto preference.
				String temp = intent.getStringExtra("key_string");
	    		String get_local_path = temp.substring(temp.lastIndexOf('/') + 1);
	    		createDialog(get_local_path, "下载断开DVR后的新文件");
			} else if (intent.getAction().equals("localmedia_addnewmedia") || intent.getAction().equals("localmedia_addnewmedia_NoUpload")) {
				// Dismissing and clearing the field lets createDialog show a dialog for the next
				// file.
				if (pictureSaveProgressDialog != null) {
					pictureSaveProgressDialog.dismiss();
					pictureSaveProgressDialog = null;
				}
				String newmedia_path = intent.getStringExtra("key_string");
				Logd("-------Application-----BROADCAST_LOCALMEDIA_ADDNEWMEDIA----"+ newmedia_path);
				
				de.greenrobot.daoexample.File newFile = new de.greenrobot.daoexample.File();
				// Stored as an uppercased file name marked as downloaded, so "/a/b/img_01.jpg" is
				// recorded as "IMG_01.JPG".
				newFile.setFileName(newmedia_path.substring(newmedia_path.lastIndexOf('/') + 1, newmedia_path.length()).toUpperCase());
				newFile.setIsDownload(true);
				fileDb.insert(newFile);
				if (newmedia_path.toUpperCase().contains(".JPG")) {
					Logd("-------Application-----insert file--"+ newmedia_path.substring(newmedia_path.lastIndexOf('/') + 1,newmedia_path.length()));
					if(!intent.getAction().equals("localmedia_addnewmedia_NoUpload") )
					{
						SharedPreferencesDealRemote.getInstance().getKeyValue("upload_auto", true);
					}
				}
			} else if (intent.getAction().equals("file_download_size")) {
				if (pictureSaveProgressDialog != null) {
					Logd("---------BROADCAST_DOWNLOAD_SIZE:" + intent.getIntExtra("key_int", -1));
					// Replaces the initial maximum set by createDialog; a missing extra gives -1.
					pictureSaveProgressDialog.setMax(intent.getIntExtra("key_int", -1));
				}
			} else if (intent.getAction().equals(
					"file_downloading")) {
				if (pictureSaveProgressDialog != null) {
					// Progress is in the same units as the maximum from file_download_size.
					pictureSaveProgressDialog.setProgress(intent.getIntExtra("key_int", -1));
				}
			}else if(intent.getAction().equals("File_Transfer_Fail")){
				// Closes the dialog so a later event can open a new one.
				if (pictureSaveProgressDialog != null) {
					pictureSaveProgressDialog.dismiss();
					pictureSaveProgressDialog = null;
				}
			}else if (intent.getAction().equals(
					"bind_device")) {
				Logd("---------BROADCAST_BIND_DEVICE-----");
				// Binding a device triggers a silent firmware check (no toasts) and, when the
				// preference is on, a path conversion for photo.txt and share.txt.
				getDvrVersion(false);
				if(SharedPreferencesDealRemote.getInstance().getKeyValue("download_by_takePhoto", true))
				{
					//检测当前是否是以前的目录命名方式
					DeviceAllInfo.getInstance().pathTransform("photo.txt");
					DeviceAllInfo.getInstance().pathTransform("share.txt");
				}
			}
		}

		/**
		 * The first argument becomes the dialog message, normally the file name, and the second
		 * the title.
		 */
		private void createDialog(final String dialogContent, final String dialogTitle) {
			Logd("--------"+dialogContent);
			// A dialog opens only over a running activity whose name contains ".MainAct", and only
			// when none is showing, so a second event during a transfer leaves the current dialog
			// in place.
			if(getLastActivity() != null && pictureSaveProgressDialog == null && !getLastActivity().isFinishing() && getLastActivityName().contains(".MainAct"))
			{
				Logd("----getLastActivity-:"+getLastActivityName());
				if (pictureSaveProgressDialog != null) {
					pictureSaveProgressDialog.dismiss();
				}
				pictureSaveProgressDialog = new ProgressDialog(getLastActivity());
				pictureSaveProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				pictureSaveProgressDialog.setCancelable(false);
				pictureSaveProgressDialog.setCanceledOnTouchOutside(false);
				pictureSaveProgressDialog.setIcon(R.drawable.ic_launcher);
				pictureSaveProgressDialog.setTitle(dialogTitle);
				pictureSaveProgressDialog.setMessage(dialogContent);
				pictureSaveProgressDialog.show();
				// The maximum of 200000 stays until a file_download_size broadcast sets the real
				// one.
				pictureSaveProgressDialog.setMax(200000);
				pictureSaveProgressDialog.setProgress(0);
			}
		}
	}
	
	/**
	 * Compares FwVer with the server's firmware list and, when a newer version exists for this
	 * product, asks whether to download it. isToast decides whether the early exits show a toast;
	 * a failed request always shows one.
	 */
	public void getDvrVersion(boolean isToast) {
		if (FwVer.isEmpty()) {
			if (isToast) {
				showToast("请连接DVR以便正确获取当前固件版本号");
			}
			Logd("请连接DVR以便正确获取当前固件版本号");
			return;
		}
		// Only firmware strings containing "397." or "591A." are checked.
		if(!(FwVer.contains("397.") || FwVer.contains("591A.")))
		{
			if(isToast)
				showToast("当前产品号不对，无法更新");
			return;
		}
		AiproInternet.getDvrVersion(new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String response) {
						try {
							JSONObject html = new JSONObject(response);
							if (html.getBoolean("success")) {
								String newVer = "";
	                            // The text after the last '.' in FwVer picks the product variant.
	                            String ver_num = FwVer.substring(FwVer.lastIndexOf(".")+ 1, FwVer.length());
	                            String cur_product = "";
	                            if (FwVer.contains("397.")) {
	                                if (ver_num.equals("15090216"))
	                                {
	                                    cur_product = "M17W";
	                                } else if(ver_num.equals("15090217"))
	                                {
	                                    cur_product = "M17W"+ "-costdown";
	                                } else if(ver_num.equals("15091511")){
	                                    cur_product = "M17W"+ "-costdown";
	                                } else {
	                                    cur_product = "";
	                                }

	                                // a non-empty version number not mapped above decides the product by
	                                // its parity
	                                if(cur_product.isEmpty() && !ver_num.isEmpty())
	                                {
	                                    // A numeric suffix not listed above picks the product by
	                                    // parity: "101" is odd and gives the base name, "100" is
	                                    // even and gives the -costdown variant.
	                                    if(Long.valueOf(ver_num)%2 != 0)
	                                    {
	                                        cur_product = "M17W";
	                                    } else {
	                                        cur_product = "M17W"+ "-costdown";
	                                    }
	                                }

	                            } else if (FwVer.contains("591A.")) {
	                            		cur_product = "591A";
	                            } else {
	                                cur_product = "";
	                            }
	                            
	                            String targetProduct = "";

	                            if (html.getJSONArray("data") != null && html.getJSONArray("data").length() > 0) 
	                            {
	                            		for(int i=0;i<html.getJSONArray("data").length();++i)
	                            		{
			                            	final String newProduct = html.getJSONArray("data").getJSONObject(i).getString("product");
			                            	String targetVer = html.getJSONArray("data").getJSONObject(i).getString("version");
			                            	// The first entry whose product equals the device's
			                            	// product decides the outcome; an empty cur_product
			                            	// never matches.
			                            	if(!newProduct.isEmpty() && newProduct.equals(cur_product))
			                            	{
			                            		targetProduct = newProduct;
			                            		// An equal version records its suffix as newest_ver
			                            		// and ends the check with no dialog.
			                            		if(FwVer.equals(targetVer))
			                            		{
			                            			if (isToast) {
			                                            showToast("当前已是最新版本");
			                                        }
			                            			Logd("当前已是最新版本");
			                            			SharedPreferencesDealRemote.getInstance().setKeyValue("newest_ver", targetVer.substring(targetVer.lastIndexOf(".") + 1, targetVer.length()));
			                        				return;
			                        			}else{
				                            		newVer = targetVer;
			                        			}
			                        			break;
			                        		}
			                            }
	                            }
                                // Empty when no entry matched the product, so no dialog appears.
                                if(newVer.isEmpty())
                        		{
                        			Logd("获取版本信息为空");
                        			return;
                        		}
								SharedPreferencesDealRemote.getInstance().setKeyValue("newest_ver", newVer.substring(newVer.lastIndexOf(".") + 1, newVer.length()));
								
								//判断版本不一致
                                String msg = "";
                                // The prompt text depends on whether the network status is 1.
                                if(new networkStatus().getNetStatus()!= 1)
                                {
                                    msg = "您当前的网络不在wifi中,确定下载？";
                                }else{
                                	msg = "您当前的网络在wifi中,确定下载？";
                                }
                                final String final_verStr = newVer;
                                final String final_targetProduct = targetProduct;
                                new CustomDialog.Builder(getLastActivity())
                                    .setTitle("检查到有新的固件版本")
                                    .setMessage(msg)
                                    .setIcon(R.drawable.ic_launcher)
                                    .setPositiveButton("确定",new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        	// A local progress dialog, separate from the
                                        	// receiver's field, is handed to UpdateDvrDownload for
                                        	// the package download.
                                        	final ProgressDialog pictureSaveProgressDialog = new ProgressDialog(getLastActivity());
                        					pictureSaveProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        					pictureSaveProgressDialog.setCancelable(false);
                        					pictureSaveProgressDialog.setCanceledOnTouchOutside(false);
                        					pictureSaveProgressDialog.setTitle("更新");
                        					pictureSaveProgressDialog.setMessage("下载更新包...");
                        					pictureSaveProgressDialog.show();
                        					AiproInternet.UpdateDvrDownload(pictureSaveProgressDialog,final_verStr,final_targetProduct);
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton("取消",new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                        }
                                   }).create().show();
							} else {
								Logd("----noSucceed---");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
					showToast("获取服务器最新固件版本号失败，请切换网络到我的栏目进行检查更新");
				}
		 });
	}
	
	/**
	 * Runs once from initMember and sets DEFAULT_H264_URL from the camera's reply. The camera IP
	 * is read on the UI thread before the request runs in the background.
	 */
	private class GetRTSP_AV1 extends AsyncTask<URL, Integer, String> {
		String CamIp;
		
		@Override
		protected void onPreExecute()
		{
			CamIp = CameraCommand.getCameraIp();
			Log.d("Get Camera IP","IP="+CamIp);
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(URL... params) {
			URL url = CameraCommand.commandQueryAV1Url();
			
			if(url!=null)
				return CameraCommand.sendRequest(url);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			  WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		      DhcpInfo d = wifi.getDhcpInfo();
			  // The URL is updated when Wi-Fi DHCP reports a gateway or a camera IP was found;
			  // otherwise DEFAULT_H264_URL is left as it was.
			  if(d != null && d.gateway != 0 || CamIp!=null)
			  {
				String DEFAULT_H264_PCM_URL = "";
			  	if(result!=null)
			  	{
			  		Log.d("yzy","--------result:"+result);
			  		try{
			  			// Takes the text after "Camera.Preview.RTSP.av=" up to the device's line
			  			// separator. A reply with "Camera.Preview.RTSP.av=4" on its own line
			  			// yields 4. If any text remains after the digits, parsing fails and the
			  			// URL stays empty.
			  			String AV1 = result.split("Camera.Preview.RTSP.av=")[1].split(System.getProperty("line.separator"))[0];
			  			int i = Integer.valueOf(AV1);
			  			// Codes 1 to 4 pick the av1, v1, av2 or av4 path. Any other code leaves
			  			// the URL empty.
			  			switch(i)
			  			{
				  			case 1:
				  			{
				  				DEFAULT_H264_PCM_URL = "rtsp://" + CamIp + DEFAULT_RTSP_MJPEG_AAC_URL;
				  				break;
				  			}
				  			case 2:
				  			{
				  				DEFAULT_H264_PCM_URL = "rtsp://" + CamIp + DEFAULT_RTSP_H264_URL;
				  				break;
				  			}
				  			case 3:
				  			{
				  				DEFAULT_H264_PCM_URL = "rtsp://" + CamIp + DEFAULT_RTSP_H264_AAC_URL;
				  				break;
				  			}
				  			case 4:
				  			{
				  				DEFAULT_H264_PCM_URL = "rtsp://" + CamIp + DEFAULT_RTSP_H264_PCM_URL;
				  				break;
				  			}
			  			}
			  		} catch(Exception e){
			  		}
			  	}
			  	// Also runs when result is null, so a failed query clears DEFAULT_H264_URL to an
			  	// empty string.
			  	DEFAULT_H264_URL = DEFAULT_H264_PCM_URL;
				 super.onPostExecute(result);
			  }
			  else
				 Log.d("yzy","----dhcpInfo=null");
		}
		
		
	}
	//默认播放音频编码格式
	public static final String DEFAULT_RTSP_H264_AAC_URL = "/liveRTSP/av2";
	public static final String DEFAULT_RTSP_H264_PCM_URL = "/liveRTSP/av4";
	public static final String DEFAULT_RTSP_MJPEG_AAC_URL = "/liveRTSP/av1";
	public static final String DEFAULT_RTSP_H264_URL = "/liveRTSP/v1";
	public static final String DEFAULT_MJPEG_PUSH_URL = "/cgi-bin/liveMJPEG";
	public static final String DEFAULT_MJPEG_PULL_URL = "/cgi-bin/staticMJPEG";
	public static String DEFAULT_H264_URL = "";
	public static String mRecordStatus = "";
	public static String moboplayerVersion = "";
	
	public static final String EXCEPTIONDIRECTORY = "/AiproException";
}
