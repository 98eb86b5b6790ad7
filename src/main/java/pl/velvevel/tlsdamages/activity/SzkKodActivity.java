/*
 * Shows an edit form for one damage code and returns the edited code to the activity that started
 * this screen. Four spinners are filled from dictionary lists: elements once in onCreate, and
 * defects, sizes and equipment in refreshSpinners. When the starting intent carries a code, the
 * spinners, info text and radio buttons are set from it. Saving copies the selections into the
 * code, validates it and returns it in the result intent, updating the database only for a stored
 * code. The camera button opens a capture loop that adds each saved photo to the image list of the
 * session's tab screen.
 */
package pl.velvevel.tlsdamages.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import pl.velvevel.tlsdamages.AppUtlis;
import pl.velvevel.tlsdamages.Comparators;
import pl.velvevel.tlsdamages.FormConst;
import pl.velvevel.tlsdamages.ImageField;
import pl.velvevel.tlsdamages.R;
import pl.velvevel.tlsdamages.TLSDamages;
import pl.velvevel.tlsdamages.db.SysDicDao;
import pl.velvevel.tlsdamages.db.SzkKodDao;
import pl.velvevel.tlsdamages.entity.TLSDamagesSysDic;
import pl.velvevel.tlsdamages.entity.TLSDamagesSzkKod;
import pl.velvevel.tlsdamages.webservice.CrashHandler;
import pl.velvevel.tlsdamages.webservice.SysError;
import pl.velvevel.tlsdamages.widget.FileContent;
import pl.velvevel.tlsdamages.widget.MyButton;

public class SzkKodActivity extends OptionMenuActivity {

    /**
     * Tab screen taken from the application session; each photo taken here is added to its image
     * list.
     */
    private TabsActivity context;

    /**
     * Code being edited: the one passed in the intent, or null until onRadioButtonClicked or
     * saveSzkKod creates a new one.
     */
    private TLSDamagesSzkKod szkKod;
    private ArrayAdapter<TLSDamagesSysDic> elementSpinnerAdapter, usterkaSpinnerAdapter, wielkoscSpinnerAdapter, wyposazenieToyotaSpinnerAdapter;

    private SysDicDao dicDao;
    private SzkKodDao kodDao;

    private Spinner elementSpinner, usterkaSpinner, wielkoscSpinner, wyposazenieToyotaSpinner;
    private TextView wyposazenieToyotaLabel;
    private MyButton saveButton, cancelButton, cameraButton;

    /**
     * File name and content URI of the photo being taken. takePicture sets both before launching
     * the camera, and onActivityResult reads the URI once the camera returns.
     */
    private String sFileName;
    private Uri sdPictureFileUri;

    /**
     * Non-null only while the validation error dialog is open, so onBackPressed and the dialog's
     * button can close it.
     */
    private ViewDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Replaces the process-wide handler for uncaught exceptions each time this screen is
        // created.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());

        setContentView(R.layout.kod_layout);
        // Restores the URI of a photo still being taken when the activity is recreated while the
        // camera is open; onSaveInstanceState keeps only this key.
        if (savedInstanceState != null)
            sdPictureFileUri = savedInstanceState.getParcelable("sdPictureFileUri");


        TextView labelTextView = (TextView) findViewById(R.id.layoutTitle);
        labelTextView.setText(R.string.title_kod);

        context = ((TLSDamages) this.getApplication()).getSession().getTabContext();

        dicDao = new SysDicDao(this);
        kodDao = new SzkKodDao(this);


        // Elements are loaded once, sorted with SYSDIC_COMPARATOR, and never refilled;
        // refreshSpinners leaves this adapter alone.
        List<TLSDamagesSysDic> elements = dicDao.getChildrenByParentName(FormConst.DIC_NAME_ELEMENT);
        Collections.sort(elements, Comparators.SYSDIC_COMPARATOR);
        elementSpinner = (Spinner) findViewById(R.id.element_spinner);
        elementSpinnerAdapter = new ArrayAdapter<TLSDamagesSysDic>(SzkKodActivity.this, R.layout.spinner_item_selected, elements);
        elementSpinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        elementSpinner.setAdapter(elementSpinnerAdapter);

        usterkaSpinner = (Spinner)findViewById(R.id.usterka_spinner);
        // Defect, size and equipment adapters start empty and are filled by refreshSpinners below.
        usterkaSpinnerAdapter = new ArrayAdapter<TLSDamagesSysDic>(SzkKodActivity.this, R.layout.spinner_item_selected);
        usterkaSpinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        usterkaSpinner.setAdapter(usterkaSpinnerAdapter);

