/*
 * Lets a logged-in user pick a position from the list stored by the last online login and then
 * moves on. onCreate loads every stored position into the spinner. Confirming puts the selected
 * position into the application session, then opens GridMenuActivity if the local dictionary holds
 * element entries; otherwise it offers to open TLSynchronizeDataActivity to synchronise first.
 * With nothing selected an error dialog appears, and Back closes an open dialog or logs out.
 */
package pl.velvevel.tlsdamages.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import pl.velvevel.tlsdamages.FormConst;
import pl.velvevel.tlsdamages.R;
import pl.velvevel.tlsdamages.TLSDamages;
import pl.velvevel.tlsdamages.db.MagPosDao;
import pl.velvevel.tlsdamages.db.SysDicDao;
import pl.velvevel.tlsdamages.entity.TLSDamagesMagPos;
import pl.velvevel.tlsdamages.entity.TLSDamagesSysDic;
import pl.velvevel.tlsdamages.webservice.CrashHandler;
import pl.velvevel.tlsdamages.webservice.SysError;
import pl.velvevel.tlsdamages.widget.MyButton;

public class MagActivity extends OptionMenuActivity {
    private Spinner spinnerMag;
    private ArrayAdapter<TLSDamagesMagPos> magazynSpinnerAdapter;
    private SysDicDao dicDao;
    private List<TLSDamagesMagPos> magPosList;
    private Spinner mag_spinner;
    private MyButton confirmButton;
    private MagPosDao magPosDao;
    /**
     * Dialog currently shown, or null; Back uses it to choose between closing the dialog and
     * logging out.
     */
    private ViewDialog dialog = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
        setContentView(R.layout.mag_layout);
        TextView layoutText = (TextView) findViewById(R.id.layoutTitle);
        layoutText.setText(R.string.title_tls_select_mag);
        magPosDao = new MagPosDao(this);
        dicDao = new SysDicDao(this);
        magPosList = magPosDao.getAll();
        spinnerMag = (Spinner) findViewById(R.id.mag_spinner);

        ArrayAdapter<TLSDamagesMagPos> spinnerArrayAdapter = new ArrayAdapter<TLSDamagesMagPos>(this,
                R.layout.spinner_item_selected);
        // The adapter shows each position through its toString in the selected-item and drop-down
        // layouts.
        spinnerArrayAdapter.addAll(magPosList);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinnerMag.setAdapter(spinnerArrayAdapter);
        if (!(magPosList == null) && (!magPosList.isEmpty())) {
        if ((magPosList.size() == 0)) {
            TLSDamagesMagPos mp = magPosList.get(0);
            int selMagPos = -1;
            for (int i = 0; i < magazynSpinnerAdapter.getCount(); i++) {
                if (magazynSpinnerAdapter.getItem(i).getTlsId() == mp.getTlsId()) {
                    selMagPos = i;
                }
            }
            Spinner mpSp = (Spinner) findViewById(R.id.mag_spinner);
            mpSp.setSelection(selMagPos);
        }
        }

        confirmButton = (MyButton)findViewById(R.id.confirmButton);
        confirmButton.setButtonText(R.string.action_cinfirm);
        confirmButton.setImageText(R.string.fa_select);
        // The confirm button calls confirmMag with itself as the view.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmMag(view);
            }
        });
    }

    public void refreshSpinners(View view) {
        magazynSpinnerAdapter.clear();
        for (TLSDamagesMagPos m : magPosList) {
            magazynSpinnerAdapter.add(m);
        }
    }

    public void confirmMag(View view){

        Spinner elem = (Spinner) findViewById(R.id.mag_spinner);
        // The choice is read from the spinner itself; an empty position list yields null and the
        // error branch.
        TLSDamagesMagPos magazyn = (TLSDamagesMagPos)elem.getSelectedItem();
        if(magazyn!=null){
            ((TLSDamages)getApplication()).getSession().setMagPos(magazyn);
            // Element entries in the local dictionary decide the next screen: if there are any,
            // the grid menu opens; if there are none, the user is asked to synchronise.
            List<TLSDamagesSysDic> elements = this.dicDao.getChildrenByParentName(FormConst.DIC_NAME_ELEMENT);
            if(!elements.isEmpty()){
                Intent intent = new Intent(getApplicationContext(), GridMenuActivity.class);
                startActivity(intent);
                finish();
            }else{
                dialog = new ViewDialog();
                dialog.showInfoWarningErrorDialog(this, ViewDialog.DialogType.QUESTION, getString(R.string.layout_synchronize_), getString(R.string.layout_synchronize_question));
                MyButton btn_negative = (MyButton)dialog.findViewById(R.id.dialog_negative_btn);
                btn_negative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.close();
                        dialog = null;
                    }
                });
                MyButton btn_positive = (MyButton)dialog.findViewById(R.id.dialog_positive_btn);
                btn_positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The positive button opens synchronisation and closes this screen; the
                        // negative button only closes the dialog, and the position stays in the
                        // session.
                        dialog.close();
                        dialog = null;
                        Intent intent = new Intent(getApplicationContext(), TLSynchronizeDataActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
            }
        }else{
            dialog = new ViewDialog();
            // Shown when no position is selected, with the MAG_ERR_1001 description as its
            // message.
            dialog.showInfoWarningErrorDialog(this, ViewDialog.DialogType.ERROR, getString(R.string.error),getString(SysError.getDescription(SysError.MAG_ERR_1001)));
            MyButton btn_positive = (MyButton)dialog.findViewById(R.id.dialog_positive_btn);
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
        if(dialog != null){
            dialog.close();
            dialog = null;
        }else {
            // Back with no open dialog calls logout() instead of returning to the previous screen.
            logout();
        }
    }

}
