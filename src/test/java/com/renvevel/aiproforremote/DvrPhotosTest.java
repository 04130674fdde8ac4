/*
 * Drives the DVR photo flow against the files of HostApp.dvr. openNewest taps the photos button,
 * takes the intent MainAct starts, keeps its file_name in newest, and builds PreviewPicture from
 * that intent. openNewestCached also waits until that picture sits in album/cache and the loading
 * bar is gone. The tests then cover paging, download, collect, delete, share and DownloadTask
 * failures, reading dialogs and toasts through Robolectric shadows.
 */
package com.renvevel.aiproforremote;

import static com.renvevel.aiproforremote.HostApp.dvr;
import static com.renvevel.aiproforremote.HostApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevel.aiproforremote.activity.MainAct;
import com.renvevel.aiproforremote.activity.PreviewPicture;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.appinterface.OnDataFinishedListener;
import com.renvevel.aiproforremote.function.FileList;
import com.renvevel.aiproforremote.widget.HackyViewPager;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import tw.com.pelnovan.IPCamViewer.CameraDeleteFile;
import tw.com.pelnovan.IPCamViewer.DownloadTask;
import tw.com.pelnovan.IPCamViewer.FileBrowser.Model.FileNode;

/** The DVR's photos from MainAct through PreviewPicture. */
@RunWith(RobolectricTestRunner.class)
public class DvrPhotosTest {
	/**
	 * Set by openNewest and compared against by the tests.
	 */
	String newest;

	PreviewPicture openNewest() {
		MainAct main = LiveViewTest.startMain();
		main.findViewById(R.id.main_dvr_photos).performClick();
		// Peeking leaves the intent queued, so the following getNextStartedActivity still returns
		// it.
		waitFor("the preview", () -> shadowOf(main).peekNextStartedActivity() != null);
		Intent intent = shadowOf(main).getNextStartedActivity();
		newest = intent.getStringExtra("file_name");
		assertEquals(tw.com.pelnovan.IPCamViewer.CameraCommand.PHOTO_DIR, intent.getStringExtra("file_path"));
		return Robolectric.buildActivity(PreviewPicture.class, intent).setup().get();
	}

	static File cached(String name) {
		return new File(HostApp.album(), "cache/" + name);
	}