        wielkoscSpinner = (Spinner)findViewById(R.id.wielkosc_spinner);
        wielkoscSpinnerAdapter = new ArrayAdapter<TLSDamagesSysDic>(SzkKodActivity.this, R.layout.spinner_item_selected);
        wielkoscSpinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        wielkoscSpinner.setAdapter(wielkoscSpinnerAdapter);

        wyposazenieToyotaLabel = (TextView) findViewById(R.id.wyposazenieToyotaLabel);

        wyposazenieToyotaSpinner = (Spinner)findViewById(R.id.wyposazenie_toyota_spinner);
        wyposazenieToyotaSpinnerAdapter = new ArrayAdapter<TLSDamagesSysDic>(SzkKodActivity.this, R.layout.spinner_item_selected);
        wyposazenieToyotaSpinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        wyposazenieToyotaSpinner.setAdapter(wyposazenieToyotaSpinnerAdapter);

        // Must run before the passed code is matched, because the matching loops below search
        // these adapters' contents.
        refreshSpinners(null);

        // The starting intent must carry extras, since getExtras returns null when there are none.
        // The code under the R.string.szkKod key may be absent, and then the form stays blank.
        TLSDamagesSzkKod passedKod = (TLSDamagesSzkKod)getIntent().getExtras().get(getResources().getString(R.string.szkKod));
        if(passedKod != null) {
            szkKod = passedKod;

            // The element is matched by dictionary value, not by tls id, and only when the code
            // has a kod01 tls id. With no break, the last match wins; for adapter values "100",
            // "200" and code value "200", the position is 1. If nothing matches, it stays -1.
            int selElemPos = -1;
            if(szkKod.getKod01TlsId() != null) {
                for(int i=0; i < elementSpinnerAdapter.getCount(); i++) {
                    if(elementSpinnerAdapter.getItem(i).getValue() != null && szkKod.getKod01Value() != null && elementSpinnerAdapter.getItem(i).getValue().equals(szkKod.getKod01Value()))
                    {
                        selElemPos = i;
                    }
                }
            }
            Spinner elSp = (Spinner)findViewById(R.id.element_spinner);
            elSp.setSelection(selElemPos);

            // Defect and size are matched by tls id. If nothing matches, they keep their distinct
            // starting values, -2 and -3.
            int selUsterPos = -2;
            if(szkKod.getKod02TlsId() != null) {
                for(int i=0; i < usterkaSpinnerAdapter.getCount(); i++) {
                    if(usterkaSpinnerAdapter.getItem(i).getTlsId() == szkKod.getKod02TlsId())
                    {
                        selUsterPos = i;
                    }
                }
            }
            Spinner usterkaSp = (Spinner)findViewById(R.id.usterka_spinner);
            usterkaSp.setSelection(selUsterPos);

            int selWielPos = -3;
            if(szkKod.getKod03TlsId() != null) {
                for(int i=0; i < wielkoscSpinnerAdapter.getCount(); i++) {
                    if(wielkoscSpinnerAdapter.getItem(i).getTlsId() == szkKod.getKod03TlsId())
                    {
                        selWielPos = i;
                    }
                }
            }
            Spinner wielSp = (Spinner)findViewById(R.id.wielkosc_spinner);
            wielSp.setSelection(selWielPos);

            // Equipment is matched by dictionary name, the same field saveSzkKod stores, so a
            // saved code finds its item again.
            int selWyposazenieDodatkowe = -4;
            if(szkKod.getAdditionalToyotaEquipment() != null) {
                for(int i=0; i < wyposazenieToyotaSpinnerAdapter.getCount(); i++) {
                    if(wyposazenieToyotaSpinnerAdapter.getItem(i).getName().equals(szkKod.getAdditionalToyotaEquipment()))
                    {
                        selWyposazenieDodatkowe = i;
                    }
                }
            }
            Spinner wypToySp = (Spinner)findViewById(R.id.wyposazenie_toyota_spinner);
            wypToySp.setSelection(selWyposazenieDodatkowe);



            TextView infoTV = (TextView)findViewById(R.id.kodInfoId);
            infoTV.setText(szkKod.getInfo());

            // The passed code's txt must be non-null here. V1 and V2 each check their own button,
            // and any other value leaves both unchecked.
            RadioButton radioV1But = (RadioButton)findViewById(R.id.radio_V1);
            radioV1But.setChecked(passedKod.getTxt().equals("V1"));

            RadioButton radioV2But = (RadioButton)findViewById(R.id.radio_V2);
            radioV2But.setChecked(passedKod.getTxt().equals("V2"));
        }

