/*
 * Drives the audio, help and about screens under Robolectric against a local file server started
 * for each test, so the catalogue, help entries and version check all come over real HTTP. Setup
 * routes every MediaPlayer the shadow creates into players and every data source it is asked about
 * into sources, both in creation order, so a test can index them to check what played and from
 * where. The help screen's static lists are emptied before each test because they outlive
 * activities. The download tests rely on the shadow download manager giving requests ids in
 * sequence, which is why earlierDownload runs before the screen is opened.
 */
package com.teltaro;

import static com.teltaro.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.teltaro.config.AppConstants;

import appserver.FileServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The screens that read the app's file server: audio, help and the update check. */
@RunWith(RobolectricTestRunner.class)
public class RemoteContentTest {
    /**
     * Filled by the create listener set in setUp, one entry per player in creation order; tests
     * read index 0 for the first playback, index 1 for the one the playlist starts next, and the
     * last entry for the most recent.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * Each source the shadow asked media info for, in order; compared with a server URL or a local
     * file path to prove where playback read from.
     */
    private final List<DataSource> sources = new ArrayList<>();
    private FileServer server;

    @Before
    public void setUp() throws Exception {
        grantAllPermissions();
        // A fresh server per test; its base URL is used to build the expected streaming sources.
        server = FileServer.start();
        // These lists are static, so entries left by an earlier test would otherwise add to the
        // item counts asserted below.
        HelpActivity.helps.clear();
        HelpActivity.categories.clear();
        // Every source reports 1000 ms of duration and no preparation delay, which is why the
        // player shows 00:01 and why idling 1500 ms is enough to finish a track.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> {
            sources.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Scrolling first makes the adapter bind that position, and running the main looper for 100 ms
     * lets layout happen; without both, findViewHolderForAdapterPosition returns null for a row
     * not yet laid out and itemView throws.
     */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The device's download manager has handled a download before, so the app's gets a later id. */
    private static long earlierDownload() {
        // Enqueues and then removes a throwaway request so the shadow's id counter has moved past
        // it; a caller adds one to the returned id to get the id the screen's own download will
        // receive.
        DownloadManager downloads = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        long id = downloads.enqueue(new DownloadManager.Request(android.net.Uri.parse("http://127.0.0.1/earlier.ogg")));
        // Removed so the request counts asserted later include only the screen's requests.
        downloads.remove(id);
        return id;
    }

    private AudioActivity openAudio() throws Exception {
        final AudioActivity audio = follow(openHome(), R.id.ibAudio, AudioActivity.class);
        final RecyclerView tracks = audio.findViewById(R.id.rvAudio);
        // Loading is over either when tracks appear or when the alert shows something other than
        // the please-wait text, so the same helper serves both the online and the offline cases.
        waitFor(5, () -> tracks.getAdapter().getItemCount() > 0 || shown(audio.findViewById(R.id.containerAlert)) && !text(audio, R.id.tvAlert).equals(audio.getString(R.string.warn_please_wait_db)));
        idle();
        return audio;
    }

    @Test
    public void audioListsTheCatalogueAndPlaysARecitationThenTheNextOne() throws Exception {
        AudioActivity audio = openAudio();
        RecyclerView categories = audio.findViewById(R.id.rvCategory);
        RecyclerView tracks = audio.findViewById(R.id.rvAudio);
        // The server's catalogue has two categories; the title and note shown belong to the first
        // one.
        assertEquals(2, categories.getAdapter().getItemCount());
        assertEquals("Mishary Alafasy", text(audio, R.id.tvTitle));
        assertEquals("Murattal recitation", text(audio, R.id.tvNote));
        assertEquals(2, tracks.getAdapter().getItemCount());

        // Selecting the second category swaps the title and refills the track list with that
        // category's tracks.
        row(categories, 1).performClick();
        assertEquals("Mahmoud Khalil Al-Husary", text(audio, R.id.tvTitle));
        assertEquals("01. الفلق", ((TextView) row(tracks, 0).findViewById(R.id.tvTitle)).getText().toString());

        // Playlist mode is switched on before playing, so that the end of the first track starts
        // the second one.
        audio.findViewById(R.id.ibPlaylist).performClick();
        row(tracks, 0).findViewById(R.id.ibPlay).performClick();
        idle();
        assertTrue(players.get(0).isPlaying());
        // Not downloaded yet, so the player streams from the server URL.
        assertEquals(DataSource.toDataSource(server.getBase() + "audio/husary/113.ogg"), sources.get(0));
        assertTrue(shown(audio.findViewById(R.id.containerPlayer)));
        assertEquals("00:01", text(audio, R.id.tvDuration));

        // The first recitation (one second) ends: the playlist goes on with the next one
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // The next track gets a new player, the second one recorded, reading the following file.
        assertTrue(players.get(1).isPlaying());
        assertEquals(DataSource.toDataSource(server.getBase() + "audio/husary/114.ogg"), sources.get(1));

        // Row 1 is the track now playing; tapping its play button again stops it and hides the
        // player panel.
        row(tracks, 1).findViewById(R.id.ibPlay).performClick();
        assertFalse(shown(audio.findViewById(R.id.containerPlayer)));

        // Turned while a recitation plays: the old screen lets go of its player and its receiver
        row(tracks, 0).findViewById(R.id.ibPlay).performClick();
        idle();
        MediaPlayer playing = players.get(players.size() - 1);
        assertTrue(playing.isPlaying());
        audio.recreate();
        idle();
        // END means the old screen released its player during recreate.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
        // A single completion receiver is left, the new screen's; one not unregistered by the old
        // screen would make the count two.
        assertEquals(1, shadowOf(app()).getReceiversForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).size());
    }

