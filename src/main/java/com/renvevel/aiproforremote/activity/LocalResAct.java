/*
 * Hosts a local media browser that shows pictures or videos, chosen by the int extra "type" (1 or
 * missing means pictures, 2 means videos), inside a single fragment managed by
 * MainFragmentManager. The top bar's text button toggles a selection mode that reveals a bottom
 * bar with share and delete buttons, and its choose-all button selects or clears every item in the
 * current fragment's adapter. A "localmedia_selmedia" broadcast carrying an int status restyles
 * those two buttons; the receiver is registered in initMember and unregistered in onDestroy. Every
 * click handler casts mainFragmentManager.mCurrentFragment to the picture or video fragment
 * according to the same "type" extra.
 */
package com.renvevel.aiproforremote.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.BaseActivity;
import com.renvevel.aiproforremote.appinterface.MainFragmentManagerInterface;
import com.renvevel.aiproforremote.appinterface.TopFunctionBarInterface;
import com.renvevel.aiproforremote.factory.MainFragmentFactory;
import com.renvevel.aiproforremote.fragment.LocalPictureFragment;
import com.renvevel.aiproforremote.fragment.LocalVedioFragment;
import com.renvevel.aiproforremote.function.ShareSdkUtils;
import com.renvevel.aiproforremote.function.UtilAssist;
import com.renvevel.aiproforremote.manager.MainFragmentManager;
import com.renvevel.aiproforremote.manager.MediaLibrary;
import com.renvevel.aiproforremote.widget.CustomDialog;
import com.renvevel.aiproforremote.widget.FileListView;
import com.renvevel.aiproforremote.widget.MediaDisplayAdapter;
import com.renvevel.aiproforremote.widget.TopFunctionBar;

public class LocalResAct extends BaseActivity implements TopFunctionBarInterface, MainFragmentManagerInterface{
	
	public TopFunctionBar topFunctionBar;
	
	/**
	 * Static, so the broadcast receiver and every instance share the buttons last assigned in
	 * findWidget.
	 */
	public static Button mDeleteBtn, mShareBtn;
	
	MainFragmentManager mainFragmentManager;
	
	Animation mShowAction, mHiddenAction;
	
	RelativeLayout rl_functionBar;
	
	/**
	 * Holds the last result of the video fragment's getSelectArray; null means there is nothing to
	 * share.
	 */
	String selectItem;
	
