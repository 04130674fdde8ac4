/*
 * Shows local .MOV videos in a grid. Each row has a checkbox, and the selection is shared by the
 * delete, share, upload and select-all buttons. The "isUrgent" intent extra chooses which files
 * initOther loads into listData and whether the share and upload buttons appear. listData is the
 * list the adapter displays and is also handed to the player. Deleting removes the chosen files
 * and their Collect rows from a greenDAO database opened in initMember. Rows take cached
 * thumbnails, or start a background thread that posts a what=1 message to handler, which updates
 * the row if it is still on screen.
 */
package com.renvevel.aiproforremote.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvevel.aiproforremote.activity.CloudLivePayerAct;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.BaseApplication;
import com.renvevel.aiproforremote.app.MainFragment;
import com.renvevel.aiproforremote.function.FileUtils;
import com.renvevel.aiproforremote.function.ThumbnailCache;
import com.renvevel.aiproforremote.function.UtilAssist;
import com.renvevel.aiproforremote.manager.RemoteManager;
import com.renvevel.aiproforremote.util.thumbnail.Thumbnail;
import com.renvevel.aiproforremote.widget.CustomDialog;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.daoexample.Collect;
import de.greenrobot.daoexample.CollectDao;
import de.greenrobot.daoexample.DaoMaster;
import de.greenrobot.daoexample.DaoSession;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("deprecation")
public class LocalVedioFragment extends MainFragment{
	
	/**
	 * Holds full file paths. The adapter is built on this same list, so removing a path here and
	 * calling notifyDataSetChanged drops the row from the grid.
	 */
	public ArrayList<String> listData;
	public ChildAdapter adapter;
	public GridView fileListView;
	public Button bt_upload, bt_share,bt_del,bt_selectAll;
	public LinearLayout rl_functionBar;

	/**
	 * Collect rows are matched by the upper-cased bare file name; removeCollectDb looks them up
	 * through this DAO.
	 */
	private CollectDao collectDao;
	private DaoMaster daoMaster;
	private DaoSession daoSession;
	private SQLiteDatabase db;
	
	
	private int showCollect=0;
	/**
	 * Set to true after the touch listener first adds the bottom margin, so the layout params are
	 * replaced only once; nothing in this class sets it back to false.
	 */
	public boolean hasChangeMargin = false;
	
	public static final int FUNCTION_SHARED = 0;
	public static final int FUNCTION_INFO = 1;
	public static final int FUNCTION_DELETE = 2;
	
	
	private ThumbnailCache thumbnailCache;
	
	/**
	 * Passes the localized "video" string to the MainFragment constructor.
	 */
	public LocalVedioFragment(){
		super(Application.getAppString(R.string.video));
	}
	
