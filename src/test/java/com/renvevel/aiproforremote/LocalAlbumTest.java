/*
 * Fills the phone-side album with files made by the dvr object, opens LocalResAct from a MainAct
 * button (pictures, videos or events), and checks listing, selection, deletion, sharing, playback
 * and receiver cleanup. Files are copied in with putInto before the screen opens, so they are on
 * disk when the screen first lists the folder. Pictures are checked through FileListView and
 * MediaLibrary, and videos through LocalVedioFragment's adapter and GridView. Dialogs and toasts
 * go through helpers from DvrPhotosTest. The greenDAO "db" database is opened directly to set up
 * and check Collect rows.
 */
package com.renvevel.aiproforremote;

import static com.renvevel.aiproforremote.HostApp.album;
import static com.renvevel.aiproforremote.HostApp.dvr;
import static com.renvevel.aiproforremote.HostApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.polites.android.GestureImageByFile;
import com.renvevel.aiproforremote.activity.CloudLivePayerAct;
import com.renvevel.aiproforremote.activity.LinkAct;
import com.renvevel.aiproforremote.activity.LocalResAct;
import com.renvevel.aiproforremote.activity.MainAct;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.database.LocalMediaDatabaseControl;
import com.renvevel.aiproforremote.function.ShareSdkUtils;
import com.renvevel.aiproforremote.fragment.LocalVedioFragment;
import com.renvevel.aiproforremote.manager.MediaLibrary;
import com.renvevel.aiproforremote.media.AiproMedia;
import com.renvevel.aiproforremote.widget.FileListView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import de.greenrobot.daoexample.Collect;
import de.greenrobot.daoexample.CollectDao;
import de.greenrobot.daoexample.DaoMaster;

/** Local pictures, and local and event videos, from MainAct through LocalResAct. */
@RunWith(RobolectricTestRunner.class)
public class LocalAlbumTest {

	/**
	 * Opens the album the way a user would: the MainAct button records a start intent, which is
	 * then used to build LocalResAct. It returns once either the picture list or the picture grid
	 * exists, whichever the chosen fragment uses.
	 */
	static LocalResAct open(int button) {
		MainAct main = LiveViewTest.startMain();
		main.findViewById(button).performClick();
		LocalResAct res = Robolectric.buildActivity(LocalResAct.class, shadowOf(main).getNextStartedActivity()).setup().get();
		waitFor("the fragment", () -> res.findViewById(R.id.lv_picture) != null || res.findViewById(R.id.gv_pic) != null);
		return res;
	}

	/**
	 * Copies a DVR file into dir under its bare name, so "/SD/Normal/F/n.MOV" becomes dir/n.MOV.
	 * Files.copy throws if that name already exists there or if dir does not exist.
	 */
	static File putInto(File dir, String dvrPath) throws Exception {
		File file = new File(dir, dvrPath.substring(dvrPath.lastIndexOf('/') + 1));
		Files.copy(new File(dvr.getRoot(), dvrPath).toPath(), file.toPath());
		return file;
	}

	static String title(LocalResAct res) {
		return LiveViewTest.text(res, R.id.top_title);
	}

	/**
	 * Puts count new front photos into the album and opens the picture screen. It waits until the
	 * grid holds exactly count items and every MediaLibrary picture item has its bitmap, so later
	 * steps see loaded thumbnails.
	 */
	FileListView pictures(int count) throws Exception {
		for (int i = 0; i < count; i++)
			putInto(album(), dvr.newPhoto("F"));
		LocalResAct res = open(R.id.main_local_pictures);
		FileListView grid = (FileListView) res.findViewById(R.id.lv_picture);
		// allMatch is true on an empty list, so with count 0 only the adapter count matters.
		waitFor("the thumbnails", () -> grid.getAdapter().getCount() == count
				&& MediaLibrary.getInstance().getPictureItems().stream().allMatch(m -> m.getPicture() != null));
		return grid;
	}

