/*
 * Shows a contact screen that gives the app's mail address and opens a mail app to write to it.
 * The stored theme flag is read before the layout is inflated. The toolbar's back icon closes the
 * screen. A button builds a mailto intent with a preset subject and hands it to the system
 * chooser.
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

public class ContactActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences prefs = getSharedPreferences("DB", MODE_PRIVATE);
        boolean darkTheme = prefs.getBoolean("UseDarkTheme", false);

        // setTheme has to run before setContentView, otherwise the views are inflated with the
        // default theme and the dark flag has no effect.
        if (darkTheme)
            setTheme(R.style.BlackTheme);

        setContentView(R.layout.activity_contact);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.baseline_arrow_back_white_24);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> {
            finish();
        });

        TextView description = findViewById(R.id.description);
        // The description string takes the mail address as a format argument, so the text and the
        // button always name the same address.
        description.setText(getString(R.string.contact_Description, getString(R.string.app_mail)));

        Button sendMail = findViewById(R.id.sendMail);
        sendMail.setOnClickListener(view -> {

            String appMail = getString(R.string.app_mail);
            String contactUs = getString(R.string.contact_Us);

            // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mail
            // addresses. The body is empty so the user writes it.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", appMail, null));
            intent.putExtra(Intent.EXTRA_SUBJECT, contactUs);
            intent.putExtra(Intent.EXTRA_TEXT, "");
            startActivity(Intent.createChooser(intent, contactUs));
        });
    }

}
