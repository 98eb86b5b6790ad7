/*
 * Builds a screen listing SZK info records fetched from a SOAP web service and lets the user act
 * on exactly one selected row. During onCreate, getSzkInfos sends the session login, password and
 * vin, reads either an error code or a JSON payload from the response, and turns the payload into
 * the list the adapter shows. The back, info and damages buttons route to closeForm, showSzkInfo
 * and showSzkDamages. The single dialog field holds whichever error, warning or info dialog is on
 * screen. The OK handler of every such dialog closes it and sets the field back to null, so
 * onBackPressed can tell whether a dialog is open.
 */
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

import pl.velvevel.tlsdamages.FormConst;
import pl.velvevel.tlsdamages.R;
import pl.velvevel.tlsdamages.TLSDamages;
import pl.velvevel.tlsdamages.entity.TLSDamagesSzkSzkInfo;
import pl.velvevel.tlsdamages.webservice.ConnectionManager;
import pl.velvevel.tlsdamages.webservice.CrashHandler;
import pl.velvevel.tlsdamages.webservice.SysError;
import pl.velvevel.tlsdamages.webservice.WebServiceConst;
import pl.velvevel.tlsdamages.widget.MyButton;

public class SzkSzkInfoListActivity extends ListOptionMenuActivity implements SearchView.OnQueryTextListener, SearchView.OnCloseListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Holds the dialog currently on screen, or null. onBackPressed relies on every dismissal
     * resetting this to null; otherwise back would try to close a dialog that is already gone
     * instead of leaving the screen.
     */
    private ViewDialog dialog = null;
    private SearchView searchView;
    private SzkInfoAdapter szkInfoAdapter;
    private MyButton backwardButton;
    private MyButton showInfoButton;
    private MyButton szkKodsButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Replaces the process-wide default handler for uncaught exceptions on all threads, not
        // just this activity's.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());

        // Lifting StrictMode checks on this thread lets the blocking SOAP call inside getSzkInfos
        // run on the main thread. This must happen before the adapter is built.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        setContentView(R.layout.szk_info_list_layout);

        // The listView field is not declared in this class, so it comes from the superclass.
        listView = (ListView) findViewById(android.R.id.list);

        TextView tv = (TextView) findViewById(R.id.layoutTitle);
        tv.setText(R.string.szk_info_list);

        // getSzkInfos runs synchronously here, so creating the activity waits for the whole
        // network round trip. On any failure the adapter starts with an empty list and an error
        // dialog is already showing.
        szkInfoAdapter = new SzkInfoAdapter(this, R.layout.szk_info_list_row_layout, getSzkInfos());
        setListAdapter(szkInfoAdapter);

        searchView = (SearchView) findViewById(R.id.searchSzkInfo);
        // INVISIBLE still reserves the search view's space in the layout, which GONE would not.
        searchView.setVisibility(View.INVISIBLE);

        backwardButton = (MyButton) findViewById(R.id.backwardButton);
        backwardButton.setButtonText(R.string.action_back);
        backwardButton.setImageText(R.string.fa_backwardd);
        backwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeForm(view);
            }
        });
        showInfoButton = (MyButton) findViewById(R.id.showInfoButton);
        showInfoButton.setButtonText(R.string.show_szk_info);
        showInfoButton.setImageText(R.string.fa_search);
        showInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSzkInfo(view);
            }
        });
        szkKodsButton = (MyButton) findViewById(R.id.szkKodsButton);
        szkKodsButton.setButtonText(R.string.show_szk_damages);
        szkKodsButton.setImageText(R.string.fa_hammer);
        szkKodsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSzkDamages(view);
            }
        });
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onClose() {
        return false;
    }

    public void displayResults(String q) {
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
        // getPositionForView gives INVALID_POSITION when the toggled view is not currently inside
        // the list.
        final int position = getListView().getPositionForView(view);
        if (position != ListView.INVALID_POSITION) {
        }
    }

    /**
     * Returns an empty list when offline, when the URL is empty, when the response is not a
     * SoapObject, when the service reports an error code, when Gson gives no list, and after a
     * SocketException or any other exception. Every failure path also shows an error dialog and
     * stores it in the dialog field.
     */
    private ArrayList<TLSDamagesSzkSzkInfo> getSzkInfos() {
        // Starts empty, so the offline, empty-URL and non-SoapObject paths all fall through to the
        // final return with no rows.
        ArrayList<TLSDamagesSzkSzkInfo> szkInfos = new ArrayList<TLSDamagesSzkSzkInfo>();

        /**
         * * CALL EXTERNAL WEBSERVICE
         * */

        if (ConnectionManager.isInternetConnected(this) != ConnectionManager.CONNECTION_TYPE_NONE) {

            try {

                String namespaceTLS = "http://webservice.ext.tls.example/";
                // The SOAP action is the namespace followed by the method name, and the request
                // object below uses the same namespace and method name, so both must change
                // together.
                String soapActionDamagesSzkGetSzks = namespaceTLS + WebServiceConst.METHOD_NAME_GET_SZK_SZK_INFO;

                SoapObject request = new SoapObject(namespaceTLS, WebServiceConst.METHOD_NAME_GET_SZK_SZK_INFO);
                // Credentials and vin are read from the application session at call time, so the
                // session must be filled before this screen opens.
                request.addProperty("login", ((TLSDamages) getApplication()).getSession().getLogin());
                request.addProperty("password", ((TLSDamages) getApplication()).getSession().getPassword());
                request.addProperty("vin", ((TLSDamages) getApplication()).getSession().getVin());

                SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                MarshalBase64 marshal = new MarshalBase64();
                // Registering MarshalBase64 lets byte[] values in the envelope be written as
                // base64.
                marshal.register(soapEnvelope);

                soapEnvelope.setOutputSoapObject(request);

                String tlsURL = ConnectionManager.getTLSURL(this);

                // A missing URL only prints to standard output; no dialog is shown and the list
                // stays empty.
                if (!tlsURL.isEmpty()) {

                    HttpTransportSE ht = new HttpTransportSE(tlsURL);

                    if (ht != null) {

                        ht.call(soapActionDamagesSzkGetSzks, soapEnvelope);

                        // instanceof is false for a null or primitive response, so parsing is
                        // skipped and the list stays empty.
                        if (soapEnvelope.getResponse() instanceof SoapObject) {

                            SoapObject retSoapObject = (SoapObject) soapEnvelope.getResponse();

                            if (retSoapObject != null) {
                                // A non-empty errorCode means the service refused or failed.
                                // SysError.getDescription maps the code to a string resource id
                                // for the dialog text.
                                String errorCode = retSoapObject.getPrimitivePropertyAsString("errorCode");

                                if ((errorCode != null) && (!errorCode.isEmpty())) {

                                    dialog = new ViewDialog();
                                    dialog.showInfoWarningErrorDialog(this, ViewDialog.DialogType.ERROR, getString(R.string.error), getString(SysError.getDescription(errorCode)));

                                    MyButton btn_positive = (MyButton) dialog.findViewById(R.id.dialog_positive_btn);
                                    btn_positive.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.close();
                                            dialog = null;
                                        }
                                    });

                                } else {

                                    Gson g = new Gson();
                                    String jSonContent = retSoapObject.getPrimitivePropertyAsString("jSonContent");
                                    // Gson returns null when jSonContent is null or empty; the
                                    // final return turns that into an empty list.
                                    szkInfos = g.fromJson(jSonContent, new TypeToken<List<TLSDamagesSzkSzkInfo>>() {
                                    }.getType());
                                }
                            }
                        }
                    }
                } else {
                    System.out.println("TLS_URL JEST PUSTY");
                }

            } catch (SocketException se) {

                // This catch has to come before the generic Exception catch. Java rejects a
                // subclass catch placed after its superclass as unreachable.
                dialog = new ViewDialog();
                dialog.showInfoWarningErrorDialog(this, ViewDialog.DialogType.ERROR, getString(R.string.error), getString(SysError.getDescription(SysError.SYS_ERR_103)));

                MyButton btn_positive = (MyButton) dialog.findViewById(R.id.dialog_positive_btn);
                btn_positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.close();
                        dialog = null;
                    }
                });

                // Returns right away, so a partly parsed result can never reach the adapter.
                return new ArrayList<TLSDamagesSzkSzkInfo>();

            } catch (Exception e) {

                dialog = new ViewDialog();
                dialog.showInfoWarningErrorDialog(this, ViewDialog.DialogType.ERROR, getString(R.string.error), getString(SysError.getDescription(SysError.SYS_ERR_104)));

                MyButton btn_positive = (MyButton) dialog.findViewById(R.id.dialog_positive_btn);
                btn_positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.close();
                        dialog = null;
                    }
                });

                return new ArrayList<TLSDamagesSzkSzkInfo>();

            }
        } else {

            dialog = new ViewDialog();
            dialog.showInfoWarningErrorDialog(this, ViewDialog.DialogType.ERROR, getString(R.string.error), getString(SysError.getDescription(SysError.SYS_ERR_100)));

            MyButton btn_positive = (MyButton) dialog.findViewById(R.id.dialog_positive_btn);
            btn_positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.close();
                    dialog = null;
                }
            });
        }

        // Example: if jSonContent is empty, Gson yields null and the caller still receives an
        // empty ArrayList, never null.
        return szkInfos != null ? szkInfos : new ArrayList<TLSDamagesSzkSzkInfo>();
    }

    public void closeForm(View view) {
        Intent intent = getIntent();
        // Sends the launching intent back unchanged with RESULT_OK. The view argument is not used,
        // which is why onBackPressed can pass null.
        setResult(RESULT_OK, intent);
        finish();
    }

    public void showSzkInfo(View view) {
        // The rule is exactly one selection. Zero selections gives the no-selection warning, and
        // two or more gives the select-one warning.
        ArrayList<TLSDamagesSzkSzkInfo> selSzkInfoList = szkInfoAdapter.getSelected();

        if (selSzkInfoList.size() == 1) {
            TLSDamagesSzkSzkInfo szkInfo = selSzkInfoList.get(0);
            // A null entry in the selection shows nothing at all and leaves dialog unchanged.
            if (szkInfo != null) {
                dialog = new ViewDialog();
                // The record's short description is the whole body of the info dialog.
                dialog.showInfoWarningErrorDialog(this, ViewDialog.DialogType.INFORMATION, getString(R.string.info), szkInfo.getShortDescription());

                MyButton btn_positive = (MyButton) dialog.findViewById(R.id.dialog_positive_btn);
                btn_positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.close();
                        dialog = null;
                    }
                });
            }
        } else if (selSzkInfoList.size() == 0) {
            dialog = new ViewDialog();
            dialog.showInfoWarningErrorDialog(this, ViewDialog.DialogType.WARNING, getString(R.string.info), getString(R.string.layout_no_selected_objects));

            MyButton btn_positive = (MyButton) dialog.findViewById(R.id.dialog_positive_btn);
            btn_positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.close();
                    dialog = null;
                }
            });
        } else {
            dialog = new ViewDialog();
            dialog.showInfoWarningErrorDialog(this, ViewDialog.DialogType.WARNING, getString(R.string.info), getString(R.string.layout_select_one_objects_to_edit));

            MyButton btn_positive = (MyButton) dialog.findViewById(R.id.dialog_positive_btn);
            btn_positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.close();
                    dialog = null;
                }
            });
        }
    }

    public void showSzkDamages(View view) {

        ArrayList<TLSDamagesSzkSzkInfo> selSzkInfoList = szkInfoAdapter.getSelected();
        // Same one-selection rule as showSzkInfo, but a valid selection opens another screen
        // instead of a dialog.
        if (selSzkInfoList.size() == 1) {
            Intent intent = new Intent(SzkSzkInfoListActivity.this, SzkKodListActivity.class);
            // The extra's key is the text of the kods_list string resource, so the receiving
            // activity must read it with the same resource.
            intent.putExtra(getResources().getString(R.string.kods_list), selSzkInfoList.get(0).getKods());
            // SHOW_SZK_KODS identifies this launch in onActivityResult.
            startActivityForResult(intent, FormConst.SHOW_SZK_KODS);
        } else if (selSzkInfoList.size() == 0) {
            dialog = new ViewDialog();
            dialog.showInfoWarningErrorDialog(this, ViewDialog.DialogType.WARNING, getString(R.string.info), getString(R.string.layout_no_selected_objects));

            MyButton btn_positive = (MyButton) dialog.findViewById(R.id.dialog_positive_btn);
            btn_positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.close();
                    dialog = null;
                }
            });
        } else {
            dialog = new ViewDialog();
            dialog.showInfoWarningErrorDialog(this, ViewDialog.DialogType.WARNING, getString(R.string.info), getString(R.string.layout_select_one_objects_to_edit));

            MyButton btn_positive = (MyButton) dialog.findViewById(R.id.dialog_positive_btn);
            btn_positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.close();
                    dialog = null;
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes an open dialog. A back press with no dialog open leaves
        // the screen through closeForm, so the caller still receives RESULT_OK.
        if (dialog != null){
            dialog.close();
            dialog = null;
        } else {
            closeForm(null);
        }
    }
}
