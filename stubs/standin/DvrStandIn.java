/*
 * Stand-in for the dash cam (DVR), a device that is not here. It answers the app's CGI commands
 * on http://127.0.0.1:PORT/cgi-bin/Config.cgi from its own state and a folder of real files
 * (SD/Photo, SD/Normal and SD/Event, each with a front F and a rear R folder), serves those files,
 * and sends its UDP notices (recording, rear camera status, new clip) to the app's listener.
 * Its settings (RTSP av mode, firmware version, Wi-Fi name and password, read-only files) live in
 * dvr.properties in the folder. Run: java -cp target/classes standin.DvrStandIn PORT FOLDER
 */
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.imageio.ImageIO;

public class DvrStandIn extends MiniHttpServer {
	public static final int NOTICE_PORT = 49142;
	private final File root;
	private final Properties settings = new Properties();
	private String camid = "front";
	private String rearCam = "OK";
	private int counter;

	public DvrStandIn(int port, File root) throws IOException {
		super(port);
		this.root = root;
		File props = new File(root, "dvr.properties");
		if (!props.exists())
			seed();
		try (FileReader reader = new FileReader(props)) {
			settings.load(reader);
		}
	}

	/** A new folder gets a few photos and clips and the default settings. */
	private void seed() throws IOException {
		for (String dir : new String[] { "Photo/F", "Photo/R", "Normal/F", "Normal/R", "Event/F", "Event/R" })
			new File(root, "SD/" + dir).mkdirs();
		for (int i = 0; i < 3; i++)
			newPhoto("F");
		newPhoto("R");
		newClip("Normal");
		newClip("Event");
		settings.setProperty("rtsp.av", "1");
		settings.setProperty("fw.version", "397.15090216");
		settings.setProperty("wifi.ssid", "DVR-CAM");
		settings.setProperty("wifi.password", "12345678");
		settings.setProperty("readonly", "");
		saveSettings();
	}

	private synchronized void saveSettings() throws IOException {
		try (FileWriter writer = new FileWriter(new File(root, "dvr.properties"))) {
			settings.store(writer, "DVR stand-in settings");
		}
	}

	public String getSetting(String key) {
		return settings.getProperty(key);
	}

	public void setSetting(String key, String value) throws IOException {
		settings.setProperty(key, value);
		saveSettings();
	}

	private synchronized String newName(String cam, String suffix) {
		return String.format("%1$tY_%1$tm%1$td_%1$tH%1$tM%1$tS_%2$03d%3$s.%4$s", new Date(), ++counter, cam, suffix);
	}

