package pl.velvevel.tlsdamages.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import pl.velvevel.tlsdamages.R;
import pl.velvevel.tlsdamages.TLSDamages;
import pl.velvevel.tlsdamages.entity.TLSDamegesLogLot;
import pl.velvevel.tlsdamages.webservice.ConnectionManager;
import pl.velvevel.tlsdamages.webservice.CrashHandler;
import pl.velvevel.tlsdamages.webservice.SysError;
import pl.velvevel.tlsdamages.webservice.WebServiceConst;
import pl.velvevel.tlsdamages.widget.MyButton;

/**
 * Lets the user pick one lot, loaded from the web service for the session's VIN and location, and
 * returns it as a result. Its dialog field is separate from the private one in
 * ListOptionMenuActivity, so onBackPressed sees only dialogs opened here.
 */
public class LogLotListActivity
        extends
        ListOptionMenuActivity
        implements
        SearchView.OnQueryTextListener,
        SearchView.OnCloseListener,
        CompoundButton.OnCheckedChangeListener {

    //Obsługa wyszukiwania
    private SearchView searchView;
    //Adapter
    private LogLotAdapter lotAdapter;
    //Czy wyświetlony jest dialog.
    private ViewDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Obsługa crashy
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());

        // getLots below makes its SOAP call on this thread, so StrictMode checks for it are lifted
        // here as in SzkSzkInfoListActivity; LoginActivity's policy is gone in a restarted process.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        setContentView(R.layout.lot_list_layout);

        // Must be set before setListAdapter, which uses listView directly.
        listView = findViewById(android.R.id.list);

        //Ustawiam tytuł formatki
        TextView title = findViewById(R.id.layoutTitle);
        title.setText(R.string.log_lot_list);

        //Tworzę adaptera obsługującego listviewa.
        lotAdapter = new LogLotAdapter(this, R.layout.lot_list_row_layout, getLots());
        setListAdapter(lotAdapter);

        searchView = findViewById(R.id.searchLot);
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);

        // displayResults does nothing, so the restored query only fills the search field and is
        // saved back on selection.
        searchView.setQuery(((TLSDamages) this.getApplication()).getSession().getLogLotFilterValue(), false);


    }

    @Override
    public boolean onQueryTextChange(String s) {

        displayResults(s);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {

        displayResults(s);

        return false;
    }

    @Override
    public boolean onClose() {

        return false;
    }

    // Filtering of the lot list is not performed
    public void displayResults(String query) {
    }

    /**
     * Any checkbox change, checked or unchecked, selects that row and closes the screen with
     * RESULT_OK.
     */
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

        //Pobieram miejsce w liście w której dokonano zmiany.
        int position = getListView().getPositionForView(compoundButton);

        if(position != ListView.INVALID_POSITION){
            Intent intent = getIntent();

            TLSDamegesLogLot lot = lotAdapter.getItem(position);
            intent.putExtra(getResources().getString(R.string.logLot), lot);

            setResult(RESULT_OK, intent);

            //Zapisuje filtr w historii wyszukiwań
            ((TLSDamages) this.getApplication()).getSession().setLogLotFilterValue(searchView.getQuery().toString());
            finish();
        }
    }

    /**
     * Returns an empty list when there is no connection, the URL is empty, the service reports
     * an errorCode, any exception is thrown or Gson gives no list. Otherwise it returns the parsed
     * list. Every failure except the empty URL and a missing list opens an error dialog.
     */
    private ArrayList<TLSDamegesLogLot> getLots() {
        ArrayList<TLSDamegesLogLot> result = new ArrayList<TLSDamegesLogLot>();

        //Sprawdzam czy połączenie dostępne.
        int connectionType = ConnectionManager.isInternetConnected(this);

        // CONNECTION_TYPE_NONE means no connection; that path shows SYS_ERR_100.
        if (connectionType != ConnectionManager.CONNECTION_TYPE_NONE) {
            try {
                //Utworzenie obiektu SoapObject z metodą i nazwą przestrzeni nazw.
                SoapObject request = new SoapObject("http://webservice.ext.tls.velvevel.com.pl/", WebServiceConst.METHOD_NAME_GET_LOG_LOTS);
                //Dodanie parametry .
                request.addProperty("login", ((TLSDamages) this.getApplication()).getSession().getLogin());
                request.addProperty("password", ((TLSDamages) this.getApplication()).getSession().getPassword());
                request.addProperty("vin", ((TLSDamages) this.getApplication()).getSession().getVin());
                request.addProperty("locCode", ((TLSDamages) this.getApplication()).getSession().getMagPos().getLocCode());

                SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

                //Dodanie obiektu MarshalBase64.
                new MarshalBase64().register(soapEnvelope);

                //Ustawienie żądania metody webowej.
                soapEnvelope.setOutputSoapObject(request);

                //Pobranie adresu URL do połączenia z TLS
                String tlsURL = ConnectionManager.getTLSURL(this);
                if (!tlsURL.isEmpty()) {
                    // Utworzenie obiektu HttpTransportSE z URL.
                    HttpTransportSE ht = new HttpTransportSE(tlsURL);
                    if (ht != null) {
                        // Wywołanie metody webowej.
                        ht.call("http://webservice.ext.tls.velvevel.com.pl/damagesLogGetLots", soapEnvelope);
                        // A SOAP fault is thrown from getResponse and ends in the generic catch. A
                        // primitive response leaves the list empty without a dialog.
                        if (soapEnvelope.getResponse() instanceof SoapObject) {
                            SoapObject response = (SoapObject) soapEnvelope.getResponse();

                            //Jeżeli odpowiedź istnieje.
                            if (response != null) {
                                String errorCode = response.getPrimitivePropertyAsString("errorCode");
                                //errorCode nie jest pusty.
                                if (errorCode != null && !errorCode.isEmpty()) {
                                    //Informuje o tym, że nie udało się pobrać lotów
                                    this.dialog = new ViewDialog();
                                    this.dialog.showInfoWarningErrorDialog(this, ViewDialog.DialogType.ERROR, getString(R.string.error), getString(SysError.getDescription(errorCode)));

                                    //pobieram przycisk
                                    MyButton btn_positive = (MyButton) this.dialog.findViewById(R.id.dialog_positive_btn);
                                    //ustawiam obsługę zdarzenia
                                    btn_positive.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            dialog.close();
                                            dialog = null;

                                        }
                                    });

                                } else {
                                    //JSON
                                    Gson gson = new Gson();

                                    //Zawartość JSON'a
                                    String jSonContent = response.getPrimitivePropertyAsString("jSonContent");

                                    // Gson builds an ArrayList for a List type, which is what
                                    // makes this assignment to an ArrayList hold at run time.
                                    result = gson.fromJson(jSonContent, new TypeToken<List<TLSDamegesLogLot>>() {
                                    }.getType());


                                    if(result != null){
                                        //Jeżeli nie ma żadnych lotów to ...
                                        if(result.isEmpty()){
                                            //Informuję o tym fakcie..
                                            this.dialog = new ViewDialog();
                                            this.dialog.showInfoWarningErrorDialog(this, ViewDialog.DialogType.WARNING, getString(R.string.info), getString(R.string.log_lot_list_empty));

                                            //pobieram przycisk
                                            MyButton btn_positive = (MyButton) this.dialog.findViewById(R.id.dialog_positive_btn);
                                            //ustawiam obsługę zdarzenia
                                            btn_positive.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {

                                                    dialog.close();
                                                    dialog = null;

                                                }
                                            });

                                        }
                                    }
                                }

                            }
                        }
                    }
                } else {
                    // Only logged: no dialog is shown and the list stays empty.
                    System.out.println("TLS_URL JEST PUSTY");
                }
            } catch (SocketException e) {

                //Informuje o braku dostępu do usługi
                this.dialog = new ViewDialog();
                this.dialog.showInfoWarningErrorDialog(this, ViewDialog.DialogType.ERROR, getString(R.string.error), getString(SysError.getDescription(SysError.SYS_ERR_103)));

                //Pobieram przycisk
                MyButton btn_positive = (MyButton) this.dialog.findViewById(R.id.dialog_positive_btn);
                //Ustawiam obsługę zdarzenia
                btn_positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        dialog.close();
                        dialog = null;

                    }
                });

                return new ArrayList<TLSDamegesLogLot>();

            } catch (Exception e) {
                //Informuje o braku dostępu do usługi
                this.dialog = new ViewDialog();
                this.dialog.showInfoWarningErrorDialog(this, ViewDialog.DialogType.ERROR, getString(R.string.error), getString(SysError.getDescription(SysError.SYS_ERR_104)));

                //Pobieram przycisk
                MyButton btn_positive = (MyButton) this.dialog.findViewById(R.id.dialog_positive_btn);
                //Ustawiam obsługę zdarzenia
                btn_positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        dialog.close();
                        dialog = null;

                    }
                });

                return new ArrayList<TLSDamegesLogLot>();
            }

        } else {
            //Brak połączenia.
            //Informuje o tym, że nie udało się pobrać lotów
            this.dialog = new ViewDialog();
            this.dialog.showInfoWarningErrorDialog(this, ViewDialog.DialogType.ERROR, getString(R.string.error), getString(SysError.getDescription(SysError.SYS_ERR_100)));

            //pobieram przycisk
            MyButton btn_positive = (MyButton) this.dialog.findViewById(R.id.dialog_positive_btn);
            //ustawiam obsługę zdarzenia
            btn_positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.close();
                    dialog = null;

                }
            });

        }

        return result != null ? result : new ArrayList<TLSDamegesLogLot>();
    }

    @Override
    public void onBackPressed() {

        // Closes the dialog opened here if one is still held, otherwise it finishes.
        if (this.dialog != null) {
            this.dialog.close();
            this.dialog = null;
        } else {
            this.finish();
        }
    }
}
