/*
 * Shows a list of texts with an icon beside each, using the stock select_dialog_item row and
 * pairing texts[i] with drawableIds[i].
 */
package app.adapters;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.caltavel.callrecorder.R;

import java.util.Arrays;
import java.util.List;

public class IconArrayAdapter extends ArrayAdapter<String> {

	private Context context;

	private List<Integer> icons;

	public IconArrayAdapter(Context context, String[] texts, Integer[] drawableIds) {
		super(context, android.R.layout.select_dialog_item, texts);

		this.context = context;
		// Arrays.asList wraps the array, so drawableIds needs at least as many entries as texts.
		this.icons = Arrays.asList(drawableIds);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);

		TextView text = (TextView) view.findViewById(android.R.id.text1);

		// From API 17 the icon goes on the start edge, which follows right-to-left layouts. Older
		// versions put it on the left. A zero for the other sides means no drawable there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			text.setCompoundDrawablesRelativeWithIntrinsicBounds(icons.get(position), 0, 0, 0);
		} else {
			text.setCompoundDrawablesWithIntrinsicBounds(icons.get(position), 0, 0, 0);
		}

		// 12 dp converted to pixels for this screen, e.g. 24 px at density 2.0.
		text.setCompoundDrawablePadding(
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getContext().getResources().getDisplayMetrics())
		);
		text.setTextColor(context.getResources().getColor(R.color.black));
		return view;
	}
}
