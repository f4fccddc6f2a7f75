/*
 * Shows contacts as rows with a name, a number and a checkbox that mirrors each record's checked
 * flag, and filters them by name. The first filtering pass copies the current list into
 * allContacts. Later passes search that copy, and publishing a result swaps the visible contacts
 * list for it.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import records.CallRecord;
import com.caltavel.callrecorder.R;

import java.util.ArrayList;
import java.util.List;

public class ContactSearchAdapter extends BaseAdapter implements Filterable
{
	private ArrayList<CallRecord> contacts;
	private List<CallRecord> allContacts;
	private LayoutInflater inflater;

	public ContactSearchAdapter(ArrayList<CallRecord> records, LayoutInflater inf)
	{
		// The caller's list is stored as given, so this adapter and the caller share it until a
		// filter result replaces it.
		this.contacts=records;
		this.inflater=inf;
	}


	public int getCount()
	{
		return this.contacts.size();
	}


	public Object getItem(int position)
	{
		return this.contacts.get(position);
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
			convertView=this.inflater.inflate(R.layout.contacts_list_item,parent,false);
			holder=new ItemViewHolder();
			holder.name=(TextView)convertView.findViewById(R.id.contact_name);
			holder.phone=(TextView)convertView.findViewById(R.id.phone_number);
			holder.checkBox=(CheckBox)convertView.findViewById(R.id.check_box);
			convertView.setTag(holder);
		}
		else
		{
			holder=(ItemViewHolder)convertView.getTag();
		}
		holder.position=position;
		CallRecord cr=this.contacts.get(position);
		holder.name.setText(cr.getContactName());
		holder.phone.setText(cr.getPhoneNumber());
		// The box only mirrors isChecked, and no listener is attached here, so changing the flag
		// is left to whoever handles the tap.
		holder.checkBox.setChecked(cr.isChecked());
		return convertView;
	}


	public Filter getFilter()
	{
		// Each call builds a new Filter, and Android runs performFiltering off the UI thread and
		// publishResults on it.
		return new Filter(){

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results)
			{
				// The result list becomes the visible list, and with an empty phrase this is the
				// allContacts list itself.
				contacts=(ArrayList<CallRecord>)results.values;
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence phrase)
			{
				FilterResults result=new FilterResults();
				List<CallRecord> foundList=new ArrayList<CallRecord>();
				// The copy is taken once, so every later phrase is matched against the full
				// starting set rather than against a previous result.
				if(allContacts==null)
				{
					allContacts=new ArrayList<CallRecord>(contacts);
				}
				if(phrase!=null && phrase.length()!=0)
				{
					// The match is a case-insensitive substring test on the contact name, so the
					// phrase "an" matches both "Dana" and "ANNE".
					String str=phrase.toString().toLowerCase();
					for(int i=0;i<allContacts.size();i++)
					{
						String name=allContacts.get(i).getContactName();
						if(name.toLowerCase().contains(str))
						{
							foundList.add(allContacts.get(i));
						}
					}
					result.count=foundList.size();
					result.values=foundList;
				}
				else
				{
					// A null or empty phrase brings back the whole snapshot.
					result.count=allContacts.size();
					result.values=allContacts;
				}
				return result;
			}
		};
	}
}
