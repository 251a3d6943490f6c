/*
 * Lists the bundled athan recordings, lets the user preview one at a time, and lets them pick
 * which recording each of six prayers uses. The prayer being edited is the code prayerIndex, 1 to
 * 6. It comes from the launching intent and changes when one of the six category buttons is
 * tapped. updateCategoryButtons highlights that prayer's button and marks the row whose file name
 * matches the stored preference. A row's play button runs stopPlayer and then startPlayer, which
 * prepares a MediaPlayer asynchronously; onPrepared starts it, shows the player bar and begins the
 * 100 ms updateProgress loop, while onCompletion or stopPlayer tears it down. A row's check button
 * writes that row's file name to the preference for the current prayer.
 */
package com.teltaro;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.teltaro.model.ToggleSettings;
import com.teltaro.utils.AppPreferences;
import com.teltaro.utils.LocaleHelper;
import com.teltaro.utils.TimeConverter;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class AthanActivity extends AppCompatActivity implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
        View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    //Atrributes
    static {
        // Turns on AppCompat support for vector drawables referenced from resources, once when the
        // class loads.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Built in onCreate. updateCategoryButtons and the row click handlers call
     * notifyDataSetChanged on it, so it must exist before any of them run.
     */
    private RecyclerView.Adapter adapter;
    private AppPreferences prefs;
    private MediaPlayer mediaPlayer;
    private Button ishaButton;
    private Button maghribButton;
    private Button asrButton;
    private Button dohrButton;
    private Button chorouqButton;
    private Button fajrButton;
    /**
     * Prayer code: 1 Fajr, 2 Chorouq, 3 Dohr, 4 Asr, 5 Maghrib, 6 Isha, following the button
     * handlers and the preference switches. Any other value highlights no button and stores
     * nothing.
     */
    private int prayerIndex;
    private TextView durationText;
    private TextView progressText;
    private RelativeLayout playerContainer;
    private SeekBar seekBar;

    /**
     * Created with the activity on the main thread, so the progress ticks it runs may touch views
     * directly.
     */
    private Handler handler = new Handler();
    /**
     * Holds the most recently posted progress tick. stopPlayer removes only this one, which is
     * enough because each tick posts the next before doing anything else.
     */
    private Runnable progressRunnable;

    /**
     * Set in onCreate and used for every time field. It prints at least two digits with no
     * grouping, using Arabic or English digits according to the preference.
     */
    private NumberFormat numberFormat;
    /**
     * Rows reuse ToggleSettings: fileName holds the raw resource name, selected marks the athan
     * chosen for the current prayer, and playing marks the row that is playing.
     */
    private List<ToggleSettings> athanList = new ArrayList<>();
    /**
     * Row whose recording the player holds. It is null before any tap and again after playback
     * completes.
     */
    private ToggleSettings currentAthan;

    //Methodes
    private ArrayList<ToggleSettings> loadAthans(Context context) {
        // Each file name pairs with the title at the same index of the parallel title array.
        ArrayList<ToggleSettings> athanList = new ArrayList<>();
        String[] athanFiles = getResources().getStringArray(R.array.athan_files);
        String[] athanTitles = getResources().getStringArray(R.array.athan_titles);
        for (int i = 0; i < athanFiles.length; i++) {
            ToggleSettings athan = new ToggleSettings();
            athan.setFileName(athanFiles[i]);
            // An empty or null title falls back to the generic name plus a 1-based position, so a
            // third entry with no title gets that name followed by " 3".
            if (athanTitles[i] != null && !athanTitles[i].equals("")) {
                athan.setLabel(athanTitles[i]);
            } else {
                athan.setLabel(context.getString(R.string.name_athan_if_null) + " " + (i + 1));
            }
            athanList.add(athan);
        }
        return athanList;
    }

    /**
     * Repaints all six buttons in the unselected colours, then recolours the one for prayerIndex
     * and rebuilds every row's selected flag from that prayer's stored file name. A row is marked
     * only on an exact string match, so when nothing is stored no row is marked. It ends with a
     * full adapter refresh so each row redraws its check icon and card colour.
     */
    private void updateCategoryButtons() {
        fajrButton.setBackgroundColor(ContextCompat.getColor(this, R.color.prayer_category_bg));
        fajrButton.setTextColor(ContextCompat.getColor(this, R.color.prayer_category_color));
        chorouqButton.setBackgroundColor(ContextCompat.getColor(this, R.color.prayer_category_bg));
        chorouqButton.setTextColor(ContextCompat.getColor(this, R.color.prayer_category_color));
        dohrButton.setBackgroundColor(ContextCompat.getColor(this, R.color.prayer_category_bg));
        dohrButton.setTextColor(ContextCompat.getColor(this, R.color.prayer_category_color));
        asrButton.setBackgroundColor(ContextCompat.getColor(this, R.color.prayer_category_bg));
        asrButton.setTextColor(ContextCompat.getColor(this, R.color.prayer_category_color));
        maghribButton.setBackgroundColor(ContextCompat.getColor(this, R.color.prayer_category_bg));
        maghribButton.setTextColor(ContextCompat.getColor(this, R.color.prayer_category_color));
        ishaButton.setBackgroundColor(ContextCompat.getColor(this, R.color.prayer_category_bg));
        ishaButton.setTextColor(ContextCompat.getColor(this, R.color.prayer_category_color));

        switch (prayerIndex) {
            case 1:
                fajrButton.setBackgroundColor(ContextCompat.getColor(this, R.color.prayer_category_bg_selected));
                fajrButton.setTextColor(ContextCompat.getColor(this, R.color.prayer_category_color_selected));
                for(int i =0; i< athanList.size(); i++)
                {
                    if(athanList.get(i).getFileName().equals(prefs.getAthanFajr()))
                    {
                        athanList.get(i).setSelected(true);
                    }else {
                        athanList.get(i).setSelected(false);
                    }
                }
                break;
            case 2:
                chorouqButton.setBackgroundColor(ContextCompat.getColor(this, R.color.prayer_category_bg_selected));
                chorouqButton.setTextColor(ContextCompat.getColor(this, R.color.prayer_category_color_selected));
                for(int i =0; i< athanList.size(); i++)
                {
                    if(athanList.get(i).getFileName().equals(prefs.getAthanChorouq()))
                    {
                        athanList.get(i).setSelected(true);
                    }else {
                        athanList.get(i).setSelected(false);
                    }
                }
                break;
            case 3:
                dohrButton.setBackgroundColor(ContextCompat.getColor(this, R.color.prayer_category_bg_selected));
                dohrButton.setTextColor(ContextCompat.getColor(this, R.color.prayer_category_color_selected));
                for(int i =0; i< athanList.size(); i++)
                {
                    if(athanList.get(i).getFileName().equals(prefs.getAthanDohr()))
                    {
                        athanList.get(i).setSelected(true);
                    }else {
                        athanList.get(i).setSelected(false);
                    }
                }
                break;
            case 4:
                asrButton.setBackgroundColor(ContextCompat.getColor(this, R.color.prayer_category_bg_selected));
                asrButton.setTextColor(ContextCompat.getColor(this, R.color.prayer_category_color_selected));
                for(int i =0; i< athanList.size(); i++)
                {
                    if(athanList.get(i).getFileName().equals(prefs.getAthanAsr()))
                    {
                        athanList.get(i).setSelected(true);
                    }else {
                        athanList.get(i).setSelected(false);
                    }
                }
                break;
            case 5:
                maghribButton.setBackgroundColor(ContextCompat.getColor(this, R.color.prayer_category_bg_selected));
                maghribButton.setTextColor(ContextCompat.getColor(this, R.color.prayer_category_color_selected));
                for(int i =0; i< athanList.size(); i++)
                {
                    if(athanList.get(i).getFileName().equals(prefs.getAthanMaghrib()))
                    {
                        athanList.get(i).setSelected(true);
                    }else {
                        athanList.get(i).setSelected(false);
                    }
                }
                break;
            case 6:
                ishaButton.setBackgroundColor(ContextCompat.getColor(this, R.color.prayer_category_bg_selected));
                ishaButton.setTextColor(ContextCompat.getColor(this, R.color.prayer_category_color_selected));
                for(int i =0; i< athanList.size(); i++)
                {
                    if(athanList.get(i).getFileName().equals(prefs.getAthanIsha()))
                    {
                        athanList.get(i).setSelected(true);
                    }else {
                        athanList.get(i).setSelected(false);
                    }
                }
                break;
        }
        adapter.notifyDataSetChanged();
    }

    // Refreshes the seek bar and the remaining time every 100 ms while playing
    private void updateProgress() {
        // Does nothing once playback has stopped, which ends the chain of ticks.
        if (mediaPlayer.isPlaying()) {
            progressRunnable = new Runnable() {
                public void run() {
                    // Rescheduling first keeps the 100 ms cadence and moves progressRunnable to
                    // the tick that was just posted.
                    updateProgress();
                    // The text changes only while more than 999 ms remain, so in the last second
                    // the label keeps its previous value.
                    if (mediaPlayer.getCurrentPosition() < mediaPlayer.getDuration()
                            && mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition() > 999) {
                        // Remaining times under 3600000 ms, one hour, show two fields; at one hour
                        // or more an hours field is added in front.
                        if(mediaPlayer.getDuration() < 3600000) {
                            progressText.setText(String.format("%s:%s", numberFormat.format(TimeConverter.toMinutes(mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition())), numberFormat.format(TimeConverter.toSeconds(mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()))));
                        }else {
                            progressText.setText(String.format("%s:%s:%s", numberFormat.format(TimeConverter.toHours(mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition())), numberFormat.format(TimeConverter.toMinutes(mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition())), numberFormat.format(TimeConverter.toSeconds(mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()))));
                        }
                    }
                }
            };
            // The seek bar's max is the duration in ms (set in onPrepared), so the current
            // position maps straight onto it.
            seekBar.setProgress(mediaPlayer.getCurrentPosition());
            handler.postDelayed(progressRunnable, 100);
        }
    }

    /**
     * Does nothing if a player already exists, so callers run stopPlayer first to release the
     * previous one.
     */
    private void startPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // Looks up the raw resource id from the row's file name at run time. An unknown
                // name gives id 0, openRawResourceFd then throws, and the general catch shows that
                // message as a toast.
                AssetFileDescriptor afd = getResources().openRawResourceFd(getResources().getIdentifier("raw/" + currentAthan.getFileName(), null, getPackageName()));
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                // The descriptor is closed as soon as setDataSource returns, because the player no
                // longer needs it.
                afd.close();
                // Preparation runs asynchronously; playback begins only in onPrepared.
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnErrorListener(AthanActivity.this);
                mediaPlayer.setOnCompletionListener(AthanActivity.this);
                mediaPlayer.setOnPreparedListener(AthanActivity.this);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                Toast.makeText(AthanActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Releases the player and hides its UI, then cancels the pending progress tick. A player left
     * after onCompletion, which clears currentAthan, is released too.
     */
    private void stopPlayer() {
        if (currentAthan != null || mediaPlayer != null) {
            if (mediaPlayer != null) {
                seekBar.setProgress(0);
                playerContainer.setVisibility(View.GONE);
                mediaPlayer.stop();
                mediaPlayer.release();
                // Clearing the field lets the next startPlayer build a fresh player and makes
                // later stop calls skip this block.
                mediaPlayer = null;
                durationText.setText("");
                progressText.setText("");
            }
            // Runs even when only currentAthan is set, removing any tick that is still pending.
            handler.removeCallbacks(progressRunnable);
        }
    }

    //Overrides
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through LocaleHelper before the activity uses it, so resources
        // resolve through the wrapped context.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // Releases the audio before leaving, then opens PrayerActivity and finishes this screen
        // instead of just popping the back stack.
        stopPlayer();
        Intent intent = new Intent(AthanActivity.this, PrayerActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Leaving other than by back, such as a turn, releases the player here.
        stopPlayer();
        super.onDestroy();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {
        seekBar.setSecondaryProgress(i);
    }

    @Override
    public void onClick(View view) {
        if (view == seekBar) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.seekTo(seekBar.getProgress());
            }
        } else if (view == fajrButton) {
            // Each category button sets its prayer code and repaints; the rows' selected marks
            // follow from the stored preferences.
            prayerIndex = 1;
            updateCategoryButtons();
        } else if (view == chorouqButton) {
            prayerIndex = 2;
            updateCategoryButtons();
        } else if (view == dohrButton) {
            prayerIndex = 3;
            updateCategoryButtons();
        } else if (view == asrButton) {
            prayerIndex = 4;
            updateCategoryButtons();
        } else if (view == maghribButton) {
            prayerIndex = 5;
            updateCategoryButtons();
        } else if (view == ishaButton) {
            prayerIndex = 6;
            updateCategoryButtons();
        }
    }

    /**
     * Playback finished naturally: resets the player UI and clears currentAthan so the row shows
     * play again. The player itself is released later by stopPlayer.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        seekBar.setProgress(0);
        playerContainer.setVisibility(View.GONE);
        currentAthan.setPlaying(false);
        durationText.setText("");
        progressText.setText("");
        currentAthan = null;
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_athan);
        prefs = new AppPreferences(this);
        // Falls back to prayer 1 when the launching intent carries no index.
        prayerIndex = getIntent().getIntExtra("TAG_EXTRA_PRAYER_INDEX", 1);
        numberFormat = NumberFormat.getInstance(prefs.isUseArabicNumberFormat() ? new Locale("ar") : Locale.ENGLISH);
        // With two minimum digits a field value of 5 prints as 05, keeping the time labels
        // fixed-width.
        numberFormat.setMinimumIntegerDigits(2);
        numberFormat.setGroupingUsed(false);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // requireNonNull throws at once if the activity has no support action bar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The toolbar's navigation arrow takes the same path as the back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        Button fajr = findViewById(R.id.btnFajr);
        Button isha = findViewById(R.id.btnIsha);
        Button maghrib = findViewById(R.id.btnMaghrib);
        Button asr = findViewById(R.id.btnAsr);
        Button dohr = findViewById(R.id.btnDohr);
        Button chorouq = findViewById(R.id.btnChorouq);
        durationText = findViewById(R.id.tvDuration);
        progressText = findViewById(R.id.tvProgress);
        playerContainer = findViewById(R.id.containerPlayer);
        seekBar = findViewById(R.id.sbTime);
        seekBar.setOnSeekBarChangeListener(this);
        ishaButton = isha;
        maghribButton = maghrib;
        asrButton = asr;
        dohrButton = dohr;
        chorouqButton = chorouq;
        fajrButton = fajr;
        ishaButton.setOnClickListener(this);
        maghribButton.setOnClickListener(this);
        asrButton.setOnClickListener(this);
        dohrButton.setOnClickListener(this);
        chorouqButton.setOnClickListener(this);
        fajrButton.setOnClickListener(this);
        athanList = loadAthans(this);
        RecyclerView rvAthan = findViewById(R.id.rvAthan);
        adapter = new AthanAdapter();
        rvAthan.setAdapter(adapter);
        rvAthan.setLayoutManager(new LinearLayoutManager(this));
        // Runs last because it needs the buttons, the loaded list and the adapter. It applies the
        // starting highlight and the selected row.
        updateCategoryButtons();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Switches on extra, the detail code, rather than on what; any code not listed gets the
        // generic message.
        switch (extra) {

            case MediaPlayer.MEDIA_ERROR_IO:
                Toast.makeText(this, getString(R.string.error_media_player_io), Toast.LENGTH_SHORT).show();
                break;

            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                Toast.makeText(this, getString(R.string.error_media_player_timedout), Toast.LENGTH_SHORT).show();
                break;

            case MediaPlayer.MEDIA_ERROR_MALFORMED:
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                Toast.makeText(this, getString(R.string.error_media_player_unsupported), Toast.LENGTH_SHORT).show();
                break;

            default:
                Toast.makeText(this, getString(R.string.error_media_player), Toast.LENGTH_SHORT).show();
                break;
        }
        // Returning true reports the error as handled, so MediaPlayer does not follow it with
        // onCompletion.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // Uses the field, which holds the same player this callback was registered on.
        AthanActivity.this.mediaPlayer.start();
        playerContainer.setVisibility(View.VISIBLE);
        // The max is the duration in ms, so seek bar progress values are playback positions in ms.
        seekBar.setMax(AthanActivity.this.mediaPlayer.getDuration());
        mediaPlayer.start();
        if(mediaPlayer.getDuration() < 3600000) {
            durationText.setText(String.format("%s:%s", numberFormat.format(TimeConverter.toMinutes(mediaPlayer.getDuration())), numberFormat.format(TimeConverter.toSeconds(mediaPlayer.getDuration()))));
        }else {
            durationText.setText(String.format("%s:%s:%s", numberFormat.format(TimeConverter.toHours(mediaPlayer.getDuration())), numberFormat.format(TimeConverter.toMinutes(mediaPlayer.getDuration())), numberFormat.format(TimeConverter.toSeconds(mediaPlayer.getDuration()))));
        }

        // Starts the progress loop, whose first check passes because the player is now playing.
        updateProgress();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks once, when the thumb is released, and only while playing; the progress value is a
        // position in ms.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.seekTo(seekBar.getProgress());
        }
    }

    /**
     * Untyped adapter. onCreateViewHolder and onBindViewHolder hand off to typed helpers, and the
     * cast when binding holds because this adapter creates only AthanViewHolder instances.
     */
    public class AthanAdapter extends RecyclerView.Adapter {

        class AthanViewHolder extends RecyclerView.ViewHolder {

            //Atrributes
            private TextView titleText;
            private ImageButton playButton;
            private ImageButton checkButton;
            /**
             * Row data last bound to this holder.
             */
            private ToggleSettings athan;
            private CardView container;

            //Constructors
            AthanViewHolder(View itemView) {
                super(itemView);
                container = itemView.findViewById(R.id.conatainer);
                titleText = itemView.findViewById(R.id.tvTitle);
                playButton = itemView.findViewById(R.id.ibPlay);
                checkButton = itemView.findViewById(R.id.ibCheck);
                playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A holder with no adapter position, such as during a pending layout, has
                        // no list index, so the tap is ignored.
                        int position = AthanViewHolder.this.getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            currentAthan = athanList.get(position);
                            // Any current player is released first so at most one recording plays;
                            // startPlayer would otherwise keep the old player.
                            stopPlayer();
                            // A row already playing is toggled off: with row 4 playing, tapping it
                            // again only clears its flag. Tapping row 4 while row 2 plays starts
                            // row 4, and the loop below clears row 2.
                            if (currentAthan.isPlaying()) {
                                currentAthan.setPlaying(false);
                            } else {
                                currentAthan.setPlaying(true);
                                startPlayer();
                            }
                            for (int i=0; i<athanList.size(); i++) {
                                if(i != position) {
                                    athanList.get(i).setPlaying(false);
                                }
                            }
                            notifyDataSetChanged();
                            // Saves the tapped row's position whether the tap started or stopped
                            // playback.
                            prefs.setLastAudio(position);
                        }
                    }
                });

                checkButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = AthanViewHolder.this.getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            // Stores the row's file name under the current prayer's preference. A
                            // code outside 1 to 6 stores nothing, but the row is still marked
                            // below.
                            switch (prayerIndex) {
                                case 1:
                                    prefs.setAthanFajr(athanList.get(position).getFileName());
                                    break;
                                case 2:
                                    prefs.setAthanChorouq(athanList.get(position).getFileName());
                                    break;
                                case 3:
                                    prefs.setAthanDohr(athanList.get(position).getFileName());
                                    break;
                                case 4:
                                    prefs.setAthanAsr(athanList.get(position).getFileName());
                                    break;
                                case 5:
                                    prefs.setAthanMaghrib(athanList.get(position).getFileName());
                                    break;
                                case 6:
                                    prefs.setAthanIsha(athanList.get(position).getFileName());
                                    break;
                            }
                            // Leaves exactly one row selected, matching what updateCategoryButtons
                            // would derive from the new preference.
                            for(int i =0; i< athanList.size(); i++)
                            {
                                athanList.get(i).setSelected(false);
                            }
                            athanList.get(position).setSelected(true);
                            notifyDataSetChanged();
                        }
                    }
                });
            }
            //Methodes
            private void bind(int position) {
                // The row is redrawn entirely from its label and its selected and playing flags,
                // so a recycled view carries no stale icons.
                athan = athanList.get(position);
                // Labels from loadAthans are never empty, since the fallback always adds a name
                // and a number.
                if (athan.getLabel() != null && !athan.getLabel().equals("")) {
                    titleText.setText(athan.getLabel());
                }
                if(athan.isSelected())
                {
                    checkButton.setImageResource(R.drawable.ic_radio_button_checked_primary_24dp);
                    container.setCardBackgroundColor(ContextCompat.getColor(AthanActivity.this, R.color.prayer_row_bg_selected));
                }else {
                    checkButton.setImageResource(R.drawable.ic_radio_button_unchecked_primary_24dp);
                    container.setCardBackgroundColor(ContextCompat.getColor(AthanActivity.this, R.color.prayer_row_bg));
                }
                if (athan.isPlaying()) {
                    playButton.setImageResource(R.drawable.ic_stop_primary_24dp);
                } else {
                    playButton.setImageResource(R.drawable.ic_play_arrow_primary_24dp);
                }
            }
        }

        //Constructors
        AthanAdapter() {
        }

        //Methodes
        @NonNull
        public AthanViewHolder createAthanViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_athan, parent, false);
            return new AthanViewHolder(view);
        }

        public void bindAthanViewHolder(@NonNull AthanViewHolder holder, int position) {
            // Skips binding when the list is empty.
            if (athanList.size() > 0) {
                holder.bind(position);
            }
        }

        @Override
        public int getItemCount() {
            return athanList.size();
        }

        //Overrides
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            this.bindAthanViewHolder((AthanViewHolder) holder, position);
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return this.createAthanViewHolder(parent, viewType);
        }
    }
}