	@Test
	public void picturesAreChosenAndDeleted() throws Exception {
		FileListView grid = pictures(3);
		// The grid's context is the hosting LocalResAct, which is how the activity is reached from
		// the helper's result.
		LocalResAct res = (LocalResAct) grid.getContext();
		assertEquals(Application.getAppString(R.string.picture), title(res));
		String location = MediaLibrary.getInstance().getPictureItems().get(0).getLocation();
		// After the thumbnail pass, the first picture's location must be marked as updated in
		// LocalMediaDatabaseControl.
		assertTrue(LocalMediaDatabaseControl.getInstance().getMediaBitmapUpdate(location));

		// top_text_btn enters choose mode, which shows the preview function bar.
		res.findViewById(R.id.top_text_btn).performClick();
		assertEquals(View.VISIBLE, res.findViewById(R.id.preview_functionBar).getVisibility());
		// performItemClick(view, position, id) with a null view selects position 0. The share
		// button's background turning into share_sel is the sign of a selection, read through
		// LocalResAct's static mShareBtn.
		grid.performItemClick(null, 0, 0);
		waitFor("the share button", () -> shadowOf(LocalResAct.mShareBtn.getBackground()).getCreatedFromResId() == R.drawable.share_sel);
		// Choose-all then selects all three pictures.
		res.findViewById(R.id.top_choose_all).performClick();
		assertEquals(3, grid.mPictureAdapter.getSelectItemList().size());
		// clickDel takes the clicked view, null here, and nothing is deleted until the
		// confirmation dialog is accepted.
		res.clickDel(null);
		DvrPhotosTest.confirmDialog();
		waitFor("the grid to empty", () -> grid.getAdapter().getCount() == 0);
		// Deletion must reach the files on disk, not only the list.
		assertEquals(0, album().list((d, n) -> n.endsWith(".JPG")).length);
	}

	@Test
	public void secondScanReusesTheStoredThumbnails() throws Exception {
		pictures(1);
		AiproMedia first = MediaLibrary.getInstance().getPictureItems().get(0);
		MediaLibrary.getInstance().loadMediaItems(Application.getInstance());
		// Both conditions are needed: the scan must have finished, and the list must hold the one
		// picture again.
		waitFor("the scan", () -> !MediaLibrary.getInstance().isWorking() && MediaLibrary.getInstance().getPictureItems().size() == 1);
		AiproMedia again = MediaLibrary.getInstance().getPictureItems().get(0);
		// Reference inequality proves the second scan built a new item, and a non-null picture on
		// it is read as the stored thumbnail being reused.
		assertTrue(again != first && again.getPicture() != null);
	}

