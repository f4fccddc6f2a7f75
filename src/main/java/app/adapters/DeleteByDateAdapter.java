/*
 * Backs an expandable list for choosing recordings to delete, with one group per day and that
 * day's recordings as children. reload loads the groups from the CallLogDatabase as Pairs. Each
 * Pair's first item is a CallRecord that carries the day and a checked flag, and its second item
 * is shown as the count in the header. Children are queried per day on demand and kept in
 * childCache: getChildrenCount stores them and getChild reads them. The group checkbox listener
 * and setAllChecked write the checked flags on these record objects, getCheckedRecordings and
 * getCheckedInGroup read them, and the listener reports to DeleteRecordingsActivity whether every
 * child is now checked.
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

public class DeleteByDateAdapter extends BaseExpandableListAdapter {

	private CallLogDatabase source;

	/**
	 * Maps each group record's only-date value to that day's child records. reload empties it, so
	 * the days are queried again on next use.
	 */
	private HashMap<String, ArrayList<CallRecord>> childCache = new HashMap<String, ArrayList<CallRecord>>();

	private LayoutInflater inflater;
	private Drawable incomingIcon, outgoingIcon;
	private Drawable groupExpandedIcon, groupCollapsedIcon;

	/**
	 * The field is public, and reload swaps in a new list after clearing the old one. A reference
	 * taken before a reload therefore points at an empty list.
	 */
	public List groups = new ArrayList();

	private DeleteRecordingsActivity activity;

	public DeleteByDateAdapter(DeleteRecordingsActivity act, CallLogDatabase src,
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
		// Groups must be loaded before the list asks for anything, because every count, id and
		// view method indexes into groups.
		reload();
	}

	public void reload() {
		this.groups.clear();
		// Clearing the cache makes getChild and getChildrenCount query each day again. They no
		// longer return the child objects whose flags were set before.
		this.childCache.clear();
		this.groups = source.countRecordsByDate(
				"only_date",
				" DESC"
		);
	}


	/**
	 * Gives every group record and every child the same flag, then redraws the list.
	 */
	public void setAllChecked(Boolean check) {
		CallRecord cr;
		for (int i = 0; i < getGroupCount(); i++) {
			cr = (CallRecord) ((Pair) groups.get(i)).first;
			cr.setChecked(check);
			// Counting first stores the day's list in childCache. The getChild calls below then
			// return those same cached objects, so the flags set on them are kept.
			int len = getChildrenCount(i);
			for (int j = 0; j < len; j++) {
				cr = (CallRecord) getChild(i, j);
				cr.setChecked(check);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Walks groups and then children in display order and returns the checked children. Group
	 * records are never included, and the result is empty when nothing is checked.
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
	 * Does the same as getCheckedRecordings for the one group at index, which must be a valid
	 * group position.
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
	 * Looks only at children, so group flags don't matter. It returns true when there are no
	 * groups, or when every group has no children.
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
		Pair temp = (Pair) groups.get(groupPosition);
		CallRecord tempRec = (CallRecord) temp.first;
		String dateKey = tempRec.getOnlyDate();
		// A list that getChildrenCount has cached is reused. On a miss the day is queried here,
		// but the result is not stored.
		ArrayList<CallRecord> children = childCache.get(dateKey);
		if (children == null) {
			children = source.queryByColumn(
					"only_date", dateKey,
					"dated", " DESC"
			);
		}
		// A failed query or an index past the end gives null instead of an exception.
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
		// Positions serve as child ids, so child 2 of any group has id 2.
		return childPosition;
	}

	/*
	 * @see android.widget.ExpandableListAdapter#getChildView(int, int, boolean,
	 * android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ItemViewHolder vHolder;
		// A new row is inflated and its views are looked up once. Recycled rows get their holder
		// back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.by_date_delete_list_item, parent, false);
			vHolder = new ItemViewHolder();
			vHolder.name = (TextView) convertView.findViewById(R.id.contactName);
			vHolder.phone = (TextView) convertView.findViewById(R.id.phone_number);
			vHolder.dated = (TextView) convertView.findViewById(R.id.call_dated);
			vHolder.checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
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
		Drawable img = temp.getCallType() != 0 ? incomingIcon
				: outgoingIcon;
		vHolder.phone.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
		vHolder.dated.setText(AppUtils.formatDate(temp.getDate()));
		// The box is set on every bind because a recycled row may still show another record's
		// state.
		vHolder.checkBox.setChecked(temp.isChecked());
		vHolder.name.setTextColor(Color.WHITE);
		vHolder.phone.setTextColor(Color.WHITE);
		vHolder.dated.setTextColor(Color.WHITE);
		return convertView;
	}

	/*
	 * @see
	 * android.widget.ExpandableListAdapter#getChildrenCount(int)
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		Pair temp = (Pair) groups.get(groupPosition);
		CallRecord tempRec = (CallRecord) temp.first;
		String dateKey = tempRec.getOnlyDate();
		// Uses the cached list for the day, or queries it on a miss. A null result counts as zero
		// children and is not cached, so it is queried again on the next call.
		ArrayList<CallRecord> children = childCache.get(dateKey);
		if (children == null) {
			children = source.queryByColumn(
					"only_date", dateKey,
					"dated", " DESC"
			);
		}
		if (children == null) {
			return 0;
		}
		// Storing the list here is what lets later getChild calls for this day return the same
		// record objects.
		childCache.put(dateKey, children);
		return children.size();
	}

	/*
	 * @see android.widget.ExpandableListAdapter#getGroup(int)
	 */
	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	/*
	 * @see android.widget.ExpandableListAdapter#getGroupCount()
	 */
	@Override
	public int getGroupCount() {
		return groups.size();
	}

	/*
	 * @see android.widget.ExpandableListAdapter#getGroupId(int)
	 */
	@Override
	public long getGroupId(int groupPosition) {
		// Ids follow the day, so a reload that moves a group keeps it expanded.
		return String.valueOf(((CallRecord) ((Pair) groups.get(groupPosition)).first).getOnlyDate()).hashCode();
	}

	/*
	 * @see android.widget.ExpandableListAdapter#getGroupView(int,
	 * boolean, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ItemViewHolder vHolder;
		// The click listener is made once per inflated header and captures this holder. When the
		// view is recycled, groupPosition no longer matches, so the listener must find its group
		// through the checkbox tag.
		if (convertView == null) {
			// view holder pattern
			convertView = inflater.inflate(R.layout.by_date_delete_list_group, parent, false);
			final ItemViewHolder holder = new ItemViewHolder();
			holder.groupHeader = (TextView) convertView.findViewById(R.id.lblListHeader);
			holder.groupIndicator = (ImageView) convertView.findViewById(R.id.groupIndicator);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// By the time onClick runs the box has already toggled, so isChecked is the
					// new state to spread to the group.
					boolean isChecked = holder.checkBox.isChecked();
					holder.checkBox.setChecked(isChecked);
					// The tag holds the record bound to this header most recently. Its stored
					// group position is the current index into groups.
					CallRecord tp = (CallRecord) holder.checkBox.getTag();
					tp.setChecked(isChecked);
					CallRecord p = (CallRecord) ((Pair) groups.get(tp.getGroupPosition())).first;
					p.setChecked(isChecked);
					// Counting first fills childCache, so the loop sets flags on the cached child
					// objects.
					int len = getChildrenCount(tp.getGroupPosition());
					for (int j = 0; j < len; j++) {
						CallRecord q = (CallRecord) getChild(tp.getGroupPosition(), j);
						q.setChecked(isChecked);
					}
					notifyDataSetChanged();
					// Keeps the activity's select-all box in step: it is on only while every child
					// in every group is checked.
					if (allChecked()) {
						activity.setSelectAllChecked(true);
					} else {
						activity.setSelectAllChecked(false);
					}
				}
			});
			convertView.setTag(holder);
			vHolder = holder;
		} else {
			vHolder = (ItemViewHolder) convertView.getTag();
		}
		Pair temp = (Pair) groups.get(groupPosition);
		CallRecord tempRec = (CallRecord) temp.first;
		// Saving the index on the record is how the click listener finds this group after the view
		// is reused.
		tempRec.setGroupPosition(groupPosition);
		// The header reads the day followed by the Pair's second value, e.g. "D ( 4 )" for day D
		// and a second value of 4.
		vHolder.groupHeader.setText(tempRec.getOnlyDate()
				+ " ( " + temp.second + " )");
		vHolder.groupHeader.setTextColor(Color.WHITE);
		if (isExpanded) {
			vHolder.groupIndicator.setImageDrawable(groupExpandedIcon);
		} else {
			vHolder.groupIndicator.setImageDrawable(groupCollapsedIcon);
		}
		vHolder.checkBox.setChecked(tempRec.isChecked());
		// Setting the tag on every bind points the shared listener at the group now shown.
		vHolder.checkBox.setTag(tempRec);
		return convertView;
	}

	/*
	 * @see android.widget.ExpandableListAdapter#hasStableIds()
	 */
	@Override
	public boolean hasStableIds() {
		// This matches getGroupId, which is based on the day, not on the position.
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
