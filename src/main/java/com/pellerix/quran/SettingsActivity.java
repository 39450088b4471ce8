/*
 * Settings screen with a play-next checkbox and a language change action. The checkbox starts from
 * the stored PLAY_NEXT flag and writes its new state on every tap. changeLanguage opens
 * LanguageActivity with the CHANGE_LANGUAGE flag set.
 */
package com.pellerix.quran;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;

public class SettingsActivity extends AppCompatActivity {
    /**
     * Preference key for the play-next checkbox, which reads false until it is first saved.
     */
    public static final String PLAY_NEXT = "PLAY_NEXT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ((App) getApplication()).setSettingsActivity(this);
        setSupportActionBar(findViewById(R.id.main_toolbar));
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(R.string.settings);
        final AppCompatCheckBox playNextCheckbox = findViewById(R.id.play_next_checkbox);
        playNextCheckbox.setChecked(Settings.getInstance(this).getBoolean(PLAY_NEXT));
        playNextCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved on click rather than on checked change, so the setChecked call above never
                // writes back, and each user tap stores the state it leaves.
                Settings.getInstance(SettingsActivity.this)
                        .save(PLAY_NEXT, playNextCheckbox.isChecked());
            }
        });
    }

    public void changeLanguage(View view) {
        Intent intent = new Intent(this, LanguageActivity.class);
        intent.putExtra("CHANGE_LANGUAGE", true);
        startActivity(intent);
    }
}
