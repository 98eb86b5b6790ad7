/*
 * Adapts a list of TLSDamagesSysKnt entries to rows that show each entry's acronym and a selection
 * checkbox. A row is inflated only when no recycled view is offered, and its views are cached in a
 * FieldHolder kept in the row tag. Every checkbox reports to the hosting SysKntListActivity, which
 * decides what a tick means.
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
import pl.velvevel.tlsdamages.entity.TLSDamagesSysKnt;

public class SysKntAdapter extends ArrayAdapter<TLSDamagesSysKnt> {
    private Context context;
    private int layoutResourceId;
    private ArrayList<TLSDamagesSysKnt> data;

    public SysKntAdapter(Context context, int layoutResourceId, ArrayList<TLSDamagesSysKnt> data){
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    /**
     * Count and items come from the same list given to the ArrayAdapter constructor, so the
     * adapter's clear and addAll in the list activity show up here.
     */
    public int getCount(){
        return data.size();
    }

    public TLSDamagesSysKnt getItem(int index){
        return data.get(index);
    }

    public View getView(int position, View row, ViewGroup parent){
        FieldHolder holder;
        TLSDamagesSysKnt knt = data.get(position);
        if(row == null){
            LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
            row = layoutInflater.inflate(layoutResourceId, parent, false);

            holder = new FieldHolder();
            holder.acronymTextView = (TextView) row.findViewById(R.id.kntAcronym);
            holder.selectionCheckBox = (CheckBox) row.findViewById(R.id.kntSelect);
            // The context must be a SysKntListActivity, or this cast throws. The listener is
            // attached once per inflated row, not on every bind.
            holder.selectionCheckBox.setOnCheckedChangeListener((SysKntListActivity)context);
            row.setTag(holder);
        } else {
            holder = (FieldHolder) row.getTag();
        }

        holder.acronymTextView.setText(knt.getAcronym());
        return row;
    }

    static class FieldHolder{
        TextView acronymTextView;
        CheckBox selectionCheckBox;
    }
}
