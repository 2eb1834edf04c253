package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's server (not the real server): its in-memory state. It starts from the data
 * files stubs/data/*.json (on the class path under /stubdata/); a text value "/files/NAME" there
 * becomes a URL of this server, and a placeholder file is made for it. Users, sites, orders and the
 * device dictionary are fastjson objects with the field names of the app's beans, so a reply is the
 * stored object itself. Tests read the state through the public fields and finders.
 */
public class Store {

	public final Map<Integer, JSONObject> users = new LinkedHashMap<Integer, JSONObject>();
	/** The last code the server made for each phone (the SMS itself is only logged). */
	public final Map<String, String> phoneCodes = new HashMap<String, String>();
	public final Map<Integer, JSONObject> sites = new LinkedHashMap<Integer, JSONObject>();
	public final Map<String, JSONObject> orders = new LinkedHashMap<String, JSONObject>();
	public final List<JSONObject> feedback = new ArrayList<JSONObject>();
	public final List<JSONObject> deviceDic = new ArrayList<JSONObject>();
	/** The update record ReuqestApp answers with: Version, VersionName, appDesc, appPath. */
	public final JSONObject update;

	private final String baseUrl;
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private int fileCount;
	private int orderCount;

	Store(String baseUrl) {
		this.baseUrl = baseUrl;
		for (Object o : load("users.json")) {
			JSONObject u = (JSONObject) o;
			users.put(u.getInteger("id"), u);
		}
		for (Object o : load("sites.json")) {
			JSONObject s = (JSONObject) o;
			sites.put(s.getInteger("id"), s);
		}
		for (Object o : load("orders.json")) {
			JSONObject order = (JSONObject) o;
			orders.put(order.getJSONObject("orderRepair").getString("orderId"), order);
		}
		for (Object o : load("devicedic.json")) {
			deviceDic.add((JSONObject) o);
		}
		update = (JSONObject) load("update.json").get(0);
	}

	public JSONObject user(int id) {
		return users.get(id);
	}

	public JSONObject userByPhone(String phone) {
		for (JSONObject u : users.values()) {
			if (u.getString("phone").equals(phone)) {
				return u;
			}
		}
		return null;
	}

	public String phoneCode(String phone) {
		return phoneCodes.get(phone);
	}

	public JSONObject site(int id) {
		return sites.get(id);
	}

	public JSONObject siteByInviteCode(String inviteCode) {
		for (JSONObject s : sites.values()) {
			if (s.getString("inviteCode").equalsIgnoreCase(inviteCode)) {
				return s;
			}
		}
		return null;
	}

	public JSONObject order(String orderId) {
		return orders.get(orderId);
	}

	/** orderRepair of a stored order, or null. */
	public JSONObject repair(String orderId) {
		JSONObject order = orders.get(orderId);
		return order == null ? null : order.getJSONObject("orderRepair");
	}

	int nextUserId() {
		int id = 0;
		for (int k : users.keySet()) {
			id = Math.max(id, k);
		}
		return id + 1;
	}

	/** A new order id with the given prefix ("po" or "wx"), not yet in use. */
	String nextOrderId(String prefix) {
		String id;
		do {
			id = prefix + (9001 + orderCount++);
		} while (orders.containsKey(id));
		return id;
	}

	byte[] file(String name) {
		return files.get(name);
	}

	/** Stores an uploaded file and returns its URL. */
	String saveFile(String filename, byte[] data) {
		String ext = filename != null && filename.lastIndexOf('.') > 0
				? filename.substring(filename.lastIndexOf('.')).toLowerCase() : ".jpg";
		String name = "up" + (++fileCount) + ext;
		files.put(name, data);
		return baseUrl + "/files/" + name;
	}

	/** Makes a QR image of the text, stores it under name and returns its URL. */
	String qrCode(String name, String text) {
		try {
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300, hints);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			MatrixToImageWriter.writeToStream(matrix, "png", out);
			files.put(name, out.toByteArray());
			return baseUrl + "/files/" + name;
		} catch (WriterException | IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static String contentType(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".png")) {
			return "image/png";
		}
		if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
			return "image/jpeg";
		}
		if (n.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		}
		if (n.endsWith(".mp3")) {
			return "audio/mpeg";
		}
		return "application/octet-stream";
	}

	private JSONArray load(String name) {
		try (InputStream in = Store.class.getResourceAsStream("/stubdata/" + name)) {
			if (in == null) {
				throw new IllegalStateException("missing data file /stubdata/" + name);
			}
			Object data = JSON.parse(new String(StubServer.readAll(in), StandardCharsets.UTF_8));
			JSONArray array = data instanceof JSONArray ? (JSONArray) data : new JSONArray();
			if (data instanceof JSONObject) {
				array.add(data);
			}
			for (Object o : array) {
				resolveFiles((JSONObject) o);
			}
			return array;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Turns every "/files/NAME" text into a URL of this server and makes a placeholder for NAME. */
	private void resolveFiles(JSONObject json) {
		for (Map.Entry<String, Object> e : json.entrySet()) {
			Object v = e.getValue();
			if (v instanceof JSONObject) {
				resolveFiles((JSONObject) v);
			} else if (v instanceof JSONArray) {
				for (Object item : (JSONArray) v) {
					if (item instanceof JSONObject) {
						resolveFiles((JSONObject) item);
					}
				}
			} else if (v instanceof String && ((String) v).startsWith("/files/")) {
				String name = ((String) v).substring("/files/".length());
				if (!files.containsKey(name)) {
					files.put(name, placeholder(name));
				}
				e.setValue(baseUrl + v);
			}
		}
	}

	/** A one-colour image for .png/.jpg names, a few bytes of text for any other file. */
	private static byte[] placeholder(String name) {
		String n = name.toLowerCase();
		boolean png = n.endsWith(".png");
		if (!png && !n.endsWith(".jpg") && !n.endsWith(".jpeg")) {
			return ("placeholder " + name).getBytes(StandardCharsets.UTF_8);
		}
		BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
		for (int x = 0; x < 120; x++) {
			for (int y = 0; y < 120; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, png ? "png" : "jpg", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
