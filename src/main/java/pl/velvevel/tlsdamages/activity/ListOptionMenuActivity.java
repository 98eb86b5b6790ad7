/*
 * Base screen for the list activities that builds the action bar and handles logout. When the menu
 * is created it draws the up indicator and the more, login and logout icons as text glyphs in a
 * font loaded through FontManager. It shows login or logout depending on whether the application
 * session is null. Choosing logout opens a question dialog: confirming starts LoginActivity and
 * finishes this screen, and cancelling only closes the dialog. Subclasses must set listView before
 * setListAdapter or getListView are used.
 */
package pl.velvevel.tlsdamages.activity;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Layout;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import pl.velvevel.tlsdamages.R;
import pl.velvevel.tlsdamages.TLSDamages;
import pl.velvevel.tlsdamages.awesome.FontManager;
import pl.velvevel.tlsdamages.widget.MyButton;
import pl.velvevel.tlsdamages.widget.TextDrawable;

public class ListOptionMenuActivity extends AppCompatActivity {
    /**
     * Holds the logout confirmation dialog while it is open, and both button handlers close it and
     * reset this to null. LogLotListActivity declares its own private dialog field, so its dialogs
     * are not kept here.
     */
    private ViewDialog dialog = null;

    /**
     * Never assigned in this class. The list subclasses set it from android.R.id.list in onCreate,
     * and until then setListAdapter throws a NullPointerException.
     */
    public ListView listView;

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        TextDrawable tempImg = null;

        // Each icon gets its own TextDrawable and only the variable is reused, so icons already
        // handed to the action bar or a menu item are not changed by the later setters.
        tempImg = new TextDrawable(this);
        // Sizes are in dip: 45 for the up indicator, 20 for the more item and 25 for login and
        // logout.
        tempImg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 45);
        tempImg.setTextAlign(Layout.Alignment.ALIGN_NORMAL);
        tempImg.setTypeface(FontManager.getTypeface(this, "20190328170719465076.ttf"));
        tempImg.setText(Html.fromHtml("<font color='#000000'>" + getResources().getText(R.string.fa_car_crash) + "</font>"));
        getSupportActionBar().setHomeAsUpIndicator(tempImg);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Wgrywam opcje menu
        getMenuInflater().inflate(R.menu.main, menu);

        //Ustawiam cechy opcji menu
        final MenuItem more = menu.findItem(R.id.action_more);
        tempImg = new TextDrawable(this);
        tempImg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        tempImg.setTextAlign(Layout.Alignment.ALIGN_NORMAL);
        tempImg.setTypeface(FontManager.getTypeface(this, "20190328170719465076.ttf"));
        tempImg.setText(Html.fromHtml("" + getResources().getText(R.string.fa_bars)));
        more.setIcon(tempImg);

        final MenuItem login = menu.findItem(R.id.action_login);
        tempImg = new TextDrawable(this);
        tempImg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
        tempImg.setTextAlign(Layout.Alignment.ALIGN_NORMAL);
        tempImg.setTypeface(FontManager.getTypeface(this, "20190328170719465076.ttf"));
        tempImg.setText(Html.fromHtml("" + getResources().getText(R.string.fa_user_lock)));
        login.setIcon(tempImg);
        login.setTitle(Html.fromHtml(getString(R.string.login)));

        final MenuItem logout = menu.findItem(R.id.action_logout);
        tempImg = new TextDrawable(this);
        tempImg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
        tempImg.setTextAlign(Layout.Alignment.ALIGN_NORMAL);
        tempImg.setTypeface(FontManager.getTypeface(this, "20190328170719465076.ttf"));
        tempImg.setText(getResources().getText(R.string.fa_user_unlock));
        logout.setIcon(tempImg);
        logout.setTitle(getString(R.string.logout));

        //Jeżeli użytkownik nie jest zalogowany to zalogowanie jest widoczne.
        //Wylogowanie dostępne tylko jak jest użytkownik zalogowany.
        login.setVisible(((TLSDamages) this.getApplication()).getSession()==null);
        logout.setVisible(!(((TLSDamages) this.getApplication()).getSession()==null));

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        boolean result = true;

        //Obsłga wylogowania
        if(item.getItemId()==R.id.action_logout){

            logout();

        }else{
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    //Wylogowanie się
    protected void logout(){

        // Each call creates a new dialog and replaces the stored reference, and the buttons below
        // are looked up on this new instance.
        this.dialog = new ViewDialog();
        this.dialog.showInfoWarningErrorDialog(this, ViewDialog.DialogType.QUESTION, getString(R.string.layout_logout), getString(R.string.layout_logout_question));

        //Pobieram przycisk
        MyButton btn_negative = (MyButton) this.dialog.findViewById(R.id.dialog_negative_btn);
        //Ustawiam obsługę zdarzenia
        btn_negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.close();
                dialog = null;

            }
        });

        MyButton btn_positive = (MyButton) this.dialog.findViewById(R.id.dialog_positive_btn);
        btn_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Wywołuje ekran logowania
                Intent intent = new Intent(ListOptionMenuActivity.this, LoginActivity.class);
                // LoginActivity is started before finish, so this screen leaves the back stack and
                // leaving the login screen does not return here.
                startActivity(intent);

                dialog.close();
                dialog = null;
                finish();

            }
        });

    }

    public void setListAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    /**
     * Get the ListView backing this Activity
     */
    public ListView getListView() {
        return listView;
    }
}
