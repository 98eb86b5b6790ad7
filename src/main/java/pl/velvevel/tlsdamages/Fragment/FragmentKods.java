/*
 * Shows the damage codes of the form held by the hosting TabsActivity as a checkable list, and
 * lets the user add, edit or remove them. onCreateView builds the SzkKodAdapter over
 * context.getSzkSzk().getKods() and wires the select-all checkbox and the three buttons. Every
 * other method reads the adapter, so onCreateView must run first. Add and edit start another
 * activity for a result through the TabsActivity, and a returned code can then be merged by id
 * with addSzkKod(TLSDamagesSzkKod). Removal asks for confirmation, then deletes each checked code
 * through SzkKodDao and drops it from the adapter.
 */
package pl.velvevel.tlsdamages.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.velvevel.tlsdamages.FormConst;
import pl.velvevel.tlsdamages.R;
import pl.velvevel.tlsdamages.TLSDamages;
import pl.velvevel.tlsdamages.activity.SzkKodActivity;
import pl.velvevel.tlsdamages.activity.SzkKodAdapter;
import pl.velvevel.tlsdamages.activity.TabsActivity;
import pl.velvevel.tlsdamages.activity.ViewDialog;
import pl.velvevel.tlsdamages.db.SzkKodDao;
import pl.velvevel.tlsdamages.entity.TLSDamagesSzkKod;
import pl.velvevel.tlsdamages.widget.ImageCarActivity1;
import pl.velvevel.tlsdamages.widget.MyButton;

