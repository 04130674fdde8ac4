/*
 * Holds remote-connection state shared across the app through a lazily created singleton. That
 * state is a network-linked flag, the list of known devices, the index of the chosen device (also
 * stored through SharedPreferenceManager) and handler–device pairs registered for GPS updates.
 * Changes to the link flag and to the chosen device are announced by app broadcasts, and logging
 * out clears the device list. Creating the instance opens the greenDAO database named "db" for
 * writing and builds a FileUploadDao from it. Sharing files starts with a dialog asking for a
 * description, then shows a progress dialog whose outcome depends on the link flag.
 */
package com.renvevel.aiproforremote.manager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.widget.EditText;

import com.renvevel.aiproforcloud.networklibrary.DeviceStatusInfo;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.function.SharedPreferenceManager;
import com.renvevel.aiproforremote.function.UtilAssist;

import de.greenrobot.daoexample.DaoMaster;
import de.greenrobot.daoexample.DaoSession;
import de.greenrobot.daoexample.FileUploadDao;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * ClassName :远程管理类 
 * Function  : 设备状态管理
 */ 
public class RemoteManager {
	private static final String TAG = "AiproForCloud-RemoteManger";
	
	private boolean isNetworkLinked;
	
	/**
	 * currentDeviceNo indexes this list. setDeviceStatusInfoList swaps in another list object, and
	 * getDeviceStatusInfoList hands out the live one.
	 */
	private ArrayList<DeviceStatusInfo> deviceStatusInfoList = new ArrayList<DeviceStatusInfo>();
	/**
	 * -1 (DEFAULT_NO) means no device is chosen; the constant is static, so it is set before any
	 * instance field.
	 */
	private int currentDeviceNo = DEFAULT_NO;
	private static final int DEFAULT_NO = -1;
    private static final int SIZE_ZERO = 0;
	
	/**
	 * Field initializers run in order before the constructor body. So when the singleton is first
	 * created, the database is opened first, then the master, session and DAO are built, each from
	 * the previous one.
	 */
	private SQLiteDatabase db = new DaoMaster.DevOpenHelper(Application.getInstance(), "db", null).getWritableDatabase();
	private DaoMaster daoMaster = new DaoMaster(db);
	private DaoSession daoSession = daoMaster.newSession();
	private FileUploadDao fileUploadDao = daoSession.getFileUploadDao();
	
	private RemoteManager() {
		// These statics are reset to 0 whenever an instance is created; with the holder below that
		// happens once.
		uploadTotalCount = 0;
		hasUploadCount = 0;
		
	}
	
	public static RemoteManager getInstance() {
        return RemoteManagerProduce.instance;
    }
	
	public static class RemoteManagerProduce {
        /**
         * Created when RemoteManagerProduce is first initialized, normally on the first
         * getInstance call.
         */
        public static final RemoteManager instance = new RemoteManager();
    }
	
	public static void Logd(String msg) {
        Application.Logd(TAG,msg);
    }

	/**
	 * Inner (non-static) class, so each pair also keeps a reference to the RemoteManager that
	 * created it.
	 */
	public class HandlerWithDeviceId
	{
		Handler handler;
		String strDevID;
		public HandlerWithDeviceId(Handler handler,String strDevID)
		{
			this.handler = handler;
			this.strDevID = strDevID;
		}
	}

	private ArrayList<HandlerWithDeviceId> GPSInfoHandlerWithDeviceIdList = new ArrayList<HandlerWithDeviceId>();

	public boolean isNetworkLinked() {
        return isNetworkLinked;
    }

    public ArrayList<DeviceStatusInfo> getDeviceStatusInfoList() {
        return deviceStatusInfoList;
    }

    public void setDeviceStatusInfoList(ArrayList<DeviceStatusInfo> deviceStatusInfoList) {
        this.deviceStatusInfoList = deviceStatusInfoList;
    }
	
