/*
 * Renders a settings list in which each row is a Recording item with a title, an icon and a button
 * image. What a row shows depends on its position: row 2 adds the subtitle to its title, some rows
 * show an on or off image taken from isEnabled, and the rest use the item's own drawable.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltavel.callrecorder.R;
import com.caltavel.callrecorder.Recording;

import java.util.ArrayList;

public class SettingsListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Recording> recordings;
	private Drawable onIcon, offIcon;

	public SettingsListAdapter(Context context, ArrayList<Recording> recordings) {
		this.context = context;
		this.recordings = recordings;
		// Both switch images are loaded once here and shared by every row.
		onIcon = this.context.getResources().getDrawable(R.drawable.on);
		offIcon = this.context.getResources().getDrawable(R.drawable.off);

	}

	@Override
	public int getCount() {
		return this.recordings.size();
	}

	@Override
	public Object getItem(int position) {
		return this.recordings.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids.
		return position;
	}

	private static class ViewHolder {
		ImageView icon;
		ImageView button;
		TextView text;
		int position;
	}

	@SuppressLint("InflateParams")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;

		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent, so the list supplies the row's layout params. The lint
			// warning for this is suppressed.
			convertView = vi.inflate(R.layout.appsettings_list_item, null);

			viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
			viewHolder.text = (TextView) convertView
					.findViewById(R.id.itemText);
			viewHolder.button = (ImageView) convertView.findViewById(R.id.btn);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.position = position;
		// Row 2 shows "title : subtitle", e.g. "T : S". Other rows show the title alone.
		if (position == 2) {
			viewHolder.text.setText(this.recordings.get(position).getTitle()
					+ " : "
					+ recordings.get(position).getSubtitle());
		} else {
			viewHolder.text.setText(this.recordings.get(position).getTitle());
		}

		viewHolder.text.setTextColor(Color.WHITE);

		// rows 0, 1, 3 and 4 are on/off switches
		if (position == 0 || position == 1 || position == 3 || position == 4) {
			// The on image appears when the item is enabled, the off image otherwise.
			if (this.recordings.get(position).isEnabled()) {
				viewHolder.button.setImageDrawable(onIcon);
			} else {
				viewHolder.button.setImageDrawable(offIcon);
			}
		} else {
			// Rows that are not switches take their button image from the item itself.
			viewHolder.button.setImageDrawable(this.recordings.get(position)
					.getDrawable());
		}

		// The icon is set on every bind, so a recycled row never keeps another item's icon.
		viewHolder.icon.setImageDrawable(this.recordings.get(position).getIcon());

		return convertView;
	}

}
