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
import pl.velvevel.tlsdamages.db.LogLocDao;
import pl.velvevel.tlsdamages.entity.LogLoc;
import pl.velvevel.tlsdamages.webservice.CrashHandler;

/**
 * Lets the user pick one location and returns it to the caller as a result. The search text is
 * kept in the session between openings.
 */
public class LogLocListActivity
        extends ListOptionMenuActivity
        implements SearchView.OnQueryTextListener,
        SearchView.OnCloseListener,
        CompoundButton.OnCheckedChangeListener{

    //Obsługa wyszukiwania
    private SearchView searchView;
    //Adapter
    private LogLocAdapter locAdapter;

    private LogLocDao locDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Obsługa crashy
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());

        setContentView(R.layout.loc_list_layout);

        listView = findViewById(android.R.id.list);

        //Ustawiam tytuł formatki
        TextView title = findViewById(R.id.layoutTitle);
        title.setText(R.string.log_loc_list);

        locDao = new LogLocDao(this);

        //Tworzę adaptera obsługującego listviewa.
        locAdapter = new LogLocAdapter(this, R.layout.loc_list_row_layout, (ArrayList<LogLoc>) locDao.filter(""));

        setListAdapter(locAdapter);

        searchView = findViewById(R.id.searchLoc);
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);

        // Needs a logged-in session, because getSession() must not be null here. setQuery fires
        // onQueryTextChange when the text changes, so a restored filter is applied to the list at
        // once.
        searchView.setQuery(((TLSDamages) this.getApplication()).getSession().getLogLocFilterValue(), false);
    }

    // This method is overridden to filter the adapter according
    // to a search query when the user is typing search
    @Override
    public boolean onQueryTextChange(String newText) {

        displayResults(newText);
        return true;
    }

    // This method is overridden to filter the adapter according
    // to a search query when the user submits the search
    @Override
    public boolean onQueryTextSubmit(String query) {

        displayResults(query);

        // Returning false lets SearchView also run its default submit action.
        return false;
    }

    @Override
    public boolean onClose() {

        // Returning false keeps SearchView's own clear and collapse behaviour.
        return false;
    }

    // Method to reload List with the list of locations
    // which match the filter query submitted
    public void displayResults(String query) {

        locAdapter.clear();
        locAdapter.addAll(locDao.filter(query));

    }

    /**
     * Any change of a row checkbox, checked or unchecked, selects that row. INVALID_POSITION means
     * the checkbox is no longer part of the list.
     */
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

        //Pobieram miejsce w liście w której dokonano zmiany.
        int position = getListView().getPositionForView(compoundButton);

        if(position != ListView.INVALID_POSITION){
            // The caller's own intent is reused as the result carrier, keyed by the logLoc string
            // resource.
            Intent intent = getIntent();

            LogLoc logLoc = locAdapter.getItem(position);
            intent.putExtra(getResources().getString(R.string.logLoc), logLoc);

            setResult(RESULT_OK, intent);

            //Zapisuje filtr w historii wyszukiwań
            ((TLSDamages) this.getApplication()).getSession().setLogLocFilterValue(searchView.getQuery().toString());

            finish();
        }
    }

}
