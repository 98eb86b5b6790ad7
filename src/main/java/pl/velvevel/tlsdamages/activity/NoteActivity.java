/*
 * Edits a note passed in by the calling activity and hands it back. The text arrives as an intent
 * extra keyed by the fieldNote string resource and is placed in the field with the cursor at its
 * end. On confirm, the text is written into the same intent under the same key and returned with
 * RESULT_OK before the screen closes.
 */
package pl.velvevel.tlsdamages.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import pl.velvevel.tlsdamages.R;
import pl.velvevel.tlsdamages.webservice.CrashHandler;
import pl.velvevel.tlsdamages.widget.MyButton;

public class NoteActivity extends OptionMenuActivity{

    private EditText editText;
    private MyButton preparingNoteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
        setContentView(R.layout.note_layout);

        TextView layoutText = (TextView) findViewById(R.id.layoutTitle);
        layoutText.setText(R.string.note);

        editText = (EditText) findViewById(R.id.noteEditText);
        // The intent must carry extras; the value under the fieldNote key is cast to String, and a
        // null value leaves the field empty.
        editText.setText((String)this.getIntent().getExtras().get(getResources().getString(R.string.fieldNote)));
        editText.setSelection(editText.getText().toString().length());
        preparingNoteButton = (MyButton)findViewById(R.id.prepareNoteButton);
        preparingNoteButton.setButtonText(R.string.ok);
        preparingNoteButton.setImageText(R.string.fa_check);
        preparingNoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmPreparingNote(view);
            }
        });

    }

    public void confirmPreparingNote(View view){
        Intent intent = this.getIntent();
        // The launching intent is reused as the result, so any other extras it carried are
        // returned as well.
        intent.putExtra(getResources().getString(R.string.fieldNote),editText.getText().toString());

        setResult(RESULT_OK, intent);
        finish();
    }

}
