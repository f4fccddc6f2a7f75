/*
 * Shows a list of MenuItem entries as rows, each with the item's icon and its label in white.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltavel.callrecorder.MenuItem;
import com.caltavel.callrecorder.R;

import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter
{
	private ArrayList<MenuItem> items;
	private Context context;

	public MenuAdapter(Context ctx,ArrayList<MenuItem> menuItems)
	{
		this.context=ctx;
		// The caller's list is kept by reference, so later changes to it show up after a notify.
		this.items=menuItems;
	}

	public int getCount()
	{
		return this.items.size();
	}


	public Object getItem(int position)
	{
		return this.items.get(position);
	}


	public long getItemId(int position)
	{
		return position;
	}

	@SuppressLint("InflateParams")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public View getView(int position, View convertView, ViewGroup parent)
	{
		MenuViewHolder holder;
		if(convertView==null)
		{
			// The inflater is fetched from the context only when a new row has to be built.
			LayoutInflater inflater=(LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with a null parent ignores the layout root's params, which is the lint
			// warning suppressed above.
			convertView=inflater.inflate(R.layout.menu_list_item,null);
			holder=new MenuViewHolder();
			holder.icon=(ImageView)convertView.findViewById(R.id.icon);
			holder.label=(TextView)convertView.findViewById(R.id.itemText);
			holder.button=(ImageView)convertView.findViewById(R.id.btn);
			convertView.setTag(holder);
		}
		else
		{
			holder = (MenuViewHolder)convertView.getTag();
		}
		holder.position=position;
		// Every bind reads the item at this position again, so a recycled row never keeps an
		// earlier icon or label.
		holder.icon.setImageDrawable(items.get(position).getIcon());
		holder.label.setText(items.get(position).getLabel());
		holder.label.setTextColor(Color.WHITE);
		return convertView;
	}

	private static class MenuViewHolder
	{
		int position;
		ImageView icon;
		TextView label;
		ImageView button;
	}
}
