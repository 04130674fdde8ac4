/*
 * Shows camera images as a swipeable full-screen gallery, with one page per name in the shared
 * FileList image list, sorted descending with duplicates removed. Each page shows the locally
 * cached copy when its name is in fileSet. Otherwise it shows a cached thumbnail and starts a
 * DownloadTask over HTTP from the camera. CacheReceiver then records the finished name and swaps
 * the full bitmap into the page whose view id equals its position. The bottom buttons copy the
 * cached file to the download folder, toggle a greenDAO Collect row, share the cached file, or
 * delete the file on the camera. findWidget must run before initOther and initWidget, because both
 * use the views it looks up.
 */
package com.renvevel.aiproforremote.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.BaseActivity;
import com.renvevel.aiproforremote.app.BaseApplication;
import com.renvevel.aiproforremote.appinterface.OnDataFinishedListener;
import com.renvevel.aiproforremote.appinterface.TopFunctionBarInterface;
import com.renvevel.aiproforremote.factory.IntentFilterFactory;
import com.renvevel.aiproforremote.function.FileList;
import com.renvevel.aiproforremote.function.FileUtils;
import com.renvevel.aiproforremote.function.ShareSdkUtils;
import com.renvevel.aiproforremote.function.ThumbnailCache;
import com.renvevel.aiproforremote.function.UtilAssist;
import com.renvevel.aiproforremote.manager.FileSystemManager;
import com.renvevel.aiproforremote.widget.HackyViewPager;
import com.renvevel.aiproforremote.widget.TopFunctionBar;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.daoexample.Collect;
import de.greenrobot.daoexample.CollectDao;
import de.greenrobot.daoexample.DaoMaster;
import de.greenrobot.daoexample.DaoSession;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tw.com.pelnovan.IPCamViewer.CameraDeleteFile;
import tw.com.pelnovan.IPCamViewer.DownloadTask;
import tw.com.pelnovan.IPCamViewer.FileBrowser.Model.FileBrowserModel;
import tw.com.pelnovan.IPCamViewer.FileBrowser.Model.FileNode;

import uk.co.senab.photoview.PhotoView;

/**
 * fileName and mCurPicItem always describe the page on screen, and every button handler acts on
 * them. mySet and fileSet hold the names already present in the download and cache folders, and
 * they drive the button and spinner states.
 */
public class PreviewPicture extends BaseActivity implements TopFunctionBarInterface {
    /**
     * Starts as the "file_name" intent extra and is replaced in onPageSelected. moveFile,
     * clickDel, clickCollect and clickShared all build their paths from this name.
     */
    private String fileName;
    HackyViewPager picturePage;
    TopFunctionBar topFunctionBar;
    private ImageButton backBtn;
    private Button downloadBtn;
    PictureViewPageAdapter pageAdapter;
    Button bt_collect;

    FileUtils myFileUtils;

    private int countBroadcast = 0;
    /**
     * Camera-side directory taken from the "file_path" intent extra. It is prefixed to image names
     * both for download URLs and for delete requests.
     */
    String DVRPath;
    TextView tv_filename;
    ProgressBar PB_loading;

    @Override
    protected void onStop() {
        // Unregisters exactly the four receivers that onResume registers. unregisterReceiver
        // throws IllegalArgumentException for a receiver that is not registered, so the two
        // methods must stay paired.
        unregisterReceiver(CacheReceiver);
        unregisterReceiver(receiverDownloading);
        unregisterReceiver(receiverDownloadSize);
        unregisterReceiver(broadcastReceiver);
        super.onStop();
    }