	@Test
	public void tappedPictureIsShownAndShareTellsItsTip() throws Exception {
		FileListView grid = pictures(1);
		grid.performItemClick(null, 0, 0);
		Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue(shown.isShowing());
		// Outside choose mode a tap opens a dialog whose content's first child is a
		// GestureImageByFile that must hold a drawable.
		GestureImageByFile image = (GestureImageByFile) ((android.view.ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
		assertNotNull(image.getDrawable());
		((LocalResAct) grid.getContext()).clickShare(null);
		waitFor("the tip", () -> Application.getAppString(R.string.tip_waite).equals(DvrPhotosTest.toast()));
	}

	static LocalVedioFragment videos(LocalResAct res) {
		// The video screens place a LocalVedioFragment in act_res_fragment_container, and the cast
		// fails for any other fragment.
		return (LocalVedioFragment) res.getSupportFragmentManager().findFragmentById(R.id.act_res_fragment_container);
	}

	/**
	 * Ticks a row's check box. getChildAt counts laid-out children, so position must be a row
	 * currently on screen.
	 */
	static void check(GridView grid, int position) {
		waitFor("row " + position, () -> grid.getChildAt(position) != null);
		grid.getChildAt(position).findViewById(R.id.cb_select).performClick();
	}

	@Test
	public void videosAreDeletedWithTheirCollectRows() throws Exception {
		File a = putInto(album(), dvr.newClip("Normal")), b = putInto(album(), dvr.newClip("Normal"));
		CollectDao collects = new DaoMaster(new DaoMaster.DevOpenHelper(Application.getInstance(), "db", null).getWritableDatabase()).newSession().getCollectDao();
		// A Collect row is stored under clip a's upper-cased name, so deletion can be checked to
		// remove it as well.
		collects.insert(new Collect(null, a.getName().toUpperCase(), 0));
		LocalResAct res = open(R.id.main_local_videos);
		LocalVedioFragment fragment = videos(res);
		assertEquals(Application.getAppString(R.string.video), title(res));
		assertEquals(2, fragment.adapter.getCount());

		// Deleting with nothing chosen is refused with tip_chose_file.
		res.clickDel(null);
		waitFor("the tip", () -> Application.getAppString(R.string.tip_chose_file).equals(DvrPhotosTest.toast()));
		// In choose mode the adapter shows check boxes, and bt_selectAll picks both clips.
		res.findViewById(R.id.top_text_btn).performClick();
		assertTrue(fragment.adapter.showCheckBox);
		fragment.bt_selectAll.performClick();
		assertEquals(2, fragment.adapter.SelectItem.size());
		res.clickDel(null);
		DvrPhotosTest.confirmDialog();
		// Deletion removes both files, empties the adapter and its selection, and drops the
		// Collect row with a's upper-cased name.
		assertFalse(a.exists() || b.exists());
		assertEquals(0, fragment.adapter.getCount());
		assertEquals(0, fragment.adapter.SelectItem.size());
		assertEquals(0, collects.queryBuilder().where(CollectDao.Properties.Name.eq(a.getName().toUpperCase())).count());
	}

	@Test
	public void oneChosenVideoIsSharedAndTwoAreRefused() throws Exception {
		File a = putInto(album(), dvr.newClip("Normal"));
		putInto(album(), dvr.newClip("Normal"));
		LocalResAct res = open(R.id.main_local_videos);
		LocalVedioFragment fragment = videos(res);
		res.findViewById(R.id.top_text_btn).performClick();
		check(fragment.fileListView, 0);
		// Only row 0 is ticked, and the selection is read back as a path whose file name the
		// shared URI must end with.
		String chosen = fragment.getSelectArray();
		// Sharing one video starts an intent whose inner EXTRA_INTENT carries the clip as
		// EXTRA_STREAM.
		res.clickShare(LocalResAct.mShareBtn);
		Intent send = shadowOf(res).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(stream.toString().endsWith(new File(chosen).getName()));

		// The fragment's own share button asks for confirmation and then reports tip_not_linked.
		fragment.bt_share.performClick();
		DvrPhotosTest.confirmDialog();
		waitFor("the tip", () -> Application.getAppString(R.string.tip_not_linked).equals(DvrPhotosTest.toast()));

		// With two rows ticked, the share and upload buttons each refuse with their own toast. The
		// expected texts are written out here, not read from resources.
		check(fragment.fileListView, 1);
		fragment.bt_share.performClick();
		waitFor("the refusal", () -> "分享最多只能选择一个视频".equals(DvrPhotosTest.toast()));
		fragment.bt_upload.performClick();
		waitFor("the upload check", () -> "最多只能选择一个视频".equals(DvrPhotosTest.toast()));
		// No refusal deletes anything.
		assertTrue(a.exists());
	}

	@Test
	public void tappedVideoPlaysInThePlayer() throws Exception {
		File clip = putInto(album(), dvr.newClip("Normal"));
		LocalResAct res = open(R.id.main_local_videos);
		GridView grid = videos(res).fileListView;
		waitFor("the row", () -> grid.getChildAt(0) != null);
		// The click goes to the row's image view. The player intent must carry the album path as
		// the play URL and the bare name as the file name.
		grid.getChildAt(0).findViewById(R.id.lvlayout_item_resourcelist_imageview).performClick();
		Intent intent = shadowOf(res).getNextStartedActivity();
		assertEquals(CloudLivePayerAct.class.getName(), intent.getComponent().getClassName());
		assertEquals(clip.getPath(), intent.getStringExtra("intent-extra_playurl"));
		assertEquals(clip.getName(), intent.getStringExtra("intent-extra_playfilename"));
	}

	@Test
	public void eventVideosComeFromTheEventFolder() throws Exception {
		String clip = dvr.newClip("Event");
		// The same clip name is copied into both album/event and album, with
		// ShadowMediaMetadataRetriever frames of different widths registered per path (4 and 8),
		// so the thumbnail width shows which file was read.
		ShadowMediaMetadataRetriever.addFrame(putInto(new File(album(), "event"), clip).getPath(), 1, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		ShadowMediaMetadataRetriever.addFrame(putInto(album(), clip).getPath(), 1, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		LocalResAct res = open(R.id.main_event_videos);
		LocalVedioFragment fragment = videos(res);
		assertEquals(Application.getAppString(R.string.event), title(res));
		// The event screen must list only the copy under /event/ and hide the share button.
		assertEquals(1, fragment.adapter.getCount());
		assertTrue(fragment.adapter.getItem(0).contains("/event/"));
		assertEquals(View.GONE, fragment.bt_share.getVisibility());
		GridView grid = fragment.fileListView;
		// A width of 4 means the frame came from the event copy, not the 8-wide album copy.
		waitFor("the event clip's own frame", () -> grid.getChildAt(0) != null
				&& ((ImageView) grid.getChildAt(0).findViewById(R.id.lvlayout_item_resourcelist_imageview)).getDrawable() instanceof BitmapDrawable d
				&& d.getBitmap().getWidth() == 4);
	}

	@Test
	public void functionButtonOpensTheLink() {
		LocalResAct res = open(R.id.main_local_pictures);
		// The top function button on the picture screen must start LinkAct.
		res.findViewById(R.id.top_function_btn).performClick();
		assertEquals(LinkAct.class.getName(), shadowOf(res).getNextStartedActivity().getComponent().getClassName());
	}

	static long choiceReceivers() {
		// Counts receivers on the application context whose IntentFilter has the action
		// localmedia_selmedia.
		return shadowOf(Application.getInstance()).getRegisteredReceivers().stream().filter(w -> w.intentFilter.hasAction("localmedia_selmedia")).count();
	}

	@Test
	public void closedAlbumLeavesNoReceiverBehind() {
		MainAct main = LiveViewTest.startMain();
		main.findViewById(R.id.main_local_pictures).performClick();
		// Counted after the click but before LocalResAct is built, so setup followed by destroy
		// must leave the count unchanged: a choice receiver registered during setup must be
		// unregistered on destroy.
		long before = choiceReceivers();
		Robolectric.buildActivity(LocalResAct.class, shadowOf(main).getNextStartedActivity()).setup().destroy();
		assertEquals(before, choiceReceivers());
	}

	@Test
	public void shareHelpersHandRealFilesToTheShareSheet() throws Exception {
		FileListView grid = pictures(2);
		LocalResAct res = (LocalResAct) grid.getContext();
		File clip = putInto(album(), dvr.newClip("Normal"));
		// toShareVideo must start an intent whose inner EXTRA_INTENT streams the clip.
		new ShareSdkUtils(res).toShareVideo("clip", clip.getPath());
		Intent video = shadowOf(res).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(video.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(clip.getName()));
		// toShareImageMul with the library's share list must give a multi-stream intent holding
		// both pictures.
		new ShareSdkUtils(res).toShareImageMul(MediaLibrary.getInstance().getSharePictureList());
		Intent pictures = shadowOf(res).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(2, pictures.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

		String moved = MediaLibrary.getInstance().getPictureItems().get(0).getLocation();
		// shareMediaList with index 0 must leave that picture's file in album/share and shrink the
		// picture list from two items to one.
		MediaLibrary.getInstance().shareMediaList(new java.util.ArrayList<>(java.util.Arrays.asList(0)));
		assertTrue(new File(album(), "share/" + new File(moved).getName()).isFile());
		assertEquals(1, MediaLibrary.getInstance().getPictureItems().size());
	}
}
