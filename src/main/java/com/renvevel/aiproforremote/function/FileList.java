package com.renvevel.aiproforremote.function;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The DVR's picture list last read, one map a picture with its bare name under "fileName". */
public class FileList {
	private static final FileList instance = new FileList();
	private final List<Map<String, Object>> imageList = new ArrayList<Map<String, Object>>();

	public static FileList getInstance() {
		return instance;
	}

	public List<Map<String, Object>> getImageList() {
		return imageList;
	}
}