	/** Takes a photo: a new JPEG in SD/Photo/cam; returns its DVR path. */
	public synchronized String newPhoto(String cam) throws IOException {
		String path = "/SD/Photo/" + cam + "/" + newName(cam, "JPG");
		BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(40 * counter % 256, 120, cam.equals("F") ? 200 : 60));
		g.fillRect(0, 0, 320, 180);
		g.setColor(Color.WHITE);
		g.drawString(path, 10, 90);
		g.dispose();
		ImageIO.write(image, "jpg", new File(root, path));
		return path;
	}

	/** Records a clip into SD/folder/F; returns its DVR path. */
	public synchronized String newClip(String folder) throws IOException {
		String path = "/SD/" + folder + "/F/" + newName("F", "MOV");
		byte[] clip = new byte[4096];
		System.arraycopy(new byte[] { 0, 0, 0, 20, 'f', 't', 'y', 'p', 'q', 't', ' ', ' ' }, 0, clip, 0, 12);
		Files.write(new File(root, path).toPath(), clip);
		return path;
	}

	private static String ok(String lines) {
		return "0\nOK\n" + lines + "\n";
	}

	@Override
	protected synchronized Response serve(Request r) throws IOException {
		if (!r.path.equals("/cgi-bin/Config.cgi")) {
			File file = new File(root, r.path);
			if (!r.path.startsWith("/SD/") || !file.isFile())
				return Response.text(404, "not found");
			return new Response(200, Files.readAllBytes(file.toPath()), r.path.toUpperCase().endsWith(".JPG") ? "image/jpeg" : "video/quicktime");
		}
		String action = r.param("action");
		String property = r.param("property");
		List<String> values = r.params.getOrDefault("value", new ArrayList<>());
		if ("get".equals(action)) {
			String value = property.equals("Camera.Preview.RTSP.av") ? settings.getProperty("rtsp.av")
					: property.equals("Camera.Menu.status.rearCam") ? rearCam
					: property.equals("Camera.Preview.Source.1.Camid") ? camid
					: property.equals("Camera.Menu.FWversion") ? settings.getProperty("fw.version") : null;
			return Response.text(200, value == null ? "709\n?" : ok(property + "=" + value));
		}
		if ("set".equals(action) && property.equals("Camera.Preview.Source.1.Camid")) {
			if (values.get(0).equals("rear") && !rearCam.equalsIgnoreCase("OK"))
				return Response.text(200, "709\n?");
			camid = values.get(0);
			return Response.text(200, ok(""));
		}
		if ("set".equals(action) && property.equals("Video") && values.get(0).equals("capture")) {
			return Response.text(200, ok("Camera.Preview.Capture.File=" + newPhoto(camid.equals("rear") ? "R" : "F")));
		}
		if ("set".equals(action) && property.equals("Net.WIFI_AP.SSID")) {
			String ssid = values.get(0);
			String password = values.size() > 1 ? values.get(1) : settings.getProperty("wifi.password");
			if (ssid.isEmpty() || password.length() < 8)
				return Response.text(200, "709\n?");
			setSetting("wifi.ssid", ssid);
			setSetting("wifi.password", password);
			return Response.text(200, ok(""));
		}
		if ("del".equals(action)) {
			File file = new File(root, property);
			if (Arrays.asList(settings.getProperty("readonly").split(",")).contains(property))
				return Response.text(200, "723\n?");
			return Response.text(200, property.startsWith("/SD/") && file.isFile() && file.delete() ? ok("") : "709\n?");
		}
		if ("dir".equals(action))
			return Response.text(200, listing(property, Integer.parseInt(r.param("count")), Integer.parseInt(r.param("from"))));
		return Response.text(200, "709\n?");
	}

	/** Entries from..from+count-1 of the category's front and rear files, oldest first. */
	private String listing(String category, int count, int from) {
		List<String> paths = new ArrayList<>();
		for (String cam : new String[] { "F", "R" }) {
			String[] names = new File(root, "SD/" + category + "/" + cam).list();
			for (String name : names == null ? new String[0] : names)
				paths.add("/SD/" + category + "/" + cam + "/" + name);
		}
		paths.sort(null);
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DCIM>\n");
		int end = Math.min(paths.size(), from + count);
		for (int i = from; i < end; i++) {
			File file = new File(root, paths.get(i));
			xml.append("<file><name>").append(paths.get(i)).append("</name><format>all</format><size>").append(file.length())
					.append("</size><time>").append(new Date(file.lastModified())).append("</time></file>\n");
		}
		return xml.append("<amount>").append(Math.max(0, end - from)).append("</amount>\n</DCIM>\n").toString();
	}

	/** Sends a notice (key=value lines) to the app's listener on this machine. */
	public void notice(String text) throws IOException {
		byte[] data = (text + "\n").getBytes(StandardCharsets.UTF_8);
		try (DatagramSocket socket = new DatagramSocket()) {
			socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), NOTICE_PORT));
		}
	}

	public void setRecording(boolean recording) throws IOException {
		notice("Camera.Preview.MJPEG.status.record=" + (recording ? "Recording" : "Standby"));
	}

	/** The rear camera's status: OK, NOSIGNAL or NONE. */
	public synchronized void setRearCam(String status) throws IOException {
		rearCam = status;
		if (!status.equalsIgnoreCase("OK"))
			camid = "front";
		notice("Camera.Menu.status.rearCam=" + status);
	}

	/** Ends a clip: a new file in SD/Normal/F and its notice. */
	public String recordClip() throws IOException {
		String path = newClip("Normal");
		notice("Camera.Record.NewFile=" + path);
		return path;
	}

	public File getRoot() {
		return root;
	}

	public String getCamid() {
		return camid;
	}

	public static void main(String[] args) throws Exception {
		DvrStandIn dvr = new DvrStandIn(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("DVR stand-in on 127.0.0.1:" + dvr.getPort() + " serving " + args[1]);
		Thread.currentThread().join();
	}
}
