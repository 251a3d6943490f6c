/*
 * Tests the screens that read the copied asset database (Quran, names of Allah, duas, adkar) along
 * with the misbaha counter. Each test copies the database and builds an AppPreferences, which is
 * used both to preset state and to read back what a screen saved. Three helpers support the
 * checks. row scrolls a RecyclerView and lets the main looper run so a bound view holder exists;
 * spans lists the clickable spans of a text view, one per tappable verse or name; clipboard reads
 * the first item on the clipboard.
 */
package com.teltaro;

import static com.teltaro.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltaro.database.DatabaseHelper;
import com.teltaro.utils.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The screens that read the asset database, and the misbaha. */
@RunWith(RobolectricTestRunner.class)
public class ReadingScreensTest {
    private AppPreferences prefs;

    @Before
    public void setUp() {
        copyDatabase();
        prefs = new AppPreferences(app());
    }

    /**
     * If nothing was copied, getPrimaryClip returns null and the test fails with a
     * NullPointerException instead of a clear assertion.
     */
    private static String clipboard(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The list's row at the position, scrolled into view. */
    private static android.view.View row(RecyclerView list, int position) {
        // Scrolling alone only requests a layout. Idling the main looper for 100 ms lets it run,
        // otherwise findViewHolderForAdapterPosition can return null for an off-screen position.
        list.scrollToPosition(position);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static ClickableSpan[] spans(TextView view) {
        Spanned text = (Spanned) view.getText();
        // Spans are read over the whole text, so every tappable item is counted, wherever it sits.
        return text.getSpans(0, text.length(), ClickableSpan.class);
    }

    @Test
    public void quranReadsASuraAJuzAndAHizb() {
        // The bookmark is preset to juz 30 so the test can later show that a mode change opens the
        // mode's first juz, not the bookmarked one.
        prefs.setQuranBookmarkJuz(30);
        QuranActivity quran = follow(openHome(), R.id.ibQuran, QuranActivity.class);
        // Seven verses; the first is the bookmark until another is chosen, shown marked, not as a link
        assertEquals(6, spans(quran.findViewById(R.id.tvQuranContent)).length);
        String fatiha = text(quran, R.id.tvQuranContent);
        assertTrue(fatiha.contains("الْحَمْدُ لِلَّهِ"));
        // each verse carries its number once
        assertEquals(7, fatiha.split("\uFD3F", -1).length - 1);

        // The filter button cycles the lists sura → juz → hizb → sura, showing one list at a time.
        quran.findViewById(R.id.btnFilter).performClick();
        assertTrue(shown(quran.findViewById(R.id.rvJuz)));
        assertFalse(shown(quran.findViewById(R.id.rvSura)));
        // The new mode opens its first juz, and a theme change keeps it, not the bookmarked one
        quran.findViewById(R.id.ibThemeDark).performClick();
        assertTrue(text(quran, R.id.tvQuranContent).contains("الْحَمْدُ"));
        row(quran.findViewById(R.id.rvJuz), 1).findViewById(R.id.tvTitle).performClick();
        String juz30 = text(quran, R.id.tvQuranContent);
        assertTrue(juz30.contains("الإخلاص") && juz30.contains("الناس"));
        assertTrue(juz30.contains("بِسْمِ اللَّهِ"));
        // Every verse of the opened juz is a link here, 15 of them, because the bookmarked verse
        // lies elsewhere.
        assertEquals(15, spans(quran.findViewById(R.id.tvQuranContent)).length);

        quran.findViewById(R.id.btnFilter).performClick();
        assertTrue(shown(quran.findViewById(R.id.rvHizb)));
        quran.findViewById(R.id.btnFilter).performClick();
        assertTrue(shown(quran.findViewById(R.id.rvSura)));
    }

    @Test
    public void aTappedVerseIsBookmarkedAndTheBookmarkButtonReturnsToIt() {
        QuranActivity quran = follow(openHome(), R.id.ibQuran, QuranActivity.class);
        RecyclerView suras = quran.findViewById(R.id.rvSura);
        row(suras, 2).findViewById(R.id.tvTitle).performClick();
        TextView content = quran.findViewById(R.id.tvQuranContent);
        // Tapping the fourth verse link (index 3) saves sura 113, verse 4 as the bookmark and
        // records its juz as 30.
        spans(content)[3].onClick(content);
        assertEquals(113, prefs.getQuranTextLastSura());
        assertEquals(4, prefs.getQuranTextLastAya());
        assertEquals(30, prefs.getQuranBookmarkJuz());

        row(suras, 0).findViewById(R.id.tvTitle).performClick();
        assertTrue(text(quran, R.id.tvQuranContent).contains("الْحَمْدُ"));
        quran.findViewById(R.id.fab).performClick();
        // The bookmark button sits in the options panel that the fab opens, so the fab must be
        // tapped first.
        quran.findViewById(R.id.ibBookmark).performClick();
        assertTrue(text(quran, R.id.tvQuranContent).contains("الْفَلَقِ"));
        // The bookmarked verse is shown marked, not as a link
        assertEquals(4, spans(content).length);
    }

    @Test
    public void quranFontsThemesSizeFullScreenAndLeaving() {
        QuranActivity quran = follow(openHome(), R.id.ibQuran, QuranActivity.class);
        TextView content = quran.findViewById(R.id.tvQuranContent);
        quran.findViewById(R.id.fab).performClick();
        assertTrue(shown(quran.findViewById(R.id.containerOption)));

        quran.findViewById(R.id.ibFont).performClick();
        assertTrue(shown(quran.findViewById(R.id.containerFont)));
        Typeface before = content.getTypeface();
        quran.findViewById(R.id.tvFontJozoor).performClick();
        assertNotSame(before, content.getTypeface());
        assertEquals(quran.getResources().getColor(R.color.quran_font_color_selected), ((TextView) quran.findViewById(R.id.tvFontJozoor)).getCurrentTextColor());

        quran.findViewById(R.id.ibTheme).performClick();
        assertTrue(shown(quran.findViewById(R.id.containerTheme)));
        assertFalse(shown(quran.findViewById(R.id.containerFont)));
        quran.findViewById(R.id.ibThemeDark).performClick();
        assertEquals(1, prefs.getQuranTheme());
        assertEquals(quran.getResources().getColor(R.color.quran_dark_color_accent), content.getCurrentTextColor());

        // ibFormat is expected to scale the text from size 20 to 26, so a 40 px size becomes about
        // 52 px.
        float small = content.getTextSize();
        quran.findViewById(R.id.ibFormat).performClick();
        assertEquals(small * 26 / 20, content.getTextSize(), 0.5f);

        // Full screen hides both the filter bar and the fab. The first back press restores them,
        // and the second asks for confirmation before going home.
        quran.findViewById(R.id.ibFullscreen).performClick();
        assertFalse(shown(quran.findViewById(R.id.containerFilter)));
        assertFalse(shown(quran.findViewById(R.id.fab)));
        quran.onBackPressed();
        assertTrue(shown(quran.findViewById(R.id.containerFilter)));

        quran.onBackPressed();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btnConfirm).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(quran).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void namesInTheSavedLanguageWithExplanationsTranslationAndCopy() {
        NameActivity names = follow(openHome(), R.id.ibNames, NameActivity.class);
        TextView line = names.findViewById(R.id.tvNames);
        assertTrue(line.getText().toString().startsWith("The Most Gracious"));
        // Tapping the third name's link shows its explanation as a toast rather than opening a new
        // screen.
        spans(line)[2].onClick(line);
        assertEquals("The Owner and Ruler of all things", ShadowToast.getTextOfLatestToast());

        names.findViewById(R.id.ibTranslate).performClick();
        assertTrue(shown(names.findViewById(R.id.rvNames)));
        assertEquals("Ar-Rahman", ((TextView) row(names.findViewById(R.id.rvNames), 0).findViewById(R.id.tvNameTra)).getText().toString());

        names.findViewById(R.id.ibCopy).performClick();
        assertEquals(line.getText().toString(), clipboard(names));
        assertEquals(names.getString(R.string.msg_then_copy_successfully), ShadowToast.getTextOfLatestToast());

        // The language is read when the screen opens, so a new NameActivity is started to see the
        // French names.
        prefs.setSelectedLanguage("fr");
        NameActivity french = follow(openHome(), R.id.ibNames, NameActivity.class);
        assertTrue(text(french, R.id.tvNames).startsWith("Le Tout Miséricordieux"));
    }

    @Test
    public void duasInOrderWithTheirTranslationAndCopy() {
        RabanaActivity rabana = follow(openHome(), R.id.ibRabana, RabanaActivity.class);
        // The duas arrive after the screen opens, so the looper is idled before rows are read by
        // child index.
        idle();
        RecyclerView rows = rabana.findViewById(R.id.rvRabana);
        TextView translation = rows.getChildAt(0).findViewById(R.id.tvContentAlt);
        assertTrue(translation.getText().toString().startsWith("Our Lord, give us good"));
        rows.getChildAt(0).findViewById(R.id.ibCopy).performClick();
        String copied = clipboard(rabana);
        assertTrue(copied.startsWith("رَبَّنَا آتِنَا"));
        // The copied text is the Arabic dua, then the translation, then the reference, each
        // separated by a blank line.
        assertTrue(copied.contains("\n\nOur Lord, give us good"));
        assertTrue(copied.endsWith("\n\nAl-Baqarah 2:201"));
    }

    @Test
    public void adkarCategoriesOpenTheirAdkarWithCountersSavedAtOnce() throws Exception {
        AdkarCategoriesActivity categories = follow(openHome(), R.id.ibAdkar, AdkarCategoriesActivity.class);
        idle();
        final RecyclerView grid = categories.findViewById(R.id.rvCategories);
        // The three categories are laid out in a grid three columns wide.
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(3, ((android.support.v7.widget.GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals("Morning adkar", ((TextView) grid.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());
        // The category image appears only later, so the test polls, bounded by 5, until a drawable
        // is set.
        waitFor(5, () -> ((ImageView) grid.getChildAt(0).findViewById(R.id.ivImage)).getDrawable() != null);
        assertNotNull(((ImageView) grid.getChildAt(0).findViewById(R.id.ivImage)).getDrawable());

        grid.getChildAt(1).performClick();
        AdkarActivity adkar = open(categories, AdkarActivity.class);
        assertEquals("Evening adkar", text(adkar, R.id.tvTitle));
        idle();
        RecyclerView rows = adkar.findViewById(R.id.rvPosts);
        // After each tap the looper is idled, then the counter is read through a fresh
        // DatabaseHelper, which proves it was written to the database at once.
        rows.getChildAt(0).findViewById(R.id.ibPlus).performClick();
        idle();
        rows.getChildAt(0).findViewById(R.id.ibPlus).performClick();
        idle();
        assertEquals(2, new DatabaseHelper(app()).getAdkarsByCategory(2).get(0).getCounter());
        // A counter tap vibrates for 30 ms.
        assertEquals(30, shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        rows.getChildAt(0).findViewById(R.id.ibMinus).performClick();
        idle();
        assertEquals(1, new DatabaseHelper(app()).getAdkarsByCategory(2).get(0).getCounter());

        // Tapping the counter opens a confirmation dialog, and confirming resets the saved count
        // to 0.
        rows.getChildAt(0).findViewById(R.id.tvCounter).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        assertEquals(0, new DatabaseHelper(app()).getAdkarsByCategory(2).get(0).getCounter());
        // At zero, minus keeps the count at zero
        idle();
        rows.getChildAt(0).findViewById(R.id.ibMinus).performClick();
        assertEquals(0, new DatabaseHelper(app()).getAdkarsByCategory(2).get(0).getCounter());

        // row is used here because the list has been rebound, so a fresh holder is looked up
        // rather than a stale child.
        row(rows, 0).findViewById(R.id.ibCopy).performClick();
        assertTrue(clipboard(adkar).contains("I seek refuge in the perfect words of Allah"));

        adkar.findViewById(R.id.ibVibrate).performClick();
        // The vibrate toggle starts on, so one tap must store it as off.
        assertFalse(prefs.isUseVibrate());
    }

    @Test
    public void misbahaCountsSavesAndResets() {
        MisbahaActivity misbaha = follow(openHome(), R.id.ibMisbaha, MisbahaActivity.class);
        Vibrator vibrator = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
        misbaha.findViewById(R.id.fab).performClick();
        // The fab lowers the count, but at zero it leaves the saved clicks at 0.
        assertEquals(0, prefs.getMisbahaClicks());
        for (int i = 0; i < 33; i++)
            misbaha.findViewById(R.id.ibPlus).performClick();
        assertEquals(33, prefs.getMisbahaClicks());
        assertEquals("0033", text(misbaha, R.id.tvCurrent));
        // The display pads to four digits, "0033". The 33rd tap vibrates 200 ms, while the later
        // fab decrement vibrates 30 ms.
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
        misbaha.findViewById(R.id.fab).performClick();
        assertEquals("0032", text(misbaha, R.id.tvCurrent));
        assertEquals(30, shadowOf(vibrator).getMilliseconds());

        misbaha.findViewById(R.id.ibReset).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        assertEquals(0, prefs.getMisbahaClicks());

        misbaha.findViewById(R.id.ibVibrate).performClick();
        assertFalse(prefs.isUseVibrate());
        prefs.setUseArabicNumberFormat(true);
        prefs.setMisbahaClicks(12);
        // Twelve saved clicks with Arabic digits on must read back on a fresh screen as a
        // four-digit, zero-padded Arabic-Indic number.
        assertEquals("٠٠١٢", text(follow(openHome(), R.id.ibMisbaha, MisbahaActivity.class), R.id.tvCurrent));
    }
}