	/**
	 * true broadcasts login. false broadcasts logout and empties the device list but leaves
	 * currentDeviceNo as it was, so getCurrentDeviceStatusInfo then returns null.
	 */
	public void setNetworkLinked(boolean isNetworkLinked) {
		Logd("150401 -- setNetworkLinked -- isNetworkLinked = "+isNetworkLinked);
		
		this.isNetworkLinked = isNetworkLinked;

		if(isNetworkLinked) {
			UtilAssist.Util_SendBroadCast("aiproforcloud_remote_login");
		}
		else {
			UtilAssist.Util_SendBroadCast("aiproforcloud_remote_logout");
			deviceStatusInfoList.clear();
		}
	}
	
	public void clearDeviceStatusInfo() {
		deviceStatusInfoList.clear();
	}
	
    public int getCurrentDeviceNo() {
        return currentDeviceNo;
    }

    /**
     * Persists the index and broadcasts on every call, even when the value is unchanged; the index
     * is not checked against the list.
     */
    public void setCurrentDeviceNo(int currentDeviceNo) {
        this.currentDeviceNo = currentDeviceNo;
        SharedPreferenceManager.getInstance().recordDefaultPlayProductNumber(currentDeviceNo);
        
        UtilAssist.Util_SendBroadCast("aiproforcloud_device_number_update");
    }
    
    /**
     * Restores the stored index, then fixes it against the list: an empty list gives -1, and an
     * index at or past the end becomes 0. Example: stored 3 with 2 devices gives 0, persisted and
     * broadcast; stored 1 keeps 1 with no broadcast; stored -1 with devices present stays -1.
     */
    public void initCurrentDeviceNo() {
        currentDeviceNo = SharedPreferenceManager.getInstance().getDefaultPlayProductNumber();
        if (getDeviceStatusInfoList().size() == SIZE_ZERO) {
            setCurrentDeviceNo(DEFAULT_NO);
        } else {
            if ( currentDeviceNo >= getDeviceStatusInfoList().size() ) {
                setCurrentDeviceNo(0);
            }
        }
    }
	
	public DeviceStatusInfo getCurrentDeviceStatusInfo() {
		// Returns null when no device is chosen or the index is past the end, e.g. index 2 with
		// two devices.
		if(currentDeviceNo != DEFAULT_NO && deviceStatusInfoList.size() > currentDeviceNo )
			return deviceStatusInfoList.get(currentDeviceNo);
		else 
			return null;
	}
	
	public static int uploadTotalCount=0;
	public static int hasUploadCount=0;
	
	
	public static  enum CallBackFail
    {
		FAILUE_FUNCTION_STARTNETWORK,
		FAILUE_FUNCTION_CLOSENETWORK,
		FAILUE_FUNCTION_CANCELALARMINFO,
		FAILUE_FUNCTION_GETDEVICESTATUS,
		FAILUE_FUNCTION_START_REALTIMEMONITORVIDEOSTREAM,
		FAILUE_FUNCTION_STOP_REALTIMEMONITORVIDEOSTREAM,
		FAILUE_FUNCTION_DOWNLOADVIDEO,
		FAILUE_FUNCTION_UPLOADFILE,
		FAILUE_FUNCTION_OPENGPSINFO,
		FAILUE_FUNCTION_CLOSEGPSINFO,
		FAILUE_FUNCTION_SNAPSHOT,
    }
	
	public void startNetwork() {
		
		
	}
	
	public void netWorkLogout() {
		
		deviceStatusInfoList.clear();

		GPSInfoHandlerWithDeviceIdList.clear();
	}
	
	/**
	 * Duplicates are allowed; each call adds another pair.
	 */
	public void addGPSInfoHandler(Handler handler,String strDevId)
	{
		GPSInfoHandlerWithDeviceIdList.add(new HandlerWithDeviceId(handler,strDevId));
	}
	
	public void removeGPSInfoHandler(Handler handler,String strDevId)
	{
		Iterator<HandlerWithDeviceId> iter = GPSInfoHandlerWithDeviceIdList.iterator();
		
		while(iter.hasNext())
		{
			HandlerWithDeviceId handlerWithDeviceId = iter.next();
			// Handlers are matched by identity and device ids by equals; only the first matching
			// pair is removed.
			if(handlerWithDeviceId.handler == handler && handlerWithDeviceId.strDevID.equals(strDevId))
			{
				GPSInfoHandlerWithDeviceIdList.remove(handlerWithDeviceId);
				// The loop must stop right after removing through the list, because continuing
				// with this iterator would make next() throw ConcurrentModificationException.
				break;
			}
		}
	}
	
