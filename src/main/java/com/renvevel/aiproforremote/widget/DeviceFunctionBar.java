/*
 * Inflates its layout into itself and forwards the full-screen and setting taps to a
 * DeviceFunctionBarInterface that the owning screen sets afterwards.
 */
package com.renvevel.aiproforremote.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.appinterface.DeviceFunctionBarInterface;

/** The bar under the live view: full screen and the camera setting (switch front/rear). */
public class DeviceFunctionBar extends LinearLayout {
	/**
	 * Must be set before the user can tap: both click handlers call it without a null check.
	 */
	private DeviceFunctionBarInterface deviceFunctionBarInterface;

	public DeviceFunctionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// attachToRoot true puts the layout's views under this bar, so the findViewById calls
		// below find them.
		LayoutInflater.from(context).inflate(R.layout.widget_device_function_bar, this, true);
		findViewById(R.id.device_fullscreen).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deviceFunctionBarInterface.onClickFullScreen();
			}
		});
		findViewById(R.id.device_setting).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deviceFunctionBarInterface.onClickSetting();
			}
		});
	}

	public void setDeviceFunctionBarInterface(DeviceFunctionBarInterface deviceFunctionBarInterface) {
		this.deviceFunctionBarInterface = deviceFunctionBarInterface;
	}
}
