/*
 * The OK button calls confirmDateTime. It merges both pickers into one Calendar, puts the Date
 * into the launching Intent and finishes with that Intent as the result, so the caller reads it
 * when the activity result arrives.
 */
package pl.velvevel.tlsdamages.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

import pl.velvevel.tlsdamages.R;
import pl.velvevel.tlsdamages.webservice.CrashHandler;

/**
 * Lets the user pick a date and a time (24-hour, to the minute), starting at now, and returns them
 * as a java.util.Date extra under the selecting_date_time key with RESULT_OK.
 */
public class SelectingDateTimeActivity extends OptionMenuActivity {

    private DatePicker datePicker;
    private TimePicker timePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the process-wide default handler each time this screen is created, so uncaught
        // exceptions on any thread reach CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
        setContentView(R.layout.activity_selecting_date_time);

        datePicker = (DatePicker) findViewById(R.id.datePicker);
        timePicker = (TimePicker) findViewById(R.id.timePicker);
        // Changes only the display; getCurrentHour still returns 0 to 23.
        timePicker.setIs24HourView(true);

        Button okButton = (Button) findViewById(R.id.selectDateTimeButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDateTime(view);
            }
        });
    }

    public void confirmDateTime(View view) {
        Calendar calendar = Calendar.getInstance();
        // Clears the seconds and milliseconds that getInstance filled from the current time, so
        // the date holds whole minutes. For example, picking 14:05 at 14:07:33.250 gives
        // 14:05:00.000.
        calendar.clear();
        // DatePicker and Calendar both count months from 0, so the month passes through unchanged.
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getCurrentHour(), timePicker.getCurrentMinute());
        Date date = calendar.getTime();

        // Reuses the Intent that started this screen, so its extras also go back to the caller.
        Intent intent = this.getIntent();
        intent.putExtra(getResources().getString(R.string.selecting_date_time), date);

        setResult(RESULT_OK, intent);
        finish();
    }
}
