package tw.com.pelnovan.IPCamViewer.FileBrowser.Model;

public class FileBrowserModel {
	/** A DVR listing entry that cannot be used. */
	public static class ModelException extends Exception {
		public ModelException(String message) {
			super(message);
		}
	}
}