    @Test
    public void aDownloadIsStoredMarkedPlayedFromTheFileAndDeleted() throws Exception {
        // One past the throwaway request, that is, the id the shadow will give the screen's
        // download.
        long id = earlierDownload() + 1;
        AudioActivity audio = openAudio();
        RecyclerView tracks = audio.findViewById(R.id.rvAudio);
        row(tracks, 0).findViewById(R.id.ibDownload).performClick();
        DownloadManager downloads = (DownloadManager) audio.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one request, the tap on row 0.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        idle();
        assertTrue(shown(row(tracks, 0).findViewById(R.id.ibCancel)));

        // The device finishes the download: the file is written and the completion is broadcast
        DownloadManager.Request request = shadowOf(downloads).getRequest(id);
        File file = new File(shadowOf(request).getDestination().getPath());
        // The destination sits in a per-app folder under Music, with a name built from the
        // category and a zero-padded track number.
        assertTrue(file.getPath(), file.getPath().endsWith("Music/" + AppConstants.appId + "/alafasy_001.ogg"));
        // The shadow writes no file, so the test creates it at the requested destination as the
        // device would.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Sent on the application context with the matching id, so the screen's receiver can tell
        // this completion belongs to its request.
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
        // The toast formats the finished track's title into loading_end.
        assertEquals(String.format(audio.getString(R.string.loading_end), "Al-Fatiha"), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(row(tracks, 0).findViewById(R.id.ibDelete)));

        row(tracks, 0).findViewById(R.id.ibPlay).performClick();
        idle();
        // Once stored, playback reads the local file path instead of the server URL.
        assertEquals(DataSource.toDataSource(file.getPath()), sources.get(0));
        // A second tap on the same row stops playback before the file is deleted.
        row(tracks, 0).findViewById(R.id.ibPlay).performClick();

        row(tracks, 0).findViewById(R.id.ibDelete).performClick();
        // Deleting asks for confirmation first; the file is removed only after the confirm button.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        assertFalse(file.exists());
    }

    @Test
    public void aDownloadCanBeCancelled() throws Exception {
        // Called for the same id sequence as the other download test, although the id is not
        // needed here.
        earlierDownload();
        AudioActivity audio = openAudio();
        RecyclerView tracks = audio.findViewById(R.id.rvAudio);
        row(tracks, 1).findViewById(R.id.ibDownload).performClick();
        idle();
        row(tracks, 1).findViewById(R.id.ibCancel).performClick();
        DownloadManager downloads = (DownloadManager) audio.getSystemService(Context.DOWNLOAD_SERVICE);
        // Cancelling removes the request from the download manager, leaving none.
        assertEquals(0, shadowOf(downloads).getRequestCount());
        idle();
        // The row falls back to offering the download again.
        assertTrue(shown(row(tracks, 1).findViewById(R.id.ibDownload)));
    }

