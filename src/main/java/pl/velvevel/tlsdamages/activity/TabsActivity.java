/*
 * Runs a five-tab form for creating or editing one damage record, held in szkSzk, which the tabs,
 * the picker and camera results and the save chain all read and change. Results from picker
 * activities, the camera and the barcode scanner arrive in onActivityResult, which writes each
 * value both into the record and into the matching fragment so the two agree. Saving runs in a
 * fixed order: copy edits from the additional tab, validate, check the signature, ask for a CMR
 * photo on transport events, ask for the print flag, then insert or update through the DAOs.
 * Chained question dialogs are kept in dialog1, dialog2 and dialog3, and the back key closes only
 * dialog1.
 */
package pl.velvevel.tlsdamages.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Layout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import pl.velvevel.tlsdamages.AppUtlis;
import pl.velvevel.tlsdamages.FormConst;
import pl.velvevel.tlsdamages.Fragment.FragmentAdditional;
import pl.velvevel.tlsdamages.Fragment.FragmentCar;
import pl.velvevel.tlsdamages.Fragment.FragmentImages;
import pl.velvevel.tlsdamages.Fragment.FragmentKods;
import pl.velvevel.tlsdamages.Fragment.FragmentSignature;
import pl.velvevel.tlsdamages.Fragment.ViewPagerAdapter;
import pl.velvevel.tlsdamages.ImageField;
import pl.velvevel.tlsdamages.R;
import pl.velvevel.tlsdamages.TLSDamages;
import pl.velvevel.tlsdamages.activity.ViewDialog.DialogType;
import pl.velvevel.tlsdamages.awesome.FontManager;
import pl.velvevel.tlsdamages.db.ImageDao;
import pl.velvevel.tlsdamages.db.SzkKodDao;
import pl.velvevel.tlsdamages.db.SzkSzkDao;
import pl.velvevel.tlsdamages.entity.TLSDamagesSysKnt;
import pl.velvevel.tlsdamages.entity.TLSDamagesSysOsb;
import pl.velvevel.tlsdamages.entity.TLSDamagesSzkKod;
import pl.velvevel.tlsdamages.entity.TLSDamagesSzkSzk;
import pl.velvevel.tlsdamages.entity.TLSDamegesLogLot;
import pl.velvevel.tlsdamages.webservice.ConnectionManager;
import pl.velvevel.tlsdamages.webservice.CrashHandler;
import pl.velvevel.tlsdamages.webservice.SysError;
import pl.velvevel.tlsdamages.widget.FileContent;
import pl.velvevel.tlsdamages.widget.MyButton;
import pl.velvevel.tlsdamages.widget.TextDrawable;

/**
 * Must be started with an intent whose extras bundle exists; the record under the szkSzk string
 * key may be absent, which means a new record.
 */
public class TabsActivity extends AppCompatActivity {
    /**
     * The three DAOs are built in onCreate and are used only by save(), for the record, its kods
     * and its images.
     */
    private SzkSzkDao szkDao;
    private SzkKodDao kodDao;
    private ImageDao imageDao;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FloatingActionButton saveFormButton;
    private FloatingActionButton cancelButton;
    private FloatingActionButton moreButton;

    /**
     * The single record being edited; getId() == 0 means it was never stored, and save() and
     * saveSzkSzk switch between insert and edit on that.
     */
    private TLSDamagesSzkSzk szkSzk = null;

    /**
     * The adapter and fragments are created once and kept as fields, so result handlers can call
     * fragment methods directly.
     */
    private ViewPagerAdapter adapter = null;
    private FragmentCar fragmentCar = null;
    private FragmentAdditional fragmentAdditional = null;
    private FragmentKods fragmentKods = null;
    private FragmentImages fragmentImages = null;
    private FragmentSignature fragmentSignature = null;
    /**
     * Output URI given to the camera in takePicture and read back when the REQUEST_IMAGE_CAPTURE
     * result arrives, so it must live across the two calls.
     */
    private Uri sdPictureFileUri;
    /**
     * Name of the last requested photo; the camera result branch checks it for "CMR_" to decide
     * what name the next shot in the capture loop gets.
     */
    private String sFileName = "";

    /**
     * dialog1 holds error dialogs and the middle logout question, and is the only dialog that the
     * back key closes.
     */
    private ViewDialog dialog1 = null;
    /**
     * dialog2 holds second-step questions (save before leaving, CMR photo, send after edit).
     */
    private ViewDialog dialog2 = null;
    /**
     * dialog3 holds first-step questions (leave, logout, print).
     */
    private ViewDialog dialog3 = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Installs the process-wide handler for uncaught exceptions on every thread, and installs
        // it again each time this activity is created.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());

        szkDao = new SzkSzkDao(this);
        kodDao = new SzkKodDao(this);
        imageDao = new ImageDao(this);

        // Pobranie przekazanych danych
        TLSDamagesSzkSzk extraSzkSzk = (TLSDamagesSzkSzk) getIntent().getExtras().get(getResources().getString(R.string.szkSzk));

