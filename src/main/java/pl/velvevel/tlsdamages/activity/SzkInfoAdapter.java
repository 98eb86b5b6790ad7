/*
 * Shows TLSDamagesSzkSzkInfo records with their id, event place and event date, and lets the user
 * tick any number of them. The tick state lives on each record through setChecked and isChecked,
 * not in the row views. Recycled rows are therefore rebound from the data, and getSelected can
 * collect the ticked records at any time.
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
import pl.velvevel.tlsdamages.entity.TLSDamagesSzkSzkInfo;

public class SzkInfoAdapter extends ArrayAdapter<TLSDamagesSzkSzkInfo> {

    private Context context;
    private int layoutResourceId;
    private ArrayList<TLSDamagesSzkSzkInfo> data;

    public SzkInfoAdapter(Context context, int layoutResourceId, ArrayList<TLSDamagesSzkSzkInfo> data){
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        setData(data);
    }

    public int getCount(){
        return getData().size();
    }

    /**
     * Walks the list in order and returns a new list of the records whose flag is set. With none
     * ticked, it returns an empty list.
     */
    public ArrayList<TLSDamagesSzkSzkInfo> getSelected(){
        ArrayList<TLSDamagesSzkSzkInfo> sel = new ArrayList<TLSDamagesSzkSzkInfo>();

        for(TLSDamagesSzkSzkInfo info: data){
            if(info.isChecked()){
                sel.add(info);
            }
        }
        return sel;
    }

    public TLSDamagesSzkSzkInfo getItem(int index){
        return getData().get(index);
    }

    public View getView(int position, View row, ViewGroup parent){
        FieldHolder holder;
        TLSDamagesSzkSzkInfo szkInfo = getData().get(position);
        if(row == null){
            LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
            row = layoutInflater.inflate(layoutResourceId, parent, false);

            holder = new FieldHolder();
            holder.tlsIdTextView = (TextView) row.findViewById(R.id.szkTlsId);
            holder.eventPlaceTextView = (TextView) row.findViewById(R.id.eventPlace);
            holder.eventDateTextView = (TextView) row.findViewById(R.id.eventDate);
            holder.checkBox = (CheckBox) row.findViewById(R.id.szkInfoSelect);

            // There is one click listener per inflated row. Because it reads the record from the
            // checkbox tag, it updates whichever record the row currently shows, not the one it
            // was created for.
            holder.checkBox.setOnClickListener( new View.OnClickListener() {
                public void onClick(View v) {
                    CheckBox cb = (CheckBox) v;
                    TLSDamagesSzkSzkInfo clickedInfo = (TLSDamagesSzkSzkInfo) cb.getTag();
                    clickedInfo.setChecked(cb.isChecked());
                }
            });
            row.setTag(holder);
        } else {
            holder = (FieldHolder)row.getTag();
        }
        // The tag is reset on every bind so later clicks reach this record. An OnClickListener
        // fires only on user clicks, so the setChecked call below does not write back into the
        // record.
        holder.checkBox.setTag(szkInfo);
        holder.checkBox.setChecked(szkInfo.isChecked());
        // The numeric id is turned into a string first, since a bare int given to setText would be
        // taken as a string resource id.
        holder.tlsIdTextView.setText(String.valueOf(szkInfo.getId()));
        holder.eventPlaceTextView.setText(szkInfo.getEventPlace());
        holder.eventDateTextView.setText(szkInfo.getEventDate());

        return row;
    }

    static class FieldHolder{
        TextView tlsIdTextView;
        TextView eventPlaceTextView;
        TextView eventDateTextView;
        CheckBox checkBox;
    }

    public ArrayList<TLSDamagesSzkSzkInfo> getData() {
        return data;
    }

    /**
     * This is private and called only from the constructor, so the list reference stays the same
     * for the adapter's lifetime.
     */
    private void setData(ArrayList<TLSDamagesSzkSzkInfo> data) {
        this.data = data;
    }
}
