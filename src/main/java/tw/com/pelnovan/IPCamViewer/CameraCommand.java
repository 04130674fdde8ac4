package tw.com.pelnovan.IPCamViewer;

import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.function.networkStatus;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The DVR's CGI commands on http://DVR_IP/cgi-bin/Config.cgi. Replies are text: a status line
 * ("0" then "OK", or an error code such as 709 or 723) and key=value lines. Every command URL is
 * null while the phone is not on Wi-Fi.
 */
public class CameraCommand {
	public static final String PHOTO_DIR = "/SD/Photo/F/";
	public static final String VIDEO_DIR = "/SD/Normal/F/";

	/** Front files lie in the F folder; a name containing "R" lies in the R folder beside it. */
	public static String dvrPath(String frontDir, String name) {
		return (name.contains("R") ? frontDir.replaceAll("F", "R") : frontDir) + name;
	}

	public static String getCameraIp() {
		return new networkStatus().getNetStatus() == 1 ? Application.DVR_IP : null;
	}

	private static URL command(String query) {
		String ip = getCameraIp();
		if (ip == null) {
			return null;
		}
		try {
			return new URL("http://" + ip + "/cgi-bin/Config.cgi?" + query);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (Exception e) {
			return value;
		}
	}

	public static URL commandQueryAV1Url() {
		return command("action=get&property=Camera.Preview.RTSP.av");
	}

	public static URL commandGetRearCamera() {
		return command("action=get&property=Camera.Menu.status.rearCam");
	}

	public static URL commandGetCamera() {
		return command("action=get&property=Camera.Preview.Source.1.Camid");
	}

	/** camera: "front" or "rear". */
	public static URL commandChangeCamera(String camera) {
		return command("action=set&property=Camera.Preview.Source.1.Camid&value=" + camera);
	}

	public static URL commandGetFwVersion() {
		return command("action=get&property=Camera.Menu.FWversion");
	}

	public static URL commandCameraSnapshotUrl() {
		return command("action=set&property=Video&value=capture");
	}

	public static URL commandSetdeletesinglefileUrl(String dvrPath) {
		return command("action=del&property=" + encode(dvrPath));
	}

	public static URL commandSetWifiUrl(String ssid, String password) {
		return command("action=set&property=Net.WIFI_AP.SSID&value=" + encode(ssid) + "&property=Net.WIFI_AP.CryptoKey&value=" + encode(password));
	}

	/** One page of the listing of dir: count entries starting at from. */
	public static URL commandListDirUrl(String dir, String format, int count, int from) {
		return command("action=dir&property=" + encode(dir) + "&format=" + format + "&count=" + count + "&from=" + from);
	}

	/** The reply text, or null when the DVR does not answer. */
	public static String sendRequest(URL url) {
		try {
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(3 * 1000);
			con.setReadTimeout(10 * 1000);
			try (InputStream in = con.getInputStream()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
				return out.toString("UTF-8");
			} finally {
				con.disconnect();
			}
		} catch (Exception e) {
			Application.Loge("CameraCommand", "request " + url + " failed: " + e);
			return null;
		}
	}

	/** The value of key in a reply or notice, or null. */
	public static String getValue(String reply, String key) {
		if (reply == null) {
			return null;
		}
		for (String line : reply.split("\n")) {
			if (line.startsWith(key + "=")) {
				return line.substring(key.length() + 1).trim();
			}
		}
		return null;
	}
}