	public void removeGPSInfoHandlerAll()
	{
		GPSInfoHandlerWithDeviceIdList.clear();
	}
	
	public void addDeviceStatusInfo(String deviceId) {
		DeviceStatusInfo deviceStatusInfo = new DeviceStatusInfo(deviceId);
		deviceStatusInfoList.add(deviceStatusInfo);
	}
	
	/**
	 * A bad index throws IndexOutOfBoundsException. Removal goes by the entry's id, so the first
	 * entry with that id is removed, which is an earlier one if ids repeat.
	 */
	public void removeDeviceStatus(int deviceIndex) {
		DeviceStatusInfo deviceStatusInfo = deviceStatusInfoList.get(deviceIndex);
		removeDeviceStatus(deviceStatusInfo.strDevID);
	}
	
	/**
	 * An unknown id changes nothing. currentDeviceNo is not adjusted, so after a removal it may
	 * point at a different device or past the end.
	 */
	public void removeDeviceStatus(String strDevId) {
		DeviceStatusInfo deviceStatusToRemove = null;
		
		
		for(DeviceStatusInfo deviceStatusInfo : deviceStatusInfoList) {
			if(deviceStatusInfo.strDevID.equals(strDevId)) {
				deviceStatusToRemove = deviceStatusInfo;
				break;
			}
		}

		if(deviceStatusToRemove != null) {
			deviceStatusInfoList.remove(deviceStatusToRemove);
		}
	}
	
	public void closeNetwork() {
		Logd("150401 -- closeNetwork");
		
		
		
	}
	
	public void getDeviceStatus() {
		Logd("150401 -- getDeviceStatus");
		
		
		
	}
	
	public ProgressDialog dialogHint;
	
	protected boolean isOpenSubtitleFileSuccess;
	
	protected void openSubtitleFile(String subtitlePath, int subtitleType) {
		if (!new File(subtitlePath).exists()) {
			isOpenSubtitleFileSuccess = false;
			return;
		}
		isOpenSubtitleFileSuccess = false;
	}

	/**
	 * The typed description is read only when OK is pressed, then passed to shareFile with the
	 * same file list, type and context; Cancel just closes the dialog.
	 */
	public void showShareDialog(final ArrayList<String> filenames,final int fileType,final Context context)
	{
		final EditText et_share = new EditText(context);
		new AlertDialog.Builder(context)
		.setTitle("分享描述")
		.setMessage("")
		.setView(et_share)
		.setPositiveButton(Application.getAppString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				String shareMsg = et_share.getText().toString();
				Logd("shareMsg:"+shareMsg);
		        shareFile(filenames,shareMsg, fileType,context);
				dialog.dismiss();
			}
		})
		.setNegativeButton(Application.getAppString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
			}
		})
		.create()
		.show();
	}
	
	/**
	 * list needs at least one entry, since its first name becomes the dialog message; an empty
	 * list makes get(0) throw.
	 */
	public void shareFile(final ArrayList<String> list,final String shareInfo,final int fileType,final Context context)
	{
		dialogHint = new ProgressDialog(context);
		dialogHint.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialogHint.setCancelable(true);
		dialogHint.setCanceledOnTouchOutside(true);
		dialogHint.setIcon(R.drawable.ic_launcher);
		dialogHint.setTitle("分享到广场");
		dialogHint.setMessage(list.get(0));
		dialogHint.show();
		
		// When linked, the dialog is left showing and only uploadTotalCount grows by one.
		// Otherwise the dialog is dismissed and a not-linked toast is shown.
		if(isNetworkLinked)
		{
			uploadTotalCount++;
			return;
		}
		else
		{
			dialogHint.dismiss();
			Application.showToast(R.string.tip_not_linked);
			return;
		}
	}
}
