/*
 * Holds the list it is given and a sorted set of selected positions; getView draws each row from
 * both, and every selection change goes through selectionChanged, which broadcasts the count and
 * redraws. Selection is kept by position, not by item, so changing mediaList while items are
 * selected leaves the set pointing at whatever now sits at those positions.
 */
package com.renvevel.aiproforremote.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.function.UtilAssist;
import com.renvevel.aiproforremote.media.AiproMedia;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * The album's pictures with their thumbnails. In option (choose) state items can be selected;
 * every change broadcasts localmedia_selmedia with 0, 1 or 2 for none, one or several selected.
 */
public class MediaDisplayAdapter extends BaseAdapter {
	private final Context context;
	private final List<AiproMedia> mediaList;
	/**
	 * TreeSet keeps positions unique and sorted, so getSelectItemList returns them in ascending
	 * order.
	 */
	private final TreeSet<Integer> selected = new TreeSet<Integer>();
	/**
	 * Set by callers; a change shows only on the next redraw and does not clear the selection.
	 */
	public boolean mIsOptionState = false;

	public MediaDisplayAdapter(Context context, List<AiproMedia> mediaList) {
		this.context = context;
		this.mediaList = mediaList;
	}

	@Override
	public int getCount() {
		return mediaList.size();
	}

	@Override
	public AiproMedia getItem(int position) {
		return mediaList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_video_list, parent, false);
		}
		AiproMedia media = getItem(position);
		ImageView image = (ImageView) convertView.findViewById(R.id.lvlayout_item_resourcelist_imageview);
		if (media.getPicture() != null) {
			image.setImageBitmap(media.getPicture());
		} else {
			image.setImageResource(R.drawable.pic_broken);
		}
		((TextView) convertView.findViewById(R.id.lvlayout_item_resourcelist_name)).setText(media.getName());
		CheckBox check = (CheckBox) convertView.findViewById(R.id.cb_select);
		check.setVisibility(mIsOptionState ? View.VISIBLE : View.GONE);
		// The box is not clickable, so the tap reaches the grid's item click, which toggles the
		// selection through toggleSelect.
		check.setClickable(false);
		check.setChecked(selected.contains(position));
		return convertView;
	}

	public void toggleSelect(int position) {
		// remove returns false when the position was not selected, so one call either unselects or
		// selects.
		if (!selected.remove(position)) {
			selected.add(position);
		}
		selectionChanged();
	}

	public void setAllSelect() {
		for (int i = 0; i < getCount(); i++) {
			selected.add(i);
		}
		selectionChanged();
	}

	public void clearSelect() {
		selected.clear();
		selectionChanged();
	}

	/** The selected positions. */
	public List<Integer> getSelectItemList() {
		return new ArrayList<Integer>(selected);
	}

	private void selectionChanged() {
		// The count is capped at 2: e.g. 5 selected sends 2, 1 sends 1, none sends 0.
		UtilAssist.Util_SendBroadCast("localmedia_selmedia", selected.size() > 1 ? 2 : selected.size());
		notifyDataSetChanged();
	}
}
