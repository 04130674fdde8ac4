/*
 * Shares pictures and videos through the system share chooser, and posts a share description typed
 * into a dialog. Each share method builds an ACTION_SEND or ACTION_SEND_MULTIPLE intent whose
 * streams are file Uris before Android N and FileProvider content Uris from N on. It then starts
 * the chooser from the context passed to the constructor. toShareVideo and toShareImageMul reach
 * their worker methods by name through showTipBase, which uses reflection and turns any exception
 * on that path into a short share-failed toast.
 */
package com.renvevel.aiproforremote.function;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

public class ShareSdkUtils {
	
    /**
     * Used to show toasts and dialogs and to start the chooser activity.
     */
    Context context;
    
    public ShareSdkUtils(Context context){
    	this.context = context;
    }
    
    /*
     * 调用各种情况的分享
     */
	public void showTipBase(String method,ArrayList<String> finalShareList, String ... args) {
		ConnectivityManager cm = (ConnectivityManager) Application.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		cm.getActiveNetworkInfo();
		
		Method md = null;
		if (args.length >= 2) {
			Log.d("sharedebug", "分享"+args[0] + "  "+args[1]);
		}
		try {
			if (finalShareList == null) {
				// Requires a public method with this name taking two Strings; invoke spreads args
				// as its arguments, so anything but exactly two values fails with
				// IllegalArgumentException and ends in the toast below.
				md = ShareSdkUtils.class.getMethod(method, String.class,String.class);
				Log.d("sharedebug", "method Name=" + md.getName());
				md.invoke(getInstance(), (Object[]) args);
			} else {
				// Looks up the method by the list's runtime class, so an ArrayList matches a
				// method declared with an ArrayList parameter, while an instance of a subclass
				// finds no method.
				md = ShareSdkUtils.class.getMethod(method, finalShareList.getClass());
				md.invoke(getInstance(), finalShareList);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("sharedebug", "share error: " + e.toString());
			// Exceptions thrown inside the invoked method arrive here wrapped in
			// InvocationTargetException, so they end in this toast too.
			Toast.makeText(context, R.string.share_failed, Toast.LENGTH_SHORT).show();
		}
	}
    
    /**
     * Returns this object itself, which showTipBase uses as the reflection target, so the worker
     * runs with this instance's context.
     */
    public ShareSdkUtils getInstance() {
		return this;
	}
	
	/*
	 * 单张图片分享
	 */
	public void toShareImage(String tips, String imgPath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// A null or empty path shares only the text.
		if(imgPath == null || imgPath.equals("")){
			intent.setType("text/plain"); // 纯文本
		}else{
			File f = new File(imgPath);
			if(f != null && f.exists() && f.isFile()){
	            intent.setType("image/jpg");
	            Uri u = null;
	            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
	                u = Uri.fromFile(f);
	            } else {
	                u = FileProvider.getUriForFile(Application.getInstance().getApplicationContext(),"com.renvevel.aiproforremote.ait.DSH-922.fileProvider", f);
	            }
	            intent.putExtra(Intent.EXTRA_STREAM, u);
	            
	        }	
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, tips);
        intent.putExtra(Intent.EXTRA_TEXT, tips);
        // Needed because the context may not be an Activity, and starting an activity from any
        // other context requires a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
        context.startActivity(Intent.createChooser(intent, Application.getAppString(R.string.app_name)));
	}
	
	/**
	 * The first, fourth, fifth and sixth arguments are ignored.
	 */
	public void toShareImage(String key,String imgPath,String apiKeyValue,boolean isPublic,Map<String,String> param,TextHttpResponseHandler responHandler) {
		// the caller passes the share text second and the picture path third
		toShareImage(imgPath, apiKeyValue);
	}
	
	/*
	 * 单个video分享
	 */

