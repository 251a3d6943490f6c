/*
 * Shows a list of names read from DatabaseHelper in one of two views: a card with all names run
 * together as one clickable paragraph, or a RecyclerView with one row per name. The language saved
 * by LocaleHelper decides which name field the paragraph uses, what a tap on a name shows and what
 * the third line of each row holds. The translate button toggles the translated flag, and
 * updateLayout swaps which view is visible. The copy button places the paragraph on the clipboard.
 * onCreate loads the list before building either view and may also load a Facebook Audience
 * Network banner.
 */
package com.teltaro;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.teltaro.config.AppConstants;
import com.teltaro.database.DatabaseHelper;
import com.teltaro.model.ChapterInfo;
import com.teltaro.utils.LocaleHelper;

import java.util.List;
import java.util.Objects;

public class NameActivity extends AppCompatActivity implements View.OnClickListener {

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private static final String FB_NAMES_PLACEMENT_ID = "YOUR_PLACEMENT_ID";

    /**
     * False at start, matching onCreate hiding the row list, so the paragraph card is what first
     * shows.
     */
    private boolean translated = false;
    private RecyclerView namesList;
    private CardView container;
    private TextView namesText;
    private ImageButton copyButton, translateButton;
    /**
     * Loaded once in onCreate and shared by buildNameList, the span click handlers and the
     * adapter; both views index into it by position.
     */
    private List<ChapterInfo> names;
    private AdView adView;

