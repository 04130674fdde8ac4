/*
 * Shows a live video stream from a DVR reached over Wi-Fi, with buttons to take a snapshot and to
 * switch the preview between the front and rear camera. onResume queues a delayed player start
 * through play() when the DVR is connected, sizes the player frame, and at 200 ms and 800 ms sends
 * HTTP requests for the rear camera status; pause, stop, hide and destroy all call stop(), which
 * drops queued starts and releases a running player. The HTTP callbacks share iRearCamStatus and
 * the static mCameraId, and setCameraIDStatus turns those two fields into the switch button's
 * label. One broadcast receiver lives from onCreate to onDestroy, a second only between
 * showFragment and hideFragment, and the viewer reports its playback state through
 * mCameraStatusHandler.
 */
package com.renvevel.aiproforremote.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.renvevel.aiproforremote.activity.CloudLivePayerAct;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.MainFragment;
import com.renvevel.aiproforremote.appinterface.DeviceFunctionBarInterface;
import com.renvevel.aiproforremote.factory.IntentFilterFactory;
import com.renvevel.aiproforremote.function.AiproInternet;
import com.renvevel.aiproforremote.function.WifiAdmin2;
import com.renvevel.aiproforremote.util.ScreenUtil;
import com.renvevel.aiproforremote.util.StringUtil;
import com.renvevel.aiproforremote.widget.DeviceFunctionBar;
import com.renvevel.aiproforremote.widget.VideoViewer;
import com.loopj.android.http.TextHttpResponseHandler;

import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

import tw.com.pelnovan.IPCamViewer.CameraCommand;
import tw.com.pelnovan.IPCamViewer.CameraSnapShot;

public class StreamPlayerFragment extends MainFragment implements DeviceFunctionBarInterface {
    /**
     * Argument key under which newInstance stores the stream URL and onCreate copies it into
     * mMediaUrl.
     */
    private static final String KEY_MEDIA_URL = "mediaUrl";

    public static final String TAG = "VLC/VideoPlayerActivity";
    private VideoViewer mSurface;
    /**
     * Set by the delayed start in play() and cleared by stop(); stop() only releases the player
     * while it is true, so a stop() that comes before the start has run just drops the queued
     * start.
     */
    private boolean mPlaying;
    // runs the delayed player starts of play(), which stop() drops
    private final Handler playHandler = new Handler();
    /**
     * Static, so the URL of the most recently created instance is what every instance's play() and
     * the full-screen intent use.
     */
    public static String mMediaUrl;
    private static final int MY_PERMISSION_REQUEST_CODE = 10000;
    /**
     * Static, so the recording indicator lookups in ReceiverForStreamFragment go through the view
     * of whichever instance inflated last.
     */
    private static View myView;
    TextView tv_connectTip;
    private Button bt_change_camera;
    private FrameLayout playerFrameLayout;
    ImageButton ib_takePhoto, ib_EmerRecord;
    boolean allowTakePhoto = true;
    private boolean isFrontCamera = false;
    /**
     * width and height are filled by adjustPlayerSize and read by the STATE_SIZE case to fix the
     * surface buffer size; both are 0 until onResume has run adjustPlayerSize.
     */
    private int width;
    private int height;
    ReceiverForStreamFragment receiver = new ReceiverForStreamFragment();
    /**
     * Which camera the preview is believed to show, 0 for front and 1 for rear. Static, so it
     * outlives a single fragment and is shared by all instances; replies whose first three
     * characters are 709 reset it to 0.
     */
    private static int mCameraId = 0;
    /**
     * 1 after a rear status of "ok", -1 after "nosignal", 0 otherwise. It starts at 0, which
     * setCameraIDStatus renders as a blank label.
     */
    private int iRearCamStatus = 0;
    public static String mRecordStatus = "";
    ProgressBar mProgressDialog;
    MyHandler myHandler;
    private BroadcastReceiverForRemoteFragment broadcastReceiverForRemoteFragment;

    public StreamPlayerFragment() {
        super("摄像机");
    }

    /**
     * Needs onCreateView to have run, because ib_takePhoto is only assigned there.
     */
    public void allowTakePhoto(boolean flag) {
        ib_takePhoto.setEnabled(flag);
    }


