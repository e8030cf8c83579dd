/*
 * Shows a plain screen that has only a toolbar. It applies the stored dark theme before inflating
 * the layout and closes when the toolbar's back icon is pressed.
 */
package com.qualefen.mobiltvplus.info;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.qualefen.mobiltvplus.R;

import androidx.appcompat.app.AppCompatActivity;

public class ToolbarActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences prefs = getSharedPreferences("DB", MODE_PRIVATE);
        boolean darkTheme = prefs.getBoolean("UseDarkTheme", false);

        // The theme has to be applied before setContentView to affect the inflated views.
        if (darkTheme)
            setTheme(R.style.BlackTheme);

        setContentView(R.layout.activity_toolbar);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.baseline_arrow_back_white_24);
        setSupportActionBar(toolbar);
        // The navigation icon is wired to finish, so it works like the system back action.
        toolbar.setNavigationOnClickListener(view -> {
            finish();
        });
    }

}