    @Override
    protected void onResume() {
        IntentFilter intentFilter = IntentFilterFactory.getIntentFilter(7);
        // CacheReceiver handles both "localmedia_addnewmedia_NoUpload" and "File_Transfer_Fail".
        // The failure action is added to the factory filter here.
        intentFilter.addAction("File_Transfer_Fail");
        registerReceiver(CacheReceiver, intentFilter);

        IntentFilter filter = new IntentFilter();
        filter.addAction("file_downloading");
        registerReceiver(receiverDownloading, filter);

        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("file_download_size");
        registerReceiver(receiverDownloadSize, filter1);

        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("com.renvevel.aiproforremote.image.success");
        registerReceiver(broadcastReceiver, filter2);
        super.onResume();
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    /**
     * The receivers are kept in fields so that the same instances are passed to registerReceiver
     * and later to unregisterReceiver.
     */
    BroadcastReceiverForFileToPreview CacheReceiver = new BroadcastReceiverForFileToPreview();

    BroadcastReceiverForFileToPreviewDownloadProgress receiverDownloading = new BroadcastReceiverForFileToPreviewDownloadProgress();
    BroadcastReceiverForFileToPreviewDownloadSize receiverDownloadSize = new BroadcastReceiverForFileToPreviewDownloadSize();

    /**
     * The database is opened in initOther and closed in onDestroy. collectList is an in-memory
     * copy of every Collect row, used to set the collect button state when the page changes.
     */
    private SQLiteDatabase db;
    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private CollectDao collectDao;
    private List<Collect> collectList;

    @Override
    protected int getContentViewId() {
        return R.layout.preview_picture;
    }

    Set<String> fileSet = new HashSet<String>();

    @Override
    protected void initMember() {
        fileName = getIntent().getStringExtra("file_name");
        DVRPath = getIntent().getStringExtra("file_path");
        Logd("---------fileName:" + fileName);
        setTitle(R.string.preview_pic);

        // The adapter is created here but attached to the pager only in initWidget, after the
        // views exist.
        pageAdapter = new PictureViewPageAdapter(this);

        super.initMember();
    }

    /**
     * Holds names of files in the Aipro/ download folder. It sets the download button state and
     * gains a name after each successful copy.
     */
    Set<String> mySet = new HashSet<String>();

    @Override
    protected void initOther() {

        myFileUtils = FileUtils.getInstance();
        if (myFileUtils.externalIsExist()) {
            // The folder is created first so that listFiles is called on an existing directory.
            File filePath = new File(myFileUtils.getSDPATH() + "Aipro/cache/");
            if (!filePath.exists()) {
                filePath.mkdirs();
            }
            // fileSet is filled from the cache folder only when external storage exists, and is
            // empty otherwise. onPageSelected, the adapter and the download receiver all read it.
            fileSet = new HashSet<String>();
            File[] files = filePath.listFiles();
            for (int i = 0; i < files.length; i++)
                fileSet.add(files[i].getName());
            // The spinner is hidden only when the starting image is already cached. Otherwise it
            // stays visible until CacheReceiver reports that image.
            if (fileSet.contains(fileName))
                PB_loading.setVisibility(View.GONE);
            else
                PB_loading.setVisibility(View.VISIBLE);
        }

        if (myFileUtils.externalIsExist()) {
            File filePath = new File(myFileUtils.getSDPATH() + "Aipro/");
            if (!filePath.exists()) {
                filePath.mkdirs();
            }
            File[] files = filePath.listFiles();
            for (int i = 0; i < files.length; i++)
                mySet.add(files[i].getName());
        }
        // An image already in the download folder gets the selected download icon, and its spinner
        // is hidden.
        if (mySet.contains(fileName)) {
            downloadBtn.setBackgroundResource(R.drawable.download_sel);
            PB_loading.setVisibility(View.GONE);
        } else
            downloadBtn.setBackgroundResource(R.drawable.download);

        // Opens or creates the SQLite database named "db" through greenDAO and loads all Collect
        // rows into collectList.
        db = new DaoMaster.DevOpenHelper(this, "db", null).getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        collectDao = daoSession.getCollectDao();
        collectList = collectDao.loadAll();

        for (Collect collectItem : collectList) {
            if (collectItem.getName().equals(fileName)) {
                bt_collect.setBackgroundResource(R.drawable.collect_sel);
            }
        }
    }

    @Override
    protected void initWidget() {
        downloadBtn.setOnClickListener(new MyButtonListener());
        // Finds the start page by the image's index in the sorted list. For example, with the list
        // ["c","b","a"], the name "b" gives 1.
        mCurPicItem = getImagePositionInFileNameList(fileName);
        Logd("--------mCurPicItem:" + mCurPicItem);

        // Keeps one page on each side instantiated. Because initData starts downloads,
        // neighbouring images begin loading before they are swiped into view.
        picturePage.setOffscreenPageLimit(1);
        picturePage.setAdapter(pageAdapter);
        picturePage.setCurrentItem(mCurPicItem);
        picturePage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                Logd("--------------onPageSelected--------" + position);
                mCurPicItem = position;
                // The new name is read from a freshly rebuilt list, so it matches the adapter only
                // while FileList is unchanged.
                PreviewPicture.this.fileName = getImageFileNameList().get(position);
                tv_filename.setText(PreviewPicture.this.fileName);
                // Resets the collect icon to unselected, then marks it again if any Collect row
                // has this name.
                bt_collect.setBackgroundResource(R.drawable.collect);
                for (Collect collectItem : collectList) {
                    if (collectItem.getName().equals(PreviewPicture.this.fileName)) {
                        bt_collect.setBackgroundResource(R.drawable.collect_sel);
                    }
                }
                if (mySet.contains(PreviewPicture.this.fileName))
                    downloadBtn.setBackgroundResource(R.drawable.download_sel);
                else
                    downloadBtn.setBackgroundResource(R.drawable.download);
                // The spinner follows fileSet. A name added by CacheReceiver while its page was
                // off screen shows no spinner when it is selected.
                if (fileSet.contains(PreviewPicture.this.fileName))
                    PB_loading.setVisibility(View.GONE);
                else
                    PB_loading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        topFunctionBar.setResponse(this);
        super.initWidget();
    }

    class MyButtonListener implements View.OnClickListener {

        /**
         * On a true result from moveFile, records the name in mySet and marks the button. A false
         * result is reported as already downloaded, and any exception as try again later.
         */
        @Override
        public void onClick(View v) {
            try {
                if (moveFile()) {
                    Application.showToast(R.string.download_succeed);
                    mySet.add(fileName);
                    downloadBtn.setBackgroundResource(R.drawable.download_sel);
                } else {
                    Application.showToast(R.string.tip_has_downloaded);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Application.showToast(R.string.tip_try_again_later);
            }
        }
    }

    @Override
    protected void findWidget() {
        picturePage = (HackyViewPager) findViewById(
                R.id.act_cloud_picture_player_picturepage);
        topFunctionBar = (TopFunctionBar) findViewById(R.id.act_main_topfunctionbar);
        downloadBtn = (Button) findViewById(R.id.preview_pricture_bar_download_btn);
        PB_loading = (ProgressBar) findViewById(R.id.PB_loading);
        tv_filename = (TextView) findViewById(R.id.tv_filename);
        bt_collect = (Button) findViewById(R.id.bt_collect);
        // Sets the title from fileName, which must already have been read from the intent in
        // initMember.
        tv_filename.setText(fileName);
        super.findWidget();
    }

    @Override
    protected void onDestroy() {
        // Closes the database opened in initOther.
        db.close();
        super.onDestroy();
    }

    /**
     * Asks for confirmation with the file name as the message. Only the positive button deletes
     * anything.
     */
    public void clickDel(View v) {
        AlertDialog alertDialog = new AlertDialog
                .Builder(this)
                .setTitle(R.string.del)
                .setMessage(fileName)
                .setIcon(R.drawable.ic_launcher)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        List<FileNode> listNodes = new ArrayList<FileNode>();
                        try {
                            String DVR_Path2;
                            // When the name contains "R", every "F" in DVRPath becomes "R" before
                            // the name is appended. For example, "/F/" with "xR.jpg" gives
                            // "/R/xR.jpg", and "/F/" with "xF.jpg" gives "/F/xF.jpg".
                            if (fileName.contains("R"))
                                DVR_Path2 = DVRPath.replaceAll("F", "R") + fileName;
                            else
                                DVR_Path2 = DVRPath + fileName;
                            listNodes.add(new FileNode(DVR_Path2));
                        } catch (FileBrowserModel.ModelException e) {
                            e.printStackTrace();
                        }

                        // If the FileNode constructor threw, listNodes is empty when it is passed
                        // to CameraDeleteFile.
                        CameraDeleteFile new_deleteCameraFileTask = new CameraDeleteFile(PreviewPicture.this, listNodes, null);
                        new_deleteCameraFileTask.execute(new URL[]{});

                        // Removes the current image from the shared FileList, then closes the
                        // activity rather than refreshing the pager.
                        removeImage(mCurPicItem);
                        finish();
                    }
                })
                .setNegativeButton(R.string.cancel2, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .create();
        alertDialog.show();
    }

