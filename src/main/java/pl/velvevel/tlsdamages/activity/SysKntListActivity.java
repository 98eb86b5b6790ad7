/*
 * Lists the TLSDamagesSysKnt entries from SysKntDao, filters them as the user types in a
 * SearchView, and returns the touched entry to the activity that started it. The last filter text
 * is kept in the application session. onCreate restores it into the SearchView, and a selection
 * saves it before finishing, so reopening the list shows the same search.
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
import pl.velvevel.tlsdamages.db.SysKntDao;
import pl.velvevel.tlsdamages.entity.TLSDamagesSysKnt;
import pl.velvevel.tlsdamages.webservice.CrashHandler;

public class SysKntListActivity extends ListOptionMenuActivity implements SearchView.OnQueryTextListener, SearchView.OnCloseListener, CompoundButton.OnCheckedChangeListener {


    // data
    private SysKntDao kntDao;
    private SysKntAdapter kntAdapter;

    // view
    private SearchView searchView;

    /**
     * Called when the activity is first created.
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Installs a new CrashHandler as the default for uncaught exceptions on every thread,
        // replacing any handler set before.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());

        setContentView(R.layout.knt_list_layout);

        listView = (ListView) findViewById(android.R.id.list);

        TextView title = (TextView) findViewById(R.id.layoutTitle);
        title.setText(R.string.sys_knt_list);

        kntDao = new SysKntDao(this);

        // The adapter is first filled from filter(""); the DAO must return an ArrayList for this
        // cast to succeed.
        kntAdapter = new SysKntAdapter(this, R.layout.knt_list_row_layout, (ArrayList<TLSDamagesSysKnt>) kntDao.filter(""));
        setListAdapter(kntAdapter);

        searchView = (SearchView) findViewById(R.id.searchKnt);
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);

        // The listeners are registered before this call, so setting the saved text fires
        // onQueryTextChange and reloads the list with that filter. This assumes the application
        // already holds a session.
        searchView.setQuery(((TLSDamages)getApplication()).getSession().getSysKntFilterValue(), false);
    }

    public boolean onQueryTextChange(String newText) {
        displayResults(newText);
        return true;
    }

    /**
     * Returning false leaves the SearchView's own submit handling in place, after the list has
     * already been refreshed.
     */
    public boolean onQueryTextSubmit(String newText) {
        displayResults(newText);
        return false;
    }

    public boolean onClose() {
        return false;
    }

    public void displayResults(String query) {
        kntAdapter.clear();
        kntAdapter.addAll(kntDao.filter(query));
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // isChecked is not read, so any change of a box selects its row. A view the list cannot
        // place gives INVALID_POSITION and is ignored.
        int position = getListView().getPositionForView(compoundButton);
        if(position != ListView.INVALID_POSITION) {

            // przekaż zaznaczony knt do wywołującej aktywności
            Intent intent = getIntent();
            // The launching intent is reused as the result, with the entry stored under the sysKnt
            // string resource, so the caller must read it with that same key.
            intent.putExtra(getResources().getString(R.string.sysKnt), kntAdapter.getItem(position));
            setResult(RESULT_OK, intent);

            //zapamiętaj wartość filtra w sesji
            ((TLSDamages)getApplication()).getSession().setSysKntFilterValue(searchView.getQuery().toString());

            finish();
        }
    }
}