    /**
     * Instantiate this fragment for giving url.
     */
    public static StreamPlayerFragment newInstance(String entityIds) {
        StreamPlayerFragment myFragment = new StreamPlayerFragment();
        Bundle args = new Bundle();
        // Kept in the arguments rather than a field, so the URL is there again when the system
        // re-creates the fragment and onCreate reads it back.
        args.putString(KEY_MEDIA_URL, entityIds);
        myFragment.setArguments(args);
        return myFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("yzy", "--------StramPlayer----onCreate------");
        // Requires arguments such as newInstance sets; a fragment built with the bare constructor
        // has none and getArguments() returns null here.
        mMediaUrl = getArguments().getString(KEY_MEDIA_URL);
        // Starts from the factory's filter for code 5 and adds the photo-result and recording
        // actions that ReceiverForStreamFragment tests for.
        IntentFilter intentFilter = IntentFilterFactory.getIntentFilter(5);
        intentFilter.addAction("TAKE_PHOTO_OVER");
        intentFilter.addAction("TAKE_PHOTO_FAILTURE");
        intentFilter.addAction("recording");
        intentFilter.addAction("stop_recording");
        // Stays registered for the fragment's whole life and is unregistered in onDestroy,
        // independently of the receiver that showFragment and hideFragment manage.
        getActivity().registerReceiver(receiver, intentFilter);
    }

    //设置实时状态提示闪烁的动画
    private void setFlickerAnimation(ImageView iv_LiveStatus) {
        // Alpha goes from 1 to 0 over 750 ms; REVERSE with INFINITE repeats then fades it back, so
        // one full blink takes 1.5 s and it never stops by itself.
        Animation anim = new AlphaAnimation(1f, 0f);
        anim.setDuration(750);// 设置动画持续时间
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setRepeatCount(Animation.INFINITE);//动画的重复次数
        anim.setRepeatMode(Animation.REVERSE);
        iv_LiveStatus.setAnimation(anim);
    }

