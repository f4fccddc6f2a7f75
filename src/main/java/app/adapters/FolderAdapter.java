/*
 * Lets the user browse the directories below external storage. It lists the subfolders of
 * currentPath and puts a ".." entry first whenever currentPath differs from the root. openEntry
 * turns a tapped position into either a move up to the parent or a move into the named subfolder,
 * and each move reloads the entries and notifies the list. navigateTo jumps to a given path but
 * does not notify.
 */
package app.adapters;

import android.graphics.Color;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltavel.callrecorder.FolderChooser;
import com.caltavel.callrecorder.R;

import java.io.File;
import java.util.ArrayList;

public class FolderAdapter extends BaseAdapter
{
	private String rootPath;
	public String currentPath;
	private LayoutInflater inflater;
	private ArrayList<String> entries=new ArrayList<String>();

	public FolderAdapter(FolderChooser chooser)
	{
		this.inflater=chooser.inflater;
		String parentPath=Environment.getExternalStorageDirectory().getAbsolutePath();
		// rootPath is set only when the storage path is non-empty.
		if(parentPath.length()>0)
		{
			this.rootPath=parentPath;
		}
		this.currentPath=rootPath;
		this.loadEntries();
	}

	private void loadEntries()
	{
		File root=new File(this.currentPath);
		File[] files=root.listFiles();
		this.entries.clear();
		// The root test compares strings, so ".." is hidden only when currentPath is spelled
		// exactly like rootPath.
		if(!this.currentPath.equals(this.rootPath))
		{
			entries.add("..");
		}
		// listFiles returns null for an unreadable path or a non-directory. Such a folder then
		// shows only "..".
		if(files!=null)
		{
			for(File file : files)
			{
				// Only directories are listed, in the order listFiles returns them, which is not
				// sorted.
				if(file.isDirectory())
				{
					this.entries.add(file.getName());
				}
			}
		}
	}

	public void openEntry(int absPosition)
	{
		// Position 0 means ".." only below the root, and at the root it is the first real folder.
		// For entries ["..", "Music"], tapping 0 goes up and tapping 1 enters Music.
		if(absPosition==0 && !this.currentPath.equals(this.rootPath))
		{
			this.goUp();
		}
		else
		{
			this.enterFolder(this.entries.get(absPosition));
		}
	}

	public void navigateTo(String path)
	{
		this.currentPath=path;
		// Because nothing is notified here, the caller must trigger the redraw.
		this.loadEntries();
	}

	private void goUp()
	{
		File current=new File(this.currentPath);
		File parent=current.getParentFile();
		this.currentPath=parent.getAbsolutePath();
		this.loadEntries();
		notifyDataSetChanged();
	}

	private void enterFolder(String folderName)
	{
		// The child path is built as text, so /root/A and "B" give /root/A/B.
		this.currentPath=this.currentPath + "/";
		this.currentPath=this.currentPath + folderName;
		this.loadEntries();
		notifyDataSetChanged();
	}

	public void notifyDataSetChanged()
	{
		super.notifyDataSetChanged();
	}


	public int getCount()
	{
		return this.entries.size();
	}


	public Object getItem(int position)
	{
		return this.entries.get(position);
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
			convertView=this.inflater.inflate(R.layout.list_item_folder_chooser,parent,false);
			holder=new ItemViewHolder();
			holder.folderName=(TextView)convertView.findViewById(R.id.folder_name);
			holder.icon=(ImageView)convertView.findViewById(R.id.folder);
			convertView.setTag(holder);
		}
		else
		{
			holder=(ItemViewHolder)convertView.getTag();
		}
		holder.position=position;
		if(holder.folderName!=null && position>=0 && entries.size()>position)
		{
			holder.folderName.setText(entries.get(position));
			holder.folderName.setTextColor(Color.WHITE);
		}
		return convertView;
	}
}
