/*
 * Tracks one change of the device's Wi-Fi name and password in a single shared instance.
 * startTrace stores the old and new credentials and sends the new ones to the device, but only
 * when no change is already in progress. changeSuccess then hands both pairs to the link manager
 * and sets the link flag, and closeTrace ends the change and joins the new network. openLinkTimer
 * arms a 20-second fallback that resets both flags and asks the Wi-Fi manager to refresh its
 * state; closeLinkTimer and clearState cancel it.
 */
package com.renvevel.aiproforremote.function;

import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.manager.DeviceLinkManager;
import com.renvevel.aiproforremote.manager.DeviceWifiManager;

import java.util.Timer;
import java.util.TimerTask;

public class SettingWifiSSIDOrPasswordTrace {

	/**
	 * Delay before the fallback task in openLinkTimer runs, in milliseconds: 20*1000 = 20 seconds.
	 */
	public final static int RESTART_WAITTIME=20*1000;
	private Timer LinkStateTimer;
	
	/**
	 * True from startTrace until closeTrace, changeWifiInfoFailue, the timer task or clearState
	 * ends the change; it gates both startTrace and changeSuccess.
	 */
	boolean bSettingWifiSSIDState=false;
	
	String oldWifiSSID,oldWifiPassword,newWifiSSID,newwifiPassword;
	
	/**
	 * Set by changeSuccess, cleared by the timer task and clearState, and read through
	 * isbLinkState.
	 */
	boolean bLinkState=false;
	
	public void Logd(String s){
		Application.Logd(this.getClass().getCanonicalName(), s);
	}
	
	public boolean isbSettingWifiSSIDState() {
		return bSettingWifiSSIDState;
	}

	public void setbSettingWifiSSIDState(boolean bSettingWifiSSIDState) {
		this.bSettingWifiSSIDState = bSettingWifiSSIDState;
	}	
	
	public static SettingWifiSSIDOrPasswordTrace getInstance() {
		return SettingWifiSSIDOrPasswordTraceProduce.instance;
	}

	public static class SettingWifiSSIDOrPasswordTraceProduce {
		/**
		 * Created when the holder class is first loaded, which the JVM does once, so every
		 * getInstance call returns this same object.
		 */
		public static SettingWifiSSIDOrPasswordTrace instance = new SettingWifiSSIDOrPasswordTrace();
	}
	
	public void changeWifiInfoFailue(){
		setbSettingWifiSSIDState(false);		
		UtilAssist.Util_SendBroadCast("changewifiinfo_failue");
	}
	
	//设置设备wifi参数（ssid,password）
	public void startTrace(String oldWifiSSID,String oldWifiPassword,String newWifiSSID,String newwifiPassword){
		
		if(bSettingWifiSSIDState==false){
			setbSettingWifiSSIDState(true);	
			this.oldWifiSSID=oldWifiSSID;
			this.oldWifiPassword=oldWifiPassword;
			this.newWifiSSID=newWifiSSID;
			this.newwifiPassword=newwifiPassword;
			AmbaDeviceCommand.setWifiSSIDOrPassword(newWifiSSID, newwifiPassword);
		}	
	}
	
	//重连新的wifi
	public void closeTrace(){
		setbSettingWifiSSIDState(false);
		UtilAssist.Util_SendBroadCast("wifirestart_success_link");
		
		// Joins with the credentials saved by startTrace; if startTrace never ran, both are null.
		DeviceWifiManager.getInstance().Connect(newWifiSSID, newwifiPassword);
	}
	
	//修改参数成功
	public void changeSuccess(){
		if(bSettingWifiSSIDState==true){
			Logd("150328 -- closeCommandSocket -- 4");
			DeviceLinkManager.getInstance().changeContent(oldWifiSSID, oldWifiPassword, newWifiSSID, newwifiPassword);
			bLinkState=true;
			UtilAssist.Util_SendBroadCast("changewifiinfo_success");				
		}
	}
	
    public void openLinkTimer() {
		
		LinkStateTimer = new Timer();
		LinkStateTimer.schedule(new TimerTask() {
			public void run() {
				Logd("150324 -- run -- schedule");
				setbSettingWifiSSIDState(false);
				setAutoContectNewWifi(false);
				bLinkState=false;
				// Cancelling from inside its own task lets the timer thread end once this run
				// finishes, and the next openLinkTimer makes a new Timer.
				closeLinkTimer();
				UtilAssist.Util_SendBroadCast("wifirestart_end");
				DeviceWifiManager.getInstance().updateDeviceWifiState();
				setbSettingWifiSSIDState(false);
			}
		}, RESTART_WAITTIME);
		
	}
    
	public void setAutoContectNewWifi(boolean b) {
		
	}

	public synchronized void closeLinkTimer(){
		if(LinkStateTimer!=null){
			LinkStateTimer.cancel();
			LinkStateTimer=null;
		}
	}

	public boolean isbLinkState() {
		return bLinkState;
	}

	public void clearState(){
		closeLinkTimer();
		bSettingWifiSSIDState=false;
		bLinkState=false;
	}
    
}
