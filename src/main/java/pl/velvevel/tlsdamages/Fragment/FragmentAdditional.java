/*
 * Shows and edits the additional data of a damage record taken from the host TabsActivity: event
 * place, lot, victim, doer company, doer person, event date, note and cause. Buttons open picker
 * activities through the host's startActivityForResult, and the setters here only put picked
 * values into text views. updateSzkSzkFields copies the radio choice and the chosen cause back
 * into a record. Views, context and szkSzk are set in onCreateView, so every other method needs it
 * to have run first. Choosing Plac clears the lot, victim and doer data on both the record and the
 * screen.
 */
package pl.velvevel.tlsdamages.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import pl.velvevel.tlsdamages.AppUtlis;
import pl.velvevel.tlsdamages.FormConst;
import pl.velvevel.tlsdamages.R;
import pl.velvevel.tlsdamages.TLSDamages;
import pl.velvevel.tlsdamages.activity.LogLotListActivity;
import pl.velvevel.tlsdamages.activity.NoteActivity;
import pl.velvevel.tlsdamages.activity.SelectingDateTimeActivity;
import pl.velvevel.tlsdamages.activity.SysKntListActivity;
import pl.velvevel.tlsdamages.activity.SysOsbListActivity;
import pl.velvevel.tlsdamages.activity.TabsActivity;
import pl.velvevel.tlsdamages.activity.ViewDialog;
import pl.velvevel.tlsdamages.db.SysDicDao;
import pl.velvevel.tlsdamages.entity.TLSDamagesSysDic;
import pl.velvevel.tlsdamages.entity.TLSDamagesSysKnt;
import pl.velvevel.tlsdamages.entity.TLSDamagesSysOsb;
import pl.velvevel.tlsdamages.entity.TLSDamagesSzkSzk;
import pl.velvevel.tlsdamages.entity.TLSDamegesLogLot;
import pl.velvevel.tlsdamages.webservice.ConnectionManager;
import pl.velvevel.tlsdamages.webservice.SysError;
import pl.velvevel.tlsdamages.widget.MyButton;

public class FragmentAdditional extends Fragment {

    private RadioButton radio_Transport, radio_Plac;

    private Button lotButton;
    private Button victimButton;
    private Button doerKntButton;
    private Button doerOsbButton;
    private Button eventDateButton;
    private Button noteButton;

    private TextView lotTextView;
    private TextView victimTextView;
    private TextView doerKntTextView;
    private TextView doerOsbTextView;
    private TextView eventDateView;
    private TextView noteTextView;

	private Spinner causeSpinner;
    /**
     * Record read from the host in onCreateView and used by the radio listener, the restore of
     * saved values and chooseNote; if the host had none it stays null and no saved values are
     * shown.
     */
    private TLSDamagesSzkSzk szkSzk = null;

    private ArrayAdapter<TLSDamagesSysDic> causeSpinnerAdapter;

    private View view;
    private TabsActivity context;
    private RadioGroup radioGroup = null;

    private SysDicDao dicDao;

    /**
     * Error dialog opened by chooseLogLot; its OK button closes it and sets this back to null.
     */
    private ViewDialog dialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

        context = (TabsActivity) getActivity();
        view = inflater.inflate(R.layout.fragment_additional, container, false);
        szkSzk = context.getSzkSzk();

		TextView title = (TextView) view.findViewById(R.id.layoutTitle);
		title.setText(R.string.additional_data);

        dicDao = new SysDicDao(context);

        causeSpinner = (Spinner) view.findViewById(R.id.cause_spinner);
        // Items are shown through their toString in the selected-item layout; the list starts
        // empty and is filled by refreshSpinners.
        causeSpinnerAdapter = new ArrayAdapter<TLSDamagesSysDic>(context,R.layout.spinner_item_selected);
        causeSpinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        causeSpinner.setAdapter(causeSpinnerAdapter);


