/*
 * Adapter that turns each LogLoc into a list row showing its code, name1, city and country, with a
 * checkbox whose changes go to LogLocListActivity. Rows are inflated once and then recycled
 * through a holder kept in the view tag, and the context must be that activity.
 */
package pl.velvevel.tlsdamages.activity;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

import pl.velvevel.tlsdamages.R;
import pl.velvevel.tlsdamages.entity.LogLoc;

public class LogLocAdapter extends ArrayAdapter<LogLoc> {
    private Context context;
    private int layoutResourceId;
    private ArrayList<LogLoc> data;

    public LogLocAdapter(Context context, int layoutResourceId, ArrayList<LogLoc> fields) {
        super(context, layoutResourceId, fields);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = fields;
    }

    @Override
    public int getCount() {
        // Count and items come from the list given to the constructor.
        return this.data.size();
    }

    @Override
    public LogLoc getItem(int position) {
        return this.data.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        FieldHolder holder;

        LogLoc loc = this.data.get(position);
        if (row == null) {
            // The context is cast to Activity for its inflater and below to LogLocListActivity, so
            // any other context throws ClassCastException on the first row.
            LayoutInflater inflater = ((Activity) this.context).getLayoutInflater();
            row = inflater.inflate(this.layoutResourceId, parent, false);

            holder = new FieldHolder();
            holder.codeTextView = row.findViewById(R.id.locCode);
            holder.name1TextView = row.findViewById(R.id.locName1);
            holder.cityTextView = row.findViewById(R.id.locCity);
            holder.countryTextView = row.findViewById(R.id.locCountry);
            holder.selectionCheckBox = row.findViewById(R.id.locSelect);

            // The listener is attached only when a row is inflated, and recycled rows keep it
            // through the holder.
            holder.selectionCheckBox.setOnCheckedChangeListener((LogLocListActivity) context);
            row.setTag(holder);

        } else {
            holder = (FieldHolder) row.getTag();
        }

        // Texts are set on every call because a recycled row still shows the values of the
        // position it held before.
        holder.codeTextView.setText(loc.getCode());
        holder.name1TextView.setText(loc.getName1());
        holder.cityTextView.setText(loc.getCity());
        holder.countryTextView.setText(loc.getCountry());

        return row;
    }


    static class FieldHolder {
        TextView codeTextView;
        TextView name1TextView;
        TextView cityTextView;
        TextView countryTextView;
        CheckBox selectionCheckBox;
    }

}
