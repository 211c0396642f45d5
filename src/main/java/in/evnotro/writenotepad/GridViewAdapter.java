/*
 * Turns two parallel arrays into grid cells: index i of filepath and of filename describe the same
 * note, and getCount uses the length of filepath alone, so filename needs at least as many
 * entries. Each getView decodes the whole file again, then scales and centre-crops it to a
 * 96-pixel square before setting the name text.
 */
package in.evnotro.writenotepad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

// Fills the note picker's grid: each cell shows a note's picture as a thumbnail, with its name.
public class GridViewAdapter extends BaseAdapter
{
	private static final int THUMBNAIL_SIZE = 96;
	private final Context context;
	private final String[] filepath;
	private final String[] filename;

	public GridViewAdapter(Context context, String[] filepath, String[] filename)
	{
		this.context = context;
		this.filepath = filepath;
		this.filename = filename;
	}

	public int getCount()
	{
		return filepath.length;
	}

	public Object getItem(int position)
	{
		return filepath[position];
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A recycled cell offered by the grid is refilled in place; only when none is offered is
		// gridview_item inflated, with attachToRoot false because the grid adds the cell itself.
		View cell = convertView;
		if (cell == null)
		{
			cell = LayoutInflater.from(context).inflate(R.layout.gridview_item, parent, false);
		}
		// A file that does not decode shows an empty picture.
		Bitmap bitmap = BitmapFactory.decodeFile(filepath[position]);
		ImageView image = cell.findViewById(R.id.image);
		image.setImageBitmap(ThumbnailUtils.extractThumbnail(bitmap, THUMBNAIL_SIZE, THUMBNAIL_SIZE));
		TextView text = cell.findViewById(R.id.name);
		text.setText(filename[position]);
		return cell;
	}
}
