/*
 * Checks DatabaseHelper against the database bundled in the app's assets, which is copied fresh
 * before each test as on a first run. The set-up asserts the copy's preconditions: no database
 * file before, a successful copy, and a file after. The tests read Quran ayas by sura, juz and
 * hizb, read the reading lists and adkar categories, and write an adkar counter and read it back.
 * They also check that unknown ids give empty lists, or an object with a null field rather than
 * null.
 */
package com.teltaro.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.teltaro.model.AthanSettings;
import com.teltaro.model.HijriDate;
import com.teltaro.model.PrayerSettings;
import com.teltaro.model.UtcOffsetSetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    private DatabaseHelper helper;

    @Before
    public void copyAsOnFirstRun() {
        helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // The file must be absent before the copy, so each test exercises the first-run copy
        // rather than reading an existing database.
        assertFalse(helper.databaseExists());
        assertTrue(helper.copyDatabaseFromAssets());
        assertTrue(helper.databaseExists());
    }

    @Test
    public void quranQueriesJoinSurasJuzsAndHizbs() {
        assertEquals(4, helper.getSuras().size());
        List<HijriDate> fatiha = helper.getAyasBySura(1);
        assertEquals(7, fatiha.size());
        assertEquals(1, fatiha.get(0).getId());
        // Juz 1 gives the same seven ayas as sura 1, while juz 30 crosses sura boundaries: 15
        // ayas, the first from sura 112 and the fifteenth from sura 114.
        assertEquals(7, helper.getAyasByJuz(1).size());
        List<HijriDate> lastJuz = helper.getAyasByJuz(30);
        assertEquals(15, lastJuz.size());
        assertEquals(112, lastJuz.get(0).getSura());
        assertEquals(114, lastJuz.get(14).getSura());
        assertEquals(15, helper.getAyasByHizb(60).size());
        assertEquals(2, helper.getJuzs().size());
        assertEquals(2, helper.getHizbs().size());
        assertEquals("The Daybreak", helper.getSura(113).getEnglishName());
        // Unlike getAyasBySura, these rows carry English content and a non-empty tafsir; the first
        // aya of sura 112 begins with "Say".
        List<HijriDate> alt = helper.getAltAyasBySura(112);
        assertEquals(4, alt.size());
        assertTrue(alt.get(0).getEnglishContent().startsWith("Say"));
        assertFalse(alt.get(0).getTafsir().isEmpty());
    }

    @Test
    public void readingListsComeInTheirOrder() {
        assertEquals(5, helper.getNames().size());
        assertEquals(3, helper.getRabanas().size());
        // Lists come back in their stored order: the first rabana is the one noted "Al-Baqarah
        // 2:201", and the second chahada is the English one.
        assertEquals("Al-Baqarah 2:201", helper.getRabanas().get(0).getNote());
        List<UtcOffsetSetting> chahadas = helper.getChahadas();
        assertEquals("English", chahadas.get(1).getLanguage());
        assertEquals(2, helper.getLyricsByType("athan").size());
        List<AthanSettings> categories = helper.getAdkarCategories();
        assertEquals(3, categories.size());
        assertEquals("morning.png", categories.get(0).getImage());
        assertEquals(2, helper.getAdkarsByCategory(1).size());
    }

    @Test
    public void adkarCounterIsWrittenAndReadBack() {
        PrayerSettings adkar = helper.getAdkarsByCategory(2).get(0);
        adkar.setCounter(12);
        // Reading category 2 again after updateAdkarCounter shows the counter was written to the
        // database, not only set on the object.
        helper.updateAdkarCounter(adkar);
        assertEquals(12, helper.getAdkarsByCategory(2).get(0).getCounter());
    }

    @Test
    public void unknownIdsGiveEmptyListsOrTheDefault() {
        // Sura 2 has no ayas in the bundled data, so it serves as an unknown id here.
        assertTrue(helper.getAyasBySura(2).isEmpty());
        assertTrue(helper.getAdkarsByCategory(99).isEmpty());
        assertTrue(helper.getLyricsByType("none").isEmpty());
        // For a missing category, getAdkarCategory returns an object whose image is null rather
        // than returning null itself.
        assertNull(helper.getAdkarCategory(99).getImage());
    }
}
