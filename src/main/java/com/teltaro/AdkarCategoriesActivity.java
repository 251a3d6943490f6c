/*
 * Shows the adkar categories from the local database as a grid, with each title in the saved app
 * language and an image from the app assets. Tapping a tile opens AdkarActivity with that
 * category's id and finishes this screen. Back and the toolbar arrow both return to MainActivity.
 * The categories list is filled once in onCreate and shared by the inner adapter and its view
 * holders. A banner ad may also be loaded, and the static AppConstants.bannerAdsEnabled flag
 * decides whether that happens and is cleared when the banner is clicked.
 */
package com.teltaro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.teltaro.adapters.MyGridLayoutManager;
import com.teltaro.config.AppConstants;
import com.teltaro.database.DatabaseHelper;
import com.teltaro.model.AthanSettings;
import com.teltaro.utils.GlideUtils;
import com.teltaro.utils.LocaleHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AdkarCategoriesActivity extends AppCompatActivity {

    static {
        // Runs once when the class loads, before any instance inflates its layout, so vector
        // drawables referenced from resources can be used on older platform versions through
        // AppCompat.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Starts empty and is replaced in onCreate by the database result. The adapter and holders
     * index into it by position, so its size is the item count the grid reports.
     */
    private List<AthanSettings> categories = new ArrayList<>();
    /**
     * Stays null unless loadAdBanner ran, which is why every lifecycle method checks it before
     * pausing, resuming or destroying.
     */
    private AdView adView;

    /**
     * Builds the banner in code and adds it to the container with id adView. The container is made
     * visible only in onAdLoaded, so a failed load leaves it as the layout defines it.
     */
    private void loadAdBanner() {
        final RelativeLayout adContainer = findViewById(R.id.adView);

        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        adView.setAdSize(AdSize.SMART_BANNER);
        adContainer.addView(adView);

        // Ask for non-personalized ads when the user chose them
        AdRequest.Builder builder;
        // Both conditions must hold for the non-personalized extra to be added. A user outside the
        // EEA, or one with any other consent status, gets a plain request.
        if (ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown() && ConsentInformation.getInstance(this).getConsentStatus() == ConsentStatus.NON_PERSONALIZED) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }else {
            builder = new AdRequest.Builder();
        }

        final AdRequest adRequest = builder.build();

        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                // Because the flag is static, clearing it here makes later checks of
                // bannerAdsEnabled, such as the one in onCreate, skip the banner until something
                // sets the flag again.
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

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping must happen here, before onCreate inflates views, so that resources resolve in
        // the saved language.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // Starts MainActivity and finishes this screen instead of popping the back stack. The
        // toolbar navigation click also ends up here.
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adkar_categories);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar was set on the line above, so requireNonNull only guards against it being
        // absent. The plain call on the next line relies on the same check.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        DatabaseHelper databaseHelper = new DatabaseHelper(this);
        // Loaded synchronously before the adapter and layout manager are created, so both see the
        // full list on first layout.
        categories = databaseHelper.getAdkarCategories();

        RecyclerView rvCategories = findViewById(R.id.rvCategories);
        CategoryAdapter adapter = new CategoryAdapter();
        rvCategories.setAdapter(adapter);

        // The category count is read at this moment, which is after the database load.
        MyGridLayoutManager layoutManager = new MyGridLayoutManager(this, AppConstants.adkarGridSpanCount, categories.size());
        rvCategories.setLayoutManager(layoutManager);

        // The banner is requested only while the shared banner flag is still set.
        if (AppConstants.bannerAdsEnabled && !"ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX".equals(""))
            loadAdBanner();
    }

    @Override
    public void onDestroy() {
        // The ad is destroyed before super.onDestroy, and it is paused before super.onPause, while
        // onResume resumes it only after super.onResume.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

        CategoryAdapter() {}

        class CategoryViewHolder extends RecyclerView.ViewHolder {
            /**
             * The last bound category is kept here, but a click reads the category again by
             * adapter position rather than trusting this field.
             */
            private View itemView;
            private TextView title;
            private ImageView image;
            private AthanSettings category;

            CategoryViewHolder(View v) {
                super(v);
                this.itemView = v;
                this.image = v.findViewById(R.id.ivImage);
                this.title = v.findViewById(R.id.tvTitle);
                this.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // NO_POSITION comes back when the holder is no longer tied to an adapter
                        // position, and such clicks are ignored.
                        int pos = getAdapterPosition();
                        if (pos != RecyclerView.NO_POSITION) {
                            category = categories.get(pos);
                            Intent i = new Intent(AdkarCategoriesActivity.this, AdkarActivity.class);
                            i.putExtra("TAG_EXTRA_CATEGORY_ID", category.getId());
                            startActivity(i);
                            finish();
                        }
                    }
                });
            }

            private void bindCategory(int pos) {
                category = categories.get(pos);

                // Chooses the title field by saved language. For example, "AR" or "ar" gives
                // getTitle, "fr" gives getTitleFr, and any other value, such as "en", falls back
                // to getTitleEng.
                if (LocaleHelper.getSavedLanguage(AdkarCategoriesActivity.this).equalsIgnoreCase("ar"))
                    title.setText(category.getTitle());
                else if (LocaleHelper.getSavedLanguage(AdkarCategoriesActivity.this).equalsIgnoreCase("fr"))
                    title.setText(category.getTitleFr());
                else
                    title.setText(category.getTitleEng());

                // Images are read from the APK's assets/images folder. getImage() must hold a
                // file name relative to that folder.
                GlideUtils.getGlideRequests(AdkarCategoriesActivity.this).load("file:///android_asset/images/" + category.getImage()).into(image);
            }
        }

        @NonNull
        @Override
        public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            int layout = R.layout.row_adkar_category;
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(layout, viewGroup, false);
            return new CategoryViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull CategoryAdapter.CategoryViewHolder holder, int position) {
            // getItemCount already returns the list size, so with an empty list no bind is
            // requested. This guard only repeats that rule.
            if (categories.size() > 0) {
                holder.bindCategory(position);
            }
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }
    }
}
