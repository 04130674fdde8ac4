package tw.com.pelnovan.IPCamViewer.FileBrowser;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tw.com.pelnovan.IPCamViewer.CameraCommand;
import tw.com.pelnovan.IPCamViewer.FileBrowser.Model.FileBrowserModel;
import tw.com.pelnovan.IPCamViewer.FileBrowser.Model.FileNode;

/**
 * Reads the DVR's folder listing a page at a time. The listing is XML with one
 * <file><name>DVR path</name>...</file> an entry; a page shorter than PAGE_SIZE is the last.
 */
public class FileBrowser {
	public static final int PAGE_SIZE = 16;
	private static final Pattern NAME = Pattern.compile("<name>([^<]*)</name>");
	private final List<FileNode> mFileList = new ArrayList<FileNode>();
	private boolean mCompleted;

	/** Reads the page starting at from into getFileList and returns where the next page starts. */
	public int retrieveFileList(String directory, FileNode.Format format, int from) {
		mFileList.clear();
		URL url = CameraCommand.commandListDirUrl(directory, format.name(), PAGE_SIZE, from);
		String reply = url == null ? null : CameraCommand.sendRequest(url);
		if (reply == null) {
			mCompleted = true;
			return from;
		}
		int count = 0;
		Matcher m = NAME.matcher(reply);
		while (m.find()) {
			count++;
			try {
				mFileList.add(new FileNode(m.group(1).trim()));
			} catch (FileBrowserModel.ModelException e) {
				e.printStackTrace();
			}
		}
		mCompleted = count < PAGE_SIZE;
		return from + count;
	}

	public List<FileNode> getFileList() {
		return mFileList;
	}

	public boolean isCompleted() {
		return mCompleted;
	}
}
