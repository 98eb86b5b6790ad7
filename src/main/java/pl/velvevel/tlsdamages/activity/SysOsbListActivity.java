/*
 * Shows the people from SysOsbDao, narrows the list on every change of the SearchView text, and
 * hands back the person whose checkbox is touched as a RESULT_OK result. The search text lives in
 * the application session. onCreate puts it back into the SearchView, which triggers the
 * filtering, and a selection stores the current text before finishing.
 */
package pl.velvevel.tlsdamages.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import java.util.ArrayList;

import pl.velvevel.tlsdamages.R;
import pl.velvevel.tlsdamages.TLSDamages;
import pl.velvevel.tlsdamages.db.SysOsbDao;
import pl.velvevel.tlsdamages.entity.TLSDamagesSysOsb;
import pl.velvevel.tlsdamages.webservice.CrashHandler;

public class SysOsbListActivity extends ListOptionMenuActivity implements SearchView.OnQueryTextListener, SearchView.OnCloseListener, CompoundButton.OnCheckedChangeListener {


    // data
    private SysOsbDao osbDao;
    private SysOsbAdapter osbAdapter;

    // view
    private SearchView searchView;

    /**
     * Called when the activity is first created.
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // From here on, uncaught exceptions on every thread go to a new CrashHandler, replacing
        // any default set earlier.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());

        setContentView(R.layout.osb_list_layout);

        // The layout must contain a ListView with the android.R.id.list id; it is stored in the
        // inherited listView field.
        listView = (ListView) findViewById(android.R.id.list);

        TextView title = (TextView) findViewById(R.id.layoutTitle);
        title.setText(R.string.sys_osb_list);

        osbDao = new SysOsbDao(this);

        // The list starts from filter(""), and the cast requires the DAO to return an ArrayList.
        osbAdapter = new SysOsbAdapter(this, R.layout.osb_list_row_layout, (ArrayList<TLSDamagesSysOsb>) osbDao.filter(""));
        setListAdapter(osbAdapter);

        searchView = (SearchView) findViewById(R.id.searchOsb);
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);

        // Because the query listener is already set, this restored text runs onQueryTextChange and
        // refilters. The session must exist when this list opens.
        searchView.setQuery(((TLSDamages)getApplication()).getSession().getSysOsbFilterValue(), false);
    }

    /**
     * Returns true to mark the change as handled. Each keystroke reruns the DAO query through
     * displayResults.
     */
    public boolean onQueryTextChange(String newText) {
        displayResults(newText);
        return true;
    }

    public boolean onQueryTextSubmit(String newText) {
        displayResults(newText);
        return false;
    }

    public boolean onClose() {
        return false;
    }

    /**
     * Clearing before adding means rows from the previous query never stay beside the new result.
     */
    public void displayResults(String query) {
        osbAdapter.clear();
        osbAdapter.addAll(osbDao.filter(query));
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        //czy coś w liście jest oznaczone

        int position = getListView().getPositionForView(compoundButton);
        // The position is resolved from the checkbox view itself; a box the list cannot place
        // gives INVALID_POSITION, and nothing happens.
        if(position != ListView.INVALID_POSITION) {

            // przekaż zaznaczoną osobę do wywołującej aktywności
            Intent intent = getIntent();
            // The person goes into the intent that started this activity, under the key held in
            // the sysOsb string resource.
            intent.putExtra(getResources().getString(R.string.sysOsb), osbAdapter.getItem(position));
            setResult(RESULT_OK, intent);

            //zapamiętaj wartość filtra w sesji
            ((TLSDamages)getApplication()).getSession().setSysOsbFilterValue(searchView.getQuery().toString());

            finish();
        }
    }
}
