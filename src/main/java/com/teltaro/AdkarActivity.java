/*
 * Lists the entries of one category chosen by an intent extra, each with a tap counter stored
 * through DatabaseHelper, and lets the user copy an entry's text and toggle vibration feedback.
 * onCreate reads preferences, looks up the category and its entries, and fills a RecyclerView
 * through the inner PostAdapter. The view holders read and change the shared adkarList, write
 * counters back to the database, and then refresh the list. Titles, topics, notes and copied text
 * follow the language saved by LocaleHelper. A banner ad is loaded only while
 * AppConstants.bannerAdsEnabled is set, and the lifecycle callbacks pause, resume and destroy the
 * banner if it exists.
 */
package com.teltaro;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.teltaro.config.AppConstants;
import com.teltaro.database.DatabaseHelper;
import com.teltaro.model.AthanSettings;
import com.teltaro.model.PrayerSettings;
import com.teltaro.utils.AppPreferences;
import com.teltaro.utils.LocaleHelper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class AdkarActivity extends AppCompatActivity implements View.OnClickListener {

    private DatabaseHelper adkarRepository;
    /**
     * Starts empty, so the adapter shows nothing when the category is not found; otherwise
     * onCreate replaces it with the database result.
     */
    private List<PrayerSettings> adkarList = new ArrayList<>();
    private ImageButton vibrateButton;
    private PostAdapter adapter;
    private AppPreferences settings;
    private Vibrator vibrator;
    /**
     * Formats the counters; it is configured once in onCreate.
     */
    private NumberFormat numberFormat;
    /**
     * Stays null unless loadAd ran, which is why each lifecycle callback checks it.
     */
    private AdView adView;

    static {
        // Lets vector drawables be loaded from resources on older platform versions; this runs
        // once when the class loads.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private void loadAd() {
        //banner ad
        final RelativeLayout adContainer = findViewById(R.id.adView);

        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.setAdSize(AdSize.SMART_BANNER);
        adContainer.addView(adView);

        AdRequest.Builder builder = new AdRequest.Builder();
        // When the user is in the EEA or the location is unknown, and consent is non-personalized,
        // the npa extra asks for non-personalized ads; otherwise a plain request is sent.
        if (ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown()
                && ConsentInformation.getInstance(this).getConsentStatus() == ConsentStatus.NON_PERSONALIZED) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder = builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }

        AdRequest request = builder.build();

        adView.loadAd(request);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                // Clearing the shared flag makes later onCreate calls in this process skip loadAd;
                // the banner already on screen stays.
                AppConstants.bannerAdsEnabled = false;
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The container stays hidden until an ad actually loads.
                adContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
    }

    private void showToast(String message) {
        // A long toast shown centered on the screen.
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private void vibrate() {
        // Vibrates for 30 ms, but only when the preference is on and the device returned a
        // vibrator service.
        if (settings.isUseVibrate() && vibrator != null)
            vibrator.vibrate(30);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // Back always returns to the category list and finishes this screen, whatever screen came
        // before it.
        startActivity(new Intent(AdkarActivity.this, AdkarCategoriesActivity.class));
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only the vibrate button is routed here; it flips the stored preference and swaps the
        // icon to match, with the accent icon meaning on.
        if (v == vibrateButton) {
            int toastMessage;
            if (settings.isUseVibrate()) {
                settings.setUseVibrate(false);
                vibrateButton.setImageResource(R.drawable.ic_vibration_secondary_24dp);
                toastMessage = R.string.msg_vibrate_disabled;
            } else {
                settings.setUseVibrate(true);
                vibrateButton.setImageResource(R.drawable.ic_vibration_accent_24dp);
                toastMessage = R.string.msg_vibrate_enabled;
            }
            Toast.makeText(this, toastMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adkar);

        settings = new AppPreferences(this);
        // Example: with three minimum digits and no grouping, a counter of 7 shows as 007 and one
        // of 1234 shows as 1234, in Arabic digits when the Arabic number preference is set.
        numberFormat = NumberFormat.getInstance(settings.isUseArabicNumberFormat() ? new Locale("ar") : Locale.ENGLISH);
        numberFormat.setMinimumIntegerDigits(3);
        numberFormat.setGroupingUsed(false);

        // May be null, which vibrate checks before use.
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // requireNonNull fails here only if setSupportActionBar left no action bar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The toolbar's up arrow reuses the back behaviour.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        vibrateButton = findViewById(R.id.ibVibrate);
        final TextView titleText = findViewById(R.id.tvTitle);

        adkarRepository = new DatabaseHelper(this);

        // The initial icon reflects the stored preference.
        vibrateButton.setImageResource(settings.isUseVibrate() ? R.drawable.ic_vibration_accent_24dp : R.drawable.ic_vibration_secondary_24dp);
        vibrateButton.setOnClickListener(this);

        // A missing extra looks up id 0; a null result leaves the title unset and the list empty.
        final AthanSettings category = adkarRepository.getAdkarCategory(getIntent().getIntExtra("TAG_EXTRA_CATEGORY_ID", 0));

        if (category != null) {
            // Arabic uses the base title, French the French title, and any other language the
            // English title.
            titleText.setText(LocaleHelper.getSavedLanguage(this).equalsIgnoreCase("ar") ? category.getTitle() :
                    LocaleHelper.getSavedLanguage(this).equalsIgnoreCase("fr") ? category.getTitleFr() :
                            category.getTitleEng());
            adkarList = adkarRepository.getAdkarsByCategory(category.getId());
        }

        RecyclerView recyclerView = findViewById(R.id.rvPosts);
        // Kept in a field so the view holders can call notifyDataSetChanged after changing a
        // counter.
        adapter = new PostAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        //ad
        if (AppConstants.bannerAdsEnabled && !"ca-app-pub-0000000000000000/0000000000".equals(""))
            loadAd();
    }

    /**
     * Reads adkarList from the activity on every call, so changes to the list show only after
     * notifyDataSetChanged.
     */
    public class PostAdapter extends RecyclerView.Adapter<PostAdapter.PostViewHolder> {

        PostAdapter() {
        }

        @NonNull
        @Override
        public PostViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @NonNull
        public PostViewHolder inflateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_adkar, parent, false);
            return new PostViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull PostViewHolder holder, int position) {
            bindPost(holder, position);
        }

        public void bindPost(@NonNull PostViewHolder holder, int position) {
            // Binding is skipped when the list is empty.
            if (adkarList.size() > 0)
                holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return adkarList.size();
        }

        class PostViewHolder extends RecyclerView.ViewHolder {
            private TextView title;
            private TextView content;
            private TextView contentAlt;
            private TextView note;
            private ImageButton copyButton;
            private ImageButton plusButton;
            private ImageButton minusButton;
            private TextView counterText;

            /**
             * Holds the entry last bound or clicked; each listener reloads it from adkarList at
             * click time, because a holder is reused for other positions.
             */
            private PrayerSettings adkar;

            PostViewHolder(View itemView) {
                super(itemView);

                title = itemView.findViewById(R.id.tvTitle);
                content = itemView.findViewById(R.id.tvContent);
                note = itemView.findViewById(R.id.tvNote);
                copyButton = itemView.findViewById(R.id.ibCopy);
                plusButton = itemView.findViewById(R.id.ibPlus);
                minusButton = itemView.findViewById(R.id.ibMinus);
                counterText = itemView.findViewById(R.id.tvCounter);
                contentAlt = itemView.findViewById(R.id.tvContentAlt);

                counterText.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // NO_POSITION means the row is being removed or is not laid out yet, so
                        // the click is ignored.
                        int pos = getAdapterPosition();
                        if (pos != RecyclerView.NO_POSITION) {
                            adkar = adkarList.get(pos);

                            // Ask Confirmation
                            final Dialog dialog = new Dialog(AdkarActivity.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            // Not cancelable, so only the two buttons close it.
                            dialog.setCancelable(false);
                            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog.setContentView(R.layout.dialog_confirm);

                            TextView baseOut = dialog.findViewById(R.id.tvConfirm);
                            final Button btnOut = dialog.findViewById(R.id.btnExit);
                            final Button btnIn = dialog.findViewById(R.id.btnConfirm);
                            final ImageView logo = dialog.findViewById(R.id.ivLogo);

                            logo.setVisibility(View.VISIBLE);
                            logo.setImageResource(R.drawable.icon_misbaha);

                            baseOut.setText(R.string.confirm_reset_adkar_counter);
                            btnOut.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            btnIn.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // Sets the counter to zero, saves the entry, and then redraws
                                    // every row so the counter text updates.
                                    adkar.setCounter(0);
                                    adkarRepository.updateAdkarCounter(adkar);
                                    if (adapter != null)
                                        adapter.notifyDataSetChanged();

                                    showToast(getString(R.string.msg_adkar_counter_reset_with_succes));
                                    dialog.dismiss();
                                }
                            });
                            if (!isFinishing())
                                dialog.show();
                        }
                    }
                });


                plusButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        int pos = getAdapterPosition();
                        if (pos != RecyclerView.NO_POSITION) {
                            vibrate();

                            adkar = adkarList.get(pos);
                            // Each tap adds one and saves right away, after the short vibration.
                            adkar.setCounter(adkar.getCounter() + 1);
                            adkarRepository.updateAdkarCounter(adkar);
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    }
                });

                minusButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        int pos = getAdapterPosition();
                        if (pos != RecyclerView.NO_POSITION) {
                            vibrate();

                            adkar = adkarList.get(pos);
                            // The count stops at zero.
                            adkar.setCounter(Math.max(0, adkar.getCounter() - 1));
                            // Example: a counter of 3 becomes 2 and a counter of 0 stays 0; the
                            // value is saved before the list refreshes.
                            adkarRepository.updateAdkarCounter(adkar);
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    }
                });


                copyButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        int pos = getAdapterPosition();
                        if (pos != RecyclerView.NO_POSITION) {
                            adkar = adkarList.get(pos);
                                String clipboardText;
                            // English and French copy the translated topic and content, and any
                            // other language copies the base text; each is trimmed and joined as
                            // topic, colon, newline, content.
                            if (LocaleHelper.getSavedLanguage(AdkarActivity.this).equalsIgnoreCase("en")) {
                                clipboardText = adkar.getTopicEng().trim() + ":\n" + adkar.getContentEng().trim();
                            } else if (LocaleHelper.getSavedLanguage(AdkarActivity.this).equalsIgnoreCase("fr")) {
                                clipboardText = adkar.getTopicFr().trim()+ ":\n" + adkar.getContentFr().trim();
                            } else {
                                clipboardText = adkar.getTopic().trim() + ":\n" + adkar.getContent().trim();
                            }

                            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText(getString(R.string.app_name), clipboardText);

                            // No toast is shown when the clipboard service is unavailable.
                            if (clipboardManager != null) {
                                clipboardManager.setPrimaryClip(clip);
                                showToast(getString(R.string.msg_then_copy_successfully));
                            }
                        }
                    }
                });
            }

            private void bind(int position) {
               adkar = adkarList.get(position);

                // Shows the counter's absolute value through numberFormat; the base content is
                // always shown, and contentAlt carries the translation for English and French
                // only.
                counterText.setText(numberFormat.format(Math.abs(adkar.getCounter())));
                content.setText(adkar.getContent());

                if (LocaleHelper.getSavedLanguage(AdkarActivity.this).equalsIgnoreCase("en")) {
                    title.setText(adkar.getTopicEng());
                    contentAlt.setText(adkar.getContentEng());
                    contentAlt.setVisibility(View.VISIBLE);
                    // The note row is shown only for a non-null, non-empty note and hidden
                    // otherwise, so a recycled row does not keep an older entry's note.
                    if (adkar.getNoteEng() != null && !adkar.getNoteEng().equals("")) {
                        note.setText(adkar.getNoteEng());
                        note.setVisibility(View.VISIBLE);
                    } else {
                        note.setVisibility(View.GONE);
                    }

                } else if (LocaleHelper.getSavedLanguage(AdkarActivity.this).equalsIgnoreCase("fr")) {
                    title.setText(adkar.getTopicFr());
                    contentAlt.setText(adkar.getContentFr());
                    contentAlt.setVisibility(View.VISIBLE);
                    if (adkar.getNoteFr() != null && !adkar.getNoteFr().equals("")) {
                        note.setText(adkar.getNoteFr());
                        note.setVisibility(View.VISIBLE);
                    } else {
                        note.setVisibility(View.GONE);
                    }
                } else {

                    title.setText(adkar.getTopic());
                    // Other languages show only the base content, so the translation row is
                    // hidden.
                    contentAlt.setVisibility(View.GONE);
                    if (adkar.getNote() != null && !adkar.getNote().equals("")) {
                        note.setText(adkar.getNote());
                        note.setVisibility(View.VISIBLE);
                    } else {
                        note.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Releases the banner before the activity is torn down.
        if (adView != null)
            adView.destroy();

        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Pauses the banner while the activity is not in the foreground.
        if (adView != null)
            adView.pause();

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the banner after super.onResume, mirroring the pause order in onPause.
        if (adView != null)
            adView.resume();
    }

}
