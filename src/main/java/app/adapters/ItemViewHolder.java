/*
 * Caches a row's child views so adapters avoid repeated lookups; each adapter fills only the
 * fields its layout has, and the rest stay null.
 */
package app.adapters;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class ItemViewHolder
{
	public int position;
	public ImageView readIcon;
	public TextView groupHeader;
	public ImageView groupIndicator;
	public ImageView icon;
	public TextView name;
	public TextView phone;
	public TextView dated;
	public ImageView menuButton;
	public CheckBox checkBox;
	public TextView folderName;
}
