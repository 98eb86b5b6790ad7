/*
 * Shows the general-data tab of the damage form: a VIN field with scan, check and clear buttons,
 * all editable only while the record returned by the hosting TabsActivity's getSzkSzk() has id 0.
 * onCreateView must run first, because it fills context, szkSzk and autoVinEditText, which every
 * other method reads. scan() starts a ZXing barcode scan on behalf of the activity, and
 * setVinFromScaner is the entry point for a scanned string: it trims, formats, stores and
 * validates it. checkVin validates the typed VIN and checks connectivity, then puts the VIN and
 * the tab activity into the application session and opens SzkSzkInfoListActivity for a result.
 */
package pl.velvevel.tlsdamages.Fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;

import java.io.File;

import pl.velvevel.tlsdamages.AppUtlis;
import pl.velvevel.tlsdamages.FormConst;
import pl.velvevel.tlsdamages.R;
import pl.velvevel.tlsdamages.TLSDamages;
import pl.velvevel.tlsdamages.activity.SzkSzkInfoListActivity;
import pl.velvevel.tlsdamages.activity.TabsActivity;
import pl.velvevel.tlsdamages.activity.ViewDialog;
import pl.velvevel.tlsdamages.entity.TLSDamagesSzkSzk;
import pl.velvevel.tlsdamages.webservice.ConnectionManager;
import pl.velvevel.tlsdamages.webservice.SysError;
import pl.velvevel.tlsdamages.widget.MyButton;

/**
 * This class represent form car data layout.
 */
public class FragmentCar extends Fragment {

    /**
     * Hosting activity, cast in onCreateView, so this fragment can only be placed in a
     * TabsActivity; any other host throws ClassCastException.
     */
    private TabsActivity context;
    /**
     * Record being edited, read from the activity once per view creation; an id of 0 is the
     * condition that enables the VIN controls.
     */
    private TLSDamagesSzkSzk szkSzk = null;
    /**
     * Error dialog shared by both branches of checkVin; its positive button closes it and resets
     * this field to null.
     */
    private ViewDialog dialog = null;
    private EditText autoVinEditText;

    // view
    private View view;
    private MyButton buttonScan;
    private MyButton buttonCheckVin;
    private MyButton buttonClearVin;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = (TabsActivity) getActivity();
        view = inflater.inflate(R.layout.fragment_car, container, false);
        ((TextView) view.findViewById(R.id.layoutTitle)).setText(R.string.general_data);

        szkSzk = context.getSzkSzk();

