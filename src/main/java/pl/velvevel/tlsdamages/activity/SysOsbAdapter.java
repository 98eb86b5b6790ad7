/*
 * Adapts TLSDamagesSysOsb people to rows that show first name, surname and a selection checkbox. A
 * row is inflated only when no recycled view is offered, and its views are cached in a FieldHolder
 * in the row tag. Every checkbox reports changes to the hosting SysOsbListActivity.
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
import pl.velvevel.tlsdamages.entity.TLSDamagesSysOsb;

public class SysOsbAdapter extends ArrayAdapter<TLSDamagesSysOsb> {
    private Context context;
    private int layoutResourceId;
    private ArrayList<TLSDamagesSysOsb> data;

    public SysOsbAdapter(Context context, int layoutResourceId, ArrayList<TLSDamagesSysOsb> data){
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    /**
     * Reads the list handed to the ArrayAdapter constructor, so clear and addAll called on the
     * adapter change the count and items returned here.
     */
    public int getCount(){
        return data.size();
    }

    public TLSDamagesSysOsb getItem(int index){
        return data.get(index);
    }

    public View getView(int position, View row, ViewGroup parent){
        FieldHolder holder;
        TLSDamagesSysOsb osb = data.get(position);
        if(row == null){
            LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
            row = layoutInflater.inflate(layoutResourceId, parent, false);

            holder = new FieldHolder();
            holder.firstNameTextView = (TextView) row.findViewById(R.id.osbFirstName);
            holder.surnameTextView = (TextView) row.findViewById(R.id.osbSurname);
            holder.selectionCheckBox = (CheckBox) row.findViewById(R.id.osbSelect);
            // Works only when the adapter's context is a SysOsbListActivity; any other context
            // makes this cast throw ClassCastException on the first inflated row.
            holder.selectionCheckBox.setOnCheckedChangeListener((SysOsbListActivity)context);
            row.setTag(holder);
        } else {
            holder = (FieldHolder) row.getTag();
        }

        // Both name fields are set on every call, for new and recycled rows alike, so a reused row
        // never keeps the previous person's names.
        holder.firstNameTextView.setText(osb.getFirstName());
        holder.surnameTextView.setText(osb.getSurname());
        return row;
    }

    static class FieldHolder{
        TextView firstNameTextView;
        TextView surnameTextView;
        CheckBox selectionCheckBox;
    }
}
