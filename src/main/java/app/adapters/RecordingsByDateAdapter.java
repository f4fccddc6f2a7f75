/*
 * Backs the main recordings list, grouped by day. Groups are Pairs from countByDate whose first
 * item is the day string and whose second item is shown as the count in the header. Each day's
 * recordings are queried and cached on demand. Every notifyDataSetChanged reloads the groups and
 * clears the cache before redrawing, so a notify always re-reads the database. Each row's menu
 * button carries its group and child positions in its tag, and the adapter's own onClick turns
 * them back into a record and asks Main to show that recording's options.
 */
package app.adapters;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.callstore.CallLogDatabase;
import records.CallRecord;

import com.caltavel.callrecorder.Main;
import com.caltavel.callrecorder.R;
import com.caltavel.callrecorder.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecordingsByDateAdapter extends BaseExpandableListAdapter
		implements View.OnClickListener {

	private CallLogDatabase source;

	/**
	 * Maps a day string to that day's records. getChildrenCount fills it and every reload empties
	 * it.
	 */
	private HashMap<String, ArrayList<CallRecord>> childCache = new HashMap<String, ArrayList<CallRecord>>();

	private LayoutInflater inflater;
	private Drawable incomingIcon, outgoingIcon;
	private Drawable groupExpandedIcon, groupCollapsedIcon;

	private List groups = new ArrayList();

	private Main main;

	public RecordingsByDateAdapter(Main main, CallLogDatabase src,
			LayoutInflater inflater, Drawable incoming, Drawable outgoing,
			Drawable groupExpanded, Drawable groupCollapsed) {
		super();
		this.main = main;
		this.source = src;
		this.inflater = inflater;
		this.incomingIcon = incoming;
		this.outgoingIcon = outgoing;
		this.groupExpandedIcon = groupExpanded;
		this.groupCollapsedIcon = groupCollapsed;
		reload();
	}

	public void reload() {
		this.groups.clear();
		this.childCache.clear();
		this.groups = this.source.countByDate(
				"only_date", " DESC");
	}

	@Override
	public void notifyDataSetChanged() {
		// Reloading first means every notify re-reads the groups and empties childCache before the
		// list redraws.
		reload();
		super.notifyDataSetChanged();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		Pair temp = (Pair) groups.get(groupPosition);
		// Here the group key is the Pair's first item itself, a String.
		String dateKey = (String) temp.first;
		ArrayList<CallRecord> children = this.childCache.get(dateKey);
		// On a miss the day is queried without caching. Only getChildrenCount stores lists.
		if (children == null) {
			children = this.source.queryByColumn(
					"only_date", dateKey,
					"dated", " DESC");
		}
		// A failed query or a position past the end gives null.
		if (children == null || childPosition >= children.size()) {
			return null;
		}
		return children.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ItemViewHolder vHolder;
		if (convertView == null) {
			// view holder pattern
			convertView = this.inflater.inflate(R.layout.by_date_list_item, parent, false);
			vHolder = new ItemViewHolder();
			vHolder.name = (TextView) convertView.findViewById(R.id.contactName);
			vHolder.phone = (TextView) convertView.findViewById(R.id.phone_number);
			vHolder.dated = (TextView) convertView.findViewById(R.id.call_dated);
			vHolder.menuButton = (ImageView) convertView
					.findViewById(R.id.menu_item);
			// One listener, the adapter itself, serves every row's menu button. The tag set on
			// each bind tells it which row was tapped.
			vHolder.menuButton.setOnClickListener(this);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ItemViewHolder) convertView.getTag();
		}
		vHolder.position = childPosition;
		CallRecord temp = (CallRecord) this.getChild(
				groupPosition, childPosition
		);
		vHolder.name.setText(temp.getContactName());
		vHolder.phone.setText(temp.getPhoneNumber());
		// A call type of 0 gets the outgoing icon. Any other type gets the incoming icon.
		Drawable img = temp.getCallType() != 0 ? this.incomingIcon
				: this.outgoingIcon;
		vHolder.phone.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
		vHolder.dated.setText(AppUtils.formatDate(temp.getDate()));
		vHolder.name.setTextColor(Color.WHITE);
		vHolder.phone.setTextColor(Color.WHITE);
		vHolder.dated.setTextColor(Color.WHITE);
		// The positions are boxed as Integers, and onClick casts them back. They are resolved at
		// tap time, not when the row was bound.
		Pair p = new Pair(groupPosition, childPosition);
		vHolder.menuButton.setTag(p);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		Pair temp = (Pair) groups.get(groupPosition);
		String dateKey = (String) temp.first;
		ArrayList<CallRecord> children = this.childCache.get(dateKey);
		if (children == null) {
			children = this.source.queryByColumn(
					"only_date", dateKey,
					"dated", " DESC");
		}
		// A null query result counts as zero children and is not cached.
		if (children == null) {
			return 0;
		}
		this.childCache.put(dateKey, children);
		return children.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids follow the day, so a reload that moves a group keeps it expanded.
		return String.valueOf(((Pair) groups.get(groupPosition)).first).hashCode();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ItemViewHolder vHolder;
		if (convertView == null) {
			// view holder pattern
			convertView = this.inflater.inflate(R.layout.by_date_list_group, parent, false);
			vHolder = new ItemViewHolder();
			vHolder.groupHeader = (TextView) convertView.findViewById(R.id.lblListHeader);
			vHolder.groupIndicator = (ImageView) convertView.findViewById(R.id.groupIndicator);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ItemViewHolder) convertView.getTag();
		}
		Pair temp = (Pair) groups.get(groupPosition);
		// The header reads e.g. "D ( 5 )" for day D and a second value of 5.
		vHolder.groupHeader.setText(temp.first + " ( " + temp.second + " )");
		vHolder.groupHeader.setTextColor(Color.WHITE);
		if (isExpanded) {
			vHolder.groupIndicator.setImageDrawable(groupExpandedIcon);
		} else {
			vHolder.groupIndicator.setImageDrawable(groupCollapsedIcon);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// This matches getGroupId, which hashes the day string.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Looks the record up again from the tag's positions. Any exception during lookup or while
	 * showing options is logged and the tap does nothing.
	 */
	@Override
	public void onClick(View v) {
		try {
			Pair temp = (Pair) v.getTag();
			CallRecord cur = (CallRecord) getChild(
					(Integer) temp.first, (Integer) temp.second
			);
			// A null from getChild, such as for a child index past the day's list, makes the tap
			// do nothing.
			if (cur != null)
				main.showRecordingOptions(cur);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
