/*
 * Shows a reminder screen whose message is chosen by the integer extra "dialogReminderContent": 0
 * through 6 select one of seven strings, and any other value keeps the first. "Got it" opens the
 * splash screen and closes this one, Cancel only closes it, and the back key does nothing, so the
 * buttons are the only way out.
 */
package com.torberio.scoopnews;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ReminderDialogActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sn_reminder_layout);

        TextView title = (TextView) findViewById(R.id.reminder_title_text);
        TextView content = (TextView) findViewById(R.id.reminder_content_text);
        Button btnOK = (Button) findViewById(R.id.button_ok);
        Button btnCancel = (Button) findViewById(R.id.button_cancel);

        title.setText(R.string.app_name);
        // Starts at the first string so the default branch falls back to it; for example a value
        // of 9 shows dialog_reminder_content_1.
        int id = R.string.dialog_reminder_content_1;
        // A missing key reads as 0, but the starting intent must still carry extras.
        int dialogReminderContent = getIntent().getExtras().getInt("dialogReminderContent", 0);
        switch(dialogReminderContent){
            case 0:
                id = R.string.dialog_reminder_content_1;
                break;
            case 1:
                id = R.string.dialog_reminder_content_2;
                break;
            case 2:
                id = R.string.dialog_reminder_content_3;
                break;
            case 3:
                id = R.string.dialog_reminder_content_4;
                break;
            case 4:
                id = R.string.dialog_reminder_content_5;
                break;
            case 5:
                id = R.string.dialog_reminder_content_6;
                break;
            case 6:
                id = R.string.dialog_reminder_content_7;
                break;
            default:
                break;
        }

        content.setText(id);
        btnOK.setText(R.string.got_it);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The splash screen is started before finish() so this reminder leaves the back
                // stack.
                Intent intent = new Intent(ReminderDialogActivity.this, SplashScreenPageActivity.class);
                startActivity(intent);
                finish();
            }
        });
        btnCancel.setText(R.string.cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    /**
     * Left empty so back presses are consumed and the reminder can only be left through its
     * buttons.
     */
    @Override
    public void onBackPressed() {

    }

}
