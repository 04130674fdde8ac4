/*
 * Inflates its layout into itself, keeps the title, text button and choose-all button for later
 * changes, and forwards back, text-button and function-button taps to a TopFunctionBarInterface.
 * The choose-all button gets no listener here; getChooseAll hands it out so the owner can show it
 * and attach one.
 */
package com.renvevel.aiproforremote.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.appinterface.TopFunctionBarInterface;

/** The top bar: back, title, choose-all (hidden until choose mode), text button, function button. */
public class TopFunctionBar extends LinearLayout {
	private final TextView title;
	private final Button textBtn, chooseAll;
	/**
	 * Must be set with setResponse before any tap: all three click handlers call it without a null
	 * check.
	 */
	private TopFunctionBarInterface response;

	public TopFunctionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Centres the inflated children vertically within the bar.
		setGravity(Gravity.CENTER_VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.widget_top_function_bar, this, true);
		title = (TextView) findViewById(R.id.top_title);
		textBtn = (Button) findViewById(R.id.top_text_btn);
		chooseAll = (Button) findViewById(R.id.top_choose_all);
		findViewById(R.id.top_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				response.onClickBack();
			}
		});
		textBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				response.onClickTextBtn();
			}
		});
		findViewById(R.id.top_function_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				response.onClickFunctionBtn();
			}
		});
	}

	public void setResponse(TopFunctionBarInterface response) {
		this.response = response;
	}

	public void SetTitle(String text) {
		title.setText(text);
	}

	public void setBtnTextString(String text) {
		textBtn.setText(text);
	}

	/**
	 * Returned as a View so callers can change its visibility or set a listener.
	 */
	public View getChooseAll() {
		return chooseAll;
	}
}