    @Test
    public void withoutTheServerTheLastCatalogueOrTheError() throws Exception {
        // The first open, with the server up, saves the catalogue locally.
        openAudio();
        server.stop();
        // With the server down, the saved catalogue is used: a toast says so and the same two
        // categories are listed.
        AudioActivity offline = openAudio();
        waitFor(5, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(offline.getString(R.string.warn_use_old_db), ShadowToast.getTextOfLatestToast());
        assertEquals(2, ((RecyclerView) offline.findViewById(R.id.rvCategory)).getAdapter().getItemCount());

        // A URL never fetched before has no saved copy, so with the server still down the screen
        // can only show the error alert.
        AppConstants.quranJsonUrl = server.getBase() + "never-fetched.json";
        final AudioActivity nothing = openAudio();
        waitFor(5, () -> text(nothing, R.id.tvAlert).equals(nothing.getString(R.string.error_after_get_old_db)));
        assertEquals(nothing.getString(R.string.error_after_get_old_db), text(nothing, R.id.tvAlert));
    }

    @Test
    public void helpInTheSavedLanguageFilteredByCategory() throws Exception {
        // Counts finished requests for the English help URL on the app's request queue, whether
        // they succeeded or failed.
        final java.util.concurrent.atomic.AtomicInteger answered = new java.util.concurrent.atomic.AtomicInteger();
        com.teltaro.application.MainApplication.getInstance().getRequestQueue().addRequestFinishedListener(request -> {
            if (request.getUrl().equals(AppConstants.helpEnJsonUrl))
                answered.incrementAndGet();
        });
        // This first screen sends one request and is left behind before its answer is handled.
        follow(openHome(), R.id.ibHelp, HelpActivity.class);
        // Turned before the answer came: the new screen asks again, and the two answers make one list
        final HelpActivity help = org.robolectric.Robolectric.buildActivity(HelpActivity.class).setup().get();
        final RecyclerView entries = help.findViewById(R.id.rvHelp);
        // Both screens' requests have finished before the list is checked.
        waitFor(5, () -> answered.get() == 2);
        idle();
        // Three entries, the count the server serves once, so the second answer did not duplicate
        // the first.
        assertEquals(3, entries.getAdapter().getItemCount());
        RecyclerView chips = help.findViewById(R.id.rvCategories);
        // Four chips, the first being the new_category label.
        assertEquals(4, chips.getAdapter().getItemCount());
        assertEquals(help.getString(R.string.new_category), ((TextView) row(chips, 0).findViewById(R.id.tvTitle)).getText().toString());
        // A second tap before the chips are laid out again is let go
        View first = row(chips, 1), second = row(chips, 3);
        first.performClick();
        second.performClick();
        idle();
        // The third chip filters the list down to a single entry.
        row(chips, 2).performClick();
        idle();
        assertEquals(1, entries.getAdapter().getItemCount());
        assertEquals("The athan does not sound", ((TextView) row(entries, 0).findViewById(R.id.tvTitle)).getText().toString());

        // The about screen is reachable from help.
        follow(help, R.id.ibAbout, AboutActivity.class);
    }

    @Test
    public void helpWithoutTheServerShowsTheError() throws Exception {
        // Stopped before the first open, so there is no saved copy and no answer.
        server.stop();
        final HelpActivity help = follow(openHome(), R.id.ibHelp, HelpActivity.class);
        waitFor(5, () -> text(help, R.id.tvAlert).equals(help.getString(R.string.error_after_get_old_db)));
        assertEquals(help.getString(R.string.error_after_get_old_db), text(help, R.id.tvAlert));
    }

    @Test
    public void aboutShowsTheVersionAndOffersTheNewerOne() throws Exception {
        AboutActivity about = org.robolectric.Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The installed version name is shown as is.
        assertEquals("Version 1.40", text(about, R.id.tvAppVersion));
        // The server reports a newer version, so an update dialog appears once its answer arrives.
        waitFor(5, () -> ShadowDialog.getLatestDialog() != null);
        android.app.Dialog update = ShadowDialog.getLatestDialog();
        assertNotNull(update);
        // The dialog text names the newer version 1.41 taken from the server.
        assertTrue(((TextView) update.findViewById(R.id.tvConfirm)).getText().toString().contains("1.41"));
        update.findViewById(R.id.btnConfirm).performClick();
        // Confirming opens the store page for the app's package through a market URI.
        assertEquals("market://details?id=com.teltaro", shadowOf(about).getNextStartedActivity().getDataString());

        about.onBackPressed();
        // Back from about leads to the help screen rather than simply finishing.
        assertEquals(HelpActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }
}