        // Save and camera only call the public handlers below, so clicks and layout-driven calls
        // go through the same paths.
        saveButton = (MyButton)findViewById(R.id.saveButton);
        saveButton.setButtonText(R.string.action_save);
        saveButton.setImageText(R.string.fa_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveSzkKod(view);
            }
        });

        cancelButton = (MyButton)findViewById(R.id.cancelButton);
        cancelButton.setButtonText(R.string.action_cancel);
        cancelButton.setImageText(R.string.fa_remove);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes without setting a result, so the caller gets the default cancelled
                // result, as with cancelSzkKod.
                finish();
            }
        });
        cameraButton = (MyButton)findViewById(R.id.cameraButton);
        cameraButton.setButtonText(R.string.action_take_picture);
        cameraButton.setImageText(R.string.fa_camera);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePicture(view);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new listener is attached on every resume, replacing the previous one. The equipment
        // row's visibility follows the element selection from then on.
        elementSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                showHideWyposazenieToyota();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Label and spinner are shown only when the selected element's value is exactly "100". A
     * different value, a null value or no selected element hides both with GONE, which also frees
     * their layout space.
     */
    private void showHideWyposazenieToyota(){
        TLSDamagesSysDic el = (TLSDamagesSysDic) elementSpinner.getSelectedItem();
        if(el != null)
        {
            String elV = el.getValue();
            if(elV != null){
                if (elV.equals("100")) {
                    wyposazenieToyotaLabel.setVisibility(View.VISIBLE);
                    wyposazenieToyotaSpinner.setVisibility(View.VISIBLE);
                }
                else {
                    wyposazenieToyotaLabel.setVisibility(View.GONE);
                    wyposazenieToyotaSpinner.setVisibility(View.GONE);
                }
            }
            else {
                wyposazenieToyotaLabel.setVisibility(View.GONE);
                wyposazenieToyotaSpinner.setVisibility(View.GONE);
            }
        }
        else {
            wyposazenieToyotaLabel.setVisibility(View.GONE);
            wyposazenieToyotaSpinner.setVisibility(View.GONE);
        }
    }

    /**
     * Before building the file name, copies the selected element into an existing code so the name
     * uses the current element. With no code, the element part is the empty string. The name is
     * AppUtlis.convertString of the element name with spaces changed to underscores, then "_", a
     * yyyyMMddHHmmss timestamp and ".png". For element "Front door", that gives "Front_door_"
     * followed by 14 digits and ".png".
     */
    public void takePicture(View view){

        if (szkKod != null) {
            TLSDamagesSysDic el = (TLSDamagesSysDic) elementSpinner.getSelectedItem();
            if (el != null) {
                szkKod.setKod01TlsId(el != null ? el.getTlsId() : null);
                szkKod.setKod01Name(el != null ? el.getName() : null);
                szkKod.setKod01Value(el != null ? el.getValue() : null);
            }
        }

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // Clears the previous photo URI so a failed build does not reuse the last photo's address.
        setSdPictureFileUri(null);
        String elemName = "";
        if (szkKod != null) {
            elemName = AppUtlis.convertString(szkKod.getKod01Name());
        }
        File sd = new File(FormConst.getTlsDamagesImagesDir());
        elemName = elemName.replace(" ", "_");
        String filename = elemName + "_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".png";
        setsFileName(filename);
        File photoFile = new File(sd, filename);
        if (photoFile != null) {
            // The authority string must match a FileProvider declared by the app, or getUriForFile
            // throws. The camera writes through this content URI using the read and write grant
            // flags set above.
            sdPictureFileUri = FileProvider.getUriForFile(FormConst.getContext(),
                    "pl.com.velvevel.tlsdamages5.fileprovider", photoFile);
        }

        // With EXTRA_OUTPUT set, the full image goes to this URI, so onActivityResult reads the
        // stored URI rather than the returned intent.
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, getSdPictureFileUri());

        // The camera starts only when an app can handle the capture intent. Otherwise nothing
        // opens, though the URI and file name stay set.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Installs a VM policy built with no checks enabled, replacing whatever policy was
            // active.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            // REQUEST_IMAGE_CAPTURE is handled in onActivityResult.
            startActivityForResult(takePictureIntent, FormConst.REQUEST_IMAGE_CAPTURE);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // PREPARING_KOD_INFO is the note editor started by chooseInfo. The returned note
        // replaces the shown info text.
        if (requestCode == FormConst.PREPARING_KOD_INFO) {
            if (resultCode == RESULT_OK) {
                // The note editor's result must carry extras holding the note under the
                // R.string.fieldNote key.
                String note = (String) data.getExtras().get(getResources().getString(R.string.fieldNote));
                TextView tv = (TextView)findViewById(R.id.kodInfoId);
                tv.setText(note);
            }
        } else if (requestCode == FormConst.REQUEST_IMAGE_CAPTURE) {


            // On RESULT_OK each saved photo is listed and the camera reopens at once, so
            // shooting continues until the camera is cancelled.
            if(resultCode == RESULT_OK){

                // Builds the list entry from the file at the stored URI: its name plus the path of
                // the file it resolves to.
                ImageField imageField = new ImageField();
                // The URI is kept in instance state, so it outlives a recreation while the camera
                // is open.
                FileContent fileContent = new FileContent(sdPictureFileUri);
                imageField.setFileName(fileContent.getFileName());
                imageField.setFilePath(fileContent.getFile().getPath());
                // The photo is added to the tab screen's list right away, not to this code, so it
                // stays even if this form is cancelled.
                context.addImageToList(imageField);
                takePicture(null);
            }

        }
    }

    /**
     * Clears and refills the three dependent spinners from their dictionary lists. Defects and
     * equipment are sorted with SYSDIC_COMPARATOR and sizes with SYSDIC_VALUE_COMPARATOR. The view
     * argument is not read, so onCreate passes null. Clearing resets the positions, so selections
     * made before a call are lost.
     */
    public void refreshSpinners(View view){
        usterkaSpinnerAdapter.clear();
        wielkoscSpinnerAdapter.clear();
        wyposazenieToyotaSpinnerAdapter.clear();

        List<TLSDamagesSysDic> usterki = dicDao.getChildrenByParentName(FormConst.DIC_NAME_USTERKA);
        Collections.sort(usterki, Comparators.SYSDIC_COMPARATOR);

        for (TLSDamagesSysDic dic : usterki) {
            usterkaSpinnerAdapter.add(dic);
        }

        List<TLSDamagesSysDic> rozmiary = dicDao.getChildrenByParentName(FormConst.DIC_NAME_ROZMIAR);
        Collections.sort(rozmiary, Comparators.SYSDIC_VALUE_COMPARATOR);

        for(TLSDamagesSysDic dic: rozmiary){
            wielkoscSpinnerAdapter.add(dic);
        }

        List<TLSDamagesSysDic> wyposazeniaToyoty = dicDao.getChildrenByParentName(FormConst.DIC_NAME_WYPOSAZENIE_TOYOTA);
        Collections.sort(wyposazeniaToyoty, Comparators.SYSDIC_COMPARATOR);

        for(TLSDamagesSysDic dic: wyposazeniaToyoty){
            wyposazenieToyotaSpinnerAdapter.add(dic);
        }

    }

    /**
     * Sends the text currently shown in kodInfoId, which saveSzkKod stores as the info.
     */
    public void chooseInfo(View view) {
        // Current text is passed as the starting note, and the edited note comes back through
        // onActivityResult under PREPARING_KOD_INFO.
        Intent intent = new Intent(this, NoteActivity.class);
            intent.putExtra(getResources().getString(R.string.fieldNote),
                    ((TextView) findViewById(R.id.kodInfoId)).getText().toString());
        startActivityForResult(intent, FormConst.PREPARING_KOD_INFO);
    }

    /**
     * Creates a new code when none was passed in, as saveSzkKod does. Unchecking leaves txt
     * unchanged.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();
        if (szkKod == null) {
            szkKod = new TLSDamagesSzkKod();
        }

        // Check which radio button was clicked
        switch(view.getId()) {
            // Each case sets txt only on check. The other radio button in the group is not handled
            // here.
            case R.id.radio_V1:
                if (checked) {
                    szkKod.setTxt("V1");
                }
                break;
            case R.id.radio_V2:
                if (checked) {
                    szkKod.setTxt("V2");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Creates a new code when none was passed in. Defect and size are filled only when an element
     * is selected, and their selected items must then be non-null. With no equipment item
     * selected (its spinner hidden since the screen opened blank), the equipment stays null.
     */
    public void saveSzkKod(View view) {
        if (szkKod == null) {
            szkKod = new TLSDamagesSzkKod();
        }
        // No selected element stores null in all three element fields.
        TLSDamagesSysDic el = (TLSDamagesSysDic) elementSpinner.getSelectedItem();
        szkKod.setKod01TlsId(el != null ? el.getTlsId() : null);
        szkKod.setKod01Name(el != null ? el.getName() : null);
        szkKod.setKod01Value(el != null ? el.getValue() : null);
        TLSDamagesSysDic us = (TLSDamagesSysDic) usterkaSpinner.getSelectedItem();
        // The null check tests the element, not the defect, so a selected element with an empty
        // defect or size list fails when reading us or wk.
        szkKod.setKod02TlsId(el != null ? us.getTlsId() : null);
        szkKod.setKod02Name(el != null ? us.getName() : null);
        szkKod.setKod02Value(el != null ? us.getValue() : null);
        TLSDamagesSysDic wk = (TLSDamagesSysDic) wielkoscSpinner.getSelectedItem();
        szkKod.setKod03TlsId(el != null ? wk.getTlsId() : null);
        szkKod.setKod03Name(el != null ? wk.getName() : null);
        szkKod.setKod03Value(el != null ? wk.getValue() : null);

        // Equipment visibility is not checked here, so any selected equipment item is stored even
        // while its spinner is hidden.
        TLSDamagesSysDic wt = (TLSDamagesSysDic) wyposazenieToyotaSpinner.getSelectedItem();
        szkKod.setAdditionalToyotaEquipment(wt != null ? wt.getName() : null);

        TextView inf = (TextView) findViewById(R.id.kodInfoId);
        // The shown text becomes the info, including a note just returned from the note editor.
        String info = (String) inf.getText();
        szkKod.setInfo(info);

        // validateSzkKod must return a non-null code. The empty string means valid, and anything
        // else is looked up by SysError for the dialog text.
        String errorCode = AppUtlis.validateSzkKod(szkKod);

        // A code with a positive id is already stored and is updated in place. A new code, with id
        // zero or less, is only handed back. The starting intent is reused as the result, so its
        // other extras travel back with the code.
        if (errorCode.isEmpty()) {

            // update in DB
            if (szkKod.getId() > 0)
                kodDao.update(szkKod);

            // put return data to Intent
            Intent returnIntent = getIntent();
            returnIntent.putExtra(getResources().getString(R.string.szkKod), szkKod);
            setResult(Activity.RESULT_OK, returnIntent);

            // kill this activity
            finish();
        } else {
            // Showing the dialog first lets its positive button be found in its layout. That
            // button closes the dialog and clears the field, leaving the form open for correction.
            dialog = new ViewDialog();
            dialog.showInfoWarningErrorDialog(SzkKodActivity.this,
                    ViewDialog.DialogType.ERROR, getString(R.string.error), getString(SysError.getDescription(errorCode)));

            MyButton btn_positive = (MyButton) dialog.findViewById(R.id.dialog_positive_btn);
            btn_positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dialog.close();
                    dialog = null;
                }
            });
        }
    }

    /**
     * Gives the same outcome as the cancel button, but sets RESULT_CANCELED explicitly.
     */
    public void cancelSzkKod(View view) {
        setResult(Activity.RESULT_CANCELED);
        // kill this activity
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState( outState );
        // Clearing after super drops the saved view state too. After recreation every field is
        // rebuilt from the intent, and edits made on screen are lost; only the URI of the photo
        // being taken is kept.
        outState.clear();
        outState.putParcelable("sdPictureFileUri", sdPictureFileUri);
    }

    public String getsFileName() {
        return sFileName;
    }

    public void setsFileName(String sFileName) {
        this.sFileName = sFileName;
    }

    public Uri getSdPictureFileUri() {
        return sdPictureFileUri;
    }

    public void setSdPictureFileUri(Uri sdPictureFileUri) {
        this.sdPictureFileUri = sdPictureFileUri;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open error dialog. Only when no dialog is open does it leave the
        // screen.
        if (dialog != null) {
            dialog.close();
            dialog= null;
        }
        else {
            finish();
        }
    }
}
