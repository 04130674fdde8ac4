/*
 * Follows a change of the device's Wi-Fi name and password through to reconnecting on the new
 * network, in a single shared instance. startTrace sends the new credentials, and changeSuccess
 * records them with the link manager and sets bSettingSuccess. Later, oldWifiBreak acts when the
 * network reported as gone is the old or the new one and the current link already names the new
 * SSID: it either reconnects at once or arms a 50-second timer. While that timer runs,
 * newWifiOnline waits for the new SSID to appear, then cancels the timer and reconnects. If the
 * timer fires first, the change is reported as timed out.
 */
package com.renvevel.aiproforremote.function;

import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.manager.DeviceLinkManager;
import com.renvevel.aiproforremote.manager.DeviceWifiManager;

import java.util.Timer;
import java.util.TimerTask;

public class SettingWifiSSIDOrPasswordTraceSave {

	private Timer timerToRestartTimer;
	/**
	 * Time allowed for the new network to appear after oldWifiBreak arms the timer: 50*1000 ms =
	 * 50 seconds.
	 */
	public final static int RESTART_WAITTIME=50*1000;
	
	boolean bSettingWifiSSIDState=false;
	/**
	 * Set only by openLinkTimer, so newWifiOnline acts only while the timeout is pending; it is
	 * cleared whenever the setting flag goes false.
	 */
	boolean bAutoContectNewWifi=false;
	
	String oldWifiSSID,oldWifiPassword,newWifiSSID,newwifiPassword;
	
	boolean bSettingSuccess=false;
	
	public void Logd(String s){
		Application.Logd(this.getClass().getCanonicalName(), s);
	}
	
	public boolean isbSettingWifiSSIDState() {
		return bSettingWifiSSIDState;
	}

	public void setbSettingWifiSSIDState(boolean bSettingWifiSSIDState) {
		this.bSettingWifiSSIDState = bSettingWifiSSIDState;
		// Ending a change also disarms newWifiOnline, so a late sighting of the new SSID after a
		// failure or timeout does nothing.
		if(bSettingWifiSSIDState==false){
			bAutoContectNewWifi=false;
		}
	}	
	
	public boolean isAutoContectNewWifi() {
		return bAutoContectNewWifi;
	}

	public void setAutoContectNewWifi(boolean bAutoContectNewWifi) {
		this.bAutoContectNewWifi = bAutoContectNewWifi;
	}

	public static SettingWifiSSIDOrPasswordTraceSave getInstance() {
		return SettingWifiSSIDOrPasswordTraceSaveProduce.instance;
	}

	public static class SettingWifiSSIDOrPasswordTraceSaveProduce {
		public static SettingWifiSSIDOrPasswordTraceSave instance = new SettingWifiSSIDOrPasswordTraceSave();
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
	
	//直接重连新的wifi
	public void closeTrace(){
		setbSettingWifiSSIDState(false);
		UtilAssist.Util_SendBroadCast("wifirestart_success_link");
		DeviceWifiManager.getInstance().Connect(newWifiSSID, newwifiPassword);
	}
	
	//修改参数成功
	public void changeSuccess(){
		if(bSettingWifiSSIDState==true){
			DeviceLinkManager.getInstance().changeContent(oldWifiSSID, oldWifiPassword, newWifiSSID, newwifiPassword);
			UtilAssist.Util_SendBroadCast("changewifiinfo_success");				
			bSettingSuccess=true;
		}
	}
	
	public void newWifiOnline(String ssid){
		// Both SSIDs must match the new one: the network just reported, and the network named in
		// the current link info; when armed, a null ssid throws here.
		if((bAutoContectNewWifi==true)&&(ssid.equals(newWifiSSID))){
			if(DeviceLinkManager.getInstance().getCurrentDeviceLinkInfo().deviceLinkInfo.ssid.equals(newWifiSSID)){
				closeLinkTimer();
				closeTrace();
			}
		}
		
	}
	
	public void oldWifiBreak(String ssid){
		// bSettingSuccess is set only by changeSuccess and cleared by the first break that passes
		// the checks below, so the reconnect path runs at most once per changeSuccess call.
		if(bSettingSuccess==true){
			if((ssid.equals(oldWifiSSID))||(ssid.equals(newWifiSSID))){
				
				if(DeviceLinkManager.getInstance().getCurrentDeviceLinkInfo().deviceLinkInfo.ssid.equals(newWifiSSID)){
					bSettingSuccess=false;
					UtilAssist.Util_SendBroadCast("wifi_restart");
					// With a link state of 0, the new network is joined right away and the change
					// ends; any other state waits on the timer for newWifiOnline instead.
					if(DeviceLinkManager.getInstance().getCurrentDeviceLinkInfo().state==0){
						DeviceWifiManager.getInstance().Connect(newWifiSSID, newwifiPassword);
						closeTrace();
					}else{
						openLinkTimer();
					}				
				}
				
			}
		}
	}
	
	public void openLinkTimer() {
		bAutoContectNewWifi=true;
		timerToRestartTimer = new Timer();
		timerToRestartTimer.schedule(new TimerTask() {
			public void run() {
				//50s 还未连上本地wifi，修改失败
				setbSettingWifiSSIDState(false);
				// Cancelling from inside its own task ends the timer thread after this run.
				closeLinkTimer();
				UtilAssist.Util_SendBroadCast("wifirestart_outtime");
				setAutoContectNewWifi(false);
			}
		}, RESTART_WAITTIME);
	}

	public void closeLinkTimer() {
		if (timerToRestartTimer != null) {
			timerToRestartTimer.cancel();
			timerToRestartTimer = null;
		}
	}
	
}