        // scan button
        buttonScan = (MyButton) view.findViewById(R.id.buttonScan);
        // The same id == 0 test gates the scan, check and clear buttons and the text field, so a
        // record with any other id shows its VIN read-only.
        buttonScan.setEnabled(szkSzk.getId() == 0);
        buttonScan.setButtonText(R.string.action_scanning);
        buttonScan.setImageText(R.string.fa_barcode);
        buttonScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scan(view);
            }
        });

        // check button
        buttonCheckVin = (MyButton) view.findViewById(R.id.buttonCheckVin);
        buttonCheckVin.setEnabled(szkSzk.getId() == 0);
        buttonCheckVin.setButtonText(R.string.action_check);
        buttonCheckVin.setImageText(R.string.fa_search);
        buttonCheckVin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkVin(view);
            }
        });

        // clear button
        buttonClearVin = (MyButton) view.findViewById(R.id.buttonClearVin);
        buttonClearVin.setEnabled(szkSzk.getId() == 0);
        buttonClearVin.setButtonText(R.string.action_clear);
        buttonClearVin.setImageText(R.string.fa_eraser);
        buttonClearVin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearVin(view);
            }
        });

        // vin
        autoVinEditText = (EditText) view.findViewById(R.id.autoVinText);
        autoVinEditText.setEnabled(szkSzk.getId() == 0);
        // A null VIN is shown as an empty field rather than the text "null".
        autoVinEditText.setText(szkSzk.getVin() != null ? szkSzk.getVin() : "");

        return view;
    }

    /**
     * Method starts barcode scanning of the vin number.
     *
     * @param        view view object.
     */
    public void scan(View view) {

        // The integrator is built with the activity, not the fragment, so the scan result arrives
        // in the activity's onActivityResult.
        IntentIntegrator integrator = new IntentIntegrator(context);
        integrator.setBeepEnabled(false);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);

        // Camera index 0 is requested explicitly instead of letting the scanner choose.
        integrator.setCameraId(0);
        integrator.setBarcodeImageEnabled(true);

        // The name is fixed, so each scan writes its barcode image to the same file in the images
        // directory and replaces the previous one.
        String fileName = "_VIN.png";
        Uri prUri = Uri.fromFile(new File(FormConst.getTlsDamagesImagesDir(), fileName));
        // The image path is passed to the scanner under the SCAN_RESULT_IMAGE_PATH extra key, as a
        // plain filesystem path taken from the file Uri.
        integrator.addExtra("SCAN_RESULT_IMAGE_PATH", prUri.getPath());

        integrator.initiateScan();
    }

    /**
     * Method clear vin label.
     *
     * @param        view view object.
     */
    public void clearVin(View view) {
        // Public overload with the View signature, so it can serve as a click handler; it
        // delegates to the private version.
        clearVin();
    }

    /**
     * Method clear vin label.
     *
     */
    private void clearVin() {
        autoVinEditText.setText("");
    }

    /**
     * Method check vin number.
     *
     * @param        view view object.
     */
    public void checkVin(View view) {
        // Validation runs before the connectivity check, but its error code is only reported when
        // a connection exists; offline, SYS_ERR_100 is shown whatever was typed.
        String v = autoVinEditText.getText().toString();
        String errorCode = AppUtlis.validateVIN(v);

        // A return of -1 means no connection; every other value is treated as connected.
        if (ConnectionManager.isInternetConnected(context) != -1) {
            // An empty error code from validateVIN means the VIN passed.
            if (errorCode.isEmpty()) {
                // store vin in session; photos taken on the history's code screens go to this form
                ((TLSDamages) context.getApplication()).getSession().setVin(v);
                ((TLSDamages) context.getApplication()).getSession().setTabContext(context);

                Intent intent = new Intent(context, SzkSzkInfoListActivity.class);
                // The list activity receives position 0 under a key read from string resources, so
                // the key text must match what that activity reads.
                intent.putExtra(getResources().getString(R.string.position), 0);
                // Request code CHECK_VIN identifies this lookup when its result comes back.
                startActivityForResult(intent, FormConst.CHECK_VIN);

            } else {
                dialog = new ViewDialog();
                dialog.showInfoWarningErrorDialog(context, ViewDialog.DialogType.ERROR, getString(R.string.error), getString(SysError.getDescription(errorCode)));
                // The positive button is looked up after the dialog is shown, and its listener is
                // replaced so that a click closes the dialog and releases the field.
                MyButton btn_positive = (MyButton) dialog.findViewById(R.id.dialog_positive_btn);
                btn_positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.close();
                        dialog = null;
                    }
                });
            }
        } else {
            dialog = new ViewDialog();
            dialog.showInfoWarningErrorDialog(context, ViewDialog.DialogType.ERROR, getString(R.string.error), getString(SysError.getDescription(SysError.SYS_ERR_100)));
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

    /**
     * This method formats the vin number and stores it in the session.
     */
    private void selectVin(String scanVin) {
        // When formatting yields an empty string, neither the text field nor the session is
        // touched, so the raw scan text written earlier stays visible.
        String s = AppUtlis.formatVin(scanVin);
        if (!s.isEmpty()) {
            autoVinEditText.setText(s);
            ((TLSDamages) context.getApplication()).getSession().setVin(s);
        }
    }

    /**
     * This method read data form barcode scan result.
     * @param    vinString vin id.
     */
    public void setVinFromScaner(String vinString) {

        // The raw scan is shown first; selectVin overwrites it with the formatted value if
        // formatting succeeds.
        autoVinEditText.setText(vinString);

        // Anything longer than 17 characters is cut to 17, the VIN length; for example a
        // 20-character scan keeps characters 0 to 16.
        if (vinString != null && vinString.length() > 17) {
            vinString = vinString.substring(0, 17);
        }

        selectVin(vinString);
        // Validation runs on the truncated value; a non-empty code opens a cancellable error
        // dialog.
        final String vinErrorCode = AppUtlis.validateVIN(vinString);
        if (!vinErrorCode.isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(SysError.getDescription(vinErrorCode));
            builder.setCancelable(true);
            builder.setTitle(R.string.error);
            // The dialog has no buttons, so it closes by being cancelled, and cancelling clears
            // the VIN field.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                    if (!vinErrorCode.isEmpty()) {
                        clearVin();
                    }
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }
}
