/*
 * Fills the main menu grid using a view holder. A row is inflated once, its two TextViews are
 * stored in a RecordHolder set as the row's tag, and recycled rows reuse that holder. Each call
 * then copies the glyph, typeface and size from the item's icon TextView onto the row.
 */
package pl.velvevel.tlsdamages.activity;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import pl.velvevel.tlsdamages.R;

/**
 * Shows the main menu tiles. Each row's icon view takes the glyph, typeface and size of the
 * item's icon TextView; the label view takes the item's title.
 */
public class CustomGridViewAdapter extends ArrayAdapter<Item> {
    private Context context;
    private int layoutResourceId;
    private ArrayList<Item> data;

    public CustomGridViewAdapter(Context context, int layoutResourceId, ArrayList<Item> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        RecordHolder holder;
        if (row == null) {
            // The context is cast to Activity, so the adapter must be built with an Activity
            // context or this throws ClassCastException.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new RecordHolder();
            holder.imageItem = (TextView) row.findViewById(R.id.item_image);
            holder.txtTitle = (TextView) row.findViewById(R.id.item_text);
            row.setTag(holder);
        } else {
            holder = (RecordHolder) row.getTag();
        }

        // data is the list handed to super, so position agrees with the count the base adapter
        // reports.
        Item item = data.get(position);
        holder.imageItem.setText(item.getImage().getText());
        holder.imageItem.setTypeface(item.getImage().getTypeface());
        // getTextSize returns pixels, so the PX unit copies the size unchanged; the default sp
        // unit would scale it a second time.
        holder.imageItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, item.getImage().getTextSize());
        holder.txtTitle.setText(item.getTitle());
        return row;
    }

    /**
     * Static, so a holder keeps no reference to the adapter.
     */
    static class RecordHolder {
        TextView imageItem;
        TextView txtTitle;
    }
}