public class FragmentKods extends ListFragment {
    private SzkKodAdapter szkKodAdapter;
    private SzkKodDao szkKodDao;
    private TabsActivity context;
    private ArrayList<TLSDamagesSzkKod> kodList = null;
    private CheckBox selectAllKodsCheckBox;
    /**
     * One field serves every warning and question dialog of this fragment, and the button
     * listeners read it when clicked, so each new dialog replaces the reference that earlier
     * listeners see.
     */
    private ViewDialog dialog = null;
    private View view;
    private MyButton addSzkKodButton;
    private MyButton editSzkKodButton;
    private MyButton removeSzkKodButton;
    public FragmentKods() {
        // getActivity() is read here before the fragment is attached; onCreateView assigns context
        // again from the attached activity, and the other methods use that later value.
        context = (TabsActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_kods, container, false);
        context = (TabsActivity) getActivity();
        ((TextView) view.findViewById(R.id.layoutTitle)).setText(R.string.szkKods);
        szkKodDao = new SzkKodDao(context);
        szkKodAdapter = new SzkKodAdapter(context, R.layout.kod_list_row_layout, context.getSzkSzk().getKods(),true);
        selectAllKodsCheckBox = (CheckBox) view.findViewById(R.id.kodsSelectAll);
        if (selectAllKodsCheckBox != null) {
            selectAllKodsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Sets the checked flag on every item of the adapter rather than on the row
                    // views, then notifyDataSetChanged redraws the rows so their checkboxes match;
                    // unchecking the box clears every item.
                    for (int i = 0; i < szkKodAdapter.getCount(); i++) {
                        szkKodAdapter.getItem(i).setChecked(isChecked);
                    }
                    szkKodAdapter.notifyDataSetChanged();
                }
            });
        }

        setListAdapter(szkKodAdapter);
        szkKodAdapter.notifyDataSetInvalidated();

        addSzkKodButton = (MyButton) view.findViewById(R.id.addSzkKodButton);
        addSzkKodButton.setButtonText(R.string.actionAddSzkKod);
        addSzkKodButton.setImageText(R.string.fa_pluss);
        addSzkKodButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addSzkKod(view);
            }
        });
        editSzkKodButton = (MyButton) view.findViewById(R.id.editSzkKodButton);
        editSzkKodButton.setButtonText(R.string.actionEditSzkKod);
        editSzkKodButton.setImageText(R.string.fa_pencil_alt);
        editSzkKodButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showKodEditForm(view);
            }
        });
        removeSzkKodButton = (MyButton) view.findViewById(R.id.removeSzkKodButton);
        removeSzkKodButton.setButtonText(R.string.action_remove_selected);
        removeSzkKodButton.setImageText(R.string.fa_trash_alt);
        removeSzkKodButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeSelectedSzkKods(view);
            }
        });
        return view;
    }



    private void addSzkKod(View view) {
        ((TLSDamages) getActivity().getApplication()).getSession().setTabContext(context);
        // Stores the hosting TabsActivity in the application session, then opens ImageCarActivity1
        // with a fresh code, not the SzkKodActivity that the edit button uses.
        Intent intent = new Intent(context, ImageCarActivity1.class);
        TLSDamagesSzkKod szkKod = new TLSDamagesSzkKod();
        // a new, not yet saved code gets a negative temporary id below the id of every code of
        // the form, so that adding never replaces one of them
        szkKod.setId(-1);
        for (TLSDamagesSzkKod kod : context.getSzkSzk().getKods())
            szkKod.setId(Math.min(szkKod.getId(), kod.getId() - 1));
        // The code travels under the key text of R.string.szkKod, and the receiving activity must
        // read it with the same key.
        intent.putExtra(getResources().getString(R.string.szkKod), szkKod);
        // Request code ADD_SZK_KOD is shared with the edit form, so the result handler cannot tell add from
        // edit by code. The by-id replace in addSzkKod(TLSDamagesSzkKod) covers both cases.
        context.startActivityForResult(intent, FormConst.ADD_SZK_KOD);
    }

    public void showKodEditForm(View view) {
        ((TLSDamages) getActivity().getApplication()).getSession().setTabContext(context);
        // Exactly one checked code opens SzkKodActivity on that code; none shows a "nothing
        // selected" warning, and two or more show a warning asking for a single selection.
        final List<TLSDamagesSzkKod> sel = szkKodAdapter.getSelected();
        if (sel.size() == 1) {
            Intent intent = new Intent(context, SzkKodActivity.class);
            intent.putExtra(getResources().getString(R.string.szkKod), sel.get(0));
            context.startActivityForResult(intent,FormConst.ADD_SZK_KOD);
        }else if (sel.size() == 0) {
            dialog = new ViewDialog();
            dialog.showInfoWarningErrorDialog(context, ViewDialog.DialogType.WARNING, getString(R.string.info), getString(R.string.layout_no_selected_objects_to_edit));
            final MyButton btn_positive = (MyButton) dialog.findViewById(R.id.dialog_positive_btn);
            btn_positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the field after closing leaves no reference to a dismissed dialog.
                    dialog.close();
                    dialog = null;
                }
            });
        } else {
            dialog = new ViewDialog();
            dialog.showInfoWarningErrorDialog(context, ViewDialog.DialogType.WARNING, getString(R.string.info), getString(R.string.layout_select_one_objects_to_edit));
            final MyButton btn_positive = (MyButton) dialog.findViewById(R.id.dialog_positive_btn);
            btn_positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.close();
                    dialog = null;
                }
            });
        }
    }

    public void removeSelectedSzkKods(View view) {
        // An empty or null selection only shows a warning; otherwise nothing is deleted until the
        // user confirms in the question dialog.
        final ArrayList<TLSDamagesSzkKod> sel = szkKodAdapter.getSelected();
        if (sel == null || sel.isEmpty()) {
            dialog = new ViewDialog();
            dialog.showInfoWarningErrorDialog(context, ViewDialog.DialogType.WARNING, getString(R.string.info), getString(R.string.layout_no_selected_objects_to_remove));
            final MyButton btn_positive = (MyButton) dialog.findViewById(R.id.dialog_positive_btn);
            btn_positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.close();
                }
            });
        } else {
            dialog = new ViewDialog();
            dialog.showInfoWarningErrorDialog(context, ViewDialog.DialogType.QUESTION, getString(R.string.layout_remove), getString(R.string.layout_remove_question));
            final MyButton btn_negative = (MyButton) dialog.findViewById(R.id.dialog_negative_btn);
            btn_negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.close();
                    dialog = null;
                }
            });
            final MyButton btn_positive = (MyButton) dialog.findViewById(R.id.dialog_positive_btn);
            btn_positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Runs only on confirmation. sel was taken when the dialog opened, and each
                    // entry is checked again, so only codes still checked are removed: first from
                    // storage through SzkKodDao, then from the list.
                    for (TLSDamagesSzkKod szkKod : sel) {
                        if (szkKod.isChecked()) {
                            szkKodDao.remove(szkKod);
                            szkKodAdapter.remove(szkKod);
                        }
                    }
                    dialog.close();
                    dialog = null;
                }
            });
        }
    }
    public ArrayList<TLSDamagesSzkKod> addSzkKod(TLSDamagesSzkKod tlsDamagesSzkKod) {
        // replace an existing entry with the same id
        for (int i = 0; i < szkKodAdapter.getCount(); i++) {
            if (szkKodAdapter.getItem(i).getId() == tlsDamagesSzkKod.getId()) {
                // The break stops after the first match, because removing shifts the positions the
                // loop counts through; only one entry with the id is replaced.
                szkKodAdapter.remove(szkKodAdapter.getItem(i));
                break;
            }
        }
        // The code is appended at the end, so an edited code moves to the bottom: editing B in
        // [A(1), B(2), C(3)] gives [A, C, B]. An id not yet in the list is simply added.
        szkKodAdapter.add(tlsDamagesSzkKod);
        szkKodAdapter.notifyDataSetInvalidated();
        return szkKodAdapter.getAll();
    }
    /**
     * Reads the adapter, so it is only valid after onCreateView has built it.
     */
    public ArrayList<TLSDamagesSzkKod> getKodList() {
        return szkKodAdapter.getAll();
    }
}
