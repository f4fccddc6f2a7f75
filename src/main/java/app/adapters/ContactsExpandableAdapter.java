/*
 * Groups recorded calls by contact for an expandable list. Each group is a Pair whose first
 * CallRecord supplies the contact name and whose second value is the number shown in the header,
 * and each child is one call of that contact. Groups come from countByContact, and a contact's
 * calls come from queryByContact and are cached by name in childCache. refresh clears both, and
 * notifyDataSetChanged runs it before notifying. A tap on a child's menu button passes that call
 * to Main's recording options.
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
import com.caltavel.callrecorder.AppUtils;
import com.caltavel.callrecorder.Main;
import com.caltavel.callrecorder.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactsExpandableAdapter extends BaseExpandableListAdapter implements View.OnClickListener
{
	private Main activity;
	private CallLogDatabase db;
	/**
	 * A raw List that every reader casts to Pair<CallRecord,Integer>, so any other element type
	 * fails at those casts.
	 */
	private List groups=new ArrayList();
	/**
	 * Keyed by contact name. Only getChildrenCount stores into it and refresh empties it, while
	 * getChild reads it but never adds to it.
	 */
	private HashMap<String,ArrayList<CallRecord>> childCache=new HashMap<String,ArrayList<CallRecord>>();
	private LayoutInflater inflater;
	private Drawable incomingIcon;
	private Drawable outgoingIcon;
	private Drawable groupExpandedIcon;
	private Drawable groupCollapsedIcon;


	public ContactsExpandableAdapter(Main act, CallLogDatabase store, LayoutInflater inf, Drawable incoming,
			Drawable outgoing, Drawable group_expanded, Drawable group_collapsed) {
		this.activity = act;
		this.db = store;
		this.inflater = inf;
		this.incomingIcon = incoming;
		this.outgoingIcon = outgoing;
		this.groupExpandedIcon = group_expanded;
		this.groupCollapsedIcon = group_collapsed;
		refresh();
	}

	public void refresh()
	{
		groups.clear();
		childCache.clear();
		// The group list is replaced after both clears, so cached children from the old groups
		// never outlive a refresh.
		groups=db.countByContact("contact_name"," ASC");
	}

	public void notifyDataSetChanged()
	{
		refresh();
		super.notifyDataSetChanged();
	}

	public Object getChild(int groupPosition, int childPosition)
	{
		Pair<CallRecord,Integer> group=(Pair<CallRecord,Integer>)groups.get(groupPosition);
		CallRecord cr=group.first;
		String contact=cr.getContactName();
		ArrayList<CallRecord> childs=childCache.get(contact);
		if(childs==null)
		{
			// On a cache miss the store is queried again but the result is not stored, so repeated
			// misses repeat the query.
			childs=db.queryByContact(contact,"contact_name","dated"," ASC"," DESC");
		}
		// Returns null instead of throwing for a missing list or an index past its end: with 2
		// calls, a childPosition of 2 gives null.
		if(childs==null || childPosition>=childs.size())
		{
			return null;
		}
		return childs.get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	public View getChildView(int groupPosition, final int childPosition,boolean isLastChild, View convertView,ViewGroup parent)
	{
		ItemViewHolder holder;
		if(convertView==null)
		{
			convertView=inflater.inflate(R.layout.by_name_list_item,parent,false);
			holder=new ItemViewHolder();
			holder.icon=(ImageView)convertView.findViewById(R.id.icon);
			holder.dated=(TextView)convertView.findViewById(R.id.call_dated);
			holder.menuButton=(ImageView)convertView.findViewById(R.id.menu_item);
			holder.menuButton.setOnClickListener(this);
			convertView.setTag(holder);
		}
		else
		{
			holder=(ItemViewHolder)convertView.getTag();
		}
		holder.position=childPosition;
		CallRecord cr=(CallRecord)getChild(groupPosition,childPosition);
		final Drawable icon;
		// Type 0 selects outgoingIcon and any other value selects incomingIcon.
		if(cr.getCallType()==0)
		{
			icon=this.outgoingIcon;
		}
		else
		{
			icon=this.incomingIcon;
		}
		holder.icon.setImageDrawable(icon);
		String dated=AppUtils.formatDate(cr.getDate());
		holder.dated.setText(dated);
		holder.dated.setTextColor(Color.WHITE);
		// The tag holds both positions because child indexes repeat across groups, and onClick
		// uses the pair to look the call up again through getChild.
		Pair<Integer,Integer> ids=new Pair<Integer,Integer>(groupPosition,childPosition);
		holder.menuButton.setTag(ids);
		return convertView;
	}


	public int getChildrenCount(int groupPosition)
	{
		Pair<CallRecord,Integer> group=(Pair<CallRecord,Integer>)groups.get(groupPosition);
		CallRecord cr=group.first;
		String contact=cr.getContactName();
		ArrayList<CallRecord> childs=childCache.get(contact);
		if(childs==null)
		{
			childs=db.queryByContact(contact,"contact_name","dated"," ASC"," DESC");
		}
		if(childs==null)
		{
			return 0;
		}
		// Storing the list here means later getChild calls for this contact read it from the cache
		// instead of the store.
		childCache.put(contact,childs);
		return childs.size();
	}


	public Object getGroup(int groupPosition)
	{
		return groups.get(groupPosition);
	}


	public int getGroupCount()
	{
		return groups.size();
	}


	public long getGroupId(int groupPosition)
	{
		// Ids follow the contact name, so a reload that moves a group keeps it expanded.
		return String.valueOf(((Pair<CallRecord,Integer>)groups.get(groupPosition)).first.getContactName()).hashCode();
	}


	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,ViewGroup parent)
	{
		ItemViewHolder holder;
		if(convertView==null)
		{
			holder=new ItemViewHolder();
			convertView=inflater.inflate(R.layout.by_name_list_group,parent,false);
			holder.groupHeader=(TextView)convertView.findViewById(R.id.lblListHeader);
			holder.groupIndicator=(ImageView)convertView.findViewById(R.id.groupIndicator);
			holder.icon=(ImageView)convertView.findViewById(R.id.picture);
			convertView.setTag(holder);
		}
		else{
			holder=(ItemViewHolder)convertView.getTag();
		}
		holder.position=groupPosition;
		Pair<CallRecord,Integer> group=(Pair<CallRecord,Integer>)groups.get(groupPosition);
		CallRecord cr=group.first;
		// A group named Home with a second value of 3 shows the header "Home ( 3 )".
		holder.groupHeader.setText(cr.getContactName() + " ( " + group.second + " )");
		holder.groupHeader.setTextColor(Color.WHITE);
		// isExpanded is supplied by the list on each redraw, so the indicator always follows the
		// group's current state.
		if(isExpanded)
		{
			holder.groupIndicator.setImageDrawable(groupExpandedIcon);
		}
		else
		{
			holder.groupIndicator.setImageDrawable(groupCollapsedIcon);
		}
		return convertView;
	}


	/**
	 * Returning true relies on the name-based group ids, while child ids are plain positions
	 * within their group.
	 */
	public boolean hasStableIds()
	{
		return true;
	}


	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

	/**
	 * A null record is ignored, and any exception, such as a tag that is not a Pair, is logged.
	 */
	@Override
	public void onClick(View v) {
		try {
			Pair<Integer, Integer> ids = (Pair<Integer, Integer>) v.getTag();
			CallRecord cr = (CallRecord) getChild(ids.first, ids.second);
			if (cr != null) {
				this.activity.showRecordingOptions(cr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
