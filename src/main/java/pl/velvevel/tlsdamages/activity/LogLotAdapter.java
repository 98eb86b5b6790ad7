/*
 * Adapter that renders each TLSDamegesLogLot as a row with its external number, route and truck.
 * It also shows client, carrier and driver names looked up through SysKntDao and SysOsbDao. Rows
 * are inflated once and reused through a holder stored in the view tag. Each row's checkbox
 * reports to LogLotListActivity, which must be the context.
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
import pl.velvevel.tlsdamages.entity.TLSDamegesLogLot;

public class LogLotAdapter extends ArrayAdapter<TLSDamegesLogLot> {
    private Context context;
    private int layoutResourceId;
    private ArrayList<TLSDamegesLogLot> data;

    /**
     * Both DAOs are created once per adapter and queried again each time a row is bound.
     */
    private SysKntDao kntDao;
    private SysOsbDao osbDao;

    public LogLotAdapter(Context context, int layoutResourceId, ArrayList<TLSDamegesLogLot> fields) {
        super(context, layoutResourceId, fields);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.setData(fields);

        //Towrzę obiekt dostępu do bazy SQLITE.
        kntDao = new SysKntDao(context);
        osbDao = new SysOsbDao(context);
    }

    @Override
    public int getCount() {
        return this.getData().size();
    }

    @Override
    public TLSDamegesLogLot getItem(int position) {
        return this.getData().get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        FieldHolder holder;

        TLSDamegesLogLot lot = this.getData().get(position);
        if (row == null) {
            LayoutInflater inflater = ((Activity) this.context).getLayoutInflater();
            row = inflater.inflate(this.layoutResourceId, parent, false);

            holder = new FieldHolder();
            holder.nrExternalTextView = row.findViewById(R.id.nrExternal);
            holder.clientTextView = row.findViewById(R.id.client);
            holder.carrierTextView = row.findViewById(R.id.carrier);
            holder.driverTextView = row.findViewById(R.id.driver);
            holder.routeTextView = row.findViewById(R.id.route);
            holder.truckTextView = row.findViewById(R.id.truck);
            holder.selectionCheckBox = row.findViewById(R.id.lotSelect);

            // Casting here and to Activity above means any other context throws ClassCastException
            // when the first row is inflated.
            holder.selectionCheckBox.setOnCheckedChangeListener((LogLotListActivity) context);
            row.setTag(holder);

        } else {
            holder = (FieldHolder) row.getTag();
        }

        holder.nrExternalTextView.setText(lot.getNrExternal());
        // A null id gives an empty text, as does an id with no local record, and otherwise the
        // acronym is shown. For example, a client id that getByTlsId does not find yields "". A
        // found id is looked up twice, once for the check and once for the value.
        holder.clientTextView.setText((lot.getClientTlsId() != null ? ( kntDao.getByTlsId(lot.getClientTlsId())!=null ? kntDao.getByTlsId(lot.getClientTlsId()).getAcronym() : "" ) : ""));
        holder.carrierTextView.setText((lot.getCarrierTlsId() != null ? ( kntDao.getByTlsId(lot.getCarrierTlsId())!=null ? kntDao.getByTlsId(lot.getCarrierTlsId()).getAcronym() : "" ) : ""));
        // Same pattern for the driver, but read from SysOsbDao and shown through getSummary.
        holder.driverTextView.setText((lot.getDriverTlsId() != null ? ( osbDao.getByTlsId(lot.getDriverTlsId())!=null ? osbDao.getByTlsId(lot.getDriverTlsId()).getSummary() : "" ) : ""));
        holder.routeTextView.setText(lot.getRoute());
        holder.truckTextView.setText(lot.getTruck());


        return row;
    }

    /**
     * Public so callers can read the items, while setData is private, so only the constructor sets
     * the list.
     */
    public ArrayList<TLSDamegesLogLot> getData() {
        return data;
    }

    private void setData(ArrayList<TLSDamegesLogLot> data) {
        this.data = data;
    }

    static class FieldHolder {
        TextView nrExternalTextView;
        TextView clientTextView;
        TextView carrierTextView;
        TextView driverTextView;
        TextView routeTextView;
        TextView truckTextView;
        CheckBox selectionCheckBox;
    }

}
