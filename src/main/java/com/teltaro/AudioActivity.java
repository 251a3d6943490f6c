/*
 * Shows an audio screen with a list of categories above the tracks of the selected category; each
 * track can be streamed, played from a local file, downloaded through the system download manager,
 * or deleted. The catalogue is a JSON array fetched with Volley, and if that request or its
 * parsing fails, OldDbLoadTask rebuilds the same lists from Volley's cached copy. Both paths fill
 * trackList and categories and then call selectCategory, which copies the matching tracks into
 * currentTracks, the list the track adapter shows. Only one MediaPlayer exists at a time:
 * releasePlayer has to run before preparePlayer, and playback starts in onPrepared. Download IDs
 * stored on tracks, the downloadingCount counter and the completion receiver together decide each
 * row's buttons and whether leaving the screen first asks to cancel downloads.
 */
package com.teltaro;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Cache;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.teltaro.adapters.MyGridLayoutManager;
import com.teltaro.application.MainApplication;
import com.teltaro.config.AppConstants;
import com.teltaro.model.MediaItem;
import com.teltaro.model.PrayerRecord;
import com.teltaro.utils.AppPreferences;
import com.teltaro.utils.GlideUtils;
import com.teltaro.utils.LocaleHelper;
import com.teltaro.utils.TimeConverter;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the listener for the player's buffering, completion, error and prepared
 * callbacks, for the playlist button's clicks and for the seek bar, so all playback events arrive
 * in the methods below.
 */
