/*
 * Renders each damage code as a list row showing its element, defect, size, equipment, info and
 * txt. Each code carries its own checked flag: the row's checkbox writes it, and getSelected reads
 * it. The checkbox is shown only when the adapter is created as selectable, but the checked flags
 * are read either way. Recycled rows keep their views in a holder, and each bind points the
 * checkbox at the row's current code.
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
import pl.velvevel.tlsdamages.entity.TLSDamagesSzkKod;

public class SzkKodAdapter extends ArrayAdapter<TLSDamagesSzkKod> {
    private int layoutResourceId;
    private Context context;
    /**
     * Same list handed to the superclass; getCount, getItem, getAll and getSelected read it
     * directly, and getAll returns this list itself.
     */
    private ArrayList<TLSDamagesSzkKod> data;
    /**
     * Decides only whether the checkbox is visible.
     */
    private boolean selectable = false;

    public SzkKodAdapter(Context context, int layoutResourceId,
                            ArrayList<TLSDamagesSzkKod> kodFields, boolean selectable) {
        super(context, layoutResourceId, kodFields);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = kodFields;
        this.selectable = selectable;
    }

    @Override
    public int getCount() {return data.size();}

    /**
     * Returns checked codes in list order, or an empty list when none are checked.
     */
    public ArrayList<TLSDamagesSzkKod> getSelected() {
        ArrayList<TLSDamagesSzkKod> sel = new ArrayList<TLSDamagesSzkKod>();
        for(TLSDamagesSzkKod kod : data) {
            if(kod.isChecked())
                sel.add(kod);
        }
        return sel;
    }

    @Override
    public TLSDamagesSzkKod getItem(int position) {
        return data.get(position);
    }

    public ArrayList<TLSDamagesSzkKod> getAll() {
        return data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        FieldHolder holder = null;

        TLSDamagesSzkKod szkKod = data.get(position);

        // A new row inflates the layout and caches its views in a holder. A recycled row reuses
        // the holder kept in its tag.
        if (row == null) {
            LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
            row = layoutInflater.inflate(layoutResourceId, parent, false);

            holder = new FieldHolder();

            // Initialize the views

            holder.ko01NameTextView = (TextView) row.findViewById(R.id.element);
            holder.ko02NameTextView = (TextView) row.findViewById(R.id.usterka);
            holder.ko03NameTextView = (TextView) row.findViewById(R.id.wielkosc);
            holder.additionalToyotaEquipmentTextView = (TextView) row.findViewById(R.id.wyposazenie_toyota);
            holder.infoTextView = (TextView) row.findViewById(R.id.opis);
            holder.txtTextView = (TextView) row.findViewById(R.id.txt);
            holder.checkBox = (CheckBox) row.findViewById(R.id.kodSelect);
            // Set once per inflated row, the listener reads the code from the checkbox tag at
            // click time. This way a recycled row updates the code it now shows, not the one it
            // was built for.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox cb = (CheckBox) v;
                    TLSDamagesSzkKod szkKod = (TLSDamagesSzkKod) cb.getTag();
                    szkKod.setChecked(cb.isChecked());
                }
            });
            row.setTag(holder);
        } else {
            holder = (FieldHolder) row.getTag();
        }

        // The tag and checked state are reset on every bind, so a recycled checkbox never shows or
        // changes another code's flag.
        holder.checkBox.setTag(szkKod);
        holder.checkBox.setChecked(szkKod.isChecked());
        // INVISIBLE hides the box but keeps its space, so rows line up the same in both modes.
        holder.checkBox.setVisibility(selectable ? View.VISIBLE : View.INVISIBLE);

        holder.ko01NameTextView.setText(szkKod.getKod01Name());
        holder.ko02NameTextView.setText(szkKod.getKod02Name());
        holder.ko03NameTextView.setText(szkKod.getKod03Name());
        holder.additionalToyotaEquipmentTextView.setText(szkKod.getAdditionalToyotaEquipment());
        holder.infoTextView.setText(szkKod.getInfo());
        // A null txt shows as an empty string.
        holder.txtTextView.setText(szkKod.getTxt() != null ? szkKod.getTxt() : "");

        return row;
    }

    /**
     * Caches one row's views so binding skips repeated findViewById lookups.
     */
    static class FieldHolder {
        TextView ko01NameTextView;
        TextView ko02NameTextView;
        TextView ko03NameTextView;
        TextView additionalToyotaEquipmentTextView;
        TextView infoTextView;
        TextView txtTextView;
        CheckBox checkBox;
    }
}
