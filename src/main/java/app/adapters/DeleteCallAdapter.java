/*
 * Lists calls for multi-select deletion, each row showing the name, the number with a direction
 * icon, the date and a checkbox bound to the record's checked flag. Selection is stored in the
 * CallRecord objects themselves: getSelectedRecords collects the checked ones, and toggleSelectAll
 * flips the whole set. Unlike the main list, notifyDataSetChanged here does not reload, so checks
 * survive a redraw. Only reload, which the constructor also runs, replaces the records from the
 * store.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import app.callstore.CallLogDatabase;
import records.CallRecord;
import com.caltavel.callrecorder.AppUtils;
import com.caltavel.callrecorder.R;

import java.util.ArrayList;

public class DeleteCallAdapter extends BaseAdapter
{
	private Context context;
	public ArrayList<CallRecord> records;
	private CallLogDatabase db;
	private LayoutInflater inflater;
	private Drawable incomingIcon;
	private Drawable outgoingIcon;

	public DeleteCallAdapter(Context ctx, CallLogDatabase store, LayoutInflater inf, Drawable inDrawable, Drawable outDrawable)
	{
		this.context=ctx;
		this.records=new ArrayList<CallRecord>();
		this.db=store;
		this.inflater=inf;
		this.incomingIcon=inDrawable;
		this.outgoingIcon=outDrawable;
		reload();
	}

	public void reload()
	{
		this.records.clear();
		this.records=db.queryCalls("dated"," DESC");
	}

	public void toggleSelectAll()
	{
		boolean all;
		ArrayList<CallRecord> selected_records=getSelectedRecords();
		// If every row is checked, all are cleared, and otherwise all are checked. With 3 rows and
		// 2 checked, all 3 become checked, and with 3 of 3 checked, all are cleared. An empty list
		// counts as fully selected, and the loop then does nothing.
		if(selected_records.size()==records.size())
		{
			all=false;
		}
		else
		{
			all=true;
		}
		for(int i=0;i<this.records.size();i++)
		{
			CallRecord cr=this.records.get(i);
			cr.setChecked(all);
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Builds a new list on each call that holds the same record objects, in display order.
	 */
	public ArrayList<CallRecord> getSelectedRecords()
	{
		ArrayList<CallRecord> selectedRecords=new ArrayList<CallRecord>();
		for(int i=0;i<this.records.size();i++)
		{
			CallRecord cr=this.records.get(i);
			if(cr.isChecked())
			{
				selectedRecords.add(cr);
			}
		}
		return selectedRecords;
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
		return position;
	}


	public View getView(int position, View convertView, ViewGroup parent)
	{
		ItemViewHolder holder;
		if(convertView==null)
		{
			convertView=this.inflater.inflate(R.layout.delete_normal_list_item,parent,false);
			holder=new ItemViewHolder();
			holder.name=(TextView)convertView.findViewById(R.id.contactName);
			holder.phone=(TextView)convertView.findViewById(R.id.phone_number);
			holder.dated=(TextView)convertView.findViewById(R.id.call_dated);
			holder.checkBox=(CheckBox)convertView.findViewById(R.id.check_box);
			convertView.setTag(holder);
		}
		else
		{
			holder=(ItemViewHolder)convertView.getTag();
		}
		holder.position=position;
		CallRecord cr=this.records.get(position);
		holder.name.setText(cr.getContactName());
		holder.phone.setText(cr.getPhoneNumber());
		Drawable icon;
		if(cr.getCallType()==0)
		{
			icon=this.outgoingIcon;
		}
		else
		{
			icon=this.incomingIcon;
		}
		holder.phone.setCompoundDrawablesWithIntrinsicBounds(icon,null,null,null);
		String dated=AppUtils.formatDate(cr.getDate());
		holder.dated.setText(dated);
		holder.name.setTextColor(Color.WHITE);
		holder.phone.setTextColor(Color.WHITE);
		holder.dated.setTextColor(Color.WHITE);
		// Set on every bind so a recycled row shows this record's state rather than the one it
		// showed before.
		holder.checkBox.setChecked(cr.isChecked());
		return convertView;
	}

	public void notifyDataSetChanged()
	{
		super.notifyDataSetChanged();
	}
}