public class AudioActivity extends AppCompatActivity implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
        ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Static, and assigned only in downloadFiles, so it stays null until the first download of the
     * process; the receiver, the cancel button and the back dialog all skip their download work
     * while it is null.
     */
    public static DownloadManager downloadManager;
    private RelativeLayout alertContainer, playerContainer;
    private TextView note_tv, alert_tv,
            title_tv, duration_tv, progress_tv;
    private ImageView alertImage;
    private RecyclerView rv_categories;
    /**
     * Holds every kept track of every category, in catalogue order. currentTracks holds the same
     * track objects for one category, so a flag set through either list shows in both.
     */
    private List<PrayerRecord> trackList = new ArrayList<>();
    private List<PrayerRecord> currentTracks = new ArrayList<>();
    /**
     * Categories in catalogue order; a category's title field holds the JSON id, which its tracks
     * carry as their category id.
     */
    private List<MediaItem> categories = new ArrayList<>();
    private MyGridLayoutManager layoutManager, categoryLayoutManager;
    private AudioAdapter audioAdapter;
    private CategoryAdapter categoryAdapter;
    private ImageButton ibPlaylist;
    private MediaItem currentCategory;
    /**
     * The track the player was last prepared for. onCompletion clears it, and onPrepared and
     * onCompletion read it, so it must be set before preparePlayer runs.
     */
    private PrayerRecord currentTrack;
    private MediaPlayer mediaPlayer;
    private Handler handler = new Handler();
    /**
     * The latest tick posted by updateProgress; releasePlayer removes it from the handler so the
     * progress label stops updating.
     */
    private Runnable progressRunnable;
    private NumberFormat numberFormat;
    private SeekBar seekBar;
    /**
     * Raised for each enqueued download and lowered on a successful completion or a cancel;
     * onBackPressed leaves at once only while it is 0.
     */
    private int downloadingCount = 0;
    /**
     * When true, onCompletion moves on to the next track of the category on screen.
     */
    private boolean playlistEnabled = false;
    private AppPreferences prefs;
    private AdView adView;

    // Marks a finished download as stored locally.
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // The ID of the finished download; the -1 default is used when the broadcast carries
            // no ID.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadManager != null) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(id);
                // Queries the manager for that single download, so its final status is read from
                // the first row of the cursor.
                Cursor c = downloadManager.query(query);
                if (c.moveToFirst()) {
                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    // Only a successful status is handled; any other status leaves the track's
                    // download ID and the counter unchanged.
                    switch (c.getInt(columnIndex)) {
                        case DownloadManager.STATUS_SUCCESSFUL:
                            for (int position = 0; position < trackList.size(); position++) {
                                // The download ID field holds the pending download, so this finds
                                // the track whose download just finished. Only the first match is
                                // updated.
                                if (trackList.get(position).getDownloadId() == id) {
                                    trackList.get(position).setDownloadId(0);
                                    trackList.get(position).setDownloaded(true);
                                    // Only rows of the category on screen are refreshed. The
                                    // position is the track's index within its category, which is
                                    // also its adapter position.
                                    if (trackList.get(position).getCategoryId().equals(currentCategory.getTitle()))
                                        audioAdapter.notifyItemChanged(trackList.get(position).getPosition());
                                    // With the Arabic language saved, the title is shown;
                                    // otherwise the alternative title is used. The same split appears in
                                    // every toast below.
                                    if (LocaleHelper.getSavedLanguage(AudioActivity.this).equals("ar"))
                                        Toast.makeText(context, String.format(getString(R.string.loading_end),
                                                trackList.get(position).getTitle()), Toast.LENGTH_LONG).show();
                                    else
                                        Toast.makeText(context, String.format(getString(R.string.loading_end),
                                                trackList.get(position).getAltTitle()), Toast.LENGTH_LONG).show();
                                    break;
                                }
                            }
                            // Lowered once per successful broadcast, whether or not a track
                            // matched the ID.
                            downloadingCount--;
                            break;
                    }
                }
                // Closed after the query on every path, including when no row came back.
                c.close();
            }
        }
    };

    /**
     * Hands the track's URL to the system download manager and returns the ID the manager assigns.
     * The manager is fetched on each call, and this is also what first makes the static field
     * non-null for the receiver and the cancel paths.
     */
    private long downloadFiles(PrayerRecord track) {
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // The download ID returned by the manager is stored in the track's download ID; a
        // value of 0 means no download is pending, and the completion receiver matches finished
        // downloads against this ID.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(track.getUrl()));
        request.setTitle(track.getTitle());
        // The notification text is the category's description field, which holds the JSON title,
        // followed by the track's title.
        request.setDescription(String.format(getString(R.string.loading_file), currentCategory.getDescription() + " - " + track.getTitle()));
        // This destination must match the path built when parsing the catalogue (public
        // Music/<appId>/<name>.<ext>), or the later exists() checks will not find the downloaded
        // file. The directory type must be a standard one, so <appId> goes into the sub path.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_MUSIC,
                AppConstants.appId + File.separator + track.getFileName() + "." + track.getExtension());
        // enqueue returns at once; the file arrives later and is reported through the
        // ACTION_DOWNLOAD_COMPLETE broadcast that the receiver listens for.
        long downloadID = downloadManager.enqueue(request);
        downloadingCount++;
        return downloadID;
    }

    // Load the Banner ad.
    private void loadBannerAd() {
        // Adds a banner view to the ad container and requests an ad. The container is made visible
        // only from onAdLoaded, so it is shown only once an ad has actually loaded.
        final RelativeLayout adContainer = findViewById(R.id.adView);
        adView = new AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        adContainer.addView(adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
            }
            @Override
            public void onAdLoaded(Ad ad) {
                adContainer.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAdClicked(Ad ad) {
                // A click turns the static flag off, so later checks of it in loadCategories no
                // longer request a banner.
                AppConstants.bannerAdsEnabled = false;
            }
            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        adView.loadAd();
    }

    // Selects a category and lists its tracks.
    private void selectCategory(int position) {
        // Switches the screen to one category. It stops playback, marks only the chosen category
        // enabled so its row is highlighted, fills the header from the fields for the saved
        // language, and rebuilds currentTracks. The list is cleared first so no track of the
        // previous category stays in the list the track adapter reads. The fallback reads index 0,
        // so categories must not be empty when this is called.
        this.currentTracks.clear();
        hideAlert();
        releasePlayer();
        // Example: a saved index of 7 with five categories, or an index of -1, falls back to the
        // first category.
        if (position != -1 && position < this.categories.size())
            this.currentCategory = this.categories.get(position);
        else
            this.currentCategory = this.categories.get(0);
        if (this.currentCategory != null) {
            for (int i = 0; i < this.categories.size(); i++)
                this.categories.get(i).setEnabled(false);
            this.currentCategory.setEnabled(true);
            // With Arabic saved, the description and videoUrl fields (JSON title and note) are
            // shown; otherwise the imageUrl and link fields (JSON title_alt and note_alt) are
            // shown.
            if (LocaleHelper.getSavedLanguage(this).equals("ar")) {
                this.title_tv.setText(this.currentCategory.getDescription());
                this.note_tv.setText(this.currentCategory.getVideoUrl());
            } else {
                this.title_tv.setText(this.currentCategory.getImageUrl());
                this.note_tv.setText(this.currentCategory.getLink());
            }

            this.note_tv.setVisibility(View.VISIBLE);
            for (int i = 0; i < this.trackList.size(); i++) {
                // The playing flag is reset on every track of every category, so no row shows as
                // playing after the switch.
                this.trackList.get(i).setPlaying(false);
                // Tracks belong to a category through the category id stored in getCategoryId().
                if (this.trackList.get(i).getCategoryId().equals(this.currentCategory.getTitle()))
                    this.currentTracks.add(this.trackList.get(i));
            }
        }
        // Both lists are redrawn in full because the enabled and playing flags may have changed on
        // any row.
        if (this.categoryAdapter != null)
            this.categoryAdapter.notifyDataSetChanged();
        if (this.audioAdapter != null)
            this.audioAdapter.notifyDataSetChanged();
    }

    // Shows a message; the type picks the icon (302 error, 301 wait, otherwise alert).
    private void showAlert(String message, int type) {
        // Types 302 and 301 pick the error and wait icons; any other value, such as the 300 used
        // for an empty catalogue, gets the plain alert icon.
        this.alert_tv.setText(message);
        this.alertContainer.setVisibility(View.VISIBLE);
        if (type == 302)
            this.alertImage.setImageResource(R.drawable.my_ic_error_dark_48dp);
        else if (type == 301)
            this.alertImage.setImageResource(R.drawable.my_ic_wait_dark_48dp);
        else
            this.alertImage.setImageResource(R.drawable.my_ic_alert_dark_48dp);
    }

    /**
     * Returns the alert to its empty default and hides it; selectCategory calls this so an earlier
     * message does not stay over the track list.
     */
    private void hideAlert() {
        this.alert_tv.setText("");
        this.alertImage.setImageResource(R.drawable.my_ic_alert_dark_48dp);
        this.alertContainer.setVisibility(View.GONE);

    }

    // Deletes the downloaded file of the track at the given position.
    private void deleteFile(int position) {
        // The position indexes currentTracks, so it must come from the track adapter of the
        // category on screen.
        File file = new File(currentTracks.get(position).getLocalPath());
        // File.delete returns false when the file is missing or cannot be removed. In that case
        // only the error toast is shown and the track's flags are left as they were.
        boolean deleted = file.delete();
        if (deleted) {
            if (LocaleHelper.getSavedLanguage(this).equals("ar"))
                Toast.makeText(AudioActivity.this, String.format(AudioActivity.this.getString(R.string.file_removed_with_success),
                        currentCategory.getDescription() + " - " + currentTracks.get(position).getTitle()), Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(AudioActivity.this, String.format(AudioActivity.this.getString(R.string.file_removed_with_success),
                        currentCategory.getImageUrl() + " - " + currentTracks.get(position).getAltTitle()), Toast.LENGTH_SHORT).show();
            // Clearing both the downloaded flag and the ID makes the row show the download button
            // again when it is rebound.
            currentTracks.get(position).setDownloaded(false);
            currentTracks.get(position).setDownloadId(0);
            audioAdapter.notifyItemChanged(position);
        } else
            Toast.makeText(AudioActivity.this, AudioActivity.this.getString(R.string.error), Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the wait alert and queues a Volley request for the catalogue. The response is read as
     * an array of category objects with the keys id, title, title_alt, image, note and note_alt,
     * plus a pists array whose items carry title, name and host. org.json getString throws when a
     * key is missing, so one incomplete object sends the whole parse into the catch, and the
     * cached copy is used instead.
     */
    private void loadCategories() {
        showAlert(getString(R.string.warn_please_wait_db), 301);
        JsonArrayRequest jsonRequest = new JsonArrayRequest(AppConstants.quranJsonUrl, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject category = (JSONObject) response.get(i);
                        MediaItem categoryItem = new MediaItem();
                        // The MediaItem fields hold other JSON keys: title holds id, description
                        // holds title, imageUrl holds title_alt, source holds image, videoUrl
                        // holds note and link holds note_alt. Every other method reads them by
                        // this mapping.
                        categoryItem.setTitle(category.getString("id"));
                        categoryItem.setDescription(category.getString("title"));
                        categoryItem.setImageUrl(category.getString("title_alt"));
                        categoryItem.setSource(category.getString("image"));
                        categoryItem.setVideoUrl(category.getString("note"));
                        categoryItem.setLink(category.getString("note_alt"));
                        JSONArray playitem = category.getJSONArray("pists");
                        // k counts only the tracks that pass the checks below, and it restarts at
                        // 0 for each category.
                        int k = 0;
                        for (int j = 0; j < playitem.length(); j++) {
                            JSONObject item = (JSONObject) playitem.get(j);
                            PrayerRecord track = new PrayerRecord();
                            track.setTitle(item.getString("title"));
                            track.setAltTitle(item.getString("name"));
                            track.setUrl(item.getString("host"));
                            // A track is tied to its category by the category's id, which
                            // selectCategory compares with the category's title field.
                            track.setCategoryId(categoryItem.getTitle());
                            if (track.getTitle() != null && track.getCategoryId() != null && track.getUrl() != null)
                                if (!track.getTitle().equals("") && !track.getCategoryId().equals("") && !track.getUrl().equals("")) {
                                    // Example: a host ending in /files/track01.mp3 gives the
                                    // extension mp3, the base name track01 and the file name
                                    // <id>_track01. The local path is then
                                    // Music/<appId>/<id>_track01.mp3 under public storage. With no
                                    // dot in the URL, lastIndexOf gives -1 and the extension
                                    // becomes the whole URL.
                                    track.setExtension(track.getUrl().substring(track.getUrl().lastIndexOf(".") + 1));
                                    String baseName = track.getUrl().substring(track.getUrl().lastIndexOf("/") + 1).replace("." + track.getExtension(), "");
                                    track.setBaseName(baseName);
                                    track.setFileName(categoryItem.getTitle() + "_" + track.getBaseName());
                                    File t = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC + File.separator + AppConstants.appId + File.separator),
                                            track.getFileName() + "." + track.getExtension());
                                    track.setLocalPath(t.getPath());
                                    // The downloaded state comes only from whether a file exists
                                    // at that path when the catalogue is parsed.
                                    if (t.exists())
                                        track.setDownloaded(true);
                                    else
                                        track.setDownloaded(false);
                                    // The position counts only the tracks kept for this category,
                                    // starting at 0. It has to match the track's index in
                                    // currentTracks, because it is used as an adapter position.
                                    track.setPosition(k++);
                                    trackList.add(track);
                                }
                        }
                        // A category is kept only when all six strings are present and non-empty;
                        // its tracks have already been added to trackList before this check.
                        if (categoryItem.getTitle() != null && categoryItem.getSource() != null && categoryItem.getDescription() != null && categoryItem.getImageUrl() != null && categoryItem.getVideoUrl() != null && categoryItem.getLink() != null)
                            if (!categoryItem.getTitle().equals("") && !categoryItem.getSource().equals("") && !categoryItem.getDescription().equals("") && !categoryItem.getImageUrl().equals("") && !categoryItem.getVideoUrl().equals("") && !categoryItem.getLink().equals(""))
                                AudioActivity.this.categories.add(categoryItem);
                    }
                    // The category list and the playlist button are shown only when at least one
                    // category and one track were kept. Otherwise the empty-catalogue alert is
                    // shown with type 300, which gets the plain alert icon.
                    if (AudioActivity.this.categories.size() > 0 && AudioActivity.this.trackList.size() > 0) {
                        AudioActivity.this.rv_categories.setVisibility(View.VISIBLE);
                        // Restores the category saved by the last category click; an out-of-range
                        // saved index is handled by the fallback in selectCategory.
                        AudioActivity.this.selectCategory(AudioActivity.this.prefs.getLastAudioCategory());
                        AudioActivity.this.ibPlaylist.setVisibility(View.VISIBLE);
                        categoryLayoutManager.scrollToPosition(AudioActivity.this.prefs.getLastAudioCategory());
                        AudioActivity.this.hideAlert();
                    } else
                        AudioActivity.this.showAlert(AudioActivity.this.getString(R.string.error_db_empty), 300);
                } catch (JSONException e) {
                    // A malformed response falls back to the cached copy of the last response;
                    // what was parsed before the fault is dropped first.
                    AudioActivity.this.trackList.clear();
                    AudioActivity.this.categories.clear();
                    AudioActivity.this.loadOldDb();
                } finally {
                    // The finally block runs on both success and parse failure, so the banner is
                    // requested either way when banner ads are enabled.
                    if (AppConstants.bannerAdsEnabled && !"YOUR_PLACEMENT_ID".equals(""))
                        loadBannerAd();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP error goes straight to the cache fallback; nothing has been
                // added to the lists on this path.
                AudioActivity.this.loadOldDb();
            }
        });
        // The request runs on the app-wide Volley queue, and OldDbLoadTask later reads that
        // queue's cache under the same URL key.
        MainApplication.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * Creates a new OldDbLoadTask on each call, since an AsyncTask instance can be executed only
     * once.
     */
    private void loadOldDb() {
        AudioActivity.OldDbLoadTask oldDbLoadTask = new AudioActivity.OldDbLoadTask();
        oldDbLoadTask.execute("");
    }

    // Rebuilds the lists from the cached copy of the last response.
    private class OldDbLoadTask extends AsyncTask<String, Integer, String> {
        private Cache mReqCache;
        private Cache.Entry mCacheEntry;
        /**
         * Set when the cached bytes cannot be decoded or parsed; onPostExecute then adds nothing
         * from this task.
         */
        private boolean mError = false;
        // Filled in the background and added to the screen's lists in onPostExecute, on the main
        // thread, while the lists are attached to their adapters.
        private List<MediaItem> loadedCategories = new ArrayList<>();
        private List<PrayerRecord> loadedTracks = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            showAlert(getString(R.string.warn_please_wait_local_db), 301);
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on a background thread. A null entry means no response was ever cached for the
            // catalogue URL, and onPostExecute reports that case apart from a parse error.
            mReqCache = MainApplication.getInstance().getRequestQueue().getCache();
            mCacheEntry = mReqCache.get(AppConstants.quranJsonUrl);
            if (mCacheEntry != null) {
                try {
                    // The cached body is decoded as UTF-8 before it is parsed as a JSON array.
                    String data = new String(mCacheEntry.data, "UTF-8");
                    JSONArray jsonArray = new JSONArray(data);
                    // Uses the same parsing and filtering as loadCategories, so positions, file
                    // names and local paths match those built from a live response.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject category = (JSONObject) jsonArray.get(i);
                        MediaItem categoryItem = new MediaItem();
                        categoryItem.setTitle(category.getString("id"));
                        categoryItem.setDescription(category.getString("title"));
                        categoryItem.setImageUrl(category.getString("title_alt"));
                        categoryItem.setSource(category.getString("image"));
                        categoryItem.setVideoUrl(category.getString("note"));
                        categoryItem.setLink(category.getString("note_alt"));
                        JSONArray playitem = category.getJSONArray("pists");
                        int k = 0;
                        for (int j = 0; j < playitem.length(); j++) {
                            JSONObject item = (JSONObject) playitem.get(j);
                            PrayerRecord track = new PrayerRecord();
                            track.setTitle(item.getString("title"));
                            track.setAltTitle(item.getString("name"));
                            track.setUrl(item.getString("host"));
                            track.setCategoryId(categoryItem.getTitle());
                            if (track.getTitle() != null && track.getCategoryId() != null && track.getUrl() != null)
                                if (!track.getTitle().equals("") && !track.getCategoryId().equals("") && !track.getUrl().equals("")) {
                                    track.setExtension(track.getUrl().substring(track.getUrl().lastIndexOf(".") + 1));
                                    String baseName = track.getUrl().substring(track.getUrl().lastIndexOf("/") + 1).replace("." + track.getExtension(), "");
                                    track.setBaseName(baseName);
                                    track.setFileName(categoryItem.getTitle() + "_" + track.getBaseName());
                                    File t = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC + File.separator + AppConstants.appId + File.separator),
                                            track.getFileName() + "." + track.getExtension());
                                    track.setLocalPath(t.getPath());
                                    if (t.exists())
                                        track.setDownloaded(true);
                                    else
                                        track.setDownloaded(false);
                                    track.setPosition(k++);
                                    loadedTracks.add(track);
                                }
                        }
                        if (categoryItem.getTitle() != null && categoryItem.getSource() != null && categoryItem.getDescription() != null && categoryItem.getImageUrl() != null && categoryItem.getVideoUrl() != null && categoryItem.getLink() != null)
                            if (!categoryItem.getTitle().equals("") && !categoryItem.getSource().equals("") && !categoryItem.getDescription().equals("") && !categoryItem.getImageUrl().equals("") && !categoryItem.getVideoUrl().equals("") && !categoryItem.getLink().equals(""))
                                loadedCategories.add(categoryItem);
                    }
                } catch (UnsupportedEncodingException e) {
                    // Either failure marks the whole load as failed; whatever the task's own lists
                    // already hold is never added to the screen.
                    mError = true;
                } catch (JSONException je) {
                    mError = true;
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            // Loaded items are appended. The lists are empty at this point on both routes here:
            // the error listener adds nothing, and the JSON catch in loadCategories clears both
            // lists.
            if (!mError) {
                categories.addAll(loadedCategories);
                trackList.addAll(loadedTracks);
            }
            // Outcomes: a parse error shows one type 302 message; a missing cache entry shows a
            // different type 302 message; a cache with no usable category or track shows the type
            // 300 empty alert; otherwise the lists are shown, with a toast saying that older data
            // is in use.
            if (mError)
                showAlert(getString(R.string.error_in_use_old_db), 302);
            else if (mCacheEntry != null)
                if (categories.size() > 0 && trackList.size() > 0) {
                    rv_categories.setVisibility(View.VISIBLE);
                    selectCategory(AudioActivity.this.prefs.getLastAudioCategory());
                    ibPlaylist.setVisibility(View.VISIBLE);
                    categoryLayoutManager.scrollToPosition(AudioActivity.this.prefs.getLastAudioCategory());
                    Toast.makeText(AudioActivity.this, getString(R.string.warn_use_old_db), Toast.LENGTH_SHORT).show();
                } else
                    showAlert(getString(R.string.error_db_empty), 300);
            else
                showAlert(getString(R.string.error_after_get_old_db), 302);
        }
    }

    /**
     * Go to main activity.
     */
    private void goToMain() {
        // finish() removes this activity, so going back from MainActivity does not return here.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    // Check if the storage permission has been granted
    private boolean hasStoragePermission() {
        // Get the current permission status
        int permissionStatus = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Check if the permission has been granted
        return permissionStatus == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Drives the playback display while the player is playing. Each call sets the seek bar to the
     * current position in milliseconds and posts a runnable 100 ms later, and that runnable first
     * calls updateProgress again. The ticks therefore stop on their own once the player stops
     * playing, and releasePlayer removes the pending one.
     */
    private void updateProgress() {
        if (mediaPlayer.isPlaying()) {
            progressRunnable = new Runnable() {
                public void run() {
                    updateProgress();
                    // The remaining time is shown only while more than 999 ms remain, so the label
                    // keeps its last value during the final second. Durations under 3,600,000 ms
                    // (one hour) use minutes:seconds and longer ones use hours:minutes:seconds,
                    // with each part padded to two digits by numberFormat.
                    if (mediaPlayer.getCurrentPosition() < mediaPlayer.getDuration())
                        if (mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition() > 999)
                            if (mediaPlayer.getDuration() < 3600000)
                                progress_tv.setText(String.format("%s:%s",
                                        numberFormat.format(TimeConverter.toMinutes(mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition())),
                                        numberFormat.format(TimeConverter.toSeconds(mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()))));
                            else
                                progress_tv.setText(String.format("%s:%s:%s",
                                        numberFormat.format(TimeConverter.toHours(mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition())),
                                        numberFormat.format(TimeConverter.toMinutes(mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition())),
                                        numberFormat.format(TimeConverter.toSeconds(mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()))));
                }
            };
            seekBar.setProgress(mediaPlayer.getCurrentPosition());
            handler.postDelayed(progressRunnable, 100);
        }
    }

    /**
     * Builds a player for currentTrack only when none exists, so releasePlayer must run first to
     * switch tracks. A downloaded track plays from its local path and any other track streams from
     * its URL. A failure from setDataSource is shown as a toast with the exception's message.
     */
    private void preparePlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                if (this.currentTrack.isDownloaded())
                    mediaPlayer.setDataSource(this.currentTrack.getLocalPath());
                else
                    mediaPlayer.setDataSource(this.currentTrack.getUrl());
                // Preparation is asynchronous. Playback starts in onPrepared, which clears the
                // "preparing" flag used as the loading indicator.
                mediaPlayer.prepareAsync();
                // The listeners are attached after prepareAsync returns. This is still in time
                // because the player delivers its callbacks through the calling thread's looper,
                // which cannot run them before this method finishes.
                mediaPlayer.setOnErrorListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnPreparedListener(this);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Stops and frees the player, hides the player bar and clears its labels, then removes the
     * pending progress tick. It leaves the tracks' playing and preparing flags alone; callers
     * reset those themselves.
     */
    private void releasePlayer() {
        // A player is released whether or not a track is set, so one left by a completed track
        // (currentTrack cleared) is released too.
        if (this.currentTrack != null || mediaPlayer != null) {
            if (mediaPlayer != null) {
                seekBar.setProgress(0);
                playerContainer.setVisibility(View.GONE);
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
                duration_tv.setText("");
                progress_tv.setText("");
            }
            handler.removeCallbacks(progressRunnable);
        }
    }

    static {
        // Lets vector drawables be referenced through resources such as image resources on older
        // platform versions; this runs once, when the class loads.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * This runs before onCreate, so every resource lookup of the activity, including the strings
     * chosen later by language, goes through the context returned by LocaleHelper.wrap.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.wrap(base));
    }

    @Override
    public void onBackPressed() {
        // With no download in progress the screen is left at once; otherwise a dialog asks whether
        // to cancel every pending download first.
        if (this.downloadingCount == 0) {
            releasePlayer();
            // The receiver is unregistered here, before goToMain finishes the activity, because it
            // was registered in onCreate; cleared, so onDestroy does not unregister it again.
            if (receiver != null) {
                unregisterReceiver(receiver);
                receiver = null;
            }
            goToMain();
        } else {
            // Not cancelable, so only its two buttons close it.
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_confirm);

            TextView confirm_tv = dialog.findViewById(R.id.tvConfirm);
            Button btnCancel = dialog.findViewById(R.id.btnExit);
            Button btnOk = dialog.findViewById(R.id.btnConfirm);
            ImageView logo_iv = dialog.findViewById(R.id.ivLogo);
            logo_iv.setVisibility(View.VISIBLE);
            logo_iv.setVisibility(View.GONE);

            confirm_tv.setText(R.string.cancel_all_download_file);

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each track with a pending ID has its download removed from the manager and
                    // its ID reset. downloadingCount is left as it is because the activity is
                    // finished right after.
                    if (downloadManager != null) {
                        for (int i = 0; i < trackList.size(); i++)
                            if (trackList.get(i).getDownloadId() != 0) {
                                downloadManager.remove(trackList.get(i).getDownloadId());
                                trackList.get(i).setDownloadId(0);
                            }
                    }
                    // Unregistered and nulled as in the direct branch, so onDestroy does not
                    // unregister it a second time.
                    if (receiver != null) {
                        unregisterReceiver(receiver);
                        receiver = null;
                    }
                    goToMain();
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * i is the buffered percentage that the player reports.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {
        seekBar.setSecondaryProgress(i);
    }

    /**
     * Each click on the playlist button toggles playlist mode, swaps the button's icon and shows
     * the new state in a toast.
     */
    @Override
    public void onClick(View view) {
        if (view == this.ibPlaylist) {
            if (this.playlistEnabled) {
                this.playlistEnabled = false;
                this.ibPlaylist.setImageResource(R.drawable.ic_subscriptions_secondary_24dp);
                Toast.makeText(this, getResources().getString(R.string.playlist_off), Toast.LENGTH_SHORT).show();
            } else {
                this.playlistEnabled = true;
                // A looping player never reports completion, so looping is turned off for an
                // existing player to let onCompletion advance to the next track.
                if (this.mediaPlayer != null && this.currentTrack != null)
                    this.mediaPlayer.setLooping(false);
                this.ibPlaylist.setImageResource(R.drawable.ic_subscriptions_accent_24dp);
                Toast.makeText(this, getResources().getString(R.string.playlist_on), Toast.LENGTH_SHORT).show();
            }
        } else if (view == this.seekBar && this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.seekTo(this.seekBar.getProgress());
        }
    }

    /**
     * Resets the finished track and the player bar. In playlist mode, the saved index of the last
     * played track decides what comes next. Example: with index 2 and five tracks, track 3 is
     * prepared and the index is saved as 3; at index 4 nothing follows and playback stops.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        seekBar.setProgress(0);
        playerContainer.setVisibility(View.GONE);
        this.currentTrack.setPlaying(false);
        this.currentTrack.setPreparing(false);
        duration_tv.setText("");
        progress_tv.setText("");
        // Cleared before the playlist check so that nothing stays marked as current when no next
        // track follows.
        currentTrack = null;
        // In playlist mode, continue with the next track.
        if ((this.playlistEnabled) && ((this.prefs.getLastAudio() + 1) < currentTracks.size())) {
            this.currentTrack = this.currentTracks.get(prefs.getLastAudio() + 1);
            if (this.currentTrack != null) {
                this.prefs.setLastAudio(prefs.getLastAudio() + 1);
                // The finished player still exists, so it has to be released here for
                // preparePlayer to build a new one.
                releasePlayer();
                this.currentTrack.setPlaying(true);
                this.currentTrack.setPreparing(true);
                preparePlayer();
                // The list index is compared with the track's stored position; the two are equal
                // because positions were numbered per category in list order.
                for (int i = 0; i < this.currentTracks.size(); i++)
                    if (i != this.currentTrack.getPosition()) {
                        this.currentTracks.get(i).setPlaying(false);
                        this.currentTracks.get(i).setPreparing(false);
                    }
            }
        }
        // The list is redrawn in full and scrolled to the saved index, so the newly playing row,
        // or the last one played, is in view.
        audioAdapter.notifyDataSetChanged();
        layoutManager.scrollToPosition(prefs.getLastAudio());
    }

    /**
     * Builds the views and both adapters before any data arrives. The lists start empty and are
     * filled asynchronously by loadCategories or its cache fallback, which then calls
     * selectCategory to refresh the adapters. The completion receiver is registered last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio);
        if (!hasStoragePermission())
            this.goToMain();
        prefs = new AppPreferences(this);
        NumberFormat numberFormat;
        // Digits are formatted for the Arabic locale when that setting is on, and for English
        // otherwise. With at least two integer digits, 5 is shown as 05 in both times and track
        // numbers.
        if (prefs.isUseArabicNumberFormat()) {
            numberFormat = NumberFormat.getInstance(new Locale("ar"));
        } else {
            numberFormat = NumberFormat.getInstance(Locale.ENGLISH);
        }
        numberFormat.setMinimumIntegerDigits(2);
        this.numberFormat = numberFormat;

        this.note_tv = findViewById(R.id.tvNote);

        this.alertContainer = findViewById(R.id.containerAlert);
        this.alert_tv = findViewById(R.id.tvAlert);
        this.alertImage = findViewById(R.id.ivAlert);

        this.duration_tv = findViewById(R.id.tvDuration);
        this.progress_tv = findViewById(R.id.tvProgress);

        this.playerContainer = findViewById(R.id.containerPlayer);
        this.seekBar = findViewById(R.id.sbTime);
        this.seekBar.setOnSeekBarChangeListener(this);

        this.ibPlaylist = findViewById(R.id.ibPlaylist);
        this.ibPlaylist.setOnClickListener(this);

        this.title_tv = findViewById(R.id.tvTitle);
        this.title_tv.setText(getString(R.string.title_audio));
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // requireNonNull fails at once if no action bar was installed from the toolbar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The toolbar's up arrow goes through onBackPressed, so it also asks before leaving with
        // downloads pending.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        this.rv_categories = findViewById(R.id.rvCategory);
        this.categoryAdapter = new CategoryAdapter();
        this.rv_categories.setAdapter(this.categoryAdapter);
        this.categoryLayoutManager = new MyGridLayoutManager(this, 1, this.categories.size());
        this.rv_categories.setLayoutManager(categoryLayoutManager);
        // Play list
        RecyclerView rv = findViewById(R.id.rvAudio);
        AudioActivity.this.audioAdapter = new AudioAdapter();
        rv.setAdapter(this.audioAdapter);
        this.layoutManager = new MyGridLayoutManager(AudioActivity.this, 1, this.currentTracks.size());
        rv.setLayoutManager(layoutManager);
        // With an empty catalogue URL nothing is loaded and the lists stay empty.
        if (!AppConstants.quranJsonUrl.equals(""))
            loadCategories();
        // Registered for the life of the screen, so downloads that finish while it is open update
        // their rows; onBackPressed or onDestroy unregisters it.
        if (receiver != null)
            registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public void onDestroy() {
        // The banner view exists only if loadBannerAd ran.
        if (adView != null) {
            adView.destroy();
        }
        // Leaving other than by back (a turn, a missing permission) lets go of the player, its
        // progress tick and the receiver here.
        releasePlayer();
        if (receiver != null)
            unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Maps the extra code to a message, shows it in a toast and reselects the saved category,
     * which releases the player and clears the playing flags. Returning true marks the error as
     * handled, so the completion callback is not invoked for it.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        int errorMessage;
        switch (extra) {
            case MediaPlayer.MEDIA_ERROR_IO:
                errorMessage = R.string.error_media_player_io;
                break;

            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                errorMessage = R.string.error_media_player_unsupported;
                break;

            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                errorMessage = R.string.error_media_player_timedout;
                break;

            default:
                errorMessage = R.string.error_media_player;
        }
        Toast.makeText(this, this.getString(errorMessage), Toast.LENGTH_SHORT).show();
        this.selectCategory(prefs.getLastAudioCategory());
        return true;
    }

    /**
     * Runs once the asynchronous preparation has finished. It clears the track's preparing flag so
     * the row swaps the hourglass for the stop icon, starts playback and shows the player bar. The
     * seek bar's maximum is set to the duration in milliseconds, so bar progress and player
     * position share one unit.
     */
    @Override
    public void onPrepared(MediaPlayer player) {
        this.currentTrack.setPreparing(false);
        this.audioAdapter.notifyItemChanged(this.currentTrack.getPosition());
        mediaPlayer.start();
        playerContainer.setVisibility(View.VISIBLE);
        seekBar.setMax(mediaPlayer.getDuration());
        mediaPlayer.start();
        // Example: a duration of 3,600,000 ms or more switches the label to hours:minutes:seconds.
        if (mediaPlayer.getDuration() < 3600000)
            duration_tv.setText(String.format("%s:%s", this.numberFormat.format(TimeConverter.toMinutes(mediaPlayer.getDuration())), this.numberFormat.format(TimeConverter.toSeconds(mediaPlayer.getDuration()))));
        else
            duration_tv.setText(String.format("%s:%s:%s", this.numberFormat.format(TimeConverter.toHours(mediaPlayer.getDuration())), this.numberFormat.format(TimeConverter.toMinutes(mediaPlayer.getDuration())), this.numberFormat.format(TimeConverter.toSeconds(mediaPlayer.getDuration()))));
        // Called after start because updateProgress posts a tick only while the player is playing.
        updateProgress();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
    }

    /**
     * Without the storage permission the screen is left; otherwise the downloaded state of each
     * track on screen is rebuilt from the files that exist now.
     */
    @Override
    public void onResume() {
        if (!hasStoragePermission()) {
            this.goToMain();
        } else {
            // Local state is re-checked on return, since files may have been removed outside the
            // app. A track with a pending download is never marked downloaded.
            for (int i = 0; i < this.currentTracks.size(); i++) {
                File t = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC + File.separator + AppConstants.appId + File.separator),
                        this.currentTracks.get(i).getFileName() + "." + this.currentTracks.get(i).getExtension());
                if ((this.currentTracks.get(i).getDownloadId() == 0) && t.exists())
                    this.currentTracks.get(i).setDownloaded(true);
                else
                    this.currentTracks.get(i).setDownloaded(false);
            }
            if (this.audioAdapter != null)
                this.audioAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Seeks to the released position only while playing; the bar's progress is in milliseconds
     * because onPrepared sets its maximum to the duration.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.seekTo(seekBar.getProgress());
        }
    }

    /**
     * Adapter over the activity's categories list; it holds no data of its own and is redrawn in
     * full by selectCategory.
     */
    public class CategoryAdapter extends RecyclerView.Adapter {
        CategoryAdapter() {
            super();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindHolder((CategoryHolder) holder, position);
        }

        @NonNull
        public CategoryHolder createHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_audio_category, parent, false);
            return new CategoryHolder(view);
        }

        public void bindHolder(@NonNull CategoryHolder holder, int position) {
            // The size check keeps bind from indexing into an empty list.
            if (categories.size() > 0) {
                holder.bind(position);
            }
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

        class CategoryHolder extends RecyclerView.ViewHolder {
            private MediaItem category;
            private View rootView, mask;
            private ImageView image;
            private TextView title;

            CategoryHolder(View itemView) {
                super(itemView);

                rootView = itemView;
                image = itemView.findViewById(R.id.ivImage);
                title = itemView.findViewById(R.id.tvTitle);
                mask = itemView.findViewById(R.id.mask);

                this.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A click selects the category and saves its index, and the next load of
                        // this screen restores it through getLastAudioCategory.
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            selectCategory(position);
                            prefs.setLastAudioCategory(position);
                        }
                    }
                });
            }

            private void bind(int position) {
                category = categories.get(position);

                if (LocaleHelper.getSavedLanguage(AudioActivity.this).equals("ar"))
                    this.title.setText(this.category.getDescription());
                else
                    this.title.setText(this.category.getImageUrl());

                // The enabled flag, set only for the chosen category by selectCategory, picks the
                // highlighted colours and hides the mask.
                if (this.category.isEnabled()) {
                    this.mask.setVisibility(View.GONE);
                    this.rootView.setBackgroundColor(ContextCompat.getColor(AudioActivity.this, R.color.audio_category_bg_selected));
                    this.title.setTextColor(ContextCompat.getColor(AudioActivity.this, R.color.audio_category_color_selected));
                } else {
                    mask.setVisibility(View.VISIBLE);
                    this.rootView.setBackgroundColor(ContextCompat.getColor(AudioActivity.this, R.color.audio_category_bg));
                    this.title.setTextColor(ContextCompat.getColor(AudioActivity.this, R.color.audio_category_color));
                }
                // An empty or null image string falls back to a bundled placeholder; otherwise
                // Glide loads the image URL into the view.
                if ((this.category.getSource() == null) || (this.category.getSource().equals("")))
                    this.image.setBackgroundResource(R.drawable.no_image_available);
                else
                    GlideUtils
                            .getGlideRequests(AudioActivity.this)
                            .load(this.category.getSource())
                            .into(this.image);
            }
        }
    }

    /**
     * Adapter over currentTracks, so its positions are indexes within the category on screen and
     * match each track's stored position.
     */
    public class AudioAdapter extends RecyclerView.Adapter {
        AudioAdapter() {
            super();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindHolder((AudioHolder) holder, position);
        }

        @NonNull
        public AudioHolder createHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_audio, parent, false);
            return new AudioHolder(view);
        }

        public void bindHolder(@NonNull AudioHolder holder, int position) {
            if (currentTracks.size() > 0) {
                holder.bind(position);
            }
        }

        public int getItemCount() {
            return currentTracks.size();
        }

        class AudioHolder extends RecyclerView.ViewHolder {
            private PrayerRecord track;
            private View rootView;
            private TextView titleTextView, altTextView;
            private ImageButton ibPlay, ibCancel, ibDownload, ibDelete;

            AudioHolder(View itemView) {
                super(itemView);

                rootView = itemView;
                titleTextView = itemView.findViewById(R.id.tvTitle);
                altTextView = itemView.findViewById(R.id.tvAlt);
                ibPlay = itemView.findViewById(R.id.ibPlay);
                ibCancel = itemView.findViewById(R.id.ibCancel);
                ibDownload = itemView.findViewById(R.id.ibDownload);
                ibDelete = itemView.findViewById(R.id.ibDelete);

                this.ibPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Pressing play on the track that is playing stops it; on any other track
                        // the old player is released and the new one is prepared. All other rows
                        // are reset, and the index is saved for playlist advance and for
                        // scrolling.
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            currentTrack = currentTracks.get(position);
                            // Released before the check, so both stopping and switching start with
                            // no player.
                            releasePlayer();
                            if (currentTrack.isPlaying())
                                currentTrack.setPlaying(false);
                            else {
                                currentTrack.setPlaying(true);
                                currentTrack.setPreparing(true);
                                preparePlayer();
                            }
                            for (int i = 0; i < currentTracks.size(); i++)
                                if (i != position) {
                                    currentTracks.get(i).setPlaying(false);
                                    currentTracks.get(i).setPreparing(false);
                                }
                            AudioAdapter.this.notifyDataSetChanged();
                            prefs.setLastAudio(position);
                        }
                    }
                });

                this.ibDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The adapter position indexes currentTracks. No check for a pending
                        // download is needed here because bind hides the download button while one
                        // is pending.
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            track = currentTracks.get(position);
                            // The returned download ID is stored in the track, which makes the
                            // row show the cancel button.
                            track.setDownloadId(downloadFiles(track));
                            AudioAdapter.this.notifyItemChanged(position);
                            if (LocaleHelper.getSavedLanguage(AudioActivity.this).equals("ar"))
                                Toast.makeText(AudioActivity.this, String.format(AudioActivity.this.getString(R.string.loading_file),
                                        AudioActivity.this.currentCategory.getDescription() + " - " + track.getTitle()), Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(AudioActivity.this, String.format(AudioActivity.this.getString(R.string.loading_file),
                                        AudioActivity.this.currentCategory.getImageUrl() + " - " + track.getAltTitle()), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                // Removes the pending download from the manager, clears the stored ID so the row
                // shows the download button again, and lowers the counter. Nothing happens before
                // the first download of the process, while the static manager is still null.
                this.ibCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (downloadManager != null) {
                            int position = getAdapterPosition();
                            if (position != RecyclerView.NO_POSITION) {
                                track = currentTracks.get(position);
                                downloadManager.remove(track.getDownloadId());
                                track.setDownloadId(0);
                                downloadingCount--;
                                AudioAdapter.this.notifyItemChanged(position);
                                if (LocaleHelper.getSavedLanguage(AudioActivity.this).equals("ar"))
                                    Toast.makeText(AudioActivity.this, String.format(AudioActivity.this.getString(R.string.cancel_download_file),
                                            AudioActivity.this.currentCategory.getDescription() + " - " + track.getTitle()), Toast.LENGTH_SHORT).show();
                                else
                                    Toast.makeText(AudioActivity.this, String.format(AudioActivity.this.getString(R.string.cancel_download_file),
                                            AudioActivity.this.currentCategory.getImageUrl() + " - " + track.getAltTitle()), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });

                this.ibDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens a confirmation dialog that names the track in the saved language;
                        // the file is removed only when the user confirms.
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            track = currentTracks.get(position);
                            final Dialog dialog = new Dialog(AudioActivity.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setCancelable(false);
                            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog.setContentView(R.layout.dialog_confirm);
                            TextView confirm_tv = dialog.findViewById(R.id.tvConfirm);
                            Button btnCancel = dialog.findViewById(R.id.btnExit);
                            Button btnOk = dialog.findViewById(R.id.btnConfirm);
                            ImageView logo_iv = dialog.findViewById(R.id.ivLogo);
                            logo_iv.setVisibility(View.GONE);

                            if (LocaleHelper.getSavedLanguage(AudioActivity.this).equals("ar"))
                                confirm_tv.setText(String.format(getString(R.string.confirm_delet_file),
                                        AudioActivity.this.currentCategory.getDescription() + " - " + track.getTitle()));
                            else
                                confirm_tv.setText(String.format(getString(R.string.confirm_delet_file),
                                        AudioActivity.this.currentCategory.getImageUrl() + " - " + track.getAltTitle()));

                            btnCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });

                            btnOk.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The position is read again when confirming, since the row
                                    // may have moved while the dialog was open; NO_POSITION mid-layout
                                    // deletes nothing.
                                    int index = getAdapterPosition();
                                    if (index != RecyclerView.NO_POSITION)
                                        deleteFile(index);
                                    dialog.dismiss();
                                }
                            });

                            dialog.show();
                        }
                    }
                });
            }

            /**
             * Sets the row from the track's flags, since holders are reused and every view state
             * has to be set on each bind.
             */
            private void bind(int position) {
                this.track = currentTracks.get(position);

                // Title name
                if (this.track.getTitle() != null && !this.track.getTitle().equals("")) {
                    // The displayed number is one-based: position 0 shows as "01. <title>".
                    this.titleTextView.setText(String.format("%s. %s", numberFormat.format(track.getPosition() + 1), this.track.getTitle()));
                    this.titleTextView.setVisibility(View.VISIBLE);
                } else
                    this.titleTextView.setVisibility(View.GONE);

                // Description name
                if (this.track.getAltTitle() != null && !this.track.getAltTitle().equals("")) {
                    this.altTextView.setText(this.track.getAltTitle());
                    this.altTextView.setVisibility(View.VISIBLE);
                } else
                    this.altTextView.setVisibility(View.GONE);

                // Buttons: a downloaded track shows delete; a track that is not downloaded but has
                // a pending ID shows cancel; any other track shows download.
                if (this.track.isDownloaded()) {
                    this.ibDelete.setVisibility(View.VISIBLE);
                    this.ibDownload.setVisibility(View.GONE);
                    this.ibCancel.setVisibility(View.GONE);
                } else {
                    this.ibDelete.setVisibility(View.GONE);
                    if (this.track.getDownloadId() != 0) {
                        this.ibDownload.setVisibility(View.GONE);
                        this.ibCancel.setVisibility(View.VISIBLE);
                    } else {
                        this.ibDownload.setVisibility(View.VISIBLE);
                        this.ibCancel.setVisibility(View.GONE);
                    }
                }
                // Playing while still preparing shows the hourglass, playing alone shows the stop
                // icon, and any other state shows the play icon on the plain background.
                if (this.track.isPlaying()) {
                    this.rootView.setBackgroundColor(ContextCompat.getColor(AudioActivity.this, R.color.audio_card_bg_selected));
                    if (this.track.isPreparing())
                        this.ibPlay.setImageResource(R.drawable.ic_hourglass_empty_primary_24dp);
                    else
                        this.ibPlay.setImageResource(R.drawable.ic_stop_primary_24dp);
                } else {
                    this.rootView.setBackgroundColor(ContextCompat.getColor(AudioActivity.this, R.color.audio_card_bg));
                    this.ibPlay.setImageResource(R.drawable.ic_play_circle_primary_24dp);
                }
            }
        }
    }
}
