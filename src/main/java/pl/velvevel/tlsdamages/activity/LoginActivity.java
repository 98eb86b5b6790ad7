/*
 * Signs a user in, either through a SOAP login call to the server or, when there is no network,
 * against users stored in the local database, and on success opens MagActivity. onCreate logs out
 * any session still held by the application and wires the login button. It also sets up a popup of
 * stored logins that refills as the login field changes, and it requests runtime permissions. A
 * successful online login replaces the locally stored position list with the JSON list from the
 * response. Both paths then put a new Session into the application and insert a user row. Logout
 * runs a SOAP call in an AsyncTask and clears the session, and login, showError and that task all
 * share the dialog field that onBackPressed reads.
 */
package pl.velvevel.tlsdamages.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.SocketException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import pl.velvevel.tlsdamages.R;
import pl.velvevel.tlsdamages.Session;
import pl.velvevel.tlsdamages.TLSDamages;
import pl.velvevel.tlsdamages.db.MagPosDao;
import pl.velvevel.tlsdamages.db.SysUsrDao;
import pl.velvevel.tlsdamages.entity.SysUsr;
import pl.velvevel.tlsdamages.entity.TLSDamagesMagPos;
import pl.velvevel.tlsdamages.entity.TLSDamagesSysOsb;
import pl.velvevel.tlsdamages.webservice.ConnectionManager;
import pl.velvevel.tlsdamages.webservice.CrashHandler;
import pl.velvevel.tlsdamages.webservice.SysError;
import pl.velvevel.tlsdamages.webservice.WebServiceConst;
import pl.velvevel.tlsdamages.widget.MyButton;

/**
 * Login screen that overrides the menu callbacks and the login and logout hooks of
 * OptionMenuActivity.
 */
public class LoginActivity extends OptionMenuActivity {

    private EditText loginEditText, passwordEditText;
    private MyButton loginButton;
    private String versionName;
    /**
     * Stored users whose login matches the text typed so far, keyed by login; it is rebuilt on
     * every edit and read when a popup entry is picked, to fill the password.
     */
    private Map<String, SysUsr> userMap;
    /**
     * Popup of matching stored logins, anchored to the login field; it is built in onCreate and
     * reused by the text watcher.
     */
    private PopupMenu loginPopupMenu = null;
    private SysUsrDao userDao;
    private MagPosDao magPosDao;
    /**
     * Dialog currently shown, or null; a non-null value makes Back close it instead of opening the
     * exit question.
     */
    private ViewDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sends uncaught exceptions from any thread that has no handler of its own to
        // CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
        setContentView(R.layout.login_layout);
        setTheme(R.style.AppCompat);
        // A permit-all thread policy lets login() make its SOAP network call directly on the UI
        // thread without StrictMode stopping it.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // Reaching the login screen while a session is still set starts a server logout for that
        // session.
        if (((TLSDamages) getApplication()).getSession() != null) {
            logout();
        }

