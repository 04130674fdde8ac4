package tw.com.pelnovan.IPCamViewer.FileBrowser.Model;

/** A file on the DVR, known by its full DVR path. */
public class FileNode {
	public enum Format {
		all
	}

	public String mName;
	public boolean mSelected;

	public FileNode(String name) throws FileBrowserModel.ModelException {
		if (name == null || name.isEmpty()) {
			throw new FileBrowserModel.ModelException("file without a name");
		}
		mName = name;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof FileNode && mName.equals(((FileNode) o).mName);
	}

	@Override
	public int hashCode() {
		return mName.hashCode();
	}
}