	public void doShareVideo(String key, String imgPath) {
		
		Log.d("sss", "1111111111");
		Log.d("sss", "doShareVideo"+key+"imgPath"+imgPath);
		Intent intent = new Intent(Intent.ACTION_SEND);
		Log.d("sss", "222222");
		if(imgPath == null || imgPath.equals("")){
			intent.setType("text/plain"); // 纯文本
		}else{
			File f = new File(imgPath);
			if(f != null && f.exists() && f.isFile()){
				intent.setType("video/*");
				Uri u = null;
				Log.d("sss", "33333");
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
					u = Uri.fromFile(f);
					Log.d("sss2", "u2=" + u);
				} else {
					Log.d("sss", "44444");
					Log.d("sss", "u1="+Application.getInstance().getApplicationContext());
					u = FileProvider.getUriForFile(Application.getInstance().getApplicationContext(),"com.renvevel.aiproforremote.ait.DSH-922.fileProvider", f);
					Log.d("sss", "5555");
					Log.d("sss", "u1=" + u);
				}
				intent.putExtra(Intent.EXTRA_STREAM, u);

			}
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, key);
		intent.putExtra(Intent.EXTRA_TEXT, key);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		context.startActivity(Intent.createChooser(intent, Application.getAppString(R.string.app_name)));
	}
	
	
	/*
	 * 分享多个视频到指定平台	
	 */
	public void doShareMulVideo(String text, ArrayList<String> finalShareSet) {
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.setType("video/*");
		ArrayList<Uri> imageUris = new ArrayList<Uri>();  
		// Each path becomes a Uri without checking that the file exists; FileProvider throws
		// IllegalArgumentException for a file outside its configured roots, and that exception
		// reaches the caller. An empty list yields a chooser with no streams.
		for(int i = 0;i<finalShareSet.size();i++){
			File file = new File(finalShareSet.get(i));  
			Uri u = null ;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				u = Uri.fromFile(file);
				Log.d("sharemulfile2", "u2=" + u);
			} else {
				u = FileProvider.getUriForFile(Application.getInstance().getApplicationContext(),"com.renvevel.aiproforremote.ait.DSH-922.fileProvider", file);
				Log.d("sharemulfile1", "u1=" + u);
			}
			imageUris.add(u);  
		}
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
		intent.putExtra(Intent.EXTRA_SUBJECT, text);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		context.startActivity(Intent.createChooser(intent, Application.getAppString(R.string.app_name)));
	}
	
	/*
	 * 分享视频到指定平台
	 */
	public void toShareVideo(String tips, String imgPath) {
		// Going through showTipBase turns any exception from doShareVideo into a toast.
		showTipBase("doShareVideo", null,tips,imgPath);
	}
	
	
	/*
	 * 分享多个图片到指定平台
	 */
	public void toShareImageMul(ArrayList<String> imageUris) {
		// Resolved by reflection to doShareImageMul, because imageUris is an ArrayList.
		showTipBase("doShareImageMul", imageUris);
	}
	
	/*
	 * 分享多个图片到指定平台	
	 */
	public void doShareImageMul(ArrayList<String> diaryPhotoUri) {
		
		ArrayList<Uri> imageUris = new ArrayList<Uri>();  
        // The version is checked once, outside the loops; each path becomes a file Uri before
        // Android N and a FileProvider content Uri from N on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            for(String u: diaryPhotoUri){
            	imageUris.add(Uri.fromFile(new File(u)));
            }
        } else {
        	for(String u: diaryPhotoUri){
        		imageUris.add(FileProvider.getUriForFile(Application.getInstance().getApplicationContext(),"com.renvevel.aiproforremote.ait.DSH-922.fileProvider", new File(u)));
        	}
        }
		
    	Intent intent=new Intent();  
    	intent.setAction(Intent.ACTION_SEND_MULTIPLE);  
    	intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);  
    	
    	intent.putExtra(Intent.EXTRA_SUBJECT, Application.getAppString(R.string.picture_share));
        intent.putExtra(Intent.EXTRA_TEXT, Application.getAppString(R.string.picture_share));
    	intent.setType("image/*");  
    	// This intent does not add FLAG_ACTIVITY_NEW_TASK, so it relies on the constructor's
    	// context being one that can start an activity without that flag, such as an Activity.
    	context.startActivity(Intent.createChooser(intent, Application.getAppString(R.string.app_name)));
    } 

	public void showTip(String msg, String ... args) {
    }
	
	public void showShareDesc(final Map<String,String> ShareEntity,final TextHttpResponseHandler responHandler) {
		
		// Whatever is typed here becomes the description posted with the share entity.
		final EditText et_share = new EditText(context);  
		new AlertDialog.Builder(context).setTitle("分享描述").setMessage("").setView(et_share)
		.setPositiveButton(Application.getAppString(R.string.dialog_ok), new DialogInterface.OnClickListener() {  
             
            public void onClick(DialogInterface dialog, int which) {
            	String addString = et_share.getText().toString();
            	AiproInternet.addShareToPiaza(new AsyncHttpClient(),ShareEntity,addString,responHandler);
            	// Empties the caller's map once addShareToPiaza returns, so the caller must refill
            	// it before sharing again.
            	ShareEntity.clear();
            	
            	dialog.dismiss();
            }
        }).setNegativeButton(Application.getAppString(R.string.dialog_cancel),new DialogInterface.OnClickListener() {
            
            public void onClick(DialogInterface dialog, int which) {
               dialog.dismiss(); 
            }
        }).create().show();
	}
	

}
