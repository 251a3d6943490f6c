/*
 * Shows a scrolling list of entries read from the app database, each with its main text in a Quran
 * typeface and, outside Arabic, a translated text in a bold typeface, plus a per-row button that
 * copies the entry to the clipboard. onCreate loads the fonts, sets up the toolbar, fills the
 * items field and then attaches the inner adapter. The adapter and its view holders read items and
 * both typefaces from the enclosing activity, so those must be set before the adapter is attached.
 * The saved language decides what each row shows and what is copied. A banner ad loads only while
 * a process-wide flag allows it, and its pause, resume and destroy follow the activity's.
 */
package com.teltaro;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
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
import com.teltaro.model.SoundSettings;
import com.teltaro.utils.LocaleHelper;

import java.util.List;
import java.util.Objects;

public class RabanaActivity extends AppCompatActivity {

    static {
        // Lets AppCompat inflate vector drawables referenced from resources; it runs once when the
        // class loads, before any layout of this screen is inflated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Loaded once in onCreate and shared by every view holder, so rows don't read the font asset
     * again.
     */
    private Typeface quranTypeface;
    private Typeface boldTypeface;
    /**
     * Filled in onCreate before the adapter is attached; the adapter uses it for the count, for
     * binding and for the copy click.
     */
    private List<SoundSettings> items;
    /**
     * Stays null when loadAd is never called, which is why each lifecycle method checks it before
     * use.
     */
    private AdView adView;

    /**
     * Creates the banner in code, adds it to the container and requests an ad; the container is
     * made visible only in onAdLoaded, so a failed load leaves it as the layout set it.
     */
    private void loadAd() {
        final RelativeLayout adContainer = findViewById(R.id.adView);
        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.setAdSize(AdSize.SMART_BANNER);
        adContainer.addView(adView);
        AdRequest.Builder adRequestBuilder;
        // The "npa" extra set to "1" asks for non-personalized ads; it is sent only when the
        // user's location is in the EEA or unknown and the stored choice is NON_PERSONALIZED, so
        // PERSONALIZED or UNKNOWN status gets a plain request.
        if (ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown() && ConsentInformation.getInstance(this).getConsentStatus() == ConsentStatus.NON_PERSONALIZED) {
            // Request non-personalized ads
            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            adRequestBuilder = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras);
        } else {
            adRequestBuilder = new AdRequest.Builder();
        }
        final AdRequest adRequest = adRequestBuilder.build();

        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                // After one click, banner ads are turned off for the process, so screens that check
                // this flag later skip loading ads.
                AppConstants.bannerAdsEnabled = false;
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
    }

    /**
     * Long toast centred on screen, used after a row is copied.
     */
    private void showToast(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context before any resource lookup, so strings and layouts resolve in the
        // saved language.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // Back, and the toolbar's up arrow through it, starts MainActivity and finishes this
        // screen.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rabana);

        quranTypeface = Typeface.createFromAsset(getAssets(), "fonts/Quran_Taha.ttf");
        boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/Tajawal-Bold.ttf");

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // requireNonNull fails at once if the theme gives no action bar; the next line relies on
        // that check.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        items = new DatabaseHelper(this).getRabanas();

        RecyclerView recyclerView = findViewById(R.id.rvRabana);
        RabanaAdapter adapter = new RabanaAdapter();
        recyclerView.setAdapter(adapter);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Ads load only while the banner flag is still on, so a click on an earlier ad stops
        // ads on screens opened later.
        if (AppConstants.bannerAdsEnabled && !"ca-app-pub-0000000000000000/0000000000".equals(""))
            loadAd();
    }

    @Override
    public void onDestroy() {
        if (adView != null)
            adView.destroy();

        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null)
            adView.pause();

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (adView != null)
            adView.resume();
    }

    public class RabanaAdapter extends RecyclerView.Adapter {

        RabanaAdapter() {
        }

        @NonNull
        public RabanaViewHolder createHolder(@NonNull ViewGroup viewGroup, int viewType) {
            final View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_rabana, viewGroup, false);

            return new RabanaViewHolder(v);
        }

        public void bindHolder(@NonNull RabanaViewHolder viewHolder, int position) {
            // With an empty list no row is bound; RecyclerView does not normally request a bind
            // when getItemCount is 0.
            if (items.size() > 0) {
                viewHolder.bind(position);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * The adapter has no type parameter, so holders arrive as the base type; the cast holds
         * because onCreateViewHolder only ever creates RabanaViewHolder.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindHolder((RabanaViewHolder) holder, position);
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        /**
         * One row: holds its views, sets the typefaces once when it is created, and rebinds text
         * on reuse.
         */
        class RabanaViewHolder  extends RecyclerView.ViewHolder {

            private TextView noteText;
            private TextView contentText;
            private TextView altContentText;
            private ImageButton copyButton;
            /**
             * Overwritten by both bind and the copy click; the click reads the list again, so it
             * never relies on what bind stored.
             */
            private SoundSettings item;

            RabanaViewHolder(View itemView) {
                super(itemView);

                contentText = itemView.findViewById(R.id.tvContent);
                altContentText = itemView.findViewById(R.id.tvContentAlt);
                noteText = itemView.findViewById(R.id.tvNote);
                copyButton = itemView.findViewById(R.id.ibCopy);

                contentText.setTypeface(quranTypeface);
                altContentText.setTypeface(boldTypeface);

                copyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // NO_POSITION is returned while the row is being removed or laid out
                        // again; reading items with it would fail, so the click is ignored then.
                        final int position = getAdapterPosition();

                        if (position != RecyclerView.NO_POSITION) {
                            item = items.get(position);
                            final String name = item.getContent();
                            // Arabic copies the name only; French adds the HTML-stripped text from
                            // getContentFr, and any other language uses getContentEng. The note is
                            // appended in all cases, separated by blank lines.
                            String content = LocaleHelper.getSavedLanguage(RabanaActivity.this).equalsIgnoreCase("ar") ?
                                    name :
                                    LocaleHelper.getSavedLanguage(RabanaActivity.this).equalsIgnoreCase("fr") ?
                                            (name + "\n\n" + Html.fromHtml(item.getContentFr()).toString()) :
                                            (name + "\n\n" + Html.fromHtml(item.getContentEng()).toString());
                            // The note is trimmed only in the copied text; the row shows it
                            // untrimmed.
                            content = content + "\n\n" + item.getNote().trim();
                            final ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            final ClipData clip = ClipData.newPlainText(getString(R.string.app_name), content);

                            // When no clipboard service is returned, nothing is copied and no
                            // toast is shown.
                            if (clipboard != null) {
                                clipboard.setPrimaryClip(clip);
                                showToast(getString(R.string.msg_then_copy_successfully));
                            }
                        }
                    }
                });
            }

            /**
             * Holders are reused, so visibility is set in both branches; otherwise a row once
             * hidden in Arabic could stay hidden. Example: with saved language "fr" the alt text
             * shows getContentFr as raw text (the copy strips HTML, the display does not) and is
             * visible; with "ar" it is GONE.
             */
            private void bind(int position) {
                item = items.get(position);
                noteText.setText(item.getNote());
                contentText.setText(item.getContent());

                if (LocaleHelper.getSavedLanguage(RabanaActivity.this).equalsIgnoreCase("ar")) {
                    altContentText.setVisibility(View.GONE);
                } else {
                    altContentText.setText(
                            LocaleHelper.getSavedLanguage(RabanaActivity.this).equalsIgnoreCase("fr") ? item.getContentFr() : item.getContentEng());
                    altContentText.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