	/**
	 * Set true when choose-all clears the video selection, so the next clickShare shows the
	 * "choose a file" toast even if selectItem still holds an old value; clickShare resets it
	 * afterwards.
	 */
	private boolean SelectItem_null = false;
	
	
	/**
	 * Status 0 shows the normal icons with both buttons enabled, 1 shows the selected icons with
	 * both enabled, and 2 shows the selected delete icon with share disabled; other values change
	 * nothing, and a missing extra counts as 0.
	 */
	private BroadcastReceiver mselectReceiver =new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("localmedia_selmedia")) {
				int status = intent.getIntExtra("key_int", 0);
				Log.d("status","------status------- = "+status);
				if (status == 0) {
					mDeleteBtn.setBackgroundResource(R.drawable.del);
					mDeleteBtn.setEnabled(true);
					mShareBtn.setBackgroundResource(R.drawable.share);
					mShareBtn.setEnabled(true);
					Log.e("xxx", "invisable--------------");

				}else if(status == 1){
					mShareBtn.setEnabled(true);
					mDeleteBtn.setEnabled(true);

					mShareBtn.setBackgroundResource(R.drawable.share_sel);

					mDeleteBtn.setBackgroundResource(R.drawable.del_sel);
				}
				else if(status == 2){
					mDeleteBtn.setBackgroundResource(R.drawable.del_sel);

					mShareBtn.setBackgroundResource(R.drawable.share);
					mShareBtn.setEnabled(false);
				}
			}
		}
		
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			
		}
	}
	
	@Override
	protected void initMember() {
		// Registered on the application object, not this activity, and unregistered in onDestroy.
		// The filter action must match the string checked in onReceive.
		Application.getInstance().registerReceiver(mselectReceiver, new IntentFilter("localmedia_selmedia"));
	
		// Every click handler below reaches the visible fragment through this manager's
		// mCurrentFragment.
		mainFragmentManager = new MainFragmentManager(this);
		
		// Played only when the video selection bar is shown or hidden; picture mode toggles the
		// bar without animation.
		mShowAction = AnimationUtils.loadAnimation(this, R.anim.activity_open_enter);
		mHiddenAction = AnimationUtils.loadAnimation(this,R.anim.activity_close_out);
		
		super.initMember();
	}

	@Override
	protected int getContentViewId() {
		return R.layout.act_localres;
	}

	@Override
	protected void findWidget() {
		mShareBtn =(Button) findViewById(R.id.share);
		mDeleteBtn =(Button) findViewById(R.id.delete);

		topFunctionBar = (TopFunctionBar) findViewById(R.id.act_res_topfunctionbar);
		// For videos each click flips selectAllBoolean: true adds every adapter item not yet
		// selected, false clears the selection and broadcasts status 0 to reset the buttons;
		// pictures delegate to the adapter's setAllSelect.
		topFunctionBar.getChooseAll().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Any value other than 1 is treated as the video fragment here.
				int type=getIntent().getIntExtra("type", 1);
				if(type!=1){
					LocalVedioFragment.ChildAdapter adapter =((LocalVedioFragment) mainFragmentManager.mCurrentFragment).adapter;
					int count =adapter.getCount();
					adapter.selectAllBoolean=!adapter.selectAllBoolean;
					boolean selectAllButton =adapter.selectAllBoolean;
					if(selectAllButton){
						Log.e("xxx", "qqqqqqq");
						for(int i=0;i<count;i++){
							String mp4 =adapter.getItem(i);
							// The contains check prevents duplicates, e.g. with 5 items and 2
							// already selected only 3 are added.
							if(!adapter.SelectItem.contains(mp4)){
								adapter.SelectItem.add(mp4);
							}

						}
						adapter.notifyDataSetChanged();
					}
					else{
						Log.e("xxx", "222222");
						adapter.SelectItem.clear();
						adapter.notifyDataSetChanged();
						// Both fields are cleared so clickShare refuses to share until a new
						// selection is read.
						SelectItem_null =true;
						selectItem = null;
						UtilAssist.Util_SendBroadCast("localmedia_selmedia", 0);//通知按钮灰掉
						
					}
				} else{
					((LocalPictureFragment) mainFragmentManager.mCurrentFragment).fileListView.mPictureAdapter.setAllSelect();
				}
			}
		});
		rl_functionBar =(RelativeLayout) findViewById(R.id.preview_functionBar);
	}

	@Override
	protected void initWidget() {
		
		topFunctionBar.setResponse(this);
		
		// The container must be set before addFragment places a fragment in it.
		mainFragmentManager.SetFragmentManager(getSupportFragmentManager(), R.id.act_res_fragment_container);

		// 1: pictures, 2: videos
		int type = getIntent().getIntExtra("type", 1);
		// Only 1 and 2 add a fragment; any other value leaves the container empty.
		switch (type) {
		case 2:
			mainFragmentManager.addFragment(MainFragmentFactory.FRAGMENT_LOCAL_VIDEO);
			break;

		case 1:
			mainFragmentManager.addFragment(MainFragmentFactory.FRAGMENT_LOCAL_PICTURE);
			break;
		}
	}

	/**
	 * Pictures only show a waiting toast; videos read the selection string from the fragment and
	 * hand it to ShareSdkUtils unless it is null or was cleared by choose-all.
	 */
	public void clickShare(View v) {

		int type=getIntent().getIntExtra("type", 1);
		if(type==1){

			Log.d("MYZ_A", "is picture share!");
			Application.showToast(Application.getAppString(R.string.tip_waite));
		}else {
			selectItem=((LocalVedioFragment)mainFragmentManager.mCurrentFragment).getSelectArray();
			Logd("----select----"+selectItem);
			String str = "doshare";
			ShareSdkUtils utils = new ShareSdkUtils(this);
			if(selectItem==null || SelectItem_null){
				Application.showToast(Application.getAppString(R.string.tip_chose_share_file));
			}else{
				utils.doShareVideo(str, selectItem);
				v.setEnabled(true);
			}
			// Reset after every video attempt so the next share depends only on the fragment's
			// current selection.
			SelectItem_null = false;
		}
	}

	/**
	 * Opens the system chooser for a single JPEG; filePath is passed to Uri.parse as is.
	 */
	public void shareSingleFile(String filePath) {
		Intent intent=new Intent(Intent.ACTION_SEND);
		intent.setType("image/jpeg");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(filePath));
		startActivity(Intent.createChooser(intent, "分享"));
	}

	/**
	 * Pictures ask for confirmation in a CustomDialog before deleting; videos pass the request
	 * straight to the fragment's own clickDel.
	 */
	public void clickDel(View v) {
		Log.d("xxx", "del+++++++++++");

		if(getIntent().getIntExtra("type", 1)==1){
		new CustomDialog.Builder(this).setTitle(Application.getAppString(R.string.del))
		.setMessage(Application.getAppString(R.string.tip_sure_del))
		.setPositiveButton(Application.getAppString(R.string.confirm), new DialogInterface.OnClickListener() {
			/*
			 * 删除动作的响应
			 */
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				FileListView fileListView = ((LocalPictureFragment)mainFragmentManager.mCurrentFragment).fileListView;
				// Deletes the adapter's selected items through MediaLibrary, then clears the
				// selection while keeping the adapter in selection mode.
				MediaLibrary.getInstance().deleteMediaList(fileListView.mPictureAdapter.getSelectItemList());
				fileListView.mPictureAdapter.clearSelect();
				fileListView.mPictureAdapter.mIsOptionState = true;
			}
		}).setNegativeButton(Application.getAppString(R.string.cancel2), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
		}
		else {
			((LocalVedioFragment)mainFragmentManager.mCurrentFragment).clickDel(null);
		}
	}
	
	@Override
	protected void initOther() {
		super.initOther();
	}

	@Override
	protected void onDestroy() {
		// Must pair with the registration on the application object in initMember, since that
		// registration is not tied to this activity's lifetime.
		Application.getInstance().unregisterReceiver(mselectReceiver);
		super.onDestroy();
	}

	@Override
	public void setTitle(String title) {
		// When "isUrgent" is 1 the title always becomes the event string and the argument is
		// ignored.
		int isUrgent = getIntent().getIntExtra("isUrgent", 0);
		if(isUrgent==1){
			String str_title = Application.getAppString(R.string.event);
			topFunctionBar.SetTitle(str_title);
		}else{
			topFunctionBar.SetTitle(title);	
		}
	}

	@Override
	public void onClickBack() {
		finish();
	}

	@Override
	public void onClickTextBtn() {
		
		// Toggles selection mode: entering shows the bottom bar and choose-all and turns the
		// button text into cancel; leaving hides them, restores the "choose" text and clears the
		// selection.
		if(getIntent().getIntExtra("type", 1)==1) {//图片——————
			
			MediaDisplayAdapter mPictureAdapter = ((LocalPictureFragment)mainFragmentManager.mCurrentFragment).fileListView.mPictureAdapter;
			if (!mPictureAdapter.mIsOptionState) {
				rl_functionBar.setVisibility(View.VISIBLE);

				topFunctionBar.setBtnTextString(Application.getAppString(R.string.cancel2));
				topFunctionBar.getChooseAll().setVisibility(View.VISIBLE);

				mPictureAdapter.mIsOptionState = true;
			} else {
				// Clearing before leaving ensures that no stale selection survives into the next
				// selection session.
				mPictureAdapter.clearSelect();
				rl_functionBar.setVisibility(View.GONE);
				topFunctionBar.setBtnTextString(Application.getAppString(R.string.chose));
				topFunctionBar.getChooseAll().setVisibility(View.GONE);

				mPictureAdapter.mIsOptionState = false;
			}
		}	else {
			//视屏
			LocalVedioFragment.ChildAdapter adapter = ((LocalVedioFragment)mainFragmentManager.mCurrentFragment).adapter;

			// notifyDataSetInvalidated makes the list redraw every row with or without checkboxes
			// after showCheckBox flips.
			adapter.showCheckBox = !adapter.showCheckBox;
			adapter.notifyDataSetInvalidated();
			if (adapter.showCheckBox) {
				rl_functionBar.startAnimation(mShowAction);
				rl_functionBar.setVisibility(View.VISIBLE);

				topFunctionBar.setBtnTextString(Application.getAppString(R.string.cancel2));
				topFunctionBar.getChooseAll().setVisibility(View.VISIBLE);
			} else {
				rl_functionBar.startAnimation(mHiddenAction);
				rl_functionBar.setVisibility(View.GONE);

				topFunctionBar.setBtnTextString(Application.getAppString(R.string.chose));
				topFunctionBar.getChooseAll().setVisibility(View.GONE);
				// Only the video selection list is cleared here; the share and delete button
				// styles are not reset.
				adapter.SelectItem.clear();
			}
		}

	}

	@Override
	public void onClickFunctionBtn() {
		// The function button always opens LinkAct, whatever the media type.
		startActivity(new Intent(this, LinkAct.class));
	}

	@Override
	public Object getClassInstance() {
		// Gives the interface callers this activity instance.
		return this;
	}

	@Override
	public void onClickMore(boolean isMore) {
		
	}
	
}
