/*
 * Backs the main call list by holding CallRecord rows loaded from CallLogDatabase and drawing each
 * one as a row with name, number, call-direction icon, formatted date and read marker. Taps on a
 * row's menu button go to the Main activity's recording options. The rows are re-read from the
 * store whenever notifyDataSetChanged runs, so edits made directly to records are replaced on the
 * next notify.
 */
package app.adapters;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.callstore.CallLogDatabase;
import records.CallRecord;
import com.caltavel.callrecorder.AppUtils;
import com.caltavel.callrecorder.Main;
import com.caltavel.callrecorder.R;

import java.util.ArrayList;

public class CallListAdapter extends BaseAdapter implements View.OnClickListener
{
	private Main activity;
	/**
	 * Public, and swapped for the list queryCalls returns on each reload, so a reference kept from
	 * an earlier read no longer matches what the adapter shows.
	 */
	public ArrayList<CallRecord> records;
	private CallLogDatabase db;
	private LayoutInflater inflater;
	private Drawable incomingIcon;
	private Drawable outgoingIcon;
	private Drawable readIcon;
	private Drawable unreadIcon;

	public CallListAdapter(Main act, CallLogDatabase store, LayoutInflater inf, Drawable incoming, Drawable outgoing,
			Drawable read, Drawable unread) {
		this.activity = act;
		this.records = new ArrayList<CallRecord>();
		this.db = store;
		this.inflater = inf;
		this.incomingIcon = incoming;
		this.outgoingIcon = outgoing;
		this.readIcon = read;
		this.unreadIcon = unread;
		// Loading at construction lets getCount answer before the first notify.
		this.reload();
	}

	public void reload()
	{
		this.records.clear();
		// Takes whatever queryCalls returns for the arguments "dated" and " DESC" as the new row
		// list.
		this.records=db.queryCalls("dated"," DESC");
	}

	public void notifyDataSetChanged()
	{
		// Reloading before the super call means every refresh re-reads the store, and the list
		// then calls getCount and getView against the new rows.
		this.reload();
		super.notifyDataSetChanged();
	}


	public int getCount()
	{
		return this.records.size();
	}


	public Object getItem(int position)
	{
		return this.records.get(position);
	}


	public long getItemId(int position)
	{
		// Ids are plain positions, so a row's id changes when rows shift after a reload.
		return position;
	}


	public View getView(int position, View convertView, ViewGroup parent)
	{
		ItemViewHolder holder;
		if(convertView==null)
		{
			convertView=this.inflater.inflate(R.layout.list_item,parent,false);
			holder=new ItemViewHolder();
			holder.name=(TextView)convertView.findViewById(R.id.contactName);
			holder.phone=(TextView)convertView.findViewById(R.id.phone_number);
			holder.dated=(TextView)convertView.findViewById(R.id.call_dated);
			holder.readIcon=(ImageView)convertView.findViewById(R.id.readed);
			holder.menuButton=(ImageView)convertView.findViewById(R.id.menu_item);
			// The adapter itself is the single listener for every row's menu button, and it tells
			// rows apart by the tag set at the end of getView.
			holder.menuButton.setOnClickListener(this);
			convertView.setTag(holder);
		}
		else
		{
			holder=(ItemViewHolder)convertView.getTag();
		}
		holder.position=position;
		CallRecord item_record=this.records.get(position);
		holder.name.setText(item_record.getContactName());
		holder.phone.setText(item_record.getPhoneNumber());
		Drawable icon;
		// Type 0 shows the outgoing icon and every other value shows the incoming one.
		if(item_record.getCallType()==0)
		{
			icon=this.outgoingIcon;
		}
		else
		{
			icon=this.incomingIcon;
		}
		holder.phone.setCompoundDrawablesWithIntrinsicBounds(icon,null,null,null);
		String dated=AppUtils.formatDate(item_record.getDate());
		holder.dated.setText(dated);
		if(item_record.isRead())
		{
			holder.readIcon.setImageDrawable(this.readIcon);
		}
		else
		{
			holder.readIcon.setImageDrawable(this.unreadIcon);
		}
		holder.name.setTextColor(Color.WHITE);
		holder.phone.setTextColor(Color.WHITE);
		holder.dated.setTextColor(Color.WHITE);
		// Re-tagged on each bind because a recycled button would still carry its old row's
		// position, and onClick reads this tag to find the record.
		holder.menuButton.setTag(position);
		return convertView;
	}

	/**
	 * Any exception, for example a stale position that is out of range after a reload, is logged
	 * and the tap does nothing.
	 */
	public void onClick(View v)
	{
		try {
			int pos = (Integer) v.getTag();
			CallRecord cr = this.records.get(pos);
			if (cr != null) {
				this.activity.showRecordingOptions(cr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
