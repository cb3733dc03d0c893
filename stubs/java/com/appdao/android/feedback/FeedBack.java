/*
 * Stand-in for the appdao feedback library, which no registry serves: a screen with a text field
 * and a send button that hands the text to the system share chooser (ACTION_SEND, text/plain) and
 * closes; an empty text is refused with a toast. Layout feedback, strings feedback_*.
 */
package com.appdao.android.feedback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.torrilin.videonews.R;

public class FeedBack extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        setTitle(R.string.feedback_title);
        final EditText text = findViewById(R.id.feedback_text);
        findViewById(R.id.feedback_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = text.getText().toString().trim();
                if (msg.isEmpty()) {
                    Toast.makeText(FeedBack.this, R.string.feedback_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_title));
                send.putExtra(Intent.EXTRA_TEXT, msg);
                startActivity(Intent.createChooser(send, getString(R.string.feedback_chooser)));
                finish();
            }
        });
    }
}
