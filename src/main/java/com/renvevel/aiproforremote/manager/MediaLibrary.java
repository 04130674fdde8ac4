/*
 * Keeps an in-memory list of local JPEG pictures, shared through a lazily created singleton, in
 * step with the local media database and the thumbnail worker. A background thread rebuilds the
 * list by scanning the download directory. It adds database rows for newly found files, removes
 * rows whose files are gone, then queues thumbnails for every picture. Callers add single videos
 * or pictures (a database row, a media scan request, and for pictures a list entry and a thumbnail
 * job), and delete or share by list index. The scan and the synchronized methods share the
 * library's lock, so they run one at a time.
 */
package com.renvevel.aiproforremote.manager;

import android.content.Context;
import android.util.Log;

import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.database.LocalMediaDatabaseControl;
import com.renvevel.aiproforremote.function.FileUtils;
import com.renvevel.aiproforremote.function.Thumbnailer;
import com.renvevel.aiproforremote.function.UtilAssist;
import com.renvevel.aiproforremote.media.AiproMedia;
import com.renvevel.aiproforremote.media.LocalMedia;
import com.renvevel.aiproforremote.media.LocalPicture;
import com.renvevel.aiproforremote.media.LocalVideo;
import com.renvevel.aiproforremote.media.NormalMedia;
import com.renvevel.aiproforremote.media.UrgencyMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MediaLibrary {
    public static final int MEDIA_ITEMS_UPDATED = 100;
    /**
     * Type codes for the add methods' type argument and the scan: 0 builds a NormalMedia and 1 an
     * UrgencyMedia; the add methods return on any other value before touching the database.
     */
    static final int TYPE_NORMAL = 0;
    static final int TYPE_URGENCY = 1;

    /**
     * 获取本地文件的图片列表
     */
    private final ArrayList<AiproMedia> mLocalPictureFileList = new ArrayList<AiproMedia>();

    void Logd(String msg) {
        Application.Logd(getClass().getCanonicalName(), msg);
    }

    /**
     * Holder class: the JVM creates the instance when this class is first initialized, normally on
     * the first getInstance call, and class initialization runs once even with several threads.
     */
    static public class MediaLibraryInstance {
        static MediaLibrary instance = new MediaLibrary(Application.getInstance());
    }

    private MediaLibrary(Context context) {

    }

    /**
     * Kept so loadMediaItems can tell whether a scan is still running.
     */
    protected Thread mLoadingThread;

    public void loadMediaItems(Context context) {

        // Starts a scan only when none was started or the last one has finished. A call made
        // during a running scan is ignored, not queued, so files added meanwhile appear only
        // through addLocalMedia or a later call.
        if (mLoadingThread == null || mLoadingThread.getState() == Thread.State.TERMINATED) {
            mLoadingThread = new Thread(new GetMediaItemsRunnable());
            mLoadingThread.start();
        }
    }

    public boolean isWorking() {
        // True only between the thread's start and its end; a created but unstarted thread (NEW)
        // counts as not working.
        return (mLoadingThread != null && mLoadingThread.isAlive() && mLoadingThread.getState() != Thread.State.TERMINATED && mLoadingThread.getState() != Thread.State.NEW);
    }

    public static MediaLibrary getInstance() {
        return MediaLibraryInstance.instance;
    }

    /**
     * Returns the list object itself rather than a copy, so callers see every later add, removal
     * and rescan.
     */
    public ArrayList<AiproMedia> getPictureItems() {
        return mLocalPictureFileList;
    }

    /**
     * Broadcasts only if at least one selected file was actually deleted.
     */
    public void deleteMediaList(List<Integer> selList) {
        if (deleteMediaList(mLocalPictureFileList, selList)) {
            UtilAssist.Util_SendBroadCast("localmedia_delmedia");
        }
    }

    public void shareMediaList(List<Integer> selList) {
        if (shareMediaList(mLocalPictureFileList, selList)) {
            UtilAssist.Util_SendBroadCast("localmedia_delmedia");
        }
    }
    /**
     * Builds a snapshot of the picture paths in list order while holding the lock, so later list
     * changes don't affect it.
     */
    public synchronized ArrayList<String> getSharePictureList() {
    	ArrayList<String> list=new ArrayList<String>();
    	for (int i = 0; i < mLocalPictureFileList.size(); i++) {
    		   String path=mLocalPictureFileList.get(i).getLocation();
    		   Log.d("path", "path"+path);
    		   list.add(path);
    	}
    	return list;
    }

    /**
     * Indices in selList are positions in mediaList, and selList itself is sorted in place. A file
     * that can't be deleted keeps its list entry and triggers a toast naming it. The result is
     * true if any deletion succeeded.
     */
    public synchronized boolean deleteMediaList(ArrayList<AiproMedia> mediaList, List<Integer> selList) {
        boolean result = false;
        // 从大到小排序
        Collections.sort(selList, new Comparator<Integer>() {
            // Descending order keeps the remaining indices valid. With selList [1, 3] it becomes
            // [3, 1], so removing position 3 first leaves position 1 untouched; removing 1 first
            // would shift the old item 3 to position 2.
            public int compare(Integer arg0, Integer arg1) {
                return arg1 - arg0;
            }
        });

        for (Integer select : selList) {
            if (FileUtils.getInstance().deleteFileByLocation(mediaList.get(select).getLocation())) {
                result = true;
                // intValue selects remove(int index); passing the Integer would call
                // remove(Object) and look for an equal element instead.
                mediaList.remove(select.intValue());
            } else {
                UtilAssist.ToastShow(
                        Application.getAppString(R.string.delete_head) +
                        UtilAssist.getFileNameForLocation(mediaList.get(select).getLocation()) + 
                        Application.getAppString(R.string.tip_delete_fail_tail));
            }
        }
        
        return result;
    }

    /**
     * Same flow as deleteMediaList, but each file goes through shareFileByLocation. An entry is
     * dropped from mediaList when that call returns true, and failures show the same toast text.
     */
    public synchronized boolean shareMediaList(ArrayList<AiproMedia> mediaList, List<Integer> selList) {
        boolean result = false;
        // 从大到小排序
        Collections.sort(selList, new Comparator<Integer>() {
            public int compare(Integer arg0, Integer arg1) {
                return arg1 - arg0;
            }
        });
            
        for (Integer select : selList) {
            if (FileUtils.getInstance().shareFileByLocation(mediaList.get(select).getLocation())) {
                result = true;
                mediaList.remove(select.intValue());
            } else {
                UtilAssist.ToastShow(
                		Application.getAppString(R.string.delete_head) +
                        UtilAssist.getFileNameForLocation(mediaList.get(select).getLocation()) + 
                        Application.getAppString(R.string.tip_delete_fail_tail));
            }
        }
        return result;
    }
    
    // mediaType: 0 视频, 1 图片
    public synchronized void addLocalMediaNoTip(String fileName, String fileLocation, int type, int mediaType){
    	String strFileName;
        LocalMedia localMedia = null;
        if (mediaType == 0) {
            strFileName = UtilAssist.removeFileSuffix(fileName);
            localMedia = new LocalVideo(strFileName, "", fileLocation);
        } else if (mediaType == 1) {
            strFileName = UtilAssist.removeFileSuffix(fileName);
            localMedia = new LocalPicture(strFileName, "", fileLocation);
        } else {
            return;
        }
        // 选择加到正常列表或紧急列表
        AiproMedia media = null;
        // The category passed to addMedia follows type and mediaType: normal video 0, urgency
        // video 1, normal picture 2, urgency picture 3. An unknown type returns here, after the
        // LocalMedia was built but before any database write.
        switch (type) {
        case TYPE_NORMAL:
            media = new NormalMedia(localMedia);
            if (mediaType == 0) {
                LocalMediaDatabaseControl.getInstance().addMedia(localMedia, 0);
            } else if (mediaType == 1) {
                LocalMediaDatabaseControl.getInstance().addMedia(localMedia, 2);
            }
            break;
        case TYPE_URGENCY:
            media = new UrgencyMedia(localMedia);
            if (mediaType == 0) {
                LocalMediaDatabaseControl.getInstance().addMedia(localMedia, 1);
            } else if (mediaType == 1) {
                LocalMediaDatabaseControl.getInstance().addMedia(localMedia, 3);
            }
            break;
        default :
            return;
        }
        // Failures of the media scan request are printed and ignored, so the list update below
        // still runs.
        try {
        	Application.getInstance().scanFileAsync(fileLocation);
        	Logd("------------sendBroadMedia---" + fileLocation);
		} catch (Exception e) {
			e.printStackTrace();
		}
        // Only pictures enter the in-memory list; for videos the method ends after the database
        // write and the scan request.
        if (mediaType == 1) {
            boolean result = false;
            // A picture whose location is already listed is not added twice, but its thumbnail job
            // is still queued again.
            for (AiproMedia localpictureitem : mLocalPictureFileList) {
                if (localpictureitem.getLocation().equals(media.getLocation()) == true) {
                    result = true;
                    break;
                }
            }
            if (result == false) {
                mLocalPictureFileList.add(media);
            }
            addThumbnailTask(media);
        }
    }
    
    // mediaType: 0 视频, 1 图片
    public synchronized void addLocalMedia(String fileName, String fileLocation, int type, int mediaType) {
    	String strFileName;
        LocalMedia localMedia = null;
        if (mediaType == 0) {
            strFileName = UtilAssist.removeFileSuffix(fileName);
            localMedia = new LocalVideo(strFileName, "", fileLocation);
        } else if (mediaType == 1) {
            strFileName = UtilAssist.removeFileSuffix(fileName);
            localMedia = new LocalPicture(strFileName, "", fileLocation);
        } else {
            return;
        }
        // 选择加到正常列表或紧急列表
        AiproMedia media = null;
        switch (type) {
        case TYPE_NORMAL:
            media = new NormalMedia(localMedia);
            if (mediaType == 0) {
                LocalMediaDatabaseControl.getInstance().addMedia(localMedia, 0);
            } else if (mediaType == 1) {
                LocalMediaDatabaseControl.getInstance().addMedia(localMedia, 2);
            }
            break;
        case TYPE_URGENCY:
            media = new UrgencyMedia(localMedia);
            if (mediaType == 0) {
                LocalMediaDatabaseControl.getInstance().addMedia(localMedia, 1);
            } else if (mediaType == 1) {
                LocalMediaDatabaseControl.getInstance().addMedia(localMedia, 3);
            }
            break;
        default :
            return;
        }
        try {
        	UtilAssist.Util_SendBroadCast("localmedia_addnewmedia",fileLocation);
        	Application.getInstance().scanFileAsync(fileLocation);
        	Logd("------------sendBroadMedia---" + fileLocation);
		} catch (Exception e) {
			e.printStackTrace();
		}
        if (mediaType == 1) {
            boolean result = false;
            for (AiproMedia localpictureitem : mLocalPictureFileList) {
                if (localpictureitem.getLocation().equals(media.getLocation()) == true) {
                    result = true;
                    break;
                }
            }
            if (result == false) {
                mLocalPictureFileList.add(media);
            }
            addThumbnailTask(media);
        }
    }
    
    // 添加图片缩略图任务
    private void addListThumbnailTask() {
        // Old jobs are cleared before the whole current list is queued, then the worker is started
        // once.
        Thumbnailer thumbnailManager = Thumbnailer.getInstance();
        thumbnailManager.clearJobs();
        
        ArrayList<AiproMedia> pictureItems = getPictureItems();
        for (AiproMedia media : pictureItems) {
            thumbnailManager.addJob(media);
        }
        // 启动缩略图后台任务
        thumbnailManager.start(Application.getInstance());
    }

    /**
     * Queues a single picture and starts the worker; used after one file is added.
     */
    private void addThumbnailTask(AiproMedia data) {
        Thumbnailer thumbnailManager = Thumbnailer.getInstance();
        thumbnailManager.addJob(data);
        // 启动缩略图后台任务
        thumbnailManager.start(Application.getInstance());
    }

    private class GetMediaItemsRunnable implements Runnable {
        public GetMediaItemsRunnable() {
        }

        public void run() {
            // The whole scan holds this library's lock, like the methods that add, delete or
            // list pictures, so none of them sees the list half rebuilt.
            synchronized (MediaLibrary.this) {
                String path = null;
                if (mLocalPictureFileList != null) {
                    // The list stays empty from here until the scan refills it. Readers that don't
                    // take the lock see no pictures in that window.
                    mLocalPictureFileList.clear();
                }
            
                FileSystemManager mFileSystemManager = FileSystemManager.getInstance();
                // Without external storage nothing more happens: the list stays empty and the
                // database is left as it is.
                if (mFileSystemManager.IsHaveExternalStorage()) {
                    // Keys are locations. Entries matched by the scan are removed below, so the
                    // map ends up holding only database pictures whose files were not found.
                    HashMap<String, AiproMedia> mapDB = LocalMediaDatabaseControl.getInstance().getPicture();
                    // 数据库中的图片表同时用作文件表
                    HashMap<String, AiproMedia> mapFile = mapDB;
                    ArrayList<String> listFind = new ArrayList<String>();
                
                    path = mFileSystemManager.getFileDownDirectory();
                    // Only the download directory itself is scanned, not its subfolders, and every
                    // new file found there is stored as a normal picture.
                    scanDirectory(path, TYPE_NORMAL, listFind, mapDB, mapFile);
                
                    // Example: the database has a.jpg and b.jpg, and the folder holds b.jpg and
                    // c.jpg. The scan lists b (from the database) and c (new row), so listFind is
                    // [b, c]. Removing those leaves a.jpg, which is then deleted from the
                    // database.
                    Iterator<String> iterFile = listFind.iterator();
                    while (iterFile.hasNext()) {
                        String str = iterFile.next();
                        mapDB.remove(str);
                        mapFile.remove(str);
                    }
                
                    LocalMediaDatabaseControl.getInstance().removeMedia(mapDB.keySet());
                    LocalMediaDatabaseControl.getInstance().removeMedia(mapFile.keySet());
                    // Thumbnail jobs are rebuilt from the new list while the lock is still held.
                    addListThumbnailTask();
                }
            }
        }

        // 扫描文件目录的文件
        private void scanDirectory(String ph, int type, ArrayList<String> listFind, HashMap<String, AiproMedia> mapDB, HashMap<String, AiproMedia> mapFile) {
            LocalPicture localPictureItem = null;
            AiproMedia media = null;
            String path = null;
            int suffixIndex = 0;
            File filePath = new File(ph);
            // A path that does not exist yields no entries.
            if (filePath.exists()) {
                File file[] = filePath.listFiles();
                // listFiles gives null when the folder can't be read; nothing is found then.
                for (File f : file != null ? file : new File[0]) {
                    if (!f.isDirectory()) {
                        path = f.getPath();
                        suffixIndex = path.lastIndexOf(".");
						// Matches on the text after the last dot: "b.jpg" and "B.JPG" pass, while
						// ".jpeg" and ".Jpg" do not. Because contains is used, ".jpgx" also
						// passes. A dot at index 0 (suffixIndex 0) is rejected.
						if (suffixIndex >= 1 && (path.substring(suffixIndex).contains(".JPG") || path.substring(suffixIndex).contains(".jpg"))) {
                            media = null;
                            // mapFile is the database map, so a known location reuses the stored
                            // object and writes nothing.
                            if (mapFile.containsKey(path)) {
                                // 文件和数据库都含有，从数据库中获取
                                media = mapFile.get(path);
                            } else {
                                // 仅存在于文件中
                                String strFileName = removeFileSuffix(f.getName());
                                // A new file gets its name without the suffix and a size text from
                                // its byte length. It is then written to the database as category
                                // 2 (normal) or 3 (urgency).
                                localPictureItem = new LocalPicture(strFileName, UtilAssist.byteToSize(f.length()), f.getPath());
                                // 选择加到正常列表或紧急列表
                                switch (type) {
                                case TYPE_NORMAL:
                                // default shares the normal branch, so any unknown type is stored
                                // as a normal picture.
                                default :
                                    media = new NormalMedia(localPictureItem);
                                    LocalMediaDatabaseControl.getInstance().addMedia(localPictureItem, 2);
                                    break;
                                case TYPE_URGENCY:
                                    media = new UrgencyMedia(localPictureItem);
                                    LocalMediaDatabaseControl.getInstance().addMedia(localPictureItem, 3);
                                    break;
                                }
                            }

                            // Found files are appended in listFiles order, which the platform does
                            // not guarantee to be sorted.
                            mLocalPictureFileList.add(media);
                            // Recording the location lets run() tell found files apart from stale
                            // database rows.
                            listFind.add(media.getLocation());
                        }
                    }
                }

            }

        }
    }

    // 去除文件后辍
    public static String removeFileSuffix(String fileName) {
        // Cuts at the last dot, so "a.b.jpg" gives "a.b". For a name without a dot, lastIndexOf
        // returns -1 and substring throws StringIndexOutOfBoundsException.
        return fileName.substring(0, fileName.lastIndexOf('.'));
    }
}
