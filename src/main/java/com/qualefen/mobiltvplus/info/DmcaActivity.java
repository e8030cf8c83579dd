/*
 * Shows the notice screen with the app's mail address, plus a button that starts a mail to that
 * address with a preset subject. The dark theme flag from the shared "DB" preferences is applied
 * before inflation, and the toolbar's back icon finishes the activity.
 */
package com.qualefen.mobiltvplus.info;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.qualefen.mobiltvplus.R;

import androidx.appcompat.app.AppCompatActivity;

public class DmcaActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences prefs = getSharedPreferences("DB", MODE_PRIVATE);
        boolean darkTheme = prefs.getBoolean("UseDarkTheme", false);

        // The theme must be set before setContentView, or the layout keeps the default theme.
        if (darkTheme)
            setTheme(R.style.BlackTheme);

        setContentView(R.layout.activity_dmca);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.baseline_arrow_back_white_24);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> {
            finish();
        });

        TextView description = findViewById(R.id.description);
        // The mail address is passed as a format argument to the description text, matching the
        // address the button mails.
        description.setText(getString(R.string.dmca_Description, getString(R.string.app_mail)));

        Button sendMail = findViewById(R.id.sendMail);
        sendMail.setOnClickListener(view -> {

            String appMail = getString(R.string.app_mail);
            String dmcaNotice = getString(R.string.dmca_Notice);

            // A mailto URI with ACTION_SENDTO restricts targets to mail apps. The notice string is
            // reused as both the subject and the chooser title.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", appMail, null));
            intent.putExtra(Intent.EXTRA_SUBJECT, dmcaNotice);
            intent.putExtra(Intent.EXTRA_TEXT, "");
            startActivity(Intent.createChooser(intent, dmcaNotice));
        });
    }

}
