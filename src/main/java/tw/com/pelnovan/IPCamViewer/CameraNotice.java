/*
 * Listens for UDP datagrams on PORT in a background thread and turns each one's text into app
 * broadcasts. start binds the socket at most once and starts the reader thread. stop closes the
 * socket, which makes the blocked receive throw and ends the loop. The socket field is the only
 * shared state: start and stop change it under the instance lock, and run reads it once.
 */
package tw.com.pelnovan.IPCamViewer;

import android.content.Intent;

import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.function.UtilAssist;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Hears the DVR's UDP notices (key=value lines) on PORT and rebroadcasts them: the rear camera's
 * status as udpRcvMsg, recording / stop_recording, and video_complete with the new clip's path.
 */
public class CameraNotice implements Runnable {
	public static final int PORT = 49142;
	/**
	 * Created eagerly, so every caller of getInstance gets the same listener and the same socket
	 * field.
	 */
	private static final CameraNotice instance = new CameraNotice();
	private DatagramSocket socket;

	public static CameraNotice getInstance() {
		return instance;
	}

	/**
	 * Calling this again while listening does nothing. After a failed bind the field goes back to
	 * null, so a later call tries again.
	 */
	public synchronized void start() {
		if (socket != null) {
			return;
		}
		try {
			// The socket is created unbound so that setReuseAddress is applied before bind, the
			// point at which the option has its effect.
			socket = new DatagramSocket(null);
			socket.setReuseAddress(true);
			socket.bind(new InetSocketAddress(PORT));
			new Thread(this, "CameraNotice").start();
		} catch (IOException e) {
			Application.Loge("CameraNotice", "cannot listen on " + PORT + ": " + e);
			socket = null;
		}
	}

	public synchronized void stop() {
		if (socket != null) {
			socket.close();
			socket = null;
		}
	}

	@Override
	public void run() {
		// The field is copied once so that stop setting it to null cannot cause a
		// NullPointerException here. Closing the socket makes receive throw an IOException, and
		// the break then ends the thread.
		DatagramSocket s = socket;
		// The buffer is reused for every datagram, and longer datagrams are cut to 2048 bytes.
		// getLength keeps bytes left over from an earlier, longer datagram out of the text.
		byte[] buffer = new byte[2048];
		while (s != null && !s.isClosed()) {
			try {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				s.receive(packet);
				dispatch(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
			} catch (IOException e) {
				break;
			}
		}
	}

	/**
	 * The three checks are independent, so one datagram can raise several broadcasts. For example,
	 * text carrying both a record value of Recording and a NewFile path sends recording and then
	 * video_complete. Any record value other than Recording, compared ignoring case, sends
	 * stop_recording.
	 */
	static void dispatch(String text) {
		if (text.contains("status.rearCam=")) {
			Intent intent = new Intent("udpRcvMsg");
			intent.putExtra("udpRcvMsg", text);
			Application.getInstance().sendBroadcast(intent);
		}
		String record = CameraCommand.getValue(text, "Camera.Preview.MJPEG.status.record");
		if (record != null) {
			UtilAssist.Util_SendBroadCast(record.equalsIgnoreCase("Recording") ? "recording" : "stop_recording");
		}
		String clip = CameraCommand.getValue(text, "Camera.Record.NewFile");
		if (clip != null) {
			UtilAssist.Util_SendBroadCast("video_complete", clip);
		}
	}
}