    //停止录像激发时的闪烁
    private void stopFlickerAnimation(ImageView iv_LiveStatus) {
        // Replaces the endlessly repeating animation from setFlickerAnimation by attaching a new
        // one that was cancelled before being attached; both callers also hide the image with
        // GONE.
        Animation anim = new AlphaAnimation(1f, 0f);
        anim.cancel();
        iv_LiveStatus.setAnimation(anim);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        myView = inflater.inflate(R.layout.preview_player, container, false);
        tv_connectTip = (TextView) myView.findViewById(R.id.tv_connectTip);
        ((DeviceFunctionBar) myView.findViewById(R.id.fragement_remote_devicefunctionbar)).setDeviceFunctionBarInterface(this);
        // The viewer posts its state codes to mCameraStatusHandler and is held at a 16:9 ratio;
        // onResume, play() and stop() apply the same ratio again.
        mSurface = (VideoViewer) myView.findViewById(R.id.player_surface);
        mSurface.setHandler(mCameraStatusHandler);
        mSurface.setAr(16.0 / 9.0);

        ib_takePhoto = (ImageButton) myView.findViewById(R.id.ib_takePhoto);
        ib_takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before the snapshot task starts, so a second tap cannot start another
                // one; ReceiverForStreamFragment enables it again 300 ms after TAKE_PHOTO_OVER or
                // TAKE_PHOTO_FAILTURE, and the else branch enables it at once when no DVR is
                // connected.
                ib_takePhoto.setEnabled(false);
                if (WifiAdmin2.getInstance().isConnectedDVR(getContext())) {
                    new CameraSnapShot(getActivity()).execute();
                } else {
                    ib_takePhoto.setEnabled(true);
                    Application.showToast(R.string.tip_dvr_not_connect);
                }
            }
        });

        bt_change_camera = (Button) myView.findViewById(R.id.bt_change_camera);
        bt_change_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays disabled until the switch request answers, or until changeCamera finds
                // that no switch can be sent.
                bt_change_camera.setEnabled(false);
                changeCamera();
            }
        });
        playerFrameLayout = (FrameLayout) myView.findViewById(R.id.player_frame);
        myHandler = new MyHandler();

        // Requests the storage permissions when initOther's version check calls for it.
        initOther();
        return myView;
    }

    @Override
    public void onResume() {
        // Runs first, but play() only queues the player start 500 ms ahead, so the handler, ratio
        // and sizing lines below all take effect before the player is created.
        playLiveStream();
        // Reattaches the same status handler and 16:9 ratio on every resume, including a return
        // from the full-screen player, which emptied this handler's queue before leaving.
        if (mSurface != null && mCameraStatusHandler != null) {
            mSurface.setHandler(mCameraStatusHandler);
            mSurface.setAr(16.0 / 9.0);
        }
        // Two delayed status reads: at 200 ms getRearCameraStatus, and at 800 ms a second rear
        // status request whose success path only acts on "ok" by calling getCameraCamid, ignoring
        // "nosignal" and other values that getRearCameraStatus handles, and which shows a toast on
        // failure where getRearCameraStatus only logs.
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getRearCameraStatus();
                }
            }, 200);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    URL url = CameraCommand.commandGetRearCamera();
                    if (WifiAdmin2.getInstance().isConnectedDVR(getContext()))
                        if (url != null)
                            AiproInternet.AsyncHttpGet(url.toString(), new TextHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, String response) {
                                    FragmentActivity activity = getActivity();
                                    try {
                                        // A reply shorter than three characters makes substring
                                        // throw, and a null reply makes the toLowerCase call below
                                        // throw; either way the catch ends the callback with no
                                        // field changed.
                                        if (response != null && response.substring(0, 3).equals("709"))
                                            mCameraId = 0;

                                        if (response.toLowerCase().contains("ok")) {
                                            String[] temp;
                                            // Keeps the text after the rearCam key up to the first
                                            // platform line separator; a reply holding
                                            // "Camera.Menu.status.rearCam=OK" followed by a
                                            // newline gives temp[0] = "OK". Without the key, index
                                            // 1 throws and the catch ends the callback.
                                            temp = response.split("Camera.Menu.status.rearCam=")[1].split(System.getProperty("line.separator"));
                                            Logd("LHP RearCamStatus : " + temp[0]);

                                            if (temp[0] != null) {
                                                // Results that arrive after the fragment has been
                                                // detached, when getActivity() returns null, change
                                                // nothing.
                                                if (activity != null) {
                                                    if (temp[0].toLowerCase().equals("ok")) {
                                                        iRearCamStatus = 1;
                                                        getCameraCamid();
                                                    }
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Logd("LHP GetCameraCamid Response : " + response);
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                    Application.showToast(R.string.message_setting_failed);
                                    Logd("LHP GetCameraCamid Error!");
                                }
                            });
                }
            }, 800);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sized on each resume, so the frame follows the orientation the activity has requested at
        // that moment.
        adjustPlayerSize();
        super.onResume();
    }

    @Override
    public void onPause() {
        stop();
        super.onPause();
    }

    @Override
    public void onStop() {
        // onPause has usually called stop() already; the second call finds mPlaying false and only
        // clears an already empty queue.
        stop();
        super.onStop();
    }

    private void stop() {
        playHandler.removeCallbacksAndMessages(null);
        // Only a player that a queued start actually created is released, and the ratio is reset
        // for the next start.
        if (mPlaying) {
            mPlaying = false;
            mSurface.releasePlayer();
            mSurface.setAr(16.0 / 9.0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases playback before the receivers go, after the superclass has handled its own
        // destruction.
        stop();
        getActivity().unregisterReceiver(receiver);
        // registered by showFragment and not yet undone by hideFragment
        if (!isHidden())
            getActivity().unregisterReceiver(broadcastReceiverForRemoteFragment);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Logd("----------onHiddenChanged---" + hidden);
        // Only hiding stops playback; this method starts nothing when the fragment becomes visible
        // again.
        if (hidden) {
            stop();
        }
        super.onHiddenChanged(hidden);
    }

    /**
     * The getActivity check runs only at call time. The posted runnable starts the player later,
     * unless a stop() inside the delay window removes it first.
     */
    public void play(final int delayTime) {
        if (getActivity() == null)
            return;
        playHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("tan", "播放" + mMediaUrl);
                // mMediaUrl is read when the runnable runs, not when play() was called, so a newer
                // instance's URL set in between is the one that plays.
                mSurface.createPlayer(mMediaUrl, true, 600);
                mSurface.setAr(16.0 / 9.0);
                // Set after createPlayer, so from here on stop() will release this player.
                mPlaying = true;
            }
        }, delayTime);
    }

    private void playLiveStream() {
        // Without a DVR connection no start is queued and the tip_camera_connect text is shown;
        // with one, the player starts 500 ms later.
        if (WifiAdmin2.getInstance().isConnectedDVR(getContext()))
            play(500);
        else
            setConnectTip(Application.getAppString(R.string.tip_camera_connect));
    }

    @Override
    public int getLayoutViewId() {
        return R.layout.preview_player;
    }

    @Override
    public void findWidget() {
    }

    @Override
    public void onClickPreview() {

    }

    @Override
    public void onClickPhotograph() {

    }

    @Override
    public void onClickDelete() {

    }

    @Override
    public void onClickFullScreen() {
        Log.e("hxx", "--onClickFullScreen--");
        if (WifiAdmin2.getInstance().isConnectedDVR(getContext())) {
            Intent intent = new Intent(getActivity(), CloudLivePayerAct.class);
            // The full-screen activity gets the same static URL, the camera title, and a flag
            // marking the stream as live.
            intent.putExtra("intent-extra_playurl", mMediaUrl);
            intent.putExtra("intent-extra_playfilename", Application.getAppString(R.string.camera));
            intent.putExtra("intent-extra_islive", true);
            // Empties this handler's queue before the full-screen activity starts, so state
            // messages already posted are not handled; the local player itself is released by
            // onPause and onStop once the new activity covers this one.
            mCameraStatusHandler.removeCallbacksAndMessages(null);
            // Started through the activity with request code 100, so the result is delivered to
            // the activity, not to this fragment.
            getActivity().startActivityForResult(intent, 100);
        } else
            Log.d("tanzy", "未连接DVR");
    }

    @Override
    public void onClickSetting() {
        // The function bar's setting action switches camera too, but it skips the button disable
        // that the click listener does before calling changeCamera.
        changeCamera();
    }

    @Override
    public void onClickChangeDevice() {

    }

    @Override
    public void onClickStop() {

    }

    @Override
    public void onClickPauseOrPlay() {

    }

    @Override
    public void hideFragment() {
        // Undoes the registration made by showFragment; without a matching earlier registration,
        // unregisterReceiver throws IllegalArgumentException.
        super.hideFragment();
        getActivity().unregisterReceiver(broadcastReceiverForRemoteFragment);
        stop();
    }

    @Override
    public void showFragment() {
        super.showFragment();
        // Showing only registers the receiver; playback is started by onResume, not here.
        initReceiver();
    }

    public void setConnectTip(String connectTip) {
        // Needs onCreateView to have assigned tv_connectTip, since it is called from handlers and
        // playLiveStream.
        tv_connectTip.setText(connectTip);
    }

    public Handler mCameraStatusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The viewer reports its state in arg1, not in what. Only STATE_SIZE touches the
            // surface size. The others only set or clear the connect tip, and other codes are
            // ignored.
            switch (msg.arg1) {
                case VideoViewer.STATE_PLAYING:
                    setConnectTip("");
                    break;

                // Resets the surface buffer to the layout size, then pins it to the width and
                // height fields from adjustPlayerSize.
                case VideoViewer.STATE_SIZE:
                    setConnectTip("");
                    mSurface.getHolder().setSizeFromLayout();
                    mSurface.getHolder().setFixedSize(width, height);
                    break;

                // Error, end and stopped all show the same connect tip, and none of them restarts
                // playback.
                case VideoViewer.STATE_ERROR:
                    setConnectTip(Application.getAppString(R.string.tip_camera_connect));
                    break;

                case VideoViewer.STATE_END:
                    setConnectTip(Application.getAppString(R.string.tip_camera_connect));
                    break;

                case VideoViewer.STATE_STOPPED:
                    setConnectTip(Application.getAppString(R.string.tip_camera_connect));
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Receives the actions listed in initReceiver while the fragment is shown. Photo results set
     * allowTakePhoto, and a udpRcvMsg intent carries a rear camera status that updates
     * iRearCamStatus and then the button label.
     */
    class BroadcastReceiverForRemoteFragment extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("MYZ", "---onReceive---" + intent.getAction());
            if (intent.getAction().equals("hotspotconnect")) {
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    public void run() {
                        // The timer cancels itself in its single run, so its thread does not
                        // outlive that one task.
                        timer.cancel();
                        if (getActivity() == null) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                }, 2000);
            } else if (intent.getAction().equals("wifi_close_state")) {

            } else if (intent.getAction().equals("TAKE_PHOTO_OVER") || intent.getAction().equals("TAKE_PHOTO_FAILTURE")) {
                Logd("---------------TAKE_PHOTO_OVER--- ");
                allowTakePhoto = true;
            } else if (intent.getAction().equals("upload_complete")) {

            } else if (intent.getAction().equals("udpRcvMsg")) {
                // Parses the same kind of status as the HTTP replies but with the shorter key
                // "status.rearCam=", then strips blanks before comparing. Anything other than ok,
                // including nosignal, gives 0 here, and mCameraId is left unchanged. No catch
                // surrounds this, so an extra without the key throws out of onReceive.
                String[] temp = intent.getStringExtra("udpRcvMsg").split("status.rearCam=")[1].split(System.getProperty("line.separator"));
                temp[0] = StringUtil.replaceBlank(temp[0]);
                if (temp[0].toLowerCase().equals("ok")) {
                    iRearCamStatus = 1;
                } else {
                    iRearCamStatus = 0;
                }
                // Refreshes the label 100 ms later with the status just stored and the current
                // mCameraId.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setCameraIDStatus();
                    }
                }, 100);
            }
        }
    }

    public void initReceiver() {
        // Registers nothing when the fragment is detached.
        if (getActivity() == null)
            return;
        // Builds one filter from the factory's code 5 filter, passes it to the two-argument form
        // for code 4, and then adds the actions this receiver tests for plus the access point
        // state change.
        IntentFilter intentFilter = IntentFilterFactory.getIntentFilter(5);
        IntentFilterFactory.getIntentFilter(4, intentFilter);
        intentFilter.addAction("TAKE_PHOTO_OVER");
        intentFilter.addAction("upload_complete");
        intentFilter.addAction("TAKE_PHOTO_FAILTURE");
        intentFilter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        intentFilter.addAction("udpRcvMsg");
        intentFilter.addAction("hotspotconnect");
        getActivity().registerReceiver(broadcastReceiverForRemoteFragment, intentFilter);
    }

    @Override
    public void initWidget() {

    }

    @Override
    public void initMember() {
        // One receiver object, registered by initReceiver and unregistered by hideFragment and
        // onDestroy, is reused across every show and hide cycle.
        broadcastReceiverForRemoteFragment = new BroadcastReceiverForRemoteFragment();
    }

    @Override
    public void initOther() {
        try {
            // Storage permissions are only requested below API 19; on 19 and later this method
            // does nothing.
            if (Build.VERSION.SDK_INT < 19) {
                if (!checkPermissionAllGranted(
                        new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                    // The request is made on the activity, so the result reaches the activity's
                    // callback under MY_PERMISSION_REQUEST_CODE.
                    ActivityCompat.requestPermissions(
                            getActivity(),
                            new String[]{
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            },
                            MY_PERMISSION_REQUEST_CODE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false at the first permission not granted and true when all are granted, which
     * includes an empty array.
     */
    private boolean checkPermissionAllGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                // 只要有一个权限没有被授权, 就需要申请
                return false;
            }
        }
        return true;
    }


    /**
     * Code 2 shows msg.obj, which the cast requires to be a String, as the connect tip and hides
     * mProgressDialog when it is set; code 1 and any other code change nothing.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    break;
                case 2:
                    String exception = (String) msg.obj;
                    setConnectTip(exception);
                    if (mProgressDialog != null) {
                        mProgressDialog.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }

    /**
     * Asks which camera preview source 1 uses and maps "front" to 0, "rear" to 1 and anything else
     * to 0, then refreshes the label 100 ms later. A reply without "ok" leaves mCameraId and the
     * label as they were, apart from the 709 reset.
     */
    private void getCameraCamid() {
        URL url = CameraCommand.commandGetCamera();
        if (WifiAdmin2.getInstance().isConnectedDVR(getContext()))
            if (url != null)
                AiproInternet.AsyncHttpGet(url.toString(), new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {
                        FragmentActivity activity = getActivity();
                        try {
                            if (response != null && response.substring(0, 3).equals("709"))
                                mCameraId = 0;

                            if (response.toLowerCase().contains("ok")) {
                                String[] temp;
                                // For a reply holding "Camera.Preview.Source.1.Camid=rear" and a
                                // newline, temp[0] is "rear" and mCameraId becomes 1. The
                                // comparison is case-sensitive, unlike the rear status check, so
                                // "Rear" falls into the else and gives 0.
                                temp = response.split("Camera.Preview.Source.1.Camid=")[1].split(System.getProperty("line.separator"));
                                Logd("LHP Camid : " + temp[0]);

                                if (temp[0] != null && activity != null) {
                                    if (temp[0].equals("front")) {
                                        mCameraId = 0;
                                    } else if (temp[0].equals("rear")) {
                                        mCameraId = 1;
                                    } else {
                                        mCameraId = 0;
                                    }
                                } else {
                                    mCameraId = 0;
                                }
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        setCameraIDStatus();
                                    }
                                }, 100);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Logd("LHP GetCameraCamid Response : " + response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        Application.showToast(R.string.message_setting_failed);
                        Logd("LHP GetCameraCamid Error!");
                    }
                });
    }

    /**
     * Reads the rear camera status and branches three ways: "ok" sets 1 and asks getCameraCamid
     * for the current camera; "nosignal" sets -1, shows a toast and refreshes the label; anything
     * else sets 0, refreshes the label and checks whether the preview still uses the rear camera,
     * switching it to front if so.
     */
    private void getRearCameraStatus() {
        URL url = CameraCommand.commandGetRearCamera();
        if (WifiAdmin2.getInstance().isConnectedDVR(getContext()))
            if (url != null)
                AiproInternet.AsyncHttpGet(url.toString(), new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {
                        FragmentActivity activity = getActivity();
                        try {
                            if (response != null && response.substring(0, 3).equals("709"))
                                mCameraId = 0;

                            if (response.toLowerCase().contains("ok")) {
                                String[] temp;
                                temp = response.split("Camera.Menu.status.rearCam=")[1].split(System.getProperty("line.separator"));
                                Logd("LHP RearCamStatus : " + temp[0]);

                                if (temp[0] != null) {
                                    if (activity != null) {
                                        if (temp[0].toLowerCase().equals("ok")) {
                                            iRearCamStatus = 1;
                                            getCameraCamid();
                                        } else if (temp[0].toLowerCase().equals("nosignal")) {
                                            Application.showToast("Rear Camera Not Work, Please Restart DVR!");
                                            iRearCamStatus = -1;
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    setCameraIDStatus();
                                                }
                                            }, 100);
                                        } else {
                                            iRearCamStatus = 0;

                                            // Reads the current camid; a "front" answer changes
                                            // nothing, and only a "rear" answer leads to the
                                            // switch below.
                                            URL url = CameraCommand.commandGetCamera();
                                            if (WifiAdmin2.getInstance().isConnectedDVR(getContext()))
                                                if (url != null)
                                                    AiproInternet.AsyncHttpGet(url.toString(), new TextHttpResponseHandler() {
                                                        @Override
                                                        public void onSuccess(int statusCode, Header[] headers, String response) {
                                                            FragmentActivity activity = getActivity();
                                                            try {
                                                                if (response != null && response.substring(0, 3).equals("709"))
                                                                    mCameraId = 0;

                                                                if (response.toLowerCase().contains("ok")) {
                                                                    String[] temp;
                                                                    temp = response.split("Camera.Preview.Source.1.Camid=")[1].split(System.getProperty("line.separator"));
                                                                    Logd("LHP Camid : " + temp[0]);

                                                                    if (temp[0] != null) {
                                                                        if (activity != null) {
                                                                            if (temp[0].equals("front")) {
                                                                            } else if (temp[0].equals("rear")) {
                                                                                // rear camera is shown while no rear signal: switch back to front
                                                                                final URL url = CameraCommand.commandChangeCamera("front");
                                                                                if (url != null)
                                                                                    AiproInternet.AsyncHttpGet(url.toString(), new TextHttpResponseHandler() {
                                                                                        @Override
                                                                                        public void onSuccess(int statusCode, Header[] headers, String response) {
                                                                                            if (response != null && response.toLowerCase().contains("ok")) {
                                                                                                // the device now shows the front camera
                                                                                                mCameraId = 0;
                                                                                                Application.showToast(R.string.message_setting_succeed);
                                                                                                setCameraIDStatus();
                                                                                                // stop() then play(800) releases the player and
                                                                                                // starts it again 800 ms later so the stream comes
                                                                                                // from the front camera.
                                                                                                stop();
                                                                                                play(800);
                                                                                            } else {
                                                                                                Application.showToast(R.string.message_setting_failed);
                                                                                            }
                                                                                            Logd("LHP ChangeCamera Response : " + response);
                                                                                            bt_change_camera.setEnabled(true);
                                                                                            new Handler().postDelayed(new Runnable() {
                                                                                                @Override
                                                                                                public void run() {
                                                                                                    setCameraIDStatus();
                                                                                                }
                                                                                            }, 100);
                                                                                        }

                                                                                        @Override
                                                                                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                                                                            bt_change_camera.setEnabled(true);
                                                                                        }
                                                                                    });
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                            Logd("LHP GetCameraCamid Response : " + response);
                                                        }

                                                        @Override
                                                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                                            Logd("LHP GetCameraCamid Error!");
                                                        }
                                                    });

                                            // Runs 100 ms after the camid request is sent, not
                                            // after its answer; with iRearCamStatus at 0 the label
                                            // is blanked whatever the camid reply says.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    setCameraIDStatus();
                                                }
                                            }, 100);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Logd("LHP GetCameraCamid Response : " + response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        Logd("LHP GetCameraCamid Error!");
                    }
                });
    }

    /**
     * Reads the rear camera status first and only sends a switch command when that status is "ok".
     * The button is disabled by its click listener and is turned back on by the switch request's
     * own callbacks. If no switch is sent (no DVR, a failed status request, or a status of
     * "nosignal" or anything else), it is turned back on at once and the label is refreshed.
     */
    public void changeCamera() {
        URL url = CameraCommand.commandGetRearCamera();
        if (!WifiAdmin2.getInstance().isConnectedDVR(getContext()) || url == null)
            bt_change_camera.setEnabled(true);
        if (WifiAdmin2.getInstance().isConnectedDVR(getContext()))
            if (url != null)
                AiproInternet.AsyncHttpGet(url.toString(), new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {
                        FragmentActivity activity = getActivity();
                        try {
                            // Same handling as the other status replies: a 709 prefix resets
                            // mCameraId, and a short or null reply ends in the catch without
                            // re-enabling the button.
                            if (response != null && response.substring(0, 3).equals("709"))
                                mCameraId = 0;

                            if (response.toLowerCase().contains("ok")) {
                                String[] temp;
                                temp = response.split("Camera.Menu.status.rearCam=")[1].split(System.getProperty("line.separator"));
                                Logd("LHP RearCamStatus : " + temp[0]);

                                if (temp[0] != null) {
                                    if (activity != null) {
                                        if (temp[0].toLowerCase().equals("ok")) {
                                            iRearCamStatus = 1;
                                            URL url = null;
                                            // The target is the opposite of the locally tracked
                                            // camid, so mCameraId has to match the device.
                                            // Otherwise the command asks for the camera that is
                                            // already showing.
                                            if (mCameraId == 0) {
                                                url = CameraCommand.commandChangeCamera("rear");
                                            } else {
                                                url = CameraCommand.commandChangeCamera("front");
                                            }
                                            if (url != null)
                                                AiproInternet.AsyncHttpGet(url.toString(), new TextHttpResponseHandler() {
                                                    @Override
                                                    public void onSuccess(int statusCode, Header[] headers, String response) {
                                                        if (response != null && response.toLowerCase().contains("ok")) {
                                                            // Toggles only after the device answers ok, 0
                                                            // becoming 1 and 1 becoming 0 to match the command
                                                            // sent; stop() and play(800) then restart the stream
                                                            // from the new source.
                                                            mCameraId = mCameraId == 0 ? 1 : 0;
                                                            setCameraIDStatus();
                                                            stop();
                                                            play(800);
                                                        } else {
                                                            Application.showToast(R.string.message_setting_failed);
                                                        }
                                                        Logd("LHP ChangeCamera Response : " + response);
                                                        bt_change_camera.setEnabled(true);
                                                        // On success this is a second refresh after the one
                                                        // just made; on a reply without ok it is the only
                                                        // refresh.
                                                        new Handler().postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                setCameraIDStatus();
                                                            }
                                                        }, 100);
                                                    }

                                                    @Override
                                                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                                        Application.showToast(R.string.message_setting_failed);
                                                        bt_change_camera.setEnabled(true);
                                                    }
                                                });
                                        } else if (temp[0].toLowerCase().equals("nosignal")) {
                                            Application.showToast("Rear Camera Not Work, Please Restart DVR!");
                                            iRearCamStatus = -1;
                                            bt_change_camera.setEnabled(true);
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    setCameraIDStatus();
                                                }
                                            }, 100);
                                        } else {
                                            iRearCamStatus = 0;
                                            bt_change_camera.setEnabled(true);

                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    setCameraIDStatus();
                                                }
                                            }, 100);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Logd("LHP GetCameraCamid Response : " + response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        Application.showToast(R.string.message_setting_failed);
                        Logd("LHP GetCameraCamid Error!");
                        bt_change_camera.setEnabled(true);
                    }
                });
    }

    /**
     * Sets the switch-camera button text from two fields: iRearCamStatus (1 means the rear reply
     * was "ok", -1 means "nosignal", 0 means anything else) and mCameraId (0 front, 1 rear).
     * Status 0 blanks the text. Status -1 matches no branch, so the button keeps whatever text it
     * had.
     */
    private void setCameraIDStatus() {
        // Reads both fields when it runs, not when a refresh was scheduled, so a posted refresh
        // shows whatever the latest callback stored.
        if (iRearCamStatus == 0) {
            bt_change_camera.setText("");
        } else {
            if (mCameraId == 0 && iRearCamStatus == 1) {
                bt_change_camera.setText(R.string.remote_camera_f);
            } else if (mCameraId == 1 && iRearCamStatus == 1) {
                bt_change_camera.setText(R.string.remote_camera_r);
            }
        }
    }

    private void adjustPlayerSize() {
        //读取屏幕宽、高像素
        Point size = ScreenUtil.getScreenWidthAndHeight(requireContext());
        // Only an explicit SCREEN_ORIENTATION_LANDSCAPE request takes this branch; any other
        // requested orientation is sized as portrait, even on a wide screen.
        if (requireActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            // The width and height fields get the landscape size, which STATE_SIZE pins the
            // surface buffer to. For example, a height of 1080 gives a width of 1920.
            width = (int) ((float) size.y / 9 * 16);
            height = size.y;
            // Landscape installs fresh RelativeLayout params, so any rules and margins the frame
            // had are dropped, while the portrait branch edits the existing params.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, size.y);
            playerFrameLayout.setLayoutParams(params);

        } else {

            width = size.x;
            // Full screen width with a 16:9 height cut by 2.5%: a width of 1080 gives 1080 / 16 *
            // 9 = 607.5, times 0.975 is about 592.3, cast down to 592.
            height = (int) ((float) width / 16 * 9 * 0.975);
            // The cast requires the player frame's parent in the layout to be a RelativeLayout.
            RelativeLayout.LayoutParams PlayerFrameParams = (RelativeLayout.LayoutParams) playerFrameLayout.getLayoutParams();
            PlayerFrameParams.width = width;
            PlayerFrameParams.height = height;
            playerFrameLayout.setLayoutParams(PlayerFrameParams);
        }
    }

    /**
     * Registered in onCreate, so it also acts while the fragment is hidden. Each action gets its
     * own if, and each intent carries one action, so at most one branch runs.
     */
    class ReceiverForStreamFragment extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("MYZ", "---onReceive---" + intent.getAction());
            if (intent.getAction().equals("TAKE_PHOTO_OVER")) {
                Logd("---------------TAKE_PHOTO_OVER--- ");
                try {
                    // The snapshot button comes back 300 ms after the result, and a toast reports
                    // success or failure.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ib_takePhoto.setEnabled(true);
                        }
                    }, 300);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Application.showToast(R.string.tip_remote_photo_success);
            }
            if (intent.getAction().equals("TAKE_PHOTO_FAILTURE")) {
                try {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ib_takePhoto.setEnabled(true);
                        }
                    }, 300);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Application.showToast(R.string.tip_remote_photo_failure);
            }
            if (intent.getAction().equals("recording")) {
                // recording shows the flicker image and starts its blink; stop_recording and
                // wifi_close_state hide it and drop the animation. These go through the static
                // myView, so they need a view inflated by onCreateView.
                myView.findViewById(R.id.flicker).setVisibility(View.VISIBLE);
                setFlickerAnimation((ImageView) myView.findViewById(R.id.flicker));
            }
            if (intent.getAction().equals("stop_recording")) {
                myView.findViewById(R.id.flicker).setVisibility(View.GONE);
                stopFlickerAnimation((ImageView) myView.findViewById(R.id.flicker));
            }
            if (intent.getAction().equals("wifi_close_state")) {
                myView.findViewById(R.id.flicker).setVisibility(View.GONE);
                stopFlickerAnimation((ImageView) myView.findViewById(R.id.flicker));
            }
        }
    }
}
