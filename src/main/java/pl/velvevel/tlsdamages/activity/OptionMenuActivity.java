/*
 * Builds the action bar from icon-font glyphs and switches its menu between login and logout
 * depending on whether the application holds a session. onCreateOptionsMenu draws each icon as a
 * TextDrawable in a font loaded through FontManager. onOptionsItemSelected sends login straight to
 * LoginActivity and sends logout through a confirmation dialog. Either way, this activity finishes
 * once LoginActivity has been started.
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

import pl.velvevel.tlsdamages.R;
import pl.velvevel.tlsdamages.TLSDamages;
import pl.velvevel.tlsdamages.awesome.FontManager;
import pl.velvevel.tlsdamages.widget.MyButton;
import pl.velvevel.tlsdamages.widget.TextDrawable;

public class OptionMenuActivity extends AppCompatActivity {
    /**
     * Holds the open logout dialog so the button listeners created in logout can close it. It is
     * reset to null after closing and replaced on each new logout request.
     */
    private ViewDialog dialog = null;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The home-as-up indicator is a glyph drawn as text. The black font markup colours it,
        // while the menu icons below carry no colour markup.
        TextDrawable faCarCrash = new TextDrawable(this);
        faCarCrash.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 45);
        faCarCrash.setTextAlign(Layout.Alignment.ALIGN_NORMAL);
        faCarCrash.setTypeface(FontManager.getTypeface(OptionMenuActivity.this,"20190328170719465076.ttf"));
        faCarCrash.setText(Html.fromHtml("<font color='#000000'>" + getResources().getText(R.string.fa_car_crash) + "</font>"));
        getSupportActionBar().setHomeAsUpIndicator(faCarCrash);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The lookups below rely on R.menu.main defining action_more, action_login and
        // action_logout; a missing id gives null, and setIcon then fails.
        getMenuInflater().inflate(R.menu.main, menu);

        MenuItem itemMore = menu.findItem(R.id.action_more);
        TextDrawable faIconMore = new TextDrawable(this);
        faIconMore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        faIconMore.setTextAlign(Layout.Alignment.ALIGN_NORMAL);
        faIconMore.setTypeface(FontManager.getTypeface(OptionMenuActivity.this,"20190328170719465076.ttf"));
        faIconMore.setText(Html.fromHtml(""+getResources().getText(R.string.fa_bars)));
        itemMore.setIcon(faIconMore);


        MenuItem itemLogin = menu.findItem(R.id.action_login);
        TextDrawable faIconLogIn = new TextDrawable(this);
        faIconLogIn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
        faIconLogIn.setTextAlign(Layout.Alignment.ALIGN_NORMAL);
        faIconLogIn.setTypeface(FontManager.getTypeface(OptionMenuActivity.this,"20190328170719465076.ttf"));
        faIconLogIn.setText(Html.fromHtml(""+getResources().getText(R.string.fa_user_lock)));
        itemLogin.setIcon(faIconLogIn);
        itemLogin.setTitle(Html.fromHtml(getString(R.string.login)));

        MenuItem itemLogout = menu.findItem(R.id.action_logout);
        TextDrawable faIconLogOut = new TextDrawable(this);
        faIconLogOut.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
        faIconLogOut.setTextAlign(Layout.Alignment.ALIGN_NORMAL);
        faIconLogOut.setTypeface(FontManager.getTypeface(OptionMenuActivity.this,"20190328170719465076.ttf"));
        faIconLogOut.setText(getResources().getText(R.string.fa_user_unlock));
        itemLogout.setIcon(faIconLogOut);
        itemLogout.setTitle(getString(R.string.logout));

        // Login is visible only without a session and logout only with one, so the menu offers
        // exactly one of them.
        itemLogin.setVisible(((TLSDamages)getApplication()).getSession() == null);
        itemLogout.setVisible(((TLSDamages)getApplication()).getSession() != null);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;

        int id = item.getItemId();

        // Logout is consumed here and returns true. Login opens LoginActivity but still passes the
        // item to super, whose result is returned, as with every other item including the home
        // button.
        if (id == R.id.action_logout){
            logout();
            result = true;
        } else {
            if (id == R.id.action_login){
                login();
            }
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    protected void logout() {

        dialog = new ViewDialog();

        dialog.showInfoWarningErrorDialog(OptionMenuActivity.this,
                ViewDialog.DialogType.QUESTION,
                getString(R.string.layout_logout),
                getString(R.string.layout_logout_question));

        // The buttons are looked up inside the dialog, so showInfoWarningErrorDialog must already
        // have set the dialog's layout for these lookups to find them.
        MyButton btn_negative = (MyButton) dialog.findViewById(R.id.dialog_negative_btn);
        btn_negative.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.close();
                dialog = null;
            }
        });
        MyButton btn_positive = (MyButton) dialog.findViewById(R.id.dialog_positive_btn);
        // Confirming starts LoginActivity before finishing, so this activity leaves the back
        // stack. Cancelling only closes the dialog.
        btn_positive.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(OptionMenuActivity.this, LoginActivity.class);
                startActivity(intent);
                dialog.close();
                dialog = null;
                finish();
            }
        });

    }

    /**
     * No confirmation is asked here; finishing after the start removes this activity from the back
     * stack.
     */
    protected void login() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }
}