    /**
     * Appends each name followed by a separator and marks the name just appended with a
     * ClickableSpan. The span runs from the builder's length minus the name's length up to the
     * builder's length, taken before the separator is added. For example, a first name of 5
     * characters spans 0 to 5, and the three-character separator moves the next start to 8. A
     * separator also follows the last name.
     */
    private void buildNameList() {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        String nom;
        for (int index = 0; index < names.size(); index++) {
            // The saved language picks which field is shown inline. For "ar" it is getName, for
            // "fr" getFrenchName, and for any other language getEnglishName.
            if (LocaleHelper.getSavedLanguage(this).equalsIgnoreCase("ar"))
                nom = names.get(index).getName();
            else if (LocaleHelper.getSavedLanguage(this).equalsIgnoreCase("fr"))
                nom = names.get(index).getFrenchName();
            else nom = names.get(index).getEnglishName();
            ssb.append(nom);
            // A final copy of the loop index, so each span's click handler reads its own entry
            // rather than the changing loop variable.
            final int position = index;
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    // For "ar" the toast shows the reference; for any other language it shows
                    // the English reference.
                    if (LocaleHelper.getSavedLanguage(NameActivity.this).equalsIgnoreCase("ar"))
                        Toast.makeText(NameActivity.this, names.get(position).getReference(), Toast.LENGTH_LONG).show();
                    else Toast.makeText(NameActivity.this, names.get(position).getEnglishReference(), Toast.LENGTH_LONG).show();
                }

                // Colors the name with name_color and removes the underline that links get by
                // default.
                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.linkColor = ContextCompat.getColor(NameActivity.this, R.color.name_color);
                    ds.setColor(ds.linkColor);
                    ds.setUnderlineText(false);
                }
            }, ssb.length() - nom.length(), ssb.length(), 0);
            ssb.append(" \uFDFB ");
        }
        // Without LinkMovementMethod the TextView does not pass taps on to the ClickableSpans.
        namesText.setMovementMethod(LinkMovementMethod.getInstance());
        namesText.setText(ssb, TextView.BufferType.SPANNABLE);
    }

    /**
     * Creates a 50 dp high banner, adds it to the adView container and loads it. The container is
     * shown only once onAdLoaded runs, and errors are ignored. A click clears the shared
     * bannerAdsEnabled flag, as on the counter screen.
     */
    private void loadBannerAd() {
        final RelativeLayout adsContainer = findViewById(R.id.adView);
        adView = new AdView(this, FB_NAMES_PLACEMENT_ID, AdSize.BANNER_HEIGHT_50);
        adsContainer.addView(adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                adsContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClicked(Ad ad) {
                AppConstants.bannerAdsEnabled = false;
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        adView.loadAd();
    }

    /**
     * Exactly one of the two views is visible: the row list when translated is true, the paragraph
     * card when it is false.
     */
    private void updateLayout() {
        if (translated) {
            namesList.setVisibility(View.VISIBLE);
            container.setVisibility(View.GONE);
        } else {
            namesList.setVisibility(View.GONE);
            container.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * The translate button flips translated and its icon, then updateLayout applies the change.
     * The copy button copies the paragraph text, separators included, labelled with the app name.
     * When no clipboard service is returned, nothing is copied and no toast appears.
     */
    @Override
    public void onClick(View view) {
        if (view == this.translateButton) {
            if (translated) {
                translated = false;
                translateButton.setImageResource(R.drawable.ic_translate_secondary_24dp);
            } else {
                translated = true;
                translateButton.setImageResource(R.drawable.ic_translate_accent_24dp);
            }
            updateLayout();
        } else if (view == this.copyButton) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(getString(R.string.app_name), namesText.getText());
            if (clipboard != null) {
                clipboard.setPrimaryClip(clip);
                Toast.makeText(NameActivity.this, getString(R.string.msg_then_copy_successfully), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_name);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        container = findViewById(R.id.containerNames);
        copyButton = findViewById(R.id.ibCopy);
        translateButton = findViewById(R.id.ibTranslate);
        TextView note = findViewById(R.id.tvNote);
        namesText = findViewById(R.id.tvNames);
        translateButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        DatabaseHelper databaseHelper = new DatabaseHelper(this);
        // Must be filled before buildNameList runs and before the list lays out its rows, since
        // both read names.
        names = databaseHelper.getNames();
        namesList = findViewById(R.id.rvNames);
        namesList.setHasFixedSize(true);
        NamesAdapter adapter = new NamesAdapter();
        namesList.setAdapter(adapter);
        namesList.setLayoutManager(new LinearLayoutManager(this));
        // Starts hidden to match translated being false.
        namesList.setVisibility(View.GONE);

        // A banner is requested only while the shared bannerAdsEnabled flag is still true.
        if (AppConstants.bannerAdsEnabled && !FB_NAMES_PLACEMENT_ID.equals(""))
            loadBannerAd();
        buildNameList();
    }

    /**
     * adView is null when no banner was requested.
     */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();
    }

    /**
     * Non-static inner adapter, so it reads the activity's names list directly, and its item count
     * is that list's size. The framework callbacks only forward to createHolder and bindHolder.
     */
    public class NamesAdapter extends RecyclerView.Adapter {

        NamesAdapter() {
        }

        @NonNull
        RecyclerView.ViewHolder createHolder(@NonNull ViewGroup viewGroup, int position) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_name, viewGroup, false);
            return new NameHolder(view);
        }

        /**
         * The size check keeps an empty list from reaching the cast and the bind, although with an
         * empty list getItemCount is 0 and no bind is requested.
         */
        void bindHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (names.size() > 0) {
                NameHolder nh = (NameHolder) holder;
                nh.bind(position);
            }
        }

        @Override
        public int getItemCount() {
            return names.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            bindHolder(viewHolder, i);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return createHolder(viewGroup, i);
        }

        /**
         * Holds one row's three text views. For "ar" the third line is hidden once, when the
         * holder is created, so it stays hidden for every name later bound to that holder.
         */
        class NameHolder extends RecyclerView.ViewHolder {
            private TextView nameText, transliterationText, alternateText;
            private ChapterInfo name;

            NameHolder(View itemView) {
                super(itemView);
                nameText = itemView.findViewById(R.id.tvName);
                transliterationText = itemView.findViewById(R.id.tvNameTra);
                alternateText = itemView.findViewById(R.id.tvNameAlt);
                if (LocaleHelper.getSavedLanguage(NameActivity.this).equalsIgnoreCase("ar"))
                    alternateText.setVisibility(View.GONE);
            }

            /**
             * Fills the row from the entry at index: the name and its transliteration always, and
             * the third line even when it is hidden for "ar".
             */
            private void bind(int index) {
                name = names.get(index);
                nameText.setText(name.getName());
                transliterationText.setText(name.getTransliteration());
                // For "fr" the third line shows the French name; for other languages it shows
                // the English name.
                if (LocaleHelper.getSavedLanguage(NameActivity.this).equalsIgnoreCase("fr"))
                    alternateText.setText(name.getFrenchName());
                else alternateText.setText(name.getEnglishName());
            }
        }
    }
}
