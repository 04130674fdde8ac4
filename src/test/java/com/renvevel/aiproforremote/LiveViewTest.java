/*
 * Drives MainAct under Robolectric against the dvr object from HostApp and checks what the live
 * screen shows. The tests cover the stream playing and the connect tip appearing when Wi-Fi is
 * off. They check that a photo taken is copied into the album and recorded in the database, and
 * that the camera button follows the DVR's camera. They also check that full screen hands the
 * stream URL to CloudLivePayerAct, and that DVR notices change the recording dot, the camera label
 * and the album. Most tests begin with startMain, which the other test classes reuse, and check
 * each reaction to an action through waitFor rather than at once.
 */
package com.renvevel.aiproforremote;

import static com.renvevel.aiproforremote.HostApp.dvr;
import static com.renvevel.aiproforremote.HostApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renvevel.aiproforremote.activity.CloudLivePayerAct;
import com.renvevel.aiproforremote.activity.MainAct;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.widget.VideoViewer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import de.greenrobot.daoexample.DaoMaster;

/** The live view of MainAct against the DVR stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {

	/**
	 * Shared setup, with its steps in a fixed order. The RTSP URL in Application must be non-empty
	 * before media info can be registered for it. ShadowMediaPlayer needs that info (600000 ms
	 * duration, 0 ms preparation delay) for this data source, or it has nothing to play. Only then
	 * is the activity built.
	 */
	static MainAct startMain() {
		waitFor("the RTSP url", () -> !Application.DEFAULT_H264_URL.isEmpty());
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Application.DEFAULT_H264_URL), new ShadowMediaPlayer.MediaInfo(600000, 0));
		return Robolectric.buildActivity(MainAct.class).setup().get();
	}

	/**
	 * Reads the text of any TextView by id, Buttons included. The cast throws for a view that is
	 * no TextView, and a missing id gives a NullPointerException.
	 */
	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Returns bare names, not paths, of album files ending in the suffix. The match is
	 * case-sensitive, so ".JPG" skips "x.jpg". File.list returns null if the album is not a
	 * directory.
	 */
	static String[] albumFiles(String suffix) {
		return HostApp.album().list((dir, name) -> name.endsWith(suffix));
	}

	@Test
	public void liveViewPlaysTheDvrStream() {
		MainAct main = startMain();
		VideoViewer viewer = (VideoViewer) main.findViewById(R.id.player_surface);
		waitFor("the stream to play", viewer::isPlaying);
		// An empty connect tip is the connected state. The next test shows the tip_camera_connect
		// text instead.
		assertEquals("", text(main, R.id.tv_connectTip));
	}

	@Test
	public void withoutTheDvrTheConnectTipShows() {
		// Wi-Fi is off before the activity is built, and startMain is not used, so no media info
		// is registered for the stream.
		HostApp.setWifi(Application.getInstance(), false);
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		waitFor("the tip", () -> text(main, R.id.tv_connectTip).equals(Application.getAppString(R.string.tip_camera_connect)));
		assertFalse(((VideoViewer) main.findViewById(R.id.player_surface)).isPlaying());
	}

	@Test
	public void takenPhotoIsDownloadedIntoTheAlbum() {
		MainAct main = startMain();
		ImageButton takePhoto = (ImageButton) main.findViewById(R.id.ib_takePhoto);
		takePhoto.performClick();
		// The click must disable the button at once, before any reply from the DVR.
		assertFalse(takePhoto.isEnabled());
		// The count must reach exactly one, so a leftover JPG or a second capture would keep this
		// wait from passing.
		waitFor("the photo in the album", () -> albumFiles(".JPG").length == 1);
		String name = albumFiles(".JPG")[0];
		// The album copy keeps the DVR's name, and the same name must exist in the DVR folder's
		// front-camera photo folder SD/Photo/F.
		assertTrue(new File(dvr.getRoot(), "SD/Photo/F/" + name).isFile());
		// The latest dialog must be a ProgressDialog. It is kept so its closing can be awaited
		// after the download.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ProgressDialog);
		waitFor("the dialog to close", () -> !dialog.isShowing());
		waitFor("the button", takePhoto::isEnabled);
		assertEquals(Application.getAppString(R.string.tip_remote_photo_success), ShadowToast.getTextOfLatestToast());
		// Opens the app's "db" database through greenDAO and checks that the first file row names
		// the downloaded photo. get(0) throws if no row was written.
		assertEquals(name, new DaoMaster(new DaoMaster.DevOpenHelper(main, "db", null).getReadableDatabase()).newSession().getFileDao().loadAll().get(0).getFileName());
	}

	@Test
	public void takePhotoWithoutTheDvrTellsSo() {
		MainAct main = startMain();
		// Wi-Fi goes off after the screen is built, so the click must end in the
		// tip_dvr_not_connect toast.
		HostApp.setWifi(main, false);
		ImageButton takePhoto = (ImageButton) main.findViewById(R.id.ib_takePhoto);
		takePhoto.performClick();
		waitFor("the toast", () -> Application.getAppString(R.string.tip_dvr_not_connect).equals(ShadowToast.getTextOfLatestToast()));
		// Unlike a successful capture, the button is enabled again after the refusal.
		assertTrue(takePhoto.isEnabled());
	}

	@Test
	public void cameraSwitchFollowsTheDvr() {
		MainAct main = startMain();
		Button change = (Button) main.findViewById(R.id.bt_change_camera);
		waitFor("the front label", () -> change.getText().toString().equals(Application.getAppString(R.string.remote_camera_f)));
		change.performClick();
		// The button is disabled while the switch is pending, so both the DVR's camid and
		// isEnabled must hold.
		waitFor("the rear camera", () -> dvr.getCamid().equals("rear") && change.isEnabled());
		waitFor("the rear label", () -> change.getText().toString().equals(Application.getAppString(R.string.remote_camera_r)));
		// Opening the device settings must switch the DVR back to the front camera and reset the
		// label.
		main.findViewById(R.id.device_setting).performClick();
		waitFor("the front camera", () -> dvr.getCamid().equals("front"));
		waitFor("the front label", () -> change.getText().toString().equals(Application.getAppString(R.string.remote_camera_f)));
	}

	@Test
	public void rearCameraWithoutSignalIsReported() throws Exception {
		// Set before startMain, so MainAct sees NOSIGNAL on its first rear-camera query and must
		// show the English warning toast.
		dvr.setRearCam("NOSIGNAL");
		Button change = (Button) startMain().findViewById(R.id.bt_change_camera);
		waitFor("the toast", () -> "Rear Camera Not Work, Please Restart DVR!".equals(ShadowToast.getTextOfLatestToast()));
		// Clearing the toast record makes the last wait see only a toast produced by the click.
		ShadowToast.reset();
		change.performClick();
		// The click disables the button at once. The rear switch is refused, so the wait needs any
		// new toast and the button enabled again.
		assertFalse(change.isEnabled());
		waitFor("the button back after the refusal", () -> ShadowToast.getTextOfLatestToast() != null && change.isEnabled());
	}

	@Test
	public void fullScreenPlaysTheLiveStream() {
		MainAct main = startMain();
		main.findViewById(R.id.device_fullscreen).performClick();
		// The full-screen click records an intent carrying the live URL under the extra key
		// intent-extra_playurl.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Application.DEFAULT_H264_URL, intent.getStringExtra("intent-extra_playurl"));
		// Robolectric does not launch the next activity itself, so the recorded intent is used to
		// build CloudLivePayerAct.
		CloudLivePayerAct player = Robolectric.buildActivity(CloudLivePayerAct.class, intent).setup().get();
		assertEquals(Application.getAppString(R.string.camera), text(player, R.id.live_player_title));
		VideoViewer viewer = (VideoViewer) player.findViewById(R.id.live_player_surface);
		waitFor("the stream to play", viewer::isPlaying);
	}

	@Test
	public void dvrNoticesReachTheApp() throws Exception {
		MainAct main = startMain();
		View dot = main.findViewById(R.id.flicker);
		Button change = (Button) main.findViewById(R.id.bt_change_camera);
		// A non-empty camera label is taken as the sign that MainAct has finished its first DVR
		// queries before any notice is sent.
		waitFor("the front label", () -> change.getText().length() > 0);
		// Each call sends a notice MainAct must react to. Recording shows the flicker dot, and
		// standby hides it as GONE, not INVISIBLE.
		dvr.setRecording(true);
		waitFor("the recording dot", () -> dot.getVisibility() == View.VISIBLE);
		dvr.setRecording(false);
		waitFor("the dot to go", () -> dot.getVisibility() == View.GONE);
		// A rear status of NONE must empty the camera label.
		dvr.setRearCam("NONE");
		waitFor("the label to clear", () -> change.getText().length() == 0);
		// recordClip returns the DVR path, and the album copy is looked up by the part after the
		// last slash, so "/SD/Normal/F/x.MOV" is expected as album/x.MOV.
		String clip = dvr.recordClip();
		waitFor("the clip in the album", () -> new File(HostApp.album(), clip.substring(clip.lastIndexOf('/') + 1)).isFile());
	}
}