	/**
	 * Tags log lines with this class's canonical name.
	 */
	@Override
	public void Logd(String s){
		Application.Logd(getClass().getCanonicalName(), s);
	}
		
	
	/**
	 * Needs at least one checked file and shows a toast otherwise; the confirmation dialog
	 * performs the actual deletion.
	 */
	public void clickDel(View v){
		if(adapter.SelectItem.size() < 1 ){
		      Application.showToast(Application.getAppString(R.string.tip_chose_file));
			return;
		}
		createBuilder();
	}
	/**
	 * Keeps only the text after the last '/' and upper-cases it, so "/x/Aipro/a.mov" becomes
	 * "A.MOV". Only the first matching Collect row is deleted. Exceptions are caught and printed,
	 * so a database error does not stop the caller's delete loop.
	 */
	public void removeCollectDb(String filename,int type){
		try{
		    filename =filename.substring(filename.lastIndexOf("/") + 1, filename.length()).toUpperCase();
		    BaseApplication.Logd("yzy", "-------fileName disCollect "+filename);
		    QueryBuilder<Collect> qBuilder = collectDao.queryBuilder().where(CollectDao.Properties.Name.eq(filename));
		    if(qBuilder.count()>0){
		    	collectDao.delete(qBuilder.list().get(0));
		    }else{
			    BaseApplication.Logd("yzy", "-----delete failture------");
		    }
		}catch(Exception e){
			e.printStackTrace();
		}
		BaseApplication.Logd("yzy", "-----removeCollectDb failture------");
	}
	
	
    /**
     * Builds the delete confirmation dialog. The positive button deletes the selected files; the
     * negative button only dismisses.
     */
    public void createBuilder() {
      new CustomDialog.Builder(getActivity())
      .setTitle(Application.getAppString(R.string.del))
      .setMessage(Application.getAppString(R.string.tip_sure_del))
      .setIcon(R.drawable.ic_launcher)
      .setPositiveButton(Application.getAppString(R.string.confirm),
    		      new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	        	// The collect record is removed whatever the delete result. Only files that really
	        	// get deleted leave listData and the selection, and listData is the same list the
	        	// adapter shows, so the refresh below drops them from the grid.
	        	Iterator<String> it = adapter.SelectItem.iterator();
        		while (it.hasNext()) {
        			String str = it.next();
        			removeCollectDb(str,0);
	        		if (new File(str).delete()) {
	        			listData.remove(str);
	        			it.remove();
	        		} 
        		}
	        	// Only files that failed to delete are still in SelectItem. For example, if 3 are
	        	// selected and one delete fails, the size is 1 and mPathString becomes that
	        	// remaining path.
	        	mPathString = adapter.SelectItem.size() == 1 ? adapter.SelectItem.get(0) : null;
	        	adapter.notifyDataSetChanged();	
	            dialog.dismiss();
	        }
      }).setNegativeButton(Application.getAppString(R.string.cancel2),
		      new DialogInterface.OnClickListener() {
		        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            dialog.dismiss();
	        }
      }).create().show();
    }
	
	/**
	 * Accepts exactly one selected video, showing a toast when none or more than one is selected.
	 */
	public void clickUpload(View v){
		if(adapter.SelectItem.size() < 1 ){
	      Application.showToast("请选择文件！");
		  return;
		}
		if(adapter.SelectItem.size()>1){
		 Application.showToast("最多只能选择一个视频");
		 return;
		}
	}
	
	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * the fragment. It receives results from the thumbnail threads started in getView.
	 */
	final Handler handler = new Handler() {  
		@Override
		public void handleMessage(Message msg) {  
		if (1 == msg.what) { 
			try {
				// arg1 is an adapter position, but getChildAt takes an index among visible
				// children. Position 12 with first visible position 9 gives child 3. If the row
				// has scrolled away, view is null and the message is dropped.
				View view = fileListView.getChildAt(msg.arg1 - fileListView.getFirstVisiblePosition()); 
				if(view == null){
					Logd("----handleMessage---view is null,msg.arg1="+msg.arg1);
					return;
				}
				ViewHolder holder = (ViewHolder) view.getTag(); 
               	// With no bitmap, the row falls back to Thumbnail.setAllVideoThumbnail using the
               	// SD path plus "Aipro/" and the name from the bundle. Any exception there shows
               	// the broken-picture drawable.
               	if(msg.obj == null){
               		try{
               			String filename = msg.getData().getString("filename");
               			Logd("++++++ LHP filename ++++++ ："+filename);
               			Thumbnail.setAllVideoThumbnail(holder.iv_resource_picture, FileUtils.getInstance().getSDPATH() +"Aipro/",filename);               			
               		}catch(Exception e){
               			holder.iv_resource_picture.setImageResource(R.drawable.pic_broken);	
               		}
               	}else{
               		holder.iv_resource_picture.setImageBitmap((Bitmap) msg.obj);  
               	}
			} catch (Exception e) {  
			       e.printStackTrace();  
			}  
			 super.handleMessage(msg);  
		 }  
	  }  
	};
	
	
	@Override
	public int getLayoutViewId() {
		return R.layout.fragment_local_video;
	}
	
	@Override	
	public void initMember(){
		
		// DevOpenHelper opens or creates the database named "db"; collectDao comes from a session
		// on it.
		db = new DaoMaster.DevOpenHelper(getActivity(), "db", null).getWritableDatabase();
		daoMaster = new DaoMaster(db);
		daoSession = daoMaster.newSession();
		collectDao = daoSession.getCollectDao();
		
		// Starts empty; initOther fills it before the adapter is created.
		listData = new ArrayList<String>();
		thumbnailCache = ThumbnailCache.getInstance();
	}

	@Override
	public void findWidget(){
		fileListView = (GridView)mView.findViewById(R.id.gv_pic);
		rl_functionBar = (LinearLayout)mView.findViewById(R.id.rl_functionBar);
		
		bt_del = (Button)mView.findViewById(R.id.local_checkboxDel);
		bt_del.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Log.d("xxxxx", "121212121212");
				clickDel(v);			
			}
		});
		
		bt_upload = (Button)mView.findViewById(R.id.local_checkboxUpload);
		bt_upload.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				clickUpload(v);			
			}
			
		});
		bt_share = (Button)mView.findViewById(R.id.local_share);
		bt_share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sharing needs exactly one checked file. The selection list and the constant 2
				// are passed to RemoteManager.
				if(adapter.SelectItem.size()<1){
					Application.showToast("请选择文件！");
					return;
				}else if(adapter.SelectItem.size()>1){
					Application.showToast("分享最多只能选择一个视频");
					return;
				}				
				RemoteManager.getInstance().showShareDialog(adapter.SelectItem, 2, getActivity());
			  }	
       	});	
		
		bt_selectAll = (Button)mView.findViewById(R.id.local_select_all_btn);
		bt_selectAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int count=adapter.getCount();
				// Toggles between select-all and clear-all. Unchecking any row sets
				// selectAllBoolean back to false, so the next press selects everything again.
				adapter.selectAllBoolean=!adapter.selectAllBoolean;
				Log.e("MYZ", "---selectitem---is enter------"+adapter.selectAllBoolean);
				
				if(adapter.selectAllBoolean)
				{
					Log.e("MYZ", "---selectitem---is enter------"+adapter.SelectItem.size());
					
					for(int i=0;i<count;i++){
						String str=adapter.getItem(i);
						// The contains check keeps paths that are already selected from being
						// added twice.
						if(!adapter.SelectItem.contains(str)){
							adapter.SelectItem.add(str);
						}
					}
					adapter.notifyDataSetChanged();
				}
				else
				{
					Log.d("MYZ", "---selectitem---is null------"+adapter.SelectItem.size());
					adapter.SelectItem.clear();
					adapter.notifyDataSetChanged();
					Log.d("MYZ", "---selectitem---is null------"+adapter.SelectItem.size());
				}

				
			}
		});
		
		// In urgent mode share and upload are hidden; initOther reads the same extra to choose the
		// file source.
		if(getActivity().getIntent().getIntExtra("isUrgent", 0) == 1){
			bt_share.setVisibility(View.GONE);
			bt_upload.setVisibility(View.GONE);
		}
		
		// Returns false, so the grid still handles the touch and scrolls normally.
		fileListView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_MOVE:
				// once scrolled to the end with the function bar shown, leave room at the bottom
				if(!hasChangeMargin){
					if ((fileListView.getLastVisiblePosition() == (fileListView.getCount() - 1)) && rl_functionBar.getVisibility() == View.VISIBLE){
						Log.d("scroll view", "change!!");
						// setMargins takes pixels: 10 on top and 400 at the bottom, leaving room
						// under the grid for the function bar.
						RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
						lParams.setMargins(0, 10, 0,400);
						fileListView.setLayoutParams(lParams);
						hasChangeMargin = true;
					}
				}
					break;
				}
				return false;
			}
		});
	}
	
	@Override
	public void initWidget(){
	}
	@Override
	public void showFragment() {
		Logd("150123 - showFragment -- 1");
		super.showFragment();
	}
	@Override
	public void hideFragment() {
		Logd("150123 - hideFragment -- 1");
		super.hideFragment();
	}
		
	@Override
	public void initOther(){
        // 0 loads normal videos and 1 loads urgent ones; any other value leaves listData empty, so
        // the grid shows nothing.
        int flag = getActivity().getIntent().getIntExtra("isUrgent", 0);
        switch (flag) {
        case 0:
        	FileUtils.getInstance().getLocalFile(listData,".MOV");
        	break;
        case 1:
        	FileUtils.getInstance().getLocalUrgentVideo(listData,".MOV");
        	break;
        }
        Logd("LHP SearchFile ListDate : "+listData);
		adapter = new ChildAdapter(getActivity(), listData); 
		fileListView.setAdapter(adapter);
	}

	/********************************************  内部类 **************************************************/
	public class ChildAdapter extends ArrayAdapter<String>{
		/**
		 * Overwritten on every getView call with the displayed name of the latest row.
		 */
		String filename;
		int prePosition;
		/**
		 * Counts consecutive getView calls for position 0; any other position resets it to zero.
		 */
		int mCount = 0;
		public boolean showCheckBox = false;
		public boolean selectAllBoolean=false;
		
		/**
		 * Full paths of checked rows. The fragment's buttons, the delete dialog and the checkbox
		 * listener all read or change it.
		 */
		public ArrayList<String> SelectItem = new ArrayList<String>();

		public ChildAdapter(Context context){
			super(context, 0);
		}
		
		public ChildAdapter(Context context, List<String> objects) {
			super(context, 0, objects);
		}

		@Override
		public int getCount(){
			return super.getCount();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Logd("150326 -- getView -- ChildPosition = "+position);
			// Inflates a new row on every call and ignores convertView, so each row gets its own
			// holder and listener.
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_video_list, null);
			final ViewHolder holder = new ViewHolder();
			holder.tv_resouce_name = (TextView) convertView.findViewById(R.id.lvlayout_item_resourcelist_name);
			holder.iv_resource_picture = (ImageView) convertView.findViewById(R.id.lvlayout_item_resourcelist_imageview);
			convertView.setTag(holder);
		     
			holder.cb_select = (CheckBox) convertView.findViewById(R.id.cb_select);
			Logd("150326 -- getView2 -- ChildPosition = "+position);
			final String fileName = getItem(position);	
			// The reset happens before the listener is attached, so it fires nothing. The later
			// setChecked(true) does fire the listener, which finds the path already selected and
			// adds nothing, but still sends the broadcast and updates mPathString.
			holder.cb_select.setChecked(false);
			if (showCheckBox) {
				holder.cb_select.setVisibility(View.VISIBLE);
			} else {
				holder.cb_select.setVisibility(View.GONE);
			}
			holder.cb_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Adds or removes only when the state really changes, so SelectItem never holds a
				// path twice.
				if (SelectItem.contains(fileName) && !isChecked) {
					SelectItem.remove(fileName); 
					selectAllBoolean=false;
					Log.e("xxx", "111111");
				} else if (!SelectItem.contains(fileName) && isChecked) {
					SelectItem.add(fileName); 
					Log.e("xxx", "2222222");
				}
				// Broadcasts "localmedia_selmedia" with 0, 1 or 2 for none, one or several
				// selected. mPathString follows only the single-selection case; with several it
				// keeps its previous value.
				if(SelectItem.size()==1){
					UtilAssist.Util_SendBroadCast("localmedia_selmedia",1);
					mPathString=SelectItem.get(0);
				}else if(SelectItem.size()>1){
					UtilAssist.Util_SendBroadCast("localmedia_selmedia",2);
				}else{
					UtilAssist.Util_SendBroadCast("localmedia_selmedia",0);
					mPathString=null;
				}
				Log.d("bbb","Path"+mPathString);
				}
			});
	
			for (String sel_filename : SelectItem) {
				BaseApplication.Logd("yzy", "---------SelectItem.lenght:"+SelectItem.size()+",sel_filename"+sel_filename);
				if (sel_filename.equals(fileName)) {
					holder.cb_select.setChecked(true);
					break;
				}
			}
			Logd("---------------getItem(position)"+getItem(position));
			// Takes the part after the last '/'; when there is no '/', lastIndexOf gives -1 and
			// the whole string is kept.
			filename = getItem(position).substring(getItem(position).lastIndexOf("/") + 1, getItem(position).length());
			Logd("thumb     "+filename);
			holder.tv_resouce_name.setText(filename);
			holder.tv_resouce_name.setVisibility(View.VISIBLE);
			
			holder.iv_resource_picture.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Starts CloudLivePayerAct with the tapped path, its bare name and the whole
					// listData, marked as not live and local.
					Intent intent = new Intent(getActivity(), CloudLivePayerAct.class);
					String url = getItem(position);
					intent.putExtra("intent-extra_playurl", url);
					intent.putExtra("intent-extra_playfilename",url.substring(url.lastIndexOf("/") + 1,url.length()));
					intent.putStringArrayListExtra("intent-extra_playurl_all", listData);
					System.out.println("url : "+url);
					intent.putExtra("intent-extra_islive", false);
					intent.putExtra("NTENT_EXTRA_ISLOCAL", true);
					getActivity().startActivity(intent);
				}
			});
			
			// repeated calls for position 0 are layout passes; skip thumbnail loading for them
	        if (0 == position) 		mCount++; 
	        else 	mCount = 0; 
	        // Tracing calls for positions 0, 0, 0 gives counts 1, 2, 3. The first call loads
	        // normally; the second and third only use the cached thumbnail or the default video
	        // icon.
	        if (mCount > 1) {
	        	Logd("<getView> drop !!!");
	        	if(ThumbnailCache.getInstance().getThumbFromCache(fileName) != null) holder.iv_resource_picture.setImageBitmap(ThumbnailCache.getInstance().getThumbFromCache(fileName));
	        	else holder.iv_resource_picture.setImageResource(R.drawable.icon_video);
	        	return convertView; 
	        }
			try {         
				
				// A cache hit is shown at once. Otherwise a thread computes the bitmap, caches it
				// if it is non-null, and posts position, bitmap and file name to handler.
				if(ThumbnailCache.getInstance().getThumbFromCache(fileName) != null ) holder.iv_resource_picture.setImageBitmap(ThumbnailCache.getInstance().getThumbFromCache(fileName));
        		else{        
						new Thread(){
							public void run(){								
								Bitmap bitmap = getVideoThumbnail(getItem(position), 180, 120, MediaStore.Video.Thumbnails.MICRO_KIND);
								if(bitmap != null)
									ThumbnailCache.getInstance().addThumbToCache(fileName, bitmap);
								Logd("---------getview   -new thread show bitmap------------position:"+position);				
								Message message = new Message();
								message.what = 1;
								message.arg1 = position;
								message.obj = bitmap;
								Bundle b = new Bundle();
								b.putString("filename", fileName);
								message.setData(b);
								handler.sendMessage(message);  
							}
						}.start();		
				}			
			} catch (Exception e) { 
				e.printStackTrace(); 
			}
    	   return convertView;
		}
		
	}
	
	/**
	 * Synchronized on the fragment, so the per-row thumbnail threads run it one at a time.
	 */
	private synchronized Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind){
		Bitmap bitmap = null;   
		int indexDecimal = videoPath.indexOf(".");
		StringBuffer bufFilePath = new StringBuffer(videoPath.substring(0,indexDecimal));
		bufFilePath.append("_thumb.jpg");
		FileUtils.getInstance();
		if(bitmap == null ){
			BaseApplication.Logd("yzy", "---bitmap  is null---");
			Logd("++++++ LHP 相册本地视频获取缩略图 ++++++");
		}
		return bitmap;
	}
	
	/**
	 * Path of the single selected file, or null. The checkbox listener and the delete dialog set
	 * it, and getSelectArray returns it.
	 */
	String mPathString;
	public String getSelectArray(){
		return this.mPathString;
	}
	/**
	 * Stored as the row's tag so handler can reach a visible row's image view from its position.
	 */
	class ViewHolder {
		public TextView tv_resouce_name;
		public CheckBox cb_select;
		public ImageView iv_resource_picture;
		public String id = "";
	}
	
}
