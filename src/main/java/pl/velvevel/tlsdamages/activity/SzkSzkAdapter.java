/*
 * Adapter that shows damage records in list rows, each with its id, VIN, event date, person name
 * and a checkbox. Counting and item lookup read the list given to the constructor, and getSelected
 * collects the checked records from it. getView reuses rows through a FieldHolder kept as the
 * row's tag, and the checkbox's tag always points at the record the row shows, so a click writes
 * its state onto that record.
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
import pl.velvevel.tlsdamages.db.SysKntDao;
import pl.velvevel.tlsdamages.db.SysOsbDao;
import pl.velvevel.tlsdamages.entity.TLSDamagesSzkSzk;

public class SzkSzkAdapter extends ArrayAdapter<TLSDamagesSzkSzk> {

	private Context context;
	private int layoutResourceId;
	private ArrayList<TLSDamagesSzkSzk> data = null;
	private SysKntDao kntDao;
	private SysOsbDao osbDao;

	public SzkSzkAdapter(Context context, int layoutResourceId,
			ArrayList<TLSDamagesSzkSzk> szkFields) {
		super(context, layoutResourceId, szkFields);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = szkFields;

		kntDao = new SysKntDao(context);
		osbDao = new SysOsbDao(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public TLSDamagesSzkSzk getItem(int position) {
		return data.get(position);
	}

	public ArrayList<TLSDamagesSzkSzk> getSelected() {
		ArrayList<TLSDamagesSzkSzk> sel = new ArrayList<>();

		// The result is a new list, so changing it does not change the adapter's data.
		for (TLSDamagesSzkSzk szk : data) {
			if (szk.isChecked())
				sel.add(szk);
		}

		return sel;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;

		FieldHolder holder = null;
		TLSDamagesSzkSzk szk = data.get(position);

		// A row is inflated only when no recycled view is given; its holder is stored as the row
		// tag so later binds skip findViewById.
		if (row == null) {
			LayoutInflater layoutInflater = ((Activity) context)
					.getLayoutInflater();
			row = layoutInflater.inflate(layoutResourceId, parent, false);

			holder = new FieldHolder();

			holder.idTextView = (TextView) row.findViewById(R.id.id);
			holder.vinTextView = (TextView) row.findViewById(R.id.vin);
			holder.eventDateTextView = (TextView) row
					.findViewById(R.id.event_date);
			holder.doerOsbTextView = (TextView) row.findViewById(R.id.doerOsb);
			holder.checkBox = (CheckBox) row.findViewById(R.id.szkSelect);
			// The listener is set once per inflated row and reads the record from the tag, so it
			// still changes the right record after the row is reused.
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox cb = (CheckBox) v;
					TLSDamagesSzkSzk clickedSzk = (TLSDamagesSzkSzk) cb
							.getTag();
					clickedSzk.setChecked(cb.isChecked());
				}
			});

			row.setTag(holder);
		} else {
			holder = (FieldHolder) row.getTag();
		}

		// The tag is pointed at the record on every bind; setChecked does not trigger the
		// OnClickListener, so redrawing never changes a record's checked state.
		holder.checkBox.setTag(szk);
		holder.checkBox.setChecked(szk.isChecked());

		holder.idTextView.setText(szk.getId() + "");
		holder.vinTextView.setText(szk.getVin());
		if (szk.getEventDate() != null) {
			// Only the first space-separated part of the date is shown; a value with no space is
			// shown whole.
			String[] dateParts = szk.getEventDate().split(
					" ");
			holder.eventDateTextView.setText(dateParts[0]);
		} else {
			holder.eventDateTextView.setText("");
		}
		// A TLS id of 0 means no person; an id that the store cannot find also gives empty text.
		if (szk.getDoerOsbTLSId() != 0L) {
			holder.doerOsbTextView.setText(osbDao.getByTlsId(szk
					.getDoerOsbTLSId()) != null ? osbDao.getByTlsId(szk
					.getDoerOsbTLSId()).toString() : "");
		} else {
			holder.doerOsbTextView.setText("");
		}

		return row;
	}

	static class FieldHolder {
		TextView idTextView;
		CheckBox checkBox;
		TextView vinTextView;
		TextView victimTextView;
		TextView eventDateTextView;
		TextView eventPlaceTextView;
		TextView doerKntTextView;
		TextView doerOsbTextView;
	}
}