    public void clickCollect(View v) {

        // Toggles the favourite state of the current name. With no matching row, it inserts one
        // and marks the button. Otherwise it deletes the first matching row and unmarks the
        // button.
        Collect collectItem = new Collect(null, fileName, 1);
        // 查询数据库存在该条数据时.返回数据.不存在时返回0
        QueryBuilder<Collect> Query = collectDao.queryBuilder().where(CollectDao.Properties.Name.eq(fileName));
        List<Collect> listQuery = Query.list();
        if (listQuery.size() == 0) {
            collectDao.insert(collectItem);
            collectList.add(collectItem);
            v.setBackgroundResource(R.drawable.collect_sel);
            Application.showToast(R.string.succeed_collect);
        } else {
            collectDao.delete(listQuery.get(0));
            collectList.remove(collectItem);
            v.setBackgroundResource(R.drawable.collect);
            Application.showToast(R.string.cancel_collect);
        }
        try {
            // Collecting also copies the cached file to the download folder. Exceptions are only
            // printed, and mySet and the download button are left unchanged.
            moveFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean moveFile() throws IOException {
        // Copies rather than moves: the source in the download cache directory is not deleted. The
        // result is whatever FileUtils.copyFile reports.
        String fromFilePathName = FileSystemManager.getInstance().getFileDownCacheDirectory() + fileName;
        String toFilePathName = FileSystemManager.getInstance().getFileDownDirectory() + fileName;
        Logd("toFile:" + toFilePathName + " ;fromFile:" + fromFilePathName);
        File fromFile = new File(fromFilePathName);
        File toFile = new File(toFilePathName);
        return FileUtils.getInstance().copyFile(fromFile, toFile);
    }

    public void clickShared(View v) {
        // Shares the cached copy of the current image, so this relies on the file having been
        // downloaded to the cache directory.
        new ShareSdkUtils(this).toShareImage("", "行车图片分享", FileSystemManager.getInstance().getFileDownCacheDirectory() + fileName, false, null, null);
    }

    class BroadcastReceiverForFileToPreview extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // On a finished download, adds the name to fileSet so that later page instantiations
            // load it from the cache.
            if (intent.getAction().equals("localmedia_addnewmedia_NoUpload")) {
                String dismiss = intent.getStringExtra("key_string");

                BaseApplication.Logd("yzy", "下载完！dismiss:" + dismiss);
                fileSet.add(dismiss);
                // The position is looked up from the name that just finished downloading.
                int pos = getImagePositionInFileNameList(dismiss);
                Logd("-------------pos:" + pos);
                // Only the current page's spinner is hidden. A neighbouring page finishing its
                // download leaves the visible spinner alone.
                if (mCurPicItem == pos)
                    PB_loading.setVisibility(View.GONE);
                // This works because initData gives each PhotoView an id equal to its position. It
                // returns null once that page has been destroyed, and the cached file is then
                // loaded when the page is recreated.
                PhotoView image = picturePage.findViewById(pos);
                if (image != null) {
                    try {
                        Logd("---------------find file pos-----------");
                        image.invalidate();
                        Bitmap bit = UtilAssist.getLocalBitmap(FileSystemManager.getInstance().getFileDownCacheDirectory() + dismiss);
                        image.setImageBitmap(bit);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else
                    Logd("-------------image is null-------");
                // Both success and failure close any open progress dialog.
                dismissProgressDialog();
            } else if (intent.getAction().equals("File_Transfer_Fail")) {
                BaseApplication.Logd("yzy", "下载失败！dismiss");
                dismissProgressDialog();
            }
        }
    }

    class BroadcastReceiverForFileToPreviewDownloadProgress extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("file_downloading")) {
                // Progress value from the "key_int" extra, or -1 when absent.
                int value = intent.getIntExtra("key_int", -1);
                updateProgressDialog(value);
            }
        }
    }

    class BroadcastReceiverForFileToPreviewDownloadSize extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("file_download_size")) {
                // Total size from the same "key_int" extra, used as the dialog maximum.
                int value = intent.getIntExtra("key_int", -1);
                setMaxProgressDialog(value);
            }
        }
    }

    // progressdialog of file opening
    private ProgressDialog progressDialog;

    /**
     * @category update the progress of the progressdialog
     */
    public void updateProgressDialog(int value) {
        // Each progress helper does nothing while progressDialog is null.
        if (progressDialog != null) {
            progressDialog.setProgress(value);
        }
    }

    public void setMaxProgressDialog(int value) {
        if (progressDialog != null) {
            progressDialog.setMax(value);
        }
    }

    /**
     * @category dismiss the progressdialog
     */
    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Cleared after dismissing, so repeated success or failure broadcasts do nothing.
            progressDialog = null;
        }
    }

    @Override
    public void onClickFunctionBtn() {
    }

    @Override
    public void onClickTextBtn() {
    }

    @Override
    public void onClickMore(boolean isDropped) {
    }

    @Override
    public void onClickBack() {
        // The back button in the top bar simply closes the activity.
        finish();
    }

    @Override
    public Object getClassInstance() {
        return this;
    }

    /**
     * onClick runs the outer moveFile, which copies the outer fileName. It shows the same toasts
     * as MyButtonListener but does not touch mySet or the button.
     */
    class AlertDialogDownloadListener implements DialogInterface.OnClickListener {
        ProgressDialog gDialogHint;
        private String fileName;

        AlertDialogDownloadListener(String filename, ProgressDialog dialog) {
            this.fileName = filename;
            this.gDialogHint = dialog;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                if (moveFile()) {
                    Application.showToast(R.string.download_succeed);
                } else {
                    Application.showToast(R.string.tip_has_downloaded);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Application.showToast(R.string.tip_try_again_later);
            }
        }
    }

    /**
     * Rebuilt on every call from FileList's image maps, skipping maps without a "fileName" entry.
     * Sorting ascending and then reversing gives descending order, which makes equal names
     * adjacent. For example, ["a","c","a"] becomes ["c","a","a"] and then ["c","a"].
     */
    private List<String> getImageFileNameList() {
        List<String> list = new ArrayList<String>();

        List<Map<String, Object>> fileNameMapList = FileList.getInstance()
                .getImageList();
        for (Map<String, Object> fileNameMap : fileNameMapList) {
            Object fileNameObj = fileNameMap.get("fileName");
            if (fileNameObj == null) {
                continue;
            }
            list.add(fileNameObj.toString());

        }
        // getCount, initData, onPageSelected and removeImage all rely on this same ordering to map
        // positions to names.
        Collections.sort(list);
        Collections.reverse(list);
        // drop adjacent duplicates from the sorted list
        String pre = null;
        for (Iterator<String> iterator = list.iterator(); iterator.hasNext(); ) {
            String temp = iterator.next();
            if (pre != null && pre.equals(temp))
                iterator.remove();
            pre = temp;
        }
        return list;
    }

    /**
     * get file name in FileNameList
     *
     * @param fileName
     * @return return position
     */
    private int getImagePositionInFileNameList(String fileName) {
        // Counts from -1 so that the first element gets index 0. If the name is absent the loop
        // runs to the end and returns size minus one, and for an empty list it returns -1.
        int i = -1;
        for (String fNameTmp : getImageFileNameList()) {
            i++;
            if (fNameTmp == null) {
                continue;
            }
            if (fNameTmp.equals(fileName)) {
                break;
            }
        }
        return i;
    }

    private void removeImage(int position) {
        // Maps the pager position back to a name using the sorted list, then searches FileList's
        // original unsorted order.
        String fileName = getImageFileNameList().get(position);
        int i = -1;
        for (Map<String, Object> fileNameMap : FileList.getInstance()
                .getImageList()) {
            // i counts every entry, including skipped null ones, so get(i) is the map currently
            // being examined. Only the first match is removed.
            i++;
            Object fileNameObj = fileNameMap.get("fileName");
            if (fileNameObj == null) {
                continue;
            }
            if (fileNameObj.equals(fileName)) {
                FileList.getInstance().getImageList()
                        .remove(FileList.getInstance().getImageList().get(i));
                break;
            }
        }
    }

    /**
     * Position of the page on screen. It is set in initWidget and onPageSelected, and read by
     * CacheReceiver and clickDel.
     */
    int mCurPicItem = 0;

    //定义适配器
    public class PictureViewPageAdapter extends PagerAdapter {

        Context mcontext;

        public PictureViewPageAdapter(Context context) {
            mcontext = context;
        }

        //从ViewPager中删除集合中对应索引的View对象
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object removed here is the RelativeLayout that initData added and returned.
            container.removeView((View) object);

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // its key.
            return view == object;
        }

        @Override
        public int getCount() {
            // Recomputed from FileList on every call, so the page count follows the shared list.
            return getImageFileNameList().size();
        }

        //返回一个对象，这个对象表明了PagerAdapter适配器选择哪个对象放在当前的ViewPager中  
        @Override
        public Object instantiateItem(View vg, int position) {
            Logd("150402 -- instantiateItem -- position = " + position);
            return initData(vg, position);
        }

        private Object initData(View vg, int position) {
            //定义每个item索引所对应的图片
            String imageNameInList = getImageFileNameList().get(position);
            PhotoView image = new PhotoView(PreviewPicture.this);
            // The id equals the position so that CacheReceiver can find this page with
            // findViewById.
            image.setId(position);

            // A cached image is decoded at full size from the download cache directory. Otherwise
            // the cached thumbnail, if any, is shown while the full file downloads.
            if (fileSet.contains(imageNameInList)) {
                image.setImageBitmap(UtilAssist.getLocalBitmap(
                        FileSystemManager.getInstance().getFileDownCacheDirectory() + imageNameInList));
            } else {
                Bitmap bm = ThumbnailCache.getInstance().getThumbFromCache(imageNameInList);
                if (bm != null)
                    image.setImageBitmap(bm);
                List<FileNode> listNodes = new ArrayList<FileNode>();
                try {
                    listNodes.add(new FileNode(imageNameInList));
                } catch (FileBrowserModel.ModelException e) {
                    e.printStackTrace();
                }
                String DVR_Path = imageNameInList.contains("R") ? DVRPath.replaceAll("F", "R") : DVRPath;
                String url = "http://" + Application.DVR_IP + DVR_Path + imageNameInList;
                try {
                    DownloadTask dtask = new DownloadTask(mcontext, listNodes, 1, null, true, false);
                    // Both callbacks are empty. The page is updated only through CacheReceiver,
                    // which reacts to the finished-download broadcast.
                    dtask.setOnDataFinishedListener(new OnDataFinishedListener() {
                        @Override
                        public void onDataSuccessfully(Object obj) {
                        }

                        @Override
                        public void onDataFailed() {
                        }
                    });
                    dtask.execute(new URL[]{new URL(url)});
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
            // The PhotoView is centred in a wrapping RelativeLayout. That layout is added to the
            // pager and returned as the key object for destroyItem and isViewFromObject.
            RelativeLayout mylayout = new RelativeLayout(mcontext);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            mylayout.addView(image, layoutParams);

            ((ViewPager) vg).addView(mylayout);
            return mylayout;
        }
    }
}
