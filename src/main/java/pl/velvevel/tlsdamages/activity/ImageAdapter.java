/*
 * Binds a list of ImageField entries to rows that show the file name, a 150x150 thumbnail and a
 * checkbox. It keeps its own reference to the list passed in, and getCount, getItem, getSelected
 * and getAll all read that list directly. Rows are reused through a FieldHolder kept in the row's
 * tag. Each row's checkbox tag points to the item it currently shows, so the one click listener
 * created with the row always writes to the right item.
 */
package pl.velvevel.tlsdamages.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import pl.velvevel.tlsdamages.ImageField;
import pl.velvevel.tlsdamages.R;

public class ImageAdapter extends ArrayAdapter<ImageField> {
    private int layoutResourceId;
    private Context context;
    private ArrayList<ImageField> data;

    /**
     * context must be an Activity, because getView casts it to get a LayoutInflater.
     */
    public ImageAdapter(Context context, int layoutResourceId, ArrayList<ImageField> imageFields) {
        super(context, layoutResourceId, imageFields);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = imageFields;
    }
    @Override
    public int getCount() {
        return data.size();
    }

    /**
     * Returns a new list of the checked items in list order; it is empty when nothing is checked.
     */
    public ArrayList<ImageField> getSelected(){
        ArrayList<ImageField> sel = new ArrayList<>();
        for (ImageField image : data) {
            if (image.isChecked())
                sel.add(image);
        }
        return  sel;
    }
    public ArrayList<ImageField> getAll(){
        return data;
    }
    @Override
    public ImageField getItem(int position) {
        return data.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        FieldHolder holder = null;
        ImageField imageField = data.get(position);
        // A new row is inflated and gets its listener only once; recycled rows reuse the holder
        // and the listener, and only their data is rebound below.
        if (row == null) {
            LayoutInflater layoutInflater =((Activity) context).getLayoutInflater();
            row = layoutInflater.inflate(layoutResourceId, parent, false);
            holder = new FieldHolder();
            holder.fileNameTextView = (TextView) row.findViewById(R.id.fileName);
            holder.imageView = (ImageView) row.findViewById(R.id.image);
            holder.checkBox = (CheckBox) row.findViewById(R.id.imageSelect);
            
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    CheckBox cb = (CheckBox) v;
                    ImageField imageField = (ImageField) cb.getTag();
                    // The listener reads the item from the checkbox tag at click time, not from
                    // the position the row was created for, so it stays right after reuse.
                    imageField.setChecked(cb.isChecked());
                }
            });
            row.setTag(holder);
        } else {
            holder = (FieldHolder) row.getTag();
        }

        // The tag is set before setChecked, and setChecked does not call an OnClickListener, so
        // rebinding a row never changes the item's checked flag.
        holder.checkBox.setTag(imageField);
        holder.checkBox.setChecked(imageField.isChecked());
        holder.fileNameTextView.setText(imageField.getFileName());
        // Decodes the whole file on every bind and scales it to 150x150 without keeping the aspect
        // ratio. If decoding fails, the view shows no bitmap.
        Bitmap bitmap = BitmapFactory.decodeFile(imageField.getFilePath());
        if (bitmap != null) {
            bitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
        }
        holder.imageView.setImageBitmap(bitmap);

        return row;
    }

    /**
     * Caches the three child views of a row so reuse needs no findViewById calls.
     */
    static class FieldHolder {
        TextView fileNameTextView;
        ImageView imageView;
        CheckBox checkBox;

    }
}