	PreviewPicture openNewestCached() {
		PreviewPicture preview = openNewest();
		// Both conditions must hold: the file is in the cache and the loading bar is hidden.
		waitFor("the picture in the cache", () -> cached(newest).isFile() && preview.findViewById(R.id.PB_loading).getVisibility() == View.GONE);
		return preview;
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static void confirmDialog() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the main looper so that work posted by the click runs before the caller goes on.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void listsEveryPageAndShowsTheNewestPhoto() throws Exception {
		// Added to the DVR's existing photos, the list must total 18. That is more than
		// FileBrowser.PAGE_SIZE of 16.
		for (int i = 0; i < 14; i++)
			dvr.newPhoto("F");
		List<String> names = new ArrayList<>(Arrays.asList(new File(dvr.getRoot(), "SD/Photo/F").list()));
		names.addAll(Arrays.asList(new File(dvr.getRoot(), "SD/Photo/R").list()));
		PreviewPicture preview = openNewestCached();
		assertEquals(18, FileList.getInstance().getImageList().size());
		// The newest photo is the greatest name by string order across the F and R folders.
		assertEquals(names.stream().max(String::compareTo).get(), newest);
		HackyViewPager pager = (HackyViewPager) preview.findViewById(R.id.act_cloud_picture_player_picturepage);
		waitFor("the picture on its page", () -> ((ImageView) pager.findViewById(0)).getDrawable() != null);
		// Page 9 lies in the middle and page 17 is the last of the 18 entries.
		for (int page : new int[] { 9, 17 }) {
			pager.setCurrentItem(page);
			String shown = ((TextView) preview.findViewById(R.id.tv_filename)).getText().toString();
			// shown is read right after the page turn. The page then needs its own file in the
			// cache, the loading bar hidden and a drawable in that page's ImageView.
			waitFor("page " + page + "'s own picture", () -> cached(shown).isFile()
					&& preview.findViewById(R.id.PB_loading).getVisibility() == View.GONE
					&& ((ImageView) pager.findViewById(page)).getDrawable() != null);
		}
	}

	@Test
	public void downloadCopiesTheCachedPictureIntoTheAlbumOnce() {
		PreviewPicture preview = openNewestCached();
		View download = preview.findViewById(R.id.preview_pricture_bar_download_btn);
		download.performClick();
		// The first click copies the file into the album. The second finds it already there and
		// shows tip_has_downloaded instead.
		waitFor("the toast", () -> Application.getAppString(R.string.download_succeed).equals(toast()));
		assertTrue(new File(HostApp.album(), newest).isFile());
		download.performClick();
		waitFor("the toast", () -> Application.getAppString(R.string.tip_has_downloaded).equals(toast()));
	}

	@Test
	public void uncollectedPictureStaysUncollectedWhenPagingBack() {
		PreviewPicture preview = openNewestCached();
		View collect = preview.findViewById(R.id.bt_collect);
		collect.performClick();
		// Each click toggles the background between collect_sel and collect.
		assertEquals(R.drawable.collect_sel, shadowOf(collect.getBackground()).getCreatedFromResId());
		collect.performClick();
		waitFor("the toast", () -> Application.getAppString(R.string.cancel_collect).equals(toast()));
		HackyViewPager pager = (HackyViewPager) preview.findViewById(R.id.act_cloud_picture_player_picturepage);
		// Paging away and back must redraw the button from the stored state, which after two
		// clicks is uncollected.
		pager.setCurrentItem(1);
		pager.setCurrentItem(0);
		assertEquals(R.drawable.collect, shadowOf(collect.getBackground()).getCreatedFromResId());
	}

	@Test
	public void deleteRemovesThePhotoFromTheDvr() {
		PreviewPicture preview = openNewestCached();
		// dvrPath returns a path that starts with a slash, and substring(1) drops it so the File
		// resolves under the DVR root.
		File onDvr = new File(dvr.getRoot(), tw.com.pelnovan.IPCamViewer.CameraCommand.dvrPath(tw.com.pelnovan.IPCamViewer.CameraCommand.PHOTO_DIR, newest).substring(1));
		assertTrue(onDvr.isFile());
		preview.clickDel(null);
		confirmDialog();
		waitFor("the delete on the DVR", () -> !onDvr.exists());
		// No photos are added in this test, so after one delete the list holds 3.
		assertEquals(3, FileList.getInstance().getImageList().size());
		assertTrue(preview.isFinishing());
	}

	@Test
	public void readOnlyFileStaysOnTheDvr() throws Exception {
		PreviewPicture preview = openNewestCached();
		String[] front = new File(dvr.getRoot(), "SD/Photo/F").list();
		// File.list order is not fixed, but any two distinct front photos serve.
		String locked = "/SD/Photo/F/" + front[0], free = "/SD/Photo/F/" + front[1];
		dvr.setSetting("readonly", locked);
		FileNode lockedNode = new FileNode(locked), freeNode = new FileNode(free);
		lockedNode.mSelected = freeNode.mSelected = true;
		List<FileNode> nodes = new ArrayList<>(Arrays.asList(lockedNode, freeNode));
		new CameraDeleteFile(preview, nodes, null).execute();
		// CameraDeleteFile takes each node out of the list as its answer arrives, so an empty list
		// means both answered. The locked file stays with mSelected still true. The free one is
		// deleted and its mSelected cleared.
		waitFor("both answers", nodes::isEmpty);
		assertTrue(new File(dvr.getRoot(), locked).isFile() && lockedNode.mSelected);
		assertFalse(new File(dvr.getRoot(), free).exists() || freeNode.mSelected);
	}

	@Test
	public void shareHandsTheCachedPictureToTheShareSheet() {
		PreviewPicture preview = openNewestCached();
		preview.clickShared(null);
		// The chooser carries the actual send intent in EXTRA_INTENT.
		Intent chooser = shadowOf(preview).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertNotNull(stream);
		assertTrue(stream.toString().endsWith(newest));
		assertEquals("行车图片分享", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void pagesTurnWithoutStorage() {
		// With storage unmounted nothing can be cached, yet turning a page must still show another
		// listed photo's name.
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_UNMOUNTED);
		PreviewPicture preview = openNewest();
		((HackyViewPager) preview.findViewById(R.id.act_cloud_picture_player_picturepage)).setCurrentItem(1);
		String shown = ((TextView) preview.findViewById(R.id.tv_filename)).getText().toString();
		assertTrue(!shown.equals(newest) && FileList.getInstance().getImageList().stream().anyMatch(m -> shown.equals(m.get("fileName"))));
	}

	/**
	 * Runs a DownloadTask for one FileNode whose path is the URL's path, and returns the outcomes
	 * its listener reports. The list is written by the listener and polled by waitFor.
	 */
	static List<String> download(URL url) throws Exception {
		List<String> told = new CopyOnWriteArrayList<>();
		DownloadTask task = new DownloadTask(Application.getInstance(), new ArrayList<>(Arrays.asList(new FileNode(url.getPath()))), 1, null, true, false);
		task.setOnDataFinishedListener(new OnDataFinishedListener() {
			public void onDataSuccessfully(Object obj) {
				told.add("success");
			}

			public void onDataFailed() {
				told.add("failed");
			}
		});
		task.execute(url);
		waitFor("the answer", () -> !told.isEmpty());
		return told;
	}

	@Test
	public void failedDownloadsAreReportedAndLeaveNoFile() throws Exception {
		// A file missing on the DVR must be reported as failed.
		assertEquals(Arrays.asList("failed"), download(new URL("http://" + Application.DVR_IP + "/SD/Photo/F/GONE.JPG")));
		try (ServerSocket server = new ServerSocket(0)) {
			new Thread(() -> {
				try (Socket s = server.accept()) {
					s.getInputStream().read(new byte[4096]);
					// The reply announces a chunk of 0x4000 bytes, sends 4, and the socket then
					// closes. The download is cut short and must fail.
					s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n4000\r\npart".getBytes());
				} catch (Exception e) {
				}
			}).start();
			assertEquals(Arrays.asList("failed"), download(new URL("http://127.0.0.1:" + server.getLocalPort() + "/SD/Photo/F/CUT.JPG")));
		}
		// The cut download must leave no partial file in the cache.
		assertFalse(cached("CUT.JPG").exists());
	}
}