        eventDateView = (TextView) view.findViewById(R.id.eventDateTextId);
        lotTextView = (TextView) view.findViewById(R.id.lotTextId);
        victimTextView = (TextView) view.findViewById(R.id.victimTextId);
        doerKntTextView = (TextView) view.findViewById(R.id.doerKntTextId);
        doerOsbTextView = (TextView) view.findViewById(R.id.doerOsbTextId);

        noteTextView = (TextView) view.findViewById(R.id.noteId);

        eventDateButton = (Button) view.findViewById(R.id.eventDateButton);
		eventDateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                chooseEventDate(v);
			}
		});

        lotButton = (Button) view.findViewById(R.id.lotButton);
        lotButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                chooseLot(v);
			}
		});

        victimButton = (Button) view.findViewById(R.id.victimButton);
        victimButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                chooseVictim(v);
			}
		});

        doerKntButton = (Button) view.findViewById(R.id.doerKntButton);
        doerKntButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                chooseDoerKnt(v);
			}
		});

        doerOsbButton = (Button) view.findViewById(R.id.doerOsbButton);
        doerOsbButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                chooseDoerOsb(v);
			}
		});

        noteButton = (Button) view.findViewById(R.id.noteButton);
        noteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                chooseNote(v);
			}
		});

        radioGroup = (RadioGroup)view.findViewById(R.id.radioGroup);
        // This also fires for the setChecked calls further down, so on first display the
        // unchanged-place branch is what fills the lot, victim and doer text views from the
        // record.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radio_Transport) {
                    // Place equals the one stored, so the record is left alone and only the text
                    // views are refilled.
                    if(FormConst.SZK_EVENT_PLACE_TRANSPORT.equals(context.getSzkSzk().getEventPlace())){
                        // TO BYŁO ZAZNACZONE -> tylko odśwież wyświetlane dane
                        System.out.println("TO BYLO ZAZNACZONE BRAK ZMIAN NIE ROBIE NIC");
                        lotTextView.setText(szkSzk.getLotTLSLoadNrExternal());
                        victimTextView.setText(szkSzk.getVictimAcronym());
                        doerKntTextView.setText(szkSzk.getDoerKntAcronym());
                        doerOsbTextView.setText(szkSzk.getDoerOsbFirstNameSurname());
                    }else{
                        // Switching to transport stores the place and sets the location id to -1,
                        // while the lot, victim and doer fields are kept.
                        context.getSzkSzk().setEventPlace(FormConst.SZK_EVENT_PLACE_TRANSPORT);
                        szkSzk.setLocTLSId(-1L);

                        System.out.println("NASTAPILA ZMIANA ROZPOCZYNAM CZYSZCZENIE");
                    }
                } else if (checkedId == R.id.radio_Plac) {
                    if(context != null && context.getSzkSzk() != null) {
                        if (FormConst.SZK_EVENT_PLACE_PLAC.equals(context.getSzkSzk().getEventPlace())) {
                            // TO BYŁO ZAZNACZONE -> tylko odśwież wyświetlane dane
                            System.out.println("TO BYLO ZAZNACZONE BRAK ZMIAN NIE ROBIE NIC");
                            lotTextView.setText(szkSzk.getLotTLSLoadNrExternal());
                            victimTextView.setText(szkSzk.getVictimAcronym());
                            doerKntTextView.setText(szkSzk.getDoerKntAcronym());
                            doerOsbTextView.setText(szkSzk.getDoerOsbFirstNameSurname());
                        } else {
                            context.getSzkSzk().setEventPlace(FormConst.SZK_EVENT_PLACE_PLAC);
                            // Switching to Plac takes the location id from the session's magPos in
                            // the application object, then clears lot, victim, doer company and
                            // doer person, each id to -1 and each text to empty, on screen and in
                            // the record.
                            szkSzk.setLocTLSId(((TLSDamages) context.getApplication()).getSession().getMagPos().getTlsId());
                            szkSzk.setLotTLSId(-1L);

                            System.out.println("ZMIANA ROZPOCZYNAM CZYSZCZENIE");

                            // Zeruje nr zlecenia
                            lotTextView.setText("");
                            szkSzk.setLotTLSId(-1L);
                            szkSzk.setLotTLSLoadNrExternal("");
                            // Zeruje Pokrzywdzonego
                            victimTextView.setText("");
                            szkSzk.setVictimTLSId(-1L);
                            szkSzk.setVictimAcronym("");
                            // Zeruje Sprawcę
                            doerKntTextView.setText("");
                            szkSzk.setDoerKntTLSId(-1L);
                            szkSzk.setDoerKntAcronym("");
                            // Kierowcę
                            doerOsbTextView.setText("");
                            szkSzk.setDoerOsbTLSId(-1L);
                            szkSzk.setDoerOsbFirstName("");
                            szkSzk.setDoerOsbSurname("");

                        }
                    }
                }
            }
        });

        radio_Transport = (RadioButton) view.findViewById(R.id.radio_Transport);
        radio_Plac = (RadioButton) view.findViewById(R.id.radio_Plac);

        // Zaznacz miejsce zdarzenia zapisane w szkodzie
        if(szkSzk != null && szkSzk.getEventPlace() != null && !szkSzk.getEventPlace().isEmpty()) {
            radio_Transport.setChecked(szkSzk.getEventPlace().equals(FormConst.SZK_EVENT_PLACE_TRANSPORT));
            radio_Plac.setChecked(szkSzk.getEventPlace().equals(FormConst.SZK_EVENT_PLACE_PLAC));
        }

        if (szkSzk != null) {
			// Uzupełnij wartości słownikowe w spinnerach
			refreshSpinners(null);

			// Zaznacz zapisaną przyczynę szkody
			int selCausePos = -1;
			// Positions refer to the list refreshSpinners just loaded. If several items match, the
			// last one wins; with no match selCausePos stays -1. Example: ids 5, 9, 12 and a saved
			// cause of 9 give position 1.
			for (int i = 0; i < causeSpinnerAdapter.getCount(); i++) {
				if (causeSpinnerAdapter.getItem(i).getTlsId() == szkSzk
						.getCauseTLSId()) {
					selCausePos = i;
				}
			}
			// Finds the same spinner view as causeSpinner, by the same id.
			Spinner scSp = (Spinner) view.findViewById(R.id.cause_spinner);
			scSp.setSelection(selCausePos);

            TextView edTV = (TextView) view.findViewById(R.id.eventDateTextId);
			// The stored date text is shown as it is, not reformatted with the pattern used by
			// setEventDate.
			edTV.setText(szkSzk.getEventDate());

            TextView nTV = (TextView) view.findViewById(R.id.noteId);
			nTV.setText(szkSzk.getNote());

		} else {
			System.out.println("SZKODA ZOSTALA WYNULOWANA");
		}

		return view;
	}

    public void chooseLot(View view) {
        chooseLogLot();
    }

    private void chooseLogLot() {
        // The lot list needs a connection, meaning any result other than -1, and a VIN that
        // validateVIN accepts, which it signals with an empty error code. Otherwise an error
        // dialog shows the code's description, or SYS_ERR_100 when offline.
        if (ConnectionManager.isInternetConnected(context)!=-1) {
            String v = context.getSzkSzk().getVin();
            String errorCode = AppUtlis.validateVIN(v);
            if(errorCode.isEmpty()){
                Intent intent = new Intent(context, LogLotListActivity.class);
                // Every picker here passes position 0 under a key read from string resources.
                intent.putExtra(getResources().getString(R.string.position), 0);
                // Each picker uses its own FormConst request code so the results can be told apart.
                context.startActivityForResult(intent, FormConst.SELECTING_LOT);
            }else{
                dialog = new ViewDialog();
                dialog.showInfoWarningErrorDialog(context, ViewDialog.DialogType.ERROR, getString(R.string.error), getString(SysError.getDescription(errorCode)));
                // The positive button is given a handler that closes the dialog and drops the
                // reference.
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

    public void chooseVictim(View view) {
        // Opens the same company list as chooseDoerKnt, told apart only by the victim request
        // code.
        Intent intent = new Intent(context, SysKntListActivity.class);
        intent.putExtra(getResources().getString(R.string.position), 0);
        context.startActivityForResult(intent, FormConst.SELECTING_VICTIM_KNT);
    }

    public void chooseDoerKnt(View view) {
        Intent intent = new Intent(context, SysKntListActivity.class);
        intent.putExtra(getResources().getString(R.string.position), 0);
        context.startActivityForResult(intent, FormConst.SELECTING_DOER_KNT);
    }

    public void chooseDoerOsb(View view) {
        Intent intent = new Intent(context, SysOsbListActivity.class);
        intent.putExtra(getResources().getString(R.string.position), 0);
        context.startActivityForResult(intent, FormConst.SELECTING_DOER_OSB);
    }

    public void chooseEventDate(View view) {
        Intent intent = new Intent(context, SelectingDateTimeActivity.class);
        intent.putExtra(getResources().getString(R.string.position), 0);
        context.startActivityForResult(intent, FormConst.SELECTING_DATE_TIME);
    }

    public void chooseNote(View view) {
        Intent intent = new Intent(context, NoteActivity.class);
        // Passes the current note, or an empty string when it is null, under the fieldNote key.
        intent.putExtra(getResources().getString(R.string.fieldNote), szkSzk.getNote() != null ? szkSzk.getNote() : "");
        context.startActivityForResult(intent, FormConst.PREPARING_NOTE);
    }

    /**
     * Display only: the lot's external number, client, carrier and driver summary fill the lot,
     * victim, doer company and doer person views; the record is not changed here.
     */
    public void setLot(TLSDamegesLogLot lot) {
        lotTextView.setText(lot.getNrExternal());
        victimTextView.setText(lot.getClientAcronym());
        doerKntTextView.setText(lot.getCarrierAcronym());
        doerOsbTextView.setText(lot.getDriverSummary());
    }

    public void setVictimKnt(TLSDamagesSysKnt victim) {
        victimTextView.setText(victim.getAcronym());
    }

    public void setDoerKnt(TLSDamagesSysKnt doerKnt) {
        doerKntTextView.setText(doerKnt.getAcronym());
    }

    public void setDoerOsb(TLSDamagesSysOsb doerOsb) {
        doerOsbTextView.setText(doerOsb.getSummary());
    }

    public void setEventDate(Date eventDate) {
        // Formats to whole minutes on a 24-hour clock, with zero-padded fields; only the text view
        // is updated.
        eventDateView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(eventDate));
    }

    public void setNote(String note) {
        noteTextView.setText(note);
    }

	public void refreshSpinners(View view) {
		// Clearing first keeps repeated calls from adding the causes twice; the list holds the
		// dictionary children under the cause parent name, in the order the DAO returns them.
		causeSpinnerAdapter.clear();
		List<TLSDamagesSysDic> przyczyny = dicDao
				.getChildrenByParentName(FormConst.DIC_NAME_PRZYCZYNY);
		for (TLSDamagesSysDic dic : przyczyny) {
			causeSpinnerAdapter.add(dic);
		}
	}

    public void updateSzkSzkFields(TLSDamagesSzkSzk szkSzk) {
        // If no button is checked, the record's place is left as it is.
        if(radioGroup.getCheckedRadioButtonId() == R.id.radio_Transport){
            szkSzk.setEventPlace(FormConst.SZK_EVENT_PLACE_TRANSPORT);
        }else if(radioGroup.getCheckedRadioButtonId() == R.id.radio_Plac){
            szkSzk.setEventPlace(FormConst.SZK_EVENT_PLACE_PLAC);
        }

        TLSDamagesSysDic cause = ((TLSDamagesSysDic) causeSpinner
                .getSelectedItem());
        // With nothing selected in the spinner, the record's cause is left as it is.
        if (cause != null)
            szkSzk.setCauseTLSId(cause.getTlsId());
    }

    public TLSDamagesSzkSzk getSzkSzk() {
		return szkSzk;
	}

}
