/*
 * Lists the suras from the database once at creation. Tapping one replaces the verse list with
 * that sura's verses. Each verse row shows the text, a translation picked by the saved language
 * code, and the tafsir note. Back and the toolbar's up arrow both start MainActivity and finish
 * this screen.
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
import com.teltaro.model.HijriDate;
import com.teltaro.model.NotificationItem;
import com.teltaro.utils.LocaleHelper;

import java.util.Objects;

/**
 * The interpretation (tafsir) of the Quran: the suras, and for the chosen one its verses with the
 * translation of the saved language (none for Arabic) and their tafsir.
 */
public class InterpretationCategoriesActivity extends AppCompatActivity {
    private DatabaseHelper repository;
    private LinearLayout surasContainer, ayasContainer;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context returned by LocaleHelper.wrap is attached in place of the plain one, so this
        // activity's resources resolve through it.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // Back opens MainActivity explicitly and finishes this one instead of popping the back
        // stack.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interpretation);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so the action bar is non-null here
        // and on the next line.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        repository = new DatabaseHelper(this);
        surasContainer = findViewById(R.id.containerSuras);
        ayasContainer = findViewById(R.id.containerAyas);
        // Suras are read once; each row's listener captures its own final sura, so a tap shows
        // that sura's verses.
        for (final NotificationItem sura : repository.getSuras()) {
            TextView suraView = (TextView) LayoutInflater.from(this).inflate(R.layout.row_quran_filter, surasContainer, false);
            // The row reads the sura_not_translate string, then the name, a dash and the
            // transliterated name.
            suraView.setText(String.format("%s %s - %s", getString(R.string.sura_not_translate), sura.getName(), sura.getTransliteratedName()));
            suraView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSura(sura.getId());
                }
            });
            surasContainer.addView(suraView);
        }
    }

    private void showSura(int suraId) {
        String language = LocaleHelper.getSavedLanguage(this);
        // Clearing first makes a tap replace the previous sura's verses rather than append to
        // them.
        ayasContainer.removeAllViews();
        for (HijriDate aya : repository.getAltAyasBySura(suraId)) {
            View row = LayoutInflater.from(this).inflate(R.layout.row_interpretation, ayasContainer, false);
            ((TextView) row.findViewById(R.id.tvContent)).setText(aya.getContent());
            // Only "en" and "fr" have translations; for example "fr" gives the French text, while
            // "ar" or any other code gives "".
            String translation = language.equals("en") ? aya.getEnglishContent() : language.equals("fr") ? aya.getFrenchContent() : "";
            TextView translationView = row.findViewById(R.id.tvContentAlt);
            translationView.setText(translation);
            // An empty translation is hidden with GONE so it leaves no blank space in the row.
            translationView.setVisibility(translation.isEmpty() ? View.GONE : View.VISIBLE);
            ((TextView) row.findViewById(R.id.tvNote)).setText(aya.getTafsir());
            ayasContainer.addView(row);
        }
    }
}