        // A passed record is edited as given; a new one starts with the transport event place,
        // which later makes saveSzkSzk ask for a CMR photo.
        if (extraSzkSzk != null) {
            szkSzk = extraSzkSzk;
        } else {
            szkSzk = new TLSDamagesSzkSzk();
            szkSzk.setEventPlace(FormConst.SZK_EVENT_PLACE_TRANSPORT);
        }

        // Open layout
        setContentView(R.layout.tabs_layout);

        saveFormButton = (FloatingActionButton) findViewById(R.id.saveButton);
        // Each icon is a glyph of an icon font drawn as text by TextDrawable; the same pattern is
        // repeated for every button, tab and menu icon.
        TextDrawable faSave = new TextDrawable(this);
        faSave.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
        faSave.setTextAlign(Layout.Alignment.ALIGN_NORMAL);
        faSave.setTypeface(FontManager.getTypeface(TabsActivity.this, "20190328170719465076.ttf"));
        faSave.setText(getResources().getText(R.string.fa_save));
        saveFormButton.setImageDrawable(faSave);

        saveFormButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The floating save button starts the whole chain of validation and questions, not
                // a direct write.
                saveSzkSzk(v);
            }
        });

        cancelButton = (FloatingActionButton) findViewById(R.id.cancelButton);
        TextDrawable faCancel = new TextDrawable(this);
        faCancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
        faCancel.setTextAlign(Layout.Alignment.ALIGN_NORMAL);
        faCancel.setTypeface(FontManager.getTypeface(TabsActivity.this, "20190328170719465076.ttf"));
        faCancel.setText(getResources().getText(R.string.fa_times));
        cancelButton.setImageDrawable(faCancel);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel goes through onBackPressed, so it shows the same leave and save questions
                // as the back key.
                TabsActivity.this.onBackPressed();
            }
        });

        moreButton = (FloatingActionButton) findViewById(R.id.moreButton);

        TextDrawable faMore = new TextDrawable(this);
        faMore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
        faMore.setTextAlign(Layout.Alignment.ALIGN_NORMAL);
        faMore.setTypeface(FontManager.getTypeface(TabsActivity.this, "20190328170719465076.ttf"));
        faMore.setText(getResources().getText(R.string.fa_arrows_alt));
        moreButton.setImageDrawable(faMore);

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save and cancel are always toggled together, using the visibility of save alone,
                // so both stay in the same state.
                if (saveFormButton.getVisibility() == View.GONE) {
                    saveFormButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.VISIBLE);
                } else {
                    saveFormButton.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.GONE);
                }
            }
        });

        viewPager = (ViewPager) findViewById(R.id.pager);
        // setupViewPager must run before setupWithViewPager so the tabs exist; the getTabAt(0) to
        // getTabAt(4) calls below rely on exactly five pages added in that order.
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);

        TextDrawable faCar = new TextDrawable(this);
        faCar.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
        faCar.setTextAlign(Layout.Alignment.ALIGN_NORMAL);
        faCar.setTypeface(FontManager.getTypeface(TabsActivity.this, "20190328170719465076.ttf"));
        faCar.setText(getResources().getText(R.string.fa_car));
        tabLayout.getTabAt(0).setIcon(faCar);

        TextDrawable faInfo = new TextDrawable(this);
        faInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
        faInfo.setTextAlign(Layout.Alignment.ALIGN_NORMAL);
        faInfo.setTypeface(FontManager.getTypeface(TabsActivity.this, "20190328170719465076.ttf"));
        faInfo.setText(getResources().getText(R.string.fa_info));
        tabLayout.getTabAt(1).setIcon(faInfo);

        TextDrawable faParts = new TextDrawable(this);
        faParts.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
        faParts.setTextAlign(Layout.Alignment.ALIGN_NORMAL);
        faParts.setTypeface(FontManager.getTypeface(TabsActivity.this, "20190328170719465076.ttf"));
        faParts.setText(getResources().getText(R.string.fa_hammer));
        tabLayout.getTabAt(2).setIcon(faParts);

        TextDrawable faPhotos = new TextDrawable(this);
        faPhotos.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
        faPhotos.setTextAlign(Layout.Alignment.ALIGN_NORMAL);
        faPhotos.setTypeface(FontManager.getTypeface(TabsActivity.this, "20190328170719465076.ttf"));
        faPhotos.setText(getResources().getText(R.string.fa_images));
        tabLayout.getTabAt(3).setIcon(faPhotos);

        TextDrawable faSignature = new TextDrawable(this);
        faSignature.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
        faSignature.setTextAlign(Layout.Alignment.ALIGN_NORMAL);
        faSignature.setTypeface(FontManager.getTypeface(TabsActivity.this, "20190328170719465076.ttf"));
        faSignature.setText(getResources().getText(R.string.fa_signature));
        tabLayout.getTabAt(4).setIcon(faSignature);

        // Keeps the soft keyboard hidden when the form opens, even if a field has focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * The null checks reuse fragments and the adapter already made for this instance instead of
     * creating new ones.
     */
    private void setupViewPager(ViewPager viewPager) {

        if (adapter == null) adapter = new ViewPagerAdapter(getSupportFragmentManager());
        if (fragmentCar == null) fragmentCar = new FragmentCar();
        if (fragmentAdditional == null) fragmentAdditional = new FragmentAdditional();
        if (fragmentKods == null) fragmentKods = new FragmentKods();
        if (fragmentImages == null) fragmentImages = new FragmentImages();
        if (fragmentSignature == null) fragmentSignature = new FragmentSignature();

        // Dodawanie poszczególnych Fragmentów
        adapter.addFragment(fragmentCar, "Auto");
        // The order fixes the tab indices: 0 car, 1 additional, 2 kods, 3 images, 4 signature; the
        // icons in onCreate and showMore's switch to index 1 depend on it.
        adapter.addFragment(fragmentAdditional, "Dodatkowe");
        adapter.addFragment(fragmentKods, "Uszkodzenia");
        adapter.addFragment(fragmentImages, "Pliki");
        adapter.addFragment(fragmentSignature, "Podpis");
        // All five tabs keep their views, so a result (a camera photo) reaches a tab not shown yet.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        // An open dialog1 is closed and nothing else happens. Otherwise the user is asked whether
        // to leave and, on yes, whether to save: no on the second question finishes without
        // storing anything, and yes runs the full save chain, which can still stop on errors.
        if (dialog1 != null) {
            dialog1.close();
            dialog1 = null;
        } else {
            dialog3 = new ViewDialog();
            dialog3.showInfoWarningErrorDialog(this, DialogType.QUESTION, getString(R.string.layout_exit_register_new), getString(R.string.layout_exit_register_new_question));

            MyButton btn_negative = (MyButton) dialog3.findViewById(R.id.dialog_negative_btn);
            btn_negative.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog3.close();
                    dialog3 = null;
                }
            });

            MyButton btn_positive = (MyButton) dialog3.findViewById(R.id.dialog_positive_btn);
            btn_positive.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog3.close();
                    dialog3 = null;

                    // Second step, shown only after the leave question was confirmed and closed.
                    dialog2 = new ViewDialog();
                    dialog2.showInfoWarningErrorDialog(TabsActivity.this, DialogType.QUESTION, getString(R.string.layout_save_register_new), getString(R.string.layout_save_register_new_question));
                    MyButton btn_negative = (MyButton) dialog2.findViewById(R.id.dialog_negative_btn);
                    btn_negative.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The null check ignores further taps once the dialog has already been
                            // closed and the activity is finishing.
                            if (dialog2 != null) {
                                dialog2.close();
                                dialog2 = null;
                                finish();
                            }
                        }
                    });

                    MyButton btn_positive = (MyButton) dialog2.findViewById(R.id.dialog_positive_btn);
                    btn_positive.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog2.close();
                            dialog2 = null;
                            // Null is passed for the view, which saveSzkSzk does not read.
                            saveSzkSzk(null);
                        }
                    });
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        TextDrawable faCarCrash = new TextDrawable(this);
        faCarCrash.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 45);
        faCarCrash.setTextAlign(Layout.Alignment.ALIGN_NORMAL);
        faCarCrash.setTypeface(FontManager.getTypeface(TabsActivity.this, "20190328170719465076.ttf"));
        // The HTML font tag draws the home glyph in black.
        faCarCrash.setText(Html.fromHtml("<font color='#000000'>" + getResources().getText(R.string.fa_car_crash) + "</font>"));
        getSupportActionBar().setHomeAsUpIndicator(faCarCrash);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        // The items action_more, action_login and action_logout must exist in R.menu.main, or
        // findItem returns null and setIcon fails.
        MenuItem itemMore = menu.findItem(R.id.action_more);
        TextDrawable faIconMore = new TextDrawable(this);
        faIconMore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        faIconMore.setTextAlign(Layout.Alignment.ALIGN_NORMAL);
        faIconMore.setTypeface(FontManager.getTypeface(TabsActivity.this, "20190328170719465076.ttf"));
        faIconMore.setText(Html.fromHtml("" + getResources().getText(R.string.fa_bars)));
        itemMore.setIcon(faIconMore);

        MenuItem itemLogin = menu.findItem(R.id.action_login);
        TextDrawable faIconLogIn = new TextDrawable(this);
        faIconLogIn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
        faIconLogIn.setTextAlign(Layout.Alignment.ALIGN_NORMAL);
        faIconLogIn.setTypeface(FontManager.getTypeface(TabsActivity.this, "20190328170719465076.ttf"));
        faIconLogIn.setText(Html.fromHtml("" + getResources().getText(R.string.fa_user_lock)));
        itemLogin.setIcon(faIconLogIn);
        itemLogin.setTitle(Html.fromHtml("" + getString(R.string.login)));

        MenuItem itemLogout = menu.findItem(R.id.action_logout);
        TextDrawable faIconLogOut = new TextDrawable(this);
        faIconLogOut.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
        faIconLogOut.setTextAlign(Layout.Alignment.ALIGN_NORMAL);
        faIconLogOut.setTypeface(FontManager.getTypeface(TabsActivity.this, "20190328170719465076.ttf"));
        faIconLogOut.setText(getResources().getText(R.string.fa_user_unlock));
        itemLogout.setIcon(faIconLogOut);
        itemLogout.setTitle("" + getString(R.string.logout));

        // Login is shown only without a session and logout only with one; the visibility reflects
        // the session at the time the menu was built.
        itemLogin.setVisible(((TLSDamages) getApplication()).getSession() == null);
        itemLogout.setVisible(((TLSDamages) getApplication()).getSession() != null);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        // Only logout is handled here; the home button and every other item go to the superclass.
        if (item.getItemId() == R.id.action_logout) {
            logout();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Three steps in a row: confirm logout, confirm leaving the form, then decide about saving.
     * Only "no" on the last step clears the session and opens the login screen; "yes" runs the
     * save chain and leaves the session in place.
     */
    protected void logout() {
        dialog3 = new ViewDialog();
        dialog3.showInfoWarningErrorDialog(this, DialogType.QUESTION, getString(R.string.layout_logout), getString(R.string.layout_logout_question));

        MyButton btn_negative = (MyButton) dialog3.findViewById(R.id.dialog_negative_btn);
        btn_negative.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog3.close();
                dialog3 = null;
            }
        });

        MyButton btn_positive = (MyButton) dialog3.findViewById(R.id.dialog_positive_btn);
        btn_positive.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog3.close();
                dialog3 = null;

                // The middle step uses dialog1, so while it is open the back key just closes it.
                dialog1 = new ViewDialog();
                dialog1.showInfoWarningErrorDialog(TabsActivity.this, DialogType.QUESTION, getString(R.string.layout_exit_register_new), getString(R.string.layout_exit_register_new_question));
                MyButton btn_negative = (MyButton) dialog1.findViewById(R.id.dialog_negative_btn);
                btn_negative.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog1.close();
                        dialog1 = null;
                    }
                });

                MyButton btn_positive = (MyButton) dialog1.findViewById(R.id.dialog_positive_btn);
                btn_positive.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog1.close();
                        dialog1 = null;

                        dialog2 = new ViewDialog();
                        dialog2.showInfoWarningErrorDialog(TabsActivity.this, DialogType.QUESTION, getString(R.string.layout_save_register_new), getString(R.string.layout_save_register_new_question));
                        MyButton btn_negative = (MyButton) dialog2.findViewById(R.id.dialog_negative_btn);
                        btn_negative.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog2.close();
                                dialog2 = null;
                                // finish() only schedules the close, so the session reset and the
                                // login start below still run in this handler.
                                finish();
                                ((TLSDamages) getApplication()).setSession(null);
                                // Przejscie do Activity Logowanie
                                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                startActivity(intent);
                            }
                        });

                        MyButton btn_positive = (MyButton) dialog2.findViewById(R.id.dialog_positive_btn);
                        btn_positive.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog2.close();
                                dialog2 = null;
                                saveSzkSzk(null);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Each branch acts only on RESULT_OK and then reads the extras of data, so a successful result
     * must carry them under the keys used.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // BARCODE_CAPTURE is ignored. Any code not handled below is tried as a ZXing scan
        // result.
        if (requestCode == FormConst.BARCODE_CAPTURE) {
            // Brak obsługi

        } else if (requestCode == FormConst.SELECTING_LOT) {
            if (resultCode == RESULT_OK) {
                // A chosen lot fills the lot, victim, carrier and driver at once. Missing carrier
                // or driver ids become -1. A driver id of -1 later frees saveSzkSzk from requiring
                // a signature.
                TLSDamegesLogLot lot = (TLSDamegesLogLot) data.getExtras().get(getResources().getString(R.string.logLot));

                szkSzk.setLotTLSId(lot.getTlsId());
                szkSzk.setLotTLSLoadNrExternal(lot.getNrExternal());

                // Only the lot is passed to the fragment here; the victim and doer values go only
                // into the record.
                fragmentAdditional.setLot(lot);

                szkSzk.setVictimAcronym(lot.getClientAcronym());
                szkSzk.setVictimTLSId(lot.getClientTlsId());

                szkSzk.setDoerKntAcronym(lot.getCarrierAcronym());
                szkSzk.setDoerKntTLSId((lot.getCarrierTlsId() != null) ? lot.getCarrierTlsId() : -1);

                szkSzk.setDoerOsbTLSId((lot.getDriverTlsId() != null) ? lot.getDriverTlsId() : -1);
                szkSzk.setDoerOsbFirstName(lot.getDriverFirstName());
                szkSzk.setDoerOsbSurname(lot.getDriverSurname());
            }
        } else if (requestCode == FormConst.SELECTING_VICTIM_KNT) { // Wybór poszkodowanego
            if (resultCode == RESULT_OK) {
                // The victim chosen from the picker replaces any victim set earlier by a lot.
                TLSDamagesSysKnt victimKnt = (TLSDamagesSysKnt) data.getExtras().get(getResources().getString(R.string.sysKnt));

                szkSzk.setVictimTLSId(victimKnt.getTlsId());
                szkSzk.setVictimAcronym(victimKnt.getAcronym());

                fragmentAdditional.setVictimKnt(victimKnt);
            }
        } else if (requestCode == FormConst.SELECTING_DOER_KNT) { // Wybór sprawcy (kontrachenta)
            if (resultCode == RESULT_OK) {
                // The same sysKnt key is read as for the victim; only the request code tells the
                // two pickers apart.
                TLSDamagesSysKnt doerKnt = (TLSDamagesSysKnt) data.getExtras().get(getResources().getString(R.string.sysKnt));

                szkSzk.setDoerKntTLSId(doerKnt.getTlsId());
                szkSzk.setDoerKntAcronym(doerKnt.getAcronym());

                fragmentAdditional.setDoerKnt(doerKnt);
            }
        } else if (requestCode == FormConst.SELECTING_DOER_OSB) { // Wybór sprawcy (kierowcy)
            if (resultCode == RESULT_OK) {
                // A driver picked here gets a real id, so from then on a signature is required at
                // save time.
                TLSDamagesSysOsb doerOsb = (TLSDamagesSysOsb) data.getExtras().get(getResources().getString(R.string.sysOsb));

                szkSzk.setDoerOsbTLSId(doerOsb.getTlsId());
                szkSzk.setDoerOsbFirstName(doerOsb.getFirstName());
                szkSzk.setDoerOsbSurname(doerOsb.getSurname());

                fragmentAdditional.setDoerOsb(doerOsb);
            }

        } else if (requestCode == FormConst.SELECTING_DATE_TIME) { // Wybór daty
            if (resultCode == RESULT_OK) {
                Date selectedDate = (Date) data.getExtras().get(getResources().getString(R.string.selecting_date_time));

                // Stored as text with minute precision in the pattern yyyy-MM-dd HH:mm, so seconds
                // are dropped; the fragment gets the full Date.
                szkSzk.setEventDate(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(selectedDate));
                fragmentAdditional.setEventDate(selectedDate);
            }
        } else if (requestCode == FormConst.PREPARING_NOTE) {
            if (resultCode == RESULT_OK) {
                String note = (String) data.getExtras().get(getResources().getString(R.string.fieldNote));

                // The note replaces any earlier note.
                szkSzk.setNote(note);

                fragmentAdditional.setNote(note);
            }
        } else if (requestCode == FormConst.REQUEST_IMAGE_CAPTURE) { // Rejestracja zdjęcia przez aparat fotograficzny
            if (resultCode == RESULT_OK) {
                // Each accepted photo starts the next capture right away, so the camera keeps
                // reopening until the user cancels it and resultCode is not RESULT_OK.
                if (fragmentImages != null) {
                    ImageField imageField = new ImageField();

                    // The path is taken from sdPictureFileUri, which takePicture set for this
                    // shot.
                    FileContent fileContent = new FileContent(sdPictureFileUri);

                    imageField.setFileName(fileContent.getFileName());
                    imageField.setFilePath(fileContent.getFile().getPath());

                    szkSzk.setImages(fragmentImages.addImageToImageList(imageField));

                    // After a photo whose name contains "CMR_", the next shot is again named
                    // CMR_<vin>_<timestamp>.png; any other photo leads to a shot with an empty
                    // element name, for example _<timestamp>.png.
                    if (getsFileName().contains("CMR_")) {
                        TLSDamagesSzkKod szkKod = new TLSDamagesSzkKod();
                        szkKod.setKod01Name("CMR_" + szkSzk.getVin());
                        takePicture(null, szkKod);
                    } else {
                        takePicture(null, null);
                    }
                }
            }
        } else if (requestCode == FormConst.ADD_SZK_KOD) { // Dodaj, lub zaedytuj uszkodzenie
            if (resultCode == RESULT_OK) {
                TLSDamagesSzkKod tlsDamagesSzkKod = (TLSDamagesSzkKod) data.getExtras().get(getResources().getString(R.string.szkKod));
                // addSzkKod in the fragment returns the list that becomes the record's kods, so
                // the tab and the record share the result.
                szkSzk.setKods(fragmentKods.addSzkKod(tlsDamagesSzkKod));

                Toast toast = Toast.makeText(this, "Dodano lub wyedytowano uszkodzenie: " + tlsDamagesSzkKod.getKod01Name(), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        } else {
            // Any request code not matched above is handed to the ZXing parser; a null parse
            // result means it was not a scan, and the superclass gets it.
            String contents = null;
            IntentResult intentResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (intentResult != null) {
                contents = intentResult.getContents();

                // Obsluga skanera (Pobieranie i dodawanie zdjęcia numeru VIN)
                if (contents != null) { // Pobranie numeru VIN i wysw. w TextBox na fragmencie z pojazdem.
                    // Any IOException after setVin ends the branch silently, with the VIN already
                    // set on the record and the fragment but no image and no toast.
                    try {
                        String vin = intentResult.getContents();

                        // Path of the image the scanner saved; the extra may be absent, and then
                        // decodeFile returns null.
                        String imgPath = data.getStringExtra("SCAN_RESULT_IMAGE_PATH");

                        // Longer text is cut to 17 characters, the standard VIN length; for
                        // example, 20 scanned characters keep the first 17, and shorter text is
                        // kept whole.
                        if (vin != null && vin.length() > 17) {
                            vin = vin.substring(0, 17);
                        }

                        fragmentCar.setVinFromScaner(vin);
                        szkSzk.setVin(vin);

                        // Kopiuj zdjecie do folderu uzytkownika
                        String fName = "VIN_" + vin + ".png";
                        // This local shadows the sdPictureFileUri field, so a VIN scan never
                        // changes the URI that REQUEST_IMAGE_CAPTURE later reads for camera photos.
                        Uri sdPictureFileUri = Uri.fromFile(new File(FormConst.getTlsDamagesImagesDir(), fName));
                        String filePath = sdPictureFileUri.getPath();

                        File dest = new File(filePath);
                        // VIN text holding a path separator or ".." could point dest outside the
                        // images directory; such a scan stops in the catch below.
                        if (!isInDirectory(new File(FormConst.getTlsDamagesImagesDir()), dest)) {
                            throw new IOException("Invalid file name: " + fName);
                        }
                        Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
                        // A scan without a readable image ends the same way: VIN set, no image.
                        if (bitmap == null) {
                            throw new IOException("No scan image: " + imgPath);
                        }
                        // The stream is closed in finally even if compress or flush throws.
                        FileOutputStream out = new FileOutputStream(dest);
                        try {
                            // PNG is lossless, so the quality value of 100 has no effect.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

                            out.flush();
                        } finally {
                            out.close();
                        }

                        // Sprawdzanie lity zdjec w celu usuniecia istniejacego zdjecia z VINem

                        for (ImageField imf : szkSzk.getImages()) {
                            // Only the first image whose name contains "VIN_" is removed; the
                            // break ends the loop right after the removal, so the iterator never
                            // advances over the changed list.
                            if (imf.getFileName().contains("VIN_")) {
                                szkSzk.getImages().remove(imf);
                                break;
                            }
                        }

                        // A null return from the fragment leaves the record's image list without
                        // the new scan.
                        ImageField imageField = fragmentImages.addImage(fName, dest.getAbsolutePath());

                        if (imageField != null) {
                            // For a new record the id is 0 here; save() sets the real record id on
                            // every image when it inserts.
                            imageField.setSzkId(szkSzk.getId());
                            szkSzk.getImages().add(imageField);
                        }

                        Toast.makeText(this, "Zeskanowano VIN: " + vin, Toast.LENGTH_LONG).show();
                    } catch (IOException e) {
                        // do nothing
                    }
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    // ----------------------------------------------------------------------
    // Metody pozwalajce na dodawanie informacji o uszkodzeniach i zdjęciach
    // ----------------------------------------------------------------------

    /**
     * Metoda dodająca uszkodzenie.
     *
     * @param szkKod - uszkodzenie.
     */
    public void addSzkKod(TLSDamagesSzkKod szkKod) {
        // A null kod is ignored without a message; otherwise this does what the ADD_SZK_KOD result
        // branch does.
        if (szkKod != null) {
            szkSzk.setKods(fragmentKods.addSzkKod(szkKod));

            Toast toast = Toast.makeText(this, "Dodano lub wyedytowano uszkodzenie: " + szkKod.getKod01Name(), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Only shows a toast; the record and the image tab are not changed.
     */
    public void addImageToList(String fileName, String filePath) {
        Toast toast = Toast.makeText(this,
                "Dodano zdjęcie:" + fileName + " PATH:" + filePath,
                Toast.LENGTH_LONG);

        toast.setGravity(Gravity.CENTER, 0, 50);
        toast.show();
    }

    public void addImageToList(ImageField imageField) {
        // The fragment's returned list becomes the record's image list.
        szkSzk.setImages(fragmentImages.addImageToImageList(imageField));

        Toast toast = Toast.makeText(this,
                "Dodano zdjęcie:" + imageField.getFileName(),
                Toast.LENGTH_LONG);

        toast.setGravity(Gravity.CENTER, 0, 50);
        toast.show();
    }


    public TLSDamagesSzkSzk getSzkSzk() {
        // Returns the live record, so callers that change it change what save() stores.
        return szkSzk;
    }


    // Ukrycie pierwszej zakładki i przejście do drugiej strony
    public void showMore(View view) {
        // Reaches the first tab's view through the TabLayout's first child, the strip that holds
        // the tab views; INVISIBLE hides the tab but keeps its space.
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        View tabFirstTab = vg.getChildAt(0);

        tabFirstTab.setVisibility(FloatingActionButton.INVISIBLE);
        TabLayout.Tab tab = tabLayout.getTabAt(1);
        tab.select();
    }


    public void saveSzkSzk(View view) {
        // Edits typed in the additional tab reach the record only here, before validation, so
        // validation sees them.
        fragmentAdditional.updateSzkSzkFields(szkSzk);

        // The online state is passed to the validator, which receives it as its second argument.
        boolean isInternetAlive = ConnectionManager.isInternetConnected(this) != ConnectionManager.CONNECTION_TYPE_NONE;
        String errorCode = "";
        if (szkSzk.getId() == 0) // Tryb wstawiania
            errorCode = AppUtlis.validateSzkSzk(this.szkSzk, isInternetAlive);
        else
            errorCode = AppUtlis.validateSzkSzk(this.szkSzk, isInternetAlive);

        // Sprawdzanie poprawności uzyskanego podpisu z fragmentu podpisu
        if (fragmentSignature != null) {
            // A null result counts as no signature; it matters only when a driver is set. For
            // example, driver id -1 with no signature passes, while any other driver id with a
            // null result sets SZK_ERR_1014, replacing any error from validation.
            String base64Image = fragmentSignature.saveSignature();
            if (base64Image == null && szkSzk.getDoerOsbTLSId() != -1)
                errorCode = SysError.SZK_ERR_1014;

        }

        // With no errors, transport events go through the CMR check, "plac" events go straight to
        // the print question, and any other event place leads to no dialog and no save.
        if (errorCode.isEmpty()) {
            if (FormConst.SZK_EVENT_PLACE_TRANSPORT.equals(szkSzk.getEventPlace())) {
                boolean isCMR = false;
                for (ImageField imageField : szkSzk.getImages()) {
                    // Any image name containing "CMR" counts, whether it came from the CMR capture
                    // loop or not.
                    if (imageField.getFileName().contains("CMR")) {
                        isCMR = true;
                        break;
                    }
                }

                if (!isCMR) {
                    dialog2 = new ViewDialog();
                    dialog2.showInfoWarningErrorDialog(this, DialogType.QUESTION, getString(R.string.confirmation_of_take_foto_cmr), getString(R.string.confirmation_of_take_foto_cmr_question));

                    MyButton btn_negative = (MyButton) dialog2.findViewById(R.id.dialog_negative_btn);
                    btn_negative.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog2.close();
                            dialog2 = null;

                            // Declining the CMR photo still goes on to the print question and the
                            // save.
                            saveToPrint();
                        }
                    });

                    MyButton btn_positive = (MyButton) dialog2.findViewById(R.id.dialog_positive_btn);
                    btn_positive.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog2.close();
                            dialog2 = null;

                            TLSDamagesSzkKod szkKod = new TLSDamagesSzkKod();
                            szkKod.setKod01Name("CMR_" + szkSzk.getVin());
                            // Accepting starts the CMR capture loop and does not continue the
                            // save; the user has to press save again afterwards.
                            takePicture(null, szkKod);
                        }
                    });
                } else {
                    saveToPrint();
                }
            } else if (FormConst.SZK_EVENT_PLACE_PLAC.equals(szkSzk.getEventPlace())) {
                saveToPrint();
            }
        } else {
            dialog1 = new ViewDialog();
            // getDescription maps the error code to a string resource id.
            dialog1.showInfoWarningErrorDialog(this, DialogType.ERROR, getString(R.string.error), getString(SysError.getDescription(errorCode)));
            MyButton btn_positive = (MyButton) dialog1.findViewById(R.id.dialog_positive_btn);
            btn_positive.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog1.close();
                    dialog1 = null;
                }
            });
        }
    }

    /**
     * Both answers store the record; the answer only sets the print flag, 0 for no and 1 for yes.
     */
    private void saveToPrint() {
        dialog3 = new ViewDialog();
        dialog3.showInfoWarningErrorDialog(this, DialogType.QUESTION, getString(R.string.confirmation_of_to_print), getString(R.string.confirmation_of_to_print_question));

        MyButton btn_negative = (MyButton) dialog3.findViewById(R.id.dialog_negative_btn);
        btn_negative.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog3.close();
                dialog3 = null;
                szkSzk.setFlagToPrint(0);
                save();
            }
        });

        MyButton btn_positive = (MyButton) dialog3.findViewById(R.id.dialog_positive_btn);
        btn_positive.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog3.close();
                dialog3 = null;
                szkSzk.setFlagToPrint(1);
                save();
            }
        });
    }

    private void save() {
        // Insert mode: the record is written first and its new id is read back with getLastId, so
        // every image and kod can point to it.
        if (szkSzk.getId() == 0) { // Tryb wstawiania
            szkDao.insert(szkSzk);

            long szkLastId = szkDao.getLastId();

            for (ImageField imageField : szkSzk.getImages()) {
                imageField.setSzkId(szkLastId);
                imageDao.insert(imageField);
            }

            for (TLSDamagesSzkKod tlsDamagesSzkKod : szkSzk.getKods()) {
                // A negative kod id is reset to 0 before the insert, and the kod then takes the id
                // read back from getLastId, so a later edit updates it.
                if (tlsDamagesSzkKod.getId() < 0) tlsDamagesSzkKod.setId(0);
                tlsDamagesSzkKod.setSzkId(szkLastId);
                kodDao.insert(tlsDamagesSzkKod);
                tlsDamagesSzkKod.setId(kodDao.getLastId());
            }

            Intent intent = new Intent();
            // Both modes report RESULT_OK, so the damage list reloads its rows. Edit mode sets it
            // before the send question, for either answer.
            setResult(RESULT_OK, intent);
            finish();
        } else { // Tryb edycji
            // Edit mode: images with id 0 are inserted; other images are left untouched. Kods with
            // a negative id are inserted and get their new id, and the rest are updated.
            szkDao.update(szkSzk);
            for (ImageField imageField : szkSzk.getImages()) {
                imageField.setSzkId(szkSzk.getId());
                if (imageField.getId() == 0)
                    imageDao.insert(imageField);
            }

            for (TLSDamagesSzkKod tlsDamagesSzkKod : szkSzk.getKods()) {
                if (tlsDamagesSzkKod.getId() < 0) {
                    tlsDamagesSzkKod.setId(0);
                    tlsDamagesSzkKod.setSzkId(szkSzk.getId());
                    kodDao.insert(tlsDamagesSzkKod);
                    tlsDamagesSzkKod.setId(kodDao.getLastId());
                } else {
                    kodDao.update(tlsDamagesSzkKod);
                }
            }
            setResult(RESULT_OK);

            // After an edit the user is asked whether to send the record now; no just closes the
            // activity.
            dialog2 = new ViewDialog();
            dialog2.showInfoWarningErrorDialog(this, DialogType.QUESTION, getString(R.string.confirmation_of_sending_forms), getString(R.string.confirmation_of_sending_question_after_edit));

            MyButton btn_negative = (MyButton) dialog2.findViewById(R.id.dialog_negative_btn);
            btn_negative.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog2.close();
                    dialog2 = null;
                    finish();
                }
            });

            MyButton btn_positive = (MyButton) dialog2.findViewById(R.id.dialog_positive_btn);
            btn_positive.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Validation runs again as if online, whatever the real connection state.
                    String errorCode = AppUtlis.validateSzkSzk(szkSzk, true);
                    if (errorCode.isEmpty()) {
                        // The record goes to the sync screen and this activity finishes, so the
                        // edit form is not on the back stack.
                        synchronizeSzkSzk(szkSzk);
                        dialog2.close();
                        dialog2 = null;
                        finish();
                    } else {
                        dialog1 = new ViewDialog();
                        dialog1.showInfoWarningErrorDialog(TabsActivity.this, DialogType.ERROR, getString(R.string.error), getString(SysError.getDescription(errorCode)));
                        MyButton btn_positive = (MyButton) dialog1.findViewById(R.id.dialog_positive_btn);
                        btn_positive.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog1.close();
                                dialog1 = null;
                            }
                        });

                    }

                    // Closes the send question in the error case too, leaving the error dialog on
                    // screen; on success it is already null.
                    if (dialog2 != null) {
                        dialog2.close();
                        dialog2 = null;
                    }

                }
            });
        }
    }


    private void synchronizeSzkSzk(TLSDamagesSzkSzk szkSzk) {
        Intent intent = new Intent(this, TLSynchronizeFormActivity.class);
        // The record is marked as checked before it is passed to the sync activity in the intent
        // extras.
        szkSzk.setChecked(true);
        intent.putExtra(getResources().getString(R.string.szkSzk), szkSzk);
        startActivity(intent);
    }


    /**
     * Wykonanie zdjęcia
     */
    public void takePicture(View view, TLSDamagesSzkKod szkKod) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The grant flags let the camera app write to the content URI given below.
        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Cleared first, so a shot whose file is refused below leaves the URI null.
        setSdPictureFileUri(null);

        String elemName = "";
        if (szkKod != null)
            elemName = szkKod.getKod01Name();


        File imagesDir = new File(FormConst.getTlsDamagesImagesDir());
        // Spaces become underscores; with no kod the name is empty, which gives names like
        // _<timestamp>.png.
        elemName = elemName.replace(" ", "_");


        // The timestamp has one-second resolution, so two shots with the same element name in the
        // same second get the same file name.
        String filename = elemName + "_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".png";
        setsFileName(filename);

        File photoFile = new File(imagesDir, filename);
        // A name that resolves outside the images directory starts no capture, and the method
        // returns silently.
        if (!isInDirectory(imagesDir, photoFile)) {
            return;
        }
        if (photoFile != null) {
            // The authority string must match a FileProvider declared for the app, or
            // getUriForFile throws.
            sdPictureFileUri = FileProvider.getUriForFile(FormConst.getContext(), "pl.com.velvevel.tlsdamages5.fileprovider", photoFile);
        }

        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, sdPictureFileUri);

        // Installs a VM policy built with no detections enabled, replacing whatever policy was set
        // before.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // Without an app that handles the capture intent, nothing starts and no result ever
        // arrives.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, FormConst.REQUEST_IMAGE_CAPTURE);
        }
    }

    /**
     * Compares canonical paths, so ".." and symbolic links are resolved first. The added separator
     * stops a sibling folder from matching: for dir /a/img the base is /a/img/, which /a/img2/x
     * does not start with. Any IOException counts as outside.
     */
    private static boolean isInDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing the bundle after the superclass filled it means that a recreated activity gets
        // no saved view or fragment state, and onCreate builds the fragments anew.
        outState.clear();
    }

    public String getsFileName() {
        return sFileName;
    }

    /**
     * Set by takePicture before the path check, so it holds the latest requested name even if no
     * capture started.
     */
    public void setsFileName(String sFileName) {
        this.sFileName = sFileName;
    }

    public Uri getSdPictureFileUri() {
        return sdPictureFileUri;
    }

    /**
     * takePicture sets this to null first and then to the content URI of the new photo file.
     */
    public void setSdPictureFileUri(Uri sdPictureFileUri) {
        this.sdPictureFileUri = sdPictureFileUri;
    }
}