        loginButton = (MyButton) findViewById(R.id.loginButton);
        loginButton.setButtonText(R.string.login);
        loginButton.setImageText(R.string.fa_user_lock);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
        loginEditText = (EditText) findViewById(R.id.login);
        if (loginPopupMenu == null) {
            // The theme wrapper applies the popup style, and anchoring to the login field places
            // the menu at that field.
            Context wrapper = new ContextThemeWrapper(this, R.style.MYPOPUPSTYLE);
            loginPopupMenu = new PopupMenu(wrapper, loginEditText);
            loginPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    loginPopupMenu.dismiss();
                    loginEditText.setText(item.getTitle());
                    // Picking a suggestion fills both fields from the stored user; the title is
                    // always a key of userMap because the menu was filled from its keys.
                    passwordEditText.setText(userMap.get(item.getTitle()).getPassword());

                    return true;
                }
            });
        }

        loginEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Runs on every edit, including the setText done when a suggestion is picked, and
                // rebuilds the menu from the logins of stored users that match the current text.
                userMap = userDao.getMapByLogin(loginEditText.getText().toString());
                loginPopupMenu.getMenu().clear();
                Iterator<String> userMapIterator = userMap.keySet().iterator();
                while (userMapIterator.hasNext()) {
                    loginPopupMenu.getMenu().add(userMapIterator.next());
                }
                // The popup is shown only when at least one login matched and the activity is not
                // finishing.
                if (!(loginPopupMenu == null) && !LoginActivity.this.isFinishing() && loginPopupMenu.getMenu().size() > 0) {
                    loginPopupMenu.show();
                }

            }
        });
        passwordEditText = (EditText) findViewById(R.id.password);

        try {
            // Shows the installed versionName; if the package lookup fails, the version label
            // keeps its layout text.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            TextView appVersionTextView = (TextView) findViewById(R.id.appVersion);
            appVersionTextView.setText(versionName);
        } catch (PackageManager.NameNotFoundException e) {
        }

        // The DAOs are created after the listeners, but the watcher and the click handler only run
        // once the user acts, so both DAOs are set by then.
        userDao = new SysUsrDao(this);
        magPosDao = new MagPosDao(this);
        // Asks for all listed permissions in one request with code 200.
        ActivityCompat.requestPermissions(this, new String[]{
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.CAMERA",
                "android.permission.READ_PHONE_STATE",
                "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_LOCATION_EXTRA_COMMANDS",
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.INTERNET"
        }, 200);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Login and logout menu items are handled here and return true; any other item goes to the
        // base class.
        boolean result = true;
        int id = item.getItemId();

        if (id == R.id.action_login) {
            login();
        } else if (id == R.id.action_logout) {
            logout();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // Back closes an open dialog first; otherwise it asks whether to exit, and the positive
        // button ends every activity of this task through finishAffinity.
        if (dialog != null) {
            dialog.close();
            dialog = null;
        } else {
            dialog = new ViewDialog();
            dialog.showInfoWarningErrorDialog(LoginActivity.this, ViewDialog.DialogType.QUESTION, getString(R.string.layout_exit), getString(R.string.layout_exit_question));
            MyButton btn_negative = (MyButton) dialog.findViewById(R.id.dialog_negative_btn);
            btn_negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.close();
                    dialog = null;
                }
            });
            MyButton btn_positive = (MyButton) dialog.findViewById(R.id.dialog_positive_btn);
            btn_positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.close();
                    dialog = null;
                    finishAffinity();
                }
            });
        }
    }

    /**
     * Click-handler form of login(), with the single View parameter that a layout onClick
     * attribute calls.
     */
    public void login(View view) {
        login();
    }

    @Override
    protected void login() {
        // The online path runs when ConnectionManager reports any connection type other than none;
        // with no connection, the credentials are checked against the local user table.
        int conectionType = ConnectionManager.isInternetConnected(this);
        if (conectionType != ConnectionManager.CONNECTION_TYPE_NONE) {
            try {
                // Builds a SOAP 1.1 request that carries the typed login and password;
                // MarshalBase64 registers base64 serialisation on the envelope.
                SoapObject request = new SoapObject("http://ws.service.example/", WebServiceConst.METHOD_NAME_TLSDAMAGES_LOGIN);
                request.addProperty("login", loginEditText.getText().toString());
                request.addProperty("password", passwordEditText.getText().toString());

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                MarshalBase64 marshal = new MarshalBase64();
                marshal.register(envelope);
                envelope.setOutputSoapObject(request);
                String tlsURL = ConnectionManager.getTLSURL(this);
                // With an empty server URL nothing is sent and only a console message is printed,
                // so the user sees no dialog.
                if (!tlsURL.isEmpty()) {
                    HttpTransportSE ht = new HttpTransportSE(tlsURL);
                    if (ht != null) {
                        ht.call("http://ws.service.example/tlsDamagesLogin", envelope);
                        // Only a SoapObject response is handled; any other response type leaves
                        // the screen unchanged.
                        if (envelope.getResponse() instanceof SoapObject) {
                            SoapObject soapObject = (SoapObject) envelope.getResponse();
                            if (soapObject != null) {
                                String errorCode = soapObject.getPrimitivePropertyAsString("errorCode");
                                // A null or empty errorCode means success; any other value is
                                // shown to the user.
                                if ((errorCode == null) || (errorCode.isEmpty())) {
                                    Gson g = new Gson();
                                    String jSonContent = soapObject.getPrimitivePropertyAsString("jSonContent");
                                    // jSonContent is parsed as a JSON array of positions; the
                                    // stored list is wiped and replaced by it, and MagActivity
                                    // later reads that list.
                                    List<TLSDamagesMagPos> magList = g.fromJson(jSonContent, new TypeToken<List<TLSDamagesMagPos>>() {
                                    }.getType());
                                    magPosDao.removeAll();
                                    magPosDao.insert(magList);
                                    // The login button stays hidden until onActivityResult makes
                                    // it visible again.
                                    loginButton.setVisibility(View.INVISIBLE);
                                    Session session = new Session();
                                    session.setLogin(loginEditText.getText().toString());
                                    session.setPassword(passwordEditText.getText().toString());

                                    ((TLSDamages) getApplication()).setSession(session);
                                    SysUsr usr = new SysUsr();
                                    usr.setLogin(loginEditText.getText().toString());
                                    usr.setPassword(passwordEditText.getText().toString());
                                    // The new user row gets an id one past the current last id;
                                    // for example, a last id of 7 gives 8.
                                    usr.setTlsId(userDao.getLastId() + 1L);
                                    TLSDamagesSysOsb osb = new TLSDamagesSysOsb();

                                    // The user is stored with an osb whose tlsId is 0.
                                    osb.setTlsId(new Long(0));
                                    usr.setOsb(osb);
                                    userDao.insert(usr);
                                    Intent intent = new Intent(getApplicationContext(), MagActivity.class);
                                    startActivity(intent);
                                    // finish takes the login screen off the back stack once
                                    // MagActivity is started.
                                    finish();
                                } else {
                                    dialog = new ViewDialog();
                                    // The server's errorCode text itself is the dialog message,
                                    // without a lookup through SysError.
                                    dialog.showInfoWarningErrorDialog(this, ViewDialog.DialogType.ERROR, getString(R.string.error), errorCode);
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
                        }
                    }
                } else {
                    System.out.println("TLS_URL JEST PUSTY");
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A SocketException is reported as SYS_ERR_103; any other failure in the try
                // block, including JSON parsing or database errors, is reported as SYS_ERR_104.
                showError(getString(SysError.getDescription(e instanceof SocketException ? SysError.SYS_ERR_103 : SysError.SYS_ERR_104)));
            }
        } else {
            // Offline, a stored user whose login equals the typed text exactly must exist and its
            // password must match. getMapByLogin is the same lookup the popup uses for matching
            // logins, so the exact key is taken from its map.
            SysUsr stored = userDao.getMapByLogin(loginEditText.getText().toString()).get(loginEditText.getText().toString());
            if (stored == null || !passwordEditText.getText().toString().equals(stored.getPassword())) {
                showError(getString(SysError.getDescription(SysError.SYS_ERR_100)));
                return;
            }
            // An existing session is kept; a new one has no position until MagActivity sets it.
            if (((TLSDamages) getApplication()).getSession() == null) {
                Session session = new Session();
                session.setLogin(loginEditText.getText().toString());
                session.setPassword(passwordEditText.getText().toString());
                session.setMagPos(null);
                ((TLSDamages) getApplication()).setSession(session);
            }

            // Same user insert and navigation as the online path, but the position list is not
            // refreshed, so MagActivity shows whatever the last online login stored.
            SysUsr usr = new SysUsr();
            usr.setLogin(loginEditText.getText().toString());
            usr.setPassword(passwordEditText.getText().toString());
            usr.setTlsId(userDao.getLastId() + 1L);
            TLSDamagesSysOsb osb = new TLSDamagesSysOsb();

            osb.setTlsId(new Long(0));
            usr.setOsb(osb);
            userDao.insert(usr);
            Intent intent = new Intent(getApplicationContext(), MagActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /** Shows an error dialog with the message; its OK button closes it. */
    private void showError(String message) {
        dialog = new ViewDialog();
        dialog.showInfoWarningErrorDialog(this, ViewDialog.DialogType.ERROR, getString(R.string.error), message);
        MyButton btn_positive = (MyButton) dialog.findViewById(R.id.dialog_positive_btn);
        btn_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.close();
                dialog = null;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result from a started activity restores the login button that login hid; the request
        // and result codes are ignored.
        loginButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void logout() {
        // Does nothing without a session; otherwise it passes the session credentials to the task,
        // which also reads them from the session directly.
        if (((TLSDamages) getApplication()).getSession() != null) {
            SoapLogoutTask logoutTask = new SoapLogoutTask();
            logoutTask.execute(((TLSDamages) getApplication()).getSession().getLogin(), ((TLSDamages) getApplication()).getSession().getPassword());
        }
    }

    /**
     * Runs the logout SOAP call off the UI thread; the Boolean from doInBackground and the
     * errorCode field tell onPostExecute whether to show a toast or an error dialog.
     */
    private class SoapLogoutTask extends AsyncTask<String, Integer, Boolean> {

        /**
         * Server or mapped error code from the last run; an empty value means there is nothing to
         * report.
         */
        private String errorCode = "";

        @Override
        protected Boolean doInBackground(String... params) {

            Boolean result;
            errorCode = "";
            int conectionType = ConnectionManager.isInternetConnected(LoginActivity.this);
            if (conectionType!= ConnectionManager.CONNECTION_TYPE_NONE) {
                try {
                    SoapObject request = new SoapObject("http://ws.service.example/", WebServiceConst.METHOD_NAME_TLSDAMAGES_LOGOUT);
                    request.addProperty("login", ((TLSDamages) getApplication()).getSession().getLogin());
                    request.addProperty("password", ((TLSDamages) getApplication()).getSession().getPassword());

                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

                    envelope.setOutputSoapObject(request);
                    String tlsURL = ConnectionManager.getTLSURL(LoginActivity.this);
                    // An empty URL skips the call but still returns true, so the completion toast
                    // appears.
                    if (!tlsURL.isEmpty()) {
                        HttpTransportSE ht = new HttpTransportSE(tlsURL);
                        if (ht != null) {
                            ht.call("http://ws.service.example/tlsDamagesLogout", envelope);
                            if (envelope.getResponse() instanceof SoapObject) {
                                SoapObject soapObject = (SoapObject) envelope.getResponse();
                                if (soapObject != null) {
                                    errorCode = soapObject.getPrimitivePropertyAsString("errorCode");
                                    // A non-empty server errorCode returns false and leaves the
                                    // session in place; onPostExecute then shows its description.
                                    if ((errorCode != null) && (!errorCode.isEmpty())) {
                                        return false;
                                    }
                                    ((TLSDamages) getApplication()).setSession(null);
                                    LoginActivity.this.invalidateOptionsMenu();
                                }
                            }
                        }
                    } else {
                        System.out.println("TLS_URL JEST PUSTY");
                    }
                } catch (SocketException sockEx) {
                    // Connection failures map to SYS_ERR_103 and any other exception to
                    // SYS_ERR_104; both are shown after the task ends.
                    errorCode = SysError.SYS_ERR_103;
                    return false;
                } catch (Exception e) {
                    errorCode = SysError.SYS_ERR_104;
                    return false;
                }
                result = true;
            }else{
                ((TLSDamages) getApplication()).setSession(null);
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(intent);
                finish();
                result = true;
            }
            return result;

        }

        @Override
        protected void onPostExecute(Boolean param) {
            // A true result shows a completion toast, and a false result shows an error dialog;
            // every false return sets errorCode first.
            if (param) {
                Toast.makeText(LoginActivity.this, R.string.info_action_completed, Toast.LENGTH_LONG).show();
            }
            if (!param && !errorCode.isEmpty()) {
                dialog = new ViewDialog();
                // Unlike login, this dialog passes the code through SysError.getDescription to get
                // the message.
                dialog.showInfoWarningErrorDialog(LoginActivity.this, ViewDialog.DialogType.ERROR, getString(R.string.error), getString(SysError.getDescription(errorCode)));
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
    }

}
