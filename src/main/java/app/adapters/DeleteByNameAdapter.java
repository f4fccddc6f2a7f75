/*
 * Backs the delete-selection expandable list grouped by contact. Each group is a Pair from
 * countByContact: its first item is a CallRecord with the contact name and a checked flag, and its
 * second item appears as the count in the header. A group's children are that contact's
 * recordings, fetched with queryByContact and cached by name in childCache by getChildrenCount.
 * Ticking a group's checkbox copies the state to the group record and all its children, redraws,
 * and tells DeleteRecordingsActivity whether every child is now checked. setAllChecked does the
 * same for all groups, and getCheckedRecordings and getCheckedInGroup gather the checked children.
 */
package app.adapters;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.callstore.CallLogDatabase;
import records.CallRecord;

import com.caltavel.callrecorder.DeleteRecordingsActivity;
import com.caltavel.callrecorder.R;
import com.caltavel.callrecorder.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeleteByNameAdapter extends BaseExpandableListAdapter {

	private CallLogDatabase source;

	/**
	 * Keyed by contact name, so groups whose records carry the same name share one child list. A
	 * null name is an allowed HashMap key.
	 */
	private HashMap<String, ArrayList<CallRecord>> childCache = new HashMap<String, ArrayList<CallRecord>>();

	private LayoutInflater inflater;
	private Drawable incomingIcon, outgoingIcon;
	private Drawable groupExpandedIcon, groupCollapsedIcon;

	/**
	 * reload clears this public list and then replaces it with a new one.
	 */
	public List groups = new ArrayList();

	private DeleteRecordingsActivity activity;

	public DeleteByNameAdapter(DeleteRecordingsActivity act, CallLogDatabase src,
			LayoutInflater inflater, Drawable incoming, Drawable outgoing,
			Drawable groupExpanded, Drawable groupCollapsed) {
		super();
		this.activity = act;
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
		// The cached children were dropped just before, so each contact is queried again the next
		// time it is counted or read.
		this.groups = this.source.countByContact(
				"contact_name",
				" ASC");
	}

	public void setAllChecked(Boolean check) {
		CallRecord cr;
		for (int i = 0; i < getGroupCount(); i++) {
			cr = (CallRecord) ((Pair) groups.get(i)).first;
			cr.setChecked(check);
			// The count call runs first so childCache holds the list. getChild then returns those
			// cached records, which keep the new flag.
			int len = getChildrenCount(i);
			for (int j = 0; j < len; j++) {
				cr = (CallRecord) getChild(i, j);
				cr.setChecked(check);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Gathers only checked children, group by group in display order. The result is empty when
	 * none are checked.
	 */
	public ArrayList<CallRecord> getCheckedRecordings() {
		ArrayList<CallRecord> children = new ArrayList<CallRecord>();
		for (int i = 0; i < getGroupCount(); i++) {
			for (int j = 0; j < getChildrenCount(i); j++) {
				CallRecord child = (CallRecord) getChild(i, j);
				if (child.isChecked()) {
					children.add(child);
				}
			}
		}
		return children;
	}

	/**
	 * Does the same for the single group at index, which must be a valid group position.
	 */
	public ArrayList<CallRecord> getCheckedInGroup(int index) {
		ArrayList<CallRecord> children = new ArrayList<CallRecord>();
		for (int j = 0; j < getChildrenCount(index); j++) {
			CallRecord child = (CallRecord) getChild(index, j);
			if (child.isChecked()) {
				children.add(child);
			}
		}
		return children;
	}

	/**
	 * Ignores group flags. It returns true when there are no groups or no children at all.
	 */
	public boolean allChecked() {
		for (int i = 0; i < getGroupCount(); i++) {
			for (int j = 0; j < getChildrenCount(i); j++) {
				CallRecord child = (CallRecord) getChild(i, j);
				if (!child.isChecked()) {
					return false;
				}
			}
		}
		return true;
	}

	/*
	 * @see android.widget.BaseExpandableListAdapter#notifyDataSetChanged()
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/*
	 * @see android.widget.ExpandableListAdapter#getChild(int, int)
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		Pair temp = (Pair) this.groups.get(groupPosition);
		CallRecord tempRec = (CallRecord) temp.first;
		String conName = tempRec.getContactName();
		ArrayList<CallRecord> children = this.childCache.get(conName);
		if (children == null) {
			// On a cache miss the contact is queried here and the result is not stored. Only
			// getChildrenCount adds lists to the cache.
			children = this.source.queryByContact(
					conName,
					"contact_name",
					"dated",
					" ASC",
					" DESC");
		}
		// A failed query or a position past the end returns null.
		if (children == null || childPosition >= children.size()) {
			return null;
		}
		return children.get(childPosition);
	}

	/*
	 * @see android.widget.ExpandableListAdapter#getChildId(int, int)
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/*
	 * @see android.widget.ExpandableListAdapter#getChildView(int, int, boolean,
	 * android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// The record is fetched before the row is set up. Each row shows only the call-type icon,
		// the formatted date and the checkbox.
		CallRecord temp = (CallRecord) this.getChild(
				groupPosition, childPosition
		);
		ItemViewHolder viewHolder;
		if (convertView == null) {
			// view holder pattern
			convertView = inflater.inflate(R.layout.by_name_delete_list_item, parent, false);
			viewHolder = new ItemViewHolder();
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
			viewHolder.dated = (TextView) convertView.findViewById(R.id.call_dated);
			viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ItemViewHolder) convertView.getTag();
		}
		viewHolder.position = childPosition;
		// A call type of 0 gets the outgoing icon. Any other type gets the incoming icon.
		Drawable img = temp.getCallType() != 0 ? this.incomingIcon
				: this.outgoingIcon;
		viewHolder.icon.setImageDrawable(img);
		viewHolder.dated.setText(AppUtils.formatDate(temp.getDate()));
		viewHolder.dated.setTextColor(Color.WHITE);
		// The box is refreshed on every bind so a recycled row doesn't keep another record's
		// state.
		viewHolder.checkBox.setChecked(temp.isChecked());
		return convertView;
	}

	/*
	 * @see
	 * android.widget.ExpandableListAdapter#getChildrenCount(int)
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		Pair temp = (Pair) this.groups.get(groupPosition);
		CallRecord tempRec = (CallRecord) temp.first;
		String conName = tempRec.getContactName();
		// Reads the contact's list from the cache, or queries it on a miss. A null result counts
		// as zero and is not cached, so the next call queries again.
		ArrayList<CallRecord> children = this.childCache.get(conName);
		if (children == null) {
			children = this.source.queryByContact(
					conName,
					"contact_name",
					"dated",
					" ASC",
					" DESC");
		}
		if (children == null) {
			return 0;
		}
		// Caching here makes later getChild calls for this contact return the same objects.
		this.childCache.put(conName, children);
		return children.size();
	}

	/*
	 * @see android.widget.ExpandableListAdapter#getGroup(int)
	 */
	@Override
	public Object getGroup(int groupPosition) {
		return this.groups.get(groupPosition);
	}

	/*
	 * @see android.widget.ExpandableListAdapter#getGroupCount()
	 */
	@Override
	public int getGroupCount() {
		return this.groups.size();
	}

	/*
	 * @see android.widget.ExpandableListAdapter#getGroupId(int)
	 */
	@Override
	public long getGroupId(int groupPosition) {
		// Ids follow the contact name, so a reload that moves a group keeps it expanded.
		return String.valueOf(((CallRecord) ((Pair) this.groups.get(groupPosition)).first).getContactName()).hashCode();
	}

	/*
	 * @see android.widget.ExpandableListAdapter#getGroupView(int,
	 * boolean, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ItemViewHolder viewHolder;
		if (convertView == null) {
			final ItemViewHolder holder = new ItemViewHolder();
			// view holder pattern
			convertView = inflater.inflate(R.layout.by_name_delete_list_group, parent, false);
			holder.groupHeader = (TextView) convertView.findViewById(R.id.lblListHeader);
			holder.groupIndicator = (ImageView) convertView.findViewById(R.id.groupIndicator);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
			// The listener is made once per header view. It finds its group through the record in
			// the checkbox tag, not through the captured position.
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The box has already toggled when onClick runs, so its current state is the
					// one to apply.
					boolean isChecked = holder.checkBox.isChecked();
					holder.checkBox.setChecked(isChecked);
					CallRecord tp = (CallRecord) holder.checkBox.getTag();
					tp.setChecked(isChecked);
					// p is looked up again through the stored group index. If groups was not
					// reloaded since binding, it is the same record as tp.
					CallRecord p = (CallRecord) ((Pair) groups.get(tp.getGroupPosition())).first;
					p.setChecked(isChecked);
					// Counting first fills the cache, so the loop updates the cached child
					// objects.
					int len = getChildrenCount(tp.getGroupPosition());
					for (int j = 0; j < len; j++) {
						CallRecord q = (CallRecord) getChild(tp.getGroupPosition(), j);
						q.setChecked(isChecked);
					}
					notifyDataSetChanged();
					// The activity's select-all box is turned on only when every child in every
					// group is checked.
					if (allChecked()) {
						activity.setSelectAllChecked(true);
					} else {
						activity.setSelectAllChecked(false);
					}
				}
			});
			convertView.setTag(holder);
			viewHolder = holder;
		} else {
			viewHolder = (ItemViewHolder) convertView.getTag();
		}
		// For headers, position holds the group index; for child rows it holds the child index.
		viewHolder.position = groupPosition;
		Pair temp = (Pair) this.groups.get(groupPosition);
		CallRecord tempRec = (CallRecord) temp.first;
		// The listener relies on this index to find the group after the view is reused.
		tempRec.setGroupPosition(groupPosition);
		// The header reads e.g. "N ( 2 )" for contact N and a second value of 2.
		viewHolder.groupHeader.setText(tempRec.getContactName() + " ( " + temp.second
				+ " )");
		viewHolder.groupHeader.setTextColor(Color.WHITE);
		if (isExpanded) {
			viewHolder.groupIndicator.setImageDrawable(groupExpandedIcon);
		} else {
			viewHolder.groupIndicator.setImageDrawable(groupCollapsedIcon);
		}
		viewHolder.checkBox.setChecked(tempRec.isChecked());
		// Rebinding the tag on every call keeps the shared listener pointed at the group currently
		// shown.
		viewHolder.checkBox.setTag(tempRec);
		return convertView;
	}

	/*
	 * @see android.widget.ExpandableListAdapter#hasStableIds()
	 */
	@Override
	public boolean hasStableIds() {
		return true;
	}

	/*
	 * @see android.widget.ExpandableListAdapter#isChildSelectable(int, int)
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
