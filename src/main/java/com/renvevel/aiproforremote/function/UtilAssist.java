package com.renvevel.aiproforremote.function;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.manager.MediaLibrary;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Small helpers shared by the screens and managers. */
public class UtilAssist {

	/** Broadcasts action from the application context. */
	public static void Util_SendBroadCast(String action) {
		Application.getInstance().sendBroadcast(new Intent(action));
	}

	/** Broadcasts action with the text in the extra "key_string". */
	public static void Util_SendBroadCast(String action, String keyString) {
		Intent intent = new Intent(action);
		intent.putExtra("key_string", keyString);
		Application.getInstance().sendBroadcast(intent);
	}

	/** Broadcasts action with the number in the extra "key_int". */
	public static void Util_SendBroadCast(String action, int keyInt) {
		Intent intent = new Intent(action);
		intent.putExtra("key_int", keyInt);
		Application.getInstance().sendBroadcast(intent);
	}

	public static void ToastShow(String msg) {
		Application.showToast(msg);
	}

	/** "/a/b/IMG.JPG" gives "IMG.JPG". */
	public static String getFileNameForLocation(String location) {
		return location.substring(location.lastIndexOf('/') + 1);
	}

	/** Decodes a local picture file, or returns null when it cannot be read. */
	public static Bitmap getLocalBitmap(String path) {
		try (InputStream in = new FileInputStream(path)) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** "IMG.JPG" gives "IMG". */
	public static String removeFileSuffix(String fileName) {
		return MediaLibrary.removeFileSuffix(fileName);
	}

	/** 1536 gives "1.50KB". */
	public static String byteToSize(long size) {
		if (size >= 1024 * 1024 * 1024) {
			return String.format("%.2fGB", size / (1024f * 1024 * 1024));
		} else if (size >= 1024 * 1024) {
			return String.format("%.2fMB", size / (1024f * 1024));
		} else if (size >= 1024) {
			return String.format("%.2fKB", size / 1024f);
		}
		return size + "B";
	}
}
