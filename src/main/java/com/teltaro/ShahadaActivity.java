/*
 * Fills a container with one row per shahada returned by the database, each showing its language
 * and its text. The query runs once, on the main thread, when the activity is created. Back and
 * the toolbar's up arrow both start MainActivity and finish this screen.
 */
package com.teltaro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltaro.database.DatabaseHelper;
import com.teltaro.model.UtcOffsetSetting;
import com.teltaro.utils.LocaleHelper;

import java.util.Objects;

/**
 * The shahada in each language of the database, one row each in ch_order.
 */
public class ShahadaActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context returned by LocaleHelper.wrap is attached in place of the plain one, so this
        // screen's resources resolve through it.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shahada);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        LinearLayout container = findViewById(R.id.containerShahada);
        // The DatabaseHelper is used only for this one query and is not kept; rows are added in
        // the list's order.
        for (UtcOffsetSetting shahada : new DatabaseHelper(this).getChahadas()) {
            // Inflated with the container as parent for layout params but not attached; addView
            // below attaches it.
            View row = LayoutInflater.from(this).inflate(R.layout.row_shahada, container, false);
            ((TextView) row.findViewById(R.id.tvLanguage)).setText(shahada.getLanguage());
            ((TextView) row.findViewById(R.id.tvContent)).setText(shahada.getText());
            container.addView(row);
        }
    }
}
