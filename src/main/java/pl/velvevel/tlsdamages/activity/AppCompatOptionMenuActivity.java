/*
 * Base activity that fills the action bar and options menu with icons drawn from an icon font and
 * handles login and logout. onCreateOptionsMenu turns each glyph string resource into a
 * TextDrawable, inflates R.menu.main and shows login or logout depending on whether the
 * application has a session. onOptionsItemSelected sends logout to a confirmation dialog and login
 * straight to LoginActivity. Both paths finish this activity after starting LoginActivity, so Back
 * does not return to it.
 */
package pl.velvevel.tlsdamages.activity;

import android.content.Intent;
import android.graphics.Typeface;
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

public class AppCompatOptionMenuActivity extends AppCompatActivity {
    /**
     * Held in a field so the button listeners can close the dialog opened by logout() and clear
     * the reference afterwards.
     */
    private ViewDialog dialog = null;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        TextDrawable faCarCrash = new TextDrawable(this);
        faCarCrash.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 45);
        faCarCrash.setTextAlign(Layout.Alignment.ALIGN_NORMAL);
        faCarCrash.setTypeface(FontManager.getTypeface(this, "20190328170719465076.ttf"));
        // The home indicator glyph is wrapped in a black font tag, while the other menu glyphs
        // keep the drawable's default text color.
        faCarCrash.setText(Html.fromHtml("<font color='#000000'>" + this.getResources().getText(R.string.fa_car_crash) + "</font>"));
        this.getSupportActionBar().setHomeAsUpIndicator(faCarCrash);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem itemMore = menu.findItem(R.id.action_more);
        TextDrawable faIconMore = new TextDrawable(this);
        faIconMore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        faIconMore.setTextAlign(Layout.Alignment.ALIGN_NORMAL);
        faIconMore.setTypeface(FontManager.getTypeface(this, "20190328170719465076.ttf"));
        faIconMore.setText(Html.fromHtml("" + this.getResources().getText(R.string.fa_bars)));
        itemMore.setIcon(faIconMore);
        MenuItem itemLogin = menu.findItem(R.id.action_login);
        TextDrawable faIconLogIn = new TextDrawable(this);
        faIconLogIn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
        faIconLogIn.setTextAlign(Layout.Alignment.ALIGN_NORMAL);
        faIconLogIn.setTypeface(FontManager.getTypeface(this, "20190328170719465076.ttf"));
        faIconLogIn.setText(Html.fromHtml("" + this.getResources().getText(R.string.fa_user_lock)));
        itemLogin.setIcon(faIconLogIn);
        itemLogin.setTitle(Html.fromHtml(this.getString(R.string.login)));
        MenuItem itemLogout = menu.findItem(R.id.action_logout);
        TextDrawable faIconLogOut = new TextDrawable(this);
        faIconLogOut.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
        faIconLogOut.setTextAlign(Layout.Alignment.ALIGN_NORMAL);
        faIconLogOut.setTypeface(FontManager.getTypeface(this, "20190328170719465076.ttf"));
        faIconLogOut.setText(this.getResources().getText(R.string.fa_user_unlock));
        itemLogout.setIcon(faIconLogOut);
        itemLogout.setTitle(this.getString(R.string.logout));
        // With no session only login is shown, and with a session only logout; the two conditions
        // are exact opposites. The check runs only when the menu is built.
        itemLogin.setVisible(((TLSDamages) this.getApplication()).getSession() == null);
        itemLogout.setVisible(((TLSDamages) this.getApplication()).getSession() == null ? false : true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        int id = item.getItemId();
        // Logout is handled here and reported as consumed; login is started, and then the item
        // still goes to the superclass, whose result is returned.
        if (id == R.id.action_logout) {
            logout();
            ret = true;
        } else {
            if (id == R.id.action_login) {
                login();
            }
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    protected void login() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        // Finishing removes this activity from the back stack, so LoginActivity replaces it.
        finish();
    }

    /**
     * Only opens the question dialog; nothing happens until a button is pressed. Negative just
     * closes the dialog.
     */
    private void logout() {
        dialog = new ViewDialog();
        dialog.showInfoWarningErrorDialog(this, ViewDialog.DialogType.QUESTION, getString(R.string.layout_logout), getString(R.string.layout_logout_question));
        final MyButton btn_negative = (MyButton) dialog.findViewById(R.id.dialog_negative_btn);
        btn_negative.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.close();
                dialog = null;
            }
        });
        final MyButton btn_positive = (MyButton) dialog.findViewById(R.id.dialog_positive_btn);
        btn_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On confirmation LoginActivity starts before the dialog closes and this activity
                // finishes. The session object is not touched here.
                Intent intent = new Intent(AppCompatOptionMenuActivity.this, LoginActivity.class);
                startActivity(intent);
                dialog.close();
                dialog = null;
                finish();
            }
        });
    }
}
