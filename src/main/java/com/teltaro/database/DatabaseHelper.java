/*
 * Reads a bundled SQLite file, copied from the app's assets into the app's databases folder, and
 * turns its rows into model objects. A caller first checks databaseExists and, when it returns
 * false, calls copyDatabaseFromAssets; the read methods then query tables such as quran_juz,
 * quran_sura, quran_aya, adkar and adkar_category. Each read opens the database through
 * getReadableDatabase, runs one SELECT, maps every row column by column onto a new model object,
 * and closes both cursor and database before returning, so no connection stays open between calls.
 * updateAdkarCounter is the only SQL write, storing a counter back into adkar. onCreate and
 * onUpgrade do nothing, so the tables exist only through the copied file.
 */
package com.teltaro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.teltaro.config.AppConstants;
import com.teltaro.model.AthanSettings;
import com.teltaro.model.CalendarDate;
import com.teltaro.model.ChapterInfo;
import com.teltaro.model.HijriDate;
import com.teltaro.model.Notice;
import com.teltaro.model.NotificationItem;
import com.teltaro.model.PrayerSettings;
import com.teltaro.model.ScheduleSlot;
import com.teltaro.model.SoundSettings;
import com.teltaro.model.UtcOffsetSetting;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

    //The Android's default system path of your application database.
    private static String DB_PATH = "";
    /**
     * Passed to the SQLiteOpenHelper constructor; because onUpgrade below is empty, raising this
     * number makes the helper call a method that does nothing and then record the new number, with
     * no change to tables or rows.
     */
    private static int version = 11;
    /**
     * Kept so copyDatabaseFromAssets can open, from the app's assets, the file that has the same
     * name as the target database.
     */
    private final Context myContext;

    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     * @param context
     */
    public DatabaseHelper(Context context) {
        // The database name from AppConstants serves both as the file name the helper opens in the
        // databases folder and as the asset name copied into it; the null factory selects the
        // default cursors.
        super(context, AppConstants.databaseName, null, version);
        // DB_PATH is static, so each construction overwrites it for all instances; it names the
        // folder under the app's data directory where SQLiteOpenHelper keeps the file by default,
        // which lets databaseExists and the copy address that file directly.
        DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
        this.myContext = context;
    }

    /**
     * Check if the database file already exists.
     * @return true if it exists, false if it doesn't
     */
    public boolean databaseExists(){
        // This checks for the file only, not its contents; a copy that fails in
        // copyDatabaseFromAssets removes the file, so this then returns false.
        File dbFile = new File(DB_PATH + AppConstants.databaseName);
        return dbFile.exists();
    }

    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transferring byte stream.
     * @return true if the copy succeeded, false on an I/O error
     * */
    public boolean copyDatabaseFromAssets() {
        // Opening the database first makes SQLiteOpenHelper create the file and its databases
        // folder, so the FileOutputStream below has a directory to write into; since onCreate is
        // empty, this file starts with no tables.
        this.getReadableDatabase();
        // Closing releases the helper's open handle before the bytes on disk are replaced, so the
        // next getReadableDatabase opens the copied file instead of reusing a connection to the
        // empty one.
        this.close();

        // Both streams are closed on every path; if open, read or write throws, the method
        // returns false and removes the target file, so no partly written database is kept.
        String outFileName = DB_PATH + AppConstants.databaseName;
        try (InputStream myInput = myContext.getAssets().open(AppConstants.databaseName);
             OutputStream myOutput = new FileOutputStream(outFileName)) {
            // Bytes move in chunks of up to 1024; for example, a 2500-byte asset is written in
            // three reads of 1024, 1024 and 452 bytes, after which read returns -1 and the loop
            // ends.
            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer))>0){
                myOutput.write(buffer, 0, length);
            }
            // True is returned only after every chunk has been written and flushed;
            // try-with-resources then closes both streams.
            myOutput.flush();
            return true;
        } catch (IOException e){
            new File(outFileName).delete();
            return false;
        }
    }

    /**
     * Returns one ScheduleSlot per row of quran_juz, in whatever order SQLite yields without ORDER
     * BY, holding the row's id, name and the sura and aya columns where it starts. An empty table
     * gives an empty list.
     */
    public List<ScheduleSlot> getJuzs() {
        List<ScheduleSlot> model_list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // SELECT * fetches all columns, and the mapping below picks the ones it needs by name, so
        // extra columns in the table are ignored.
        Cursor cursor = db.rawQuery("SELECT * FROM quran_juz", null);
        try {
            // moveToFirst is false for an empty result, so the body never runs on zero rows; when
            // it is true, the do-while maps the first row before moveToNext advances.
            if (cursor.moveToFirst()) {
                do { // Store the fetched value into the list
                    ScheduleSlot obj = new ScheduleSlot();
                    // getColumnIndexOrThrow looks the column up by name and throws
                    // IllegalArgumentException if the result lacks it; the finally block below
                    // still closes the cursor and database in that case.
                    obj.setId(cursor.getInt(cursor.getColumnIndexOrThrow("ju_id")));
                    obj.setName(cursor.getString(cursor.getColumnIndexOrThrow("ju_name")));
                    obj.setSuraStart(cursor.getInt(cursor.getColumnIndexOrThrow("ju_sura_start")));
                    obj.setAyaStart(cursor.getInt(cursor.getColumnIndexOrThrow("ju_aya_start")));

                    model_list.add(obj);
                } while (cursor.moveToNext());
            }
        } finally {
            // The cursor is closed before the database, and both close whether mapping succeeded
            // or threw; the next call reopens the database through getReadableDatabase.
            cursor.close();
            db.close();
        }
        return model_list;
    }

    /**
     * Maps every quran_sura row to a NotificationItem with its four name columns (su_name,
     * su_tname, su_fname, su_ename), its bismillah and type text, its aya count and its revelation
     * order. getSura reads the same columns for one id.
     */
    public List<NotificationItem> getSuras() {
        List<NotificationItem> model_list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM quran_sura", null);
        try {
            if (cursor.moveToFirst()) {
                do { // Store the fetched value into the list
                    NotificationItem obj = new NotificationItem();
                    obj.setId(cursor.getInt(cursor.getColumnIndexOrThrow("su_id")));
                    obj.setName(cursor.getString(cursor.getColumnIndexOrThrow("su_name")));
                    obj.setTransliteratedName(cursor.getString(cursor.getColumnIndexOrThrow("su_tname")));
                    obj.setFrenchName(cursor.getString(cursor.getColumnIndexOrThrow("su_fname")));
                    obj.setEnglishName(cursor.getString(cursor.getColumnIndexOrThrow("su_ename")));
                    obj.setBismillah(cursor.getString(cursor.getColumnIndexOrThrow("su_bismillah")));
                    obj.setType(cursor.getString(cursor.getColumnIndexOrThrow("su_type")));
                    obj.setAyaCount(cursor.getInt(cursor.getColumnIndexOrThrow("su_aya_count")));
                    obj.setRevelationOrder(cursor.getInt(cursor.getColumnIndexOrThrow("su_revelation_order")));

                    model_list.add(obj);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
            db.close();
        }
        return model_list;
    }

    /**
     * Maps every row of the table named name to a ChapterInfo, copying its id, four name columns
     * and two reference columns.
     */
    public List<ChapterInfo> getNames() {
        List<ChapterInfo> model_list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM name", null);
        try {
            if (cursor.moveToFirst()) {
                do { // Store the fetched value into the list
                    ChapterInfo obj = new ChapterInfo();
                    obj.setId(cursor.getInt(cursor.getColumnIndexOrThrow("na_id")));
                    obj.setName(cursor.getString(cursor.getColumnIndexOrThrow("na_name")));
                    obj.setEnglishName(cursor.getString(cursor.getColumnIndexOrThrow("na_ename")));
                    obj.setTransliteration(cursor.getString(cursor.getColumnIndexOrThrow("na_tname")));
                    obj.setFrenchName(cursor.getString(cursor.getColumnIndexOrThrow("na_fname")));
                    obj.setReference(cursor.getString(cursor.getColumnIndexOrThrow("na_reference")));
                    obj.setEnglishReference(cursor.getString(cursor.getColumnIndexOrThrow("na_ereference")));

                    model_list.add(obj);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
            db.close();
        }
        return model_list;
    }

    /**
     * Returns the lyrics rows whose ly_type equals the given text, each as a CalendarDate with its
     * content, its type and the ly_start and ly_stop integers.
     */
    public List<CalendarDate> getLyricsByType(String type) {
        List<CalendarDate> model_list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // The type is passed as a bound argument, so it is compared as text and needs no quoting;
        // String.valueOf turns a null type into the four-letter text null, which only matches rows
        // that store that exact word.
        Cursor cursor = db.rawQuery("SELECT * FROM lyrics WHERE ly_type = ?", new String[]{String.valueOf(type)});
        try {
            if (cursor.moveToFirst()) {
                do { // Store the fetched value into the list
                    CalendarDate obj = new CalendarDate();
                    obj.setId(cursor.getInt(cursor.getColumnIndexOrThrow("ly_id")));
                    obj.setContent(cursor.getString(cursor.getColumnIndexOrThrow("ly_content")));
                    obj.setType(cursor.getString(cursor.getColumnIndexOrThrow("ly_type")));
                    obj.setStart(cursor.getInt(cursor.getColumnIndexOrThrow("ly_start")));
                    obj.setStop(cursor.getInt(cursor.getColumnIndexOrThrow("ly_stop")));

                    model_list.add(obj);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
            db.close();
        }
        return model_list;
    }

    /**
     * Returns the quran_aya rows whose ay_juz equals juz_id, each as a HijriDate with its sura,
     * juz, hizb and roboa numbers and its content; only ay_ columns are read, so the joined
     * quran_juz table acts only as a filter.
     */
    public List<HijriDate> getAyasByJuz(int juz_id) {
        List<HijriDate> model_list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // The id is appended into the SQL text, so getAyasByJuz(3) runs WHERE ay_juz = 3. Because
        // this is an inner join, rows come back only if quran_juz also has ju_id 3; with no such
        // row the list is empty even when quran_aya has matches.
        Cursor cursor = db.rawQuery("SELECT * FROM quran_aya JOIN quran_juz ON ay_juz = ju_id WHERE ay_juz = "+juz_id, null);
        try {
            if (cursor.moveToFirst()) {
                do { // Store the fetched value into the list
                    HijriDate obj = new HijriDate();
                    obj.setId(cursor.getInt(cursor.getColumnIndexOrThrow("ay_id")));
                    obj.setSura(cursor.getInt(cursor.getColumnIndexOrThrow("ay_sura")));
                    obj.setJuz(cursor.getInt(cursor.getColumnIndexOrThrow("ay_juz")));
                    obj.setHizb(cursor.getInt(cursor.getColumnIndexOrThrow("ay_hizb")));
                    obj.setRoboa(cursor.getInt(cursor.getColumnIndexOrThrow("ay_roboa")));
                    obj.setContent(cursor.getString(cursor.getColumnIndexOrThrow("ay_content")));

                    model_list.add(obj);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
            db.close();
        }
        return model_list;
    }

    /**
     * Same mapping as getAyasByJuz, but rows are filtered by ay_sura and must also match a
     * quran_sura row with that su_id.
     */
    public List<HijriDate> getAyasBySura(int sura_id) {
        List<HijriDate> model_list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM quran_aya JOIN quran_sura ON ay_sura = su_id WHERE ay_sura = "+sura_id, null);
        try {
            if (cursor.moveToFirst()) {
                do { // Store the fetched value into the list
                    HijriDate obj = new HijriDate();
                    obj.setId(cursor.getInt(cursor.getColumnIndexOrThrow("ay_id")));
                    obj.setSura(cursor.getInt(cursor.getColumnIndexOrThrow("ay_sura")));
                    obj.setJuz(cursor.getInt(cursor.getColumnIndexOrThrow("ay_juz")));
                    obj.setHizb(cursor.getInt(cursor.getColumnIndexOrThrow("ay_hizb")));
                    obj.setRoboa(cursor.getInt(cursor.getColumnIndexOrThrow("ay_roboa")));
                    obj.setContent(cursor.getString(cursor.getColumnIndexOrThrow("ay_content")));

                    model_list.add(obj);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
            db.close();
        }
        return model_list;
    }

    /**
     * Reads quran_aya_alt instead of quran_aya, whose columns carry the ay_alt_ prefix; besides
     * the fields getAyasBySura fills, each HijriDate also gets the transliteration, English,
     * French, tr and tafssir texts.
     */
    public List<HijriDate> getAltAyasBySura(int sura_id) {
        List<HijriDate> model_list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM quran_aya_alt JOIN quran_sura ON ay_alt_sura = su_id WHERE ay_alt_sura = "+sura_id, null);
        try {
            if (cursor.moveToFirst()) {
                do { // Store the fetched value into the list
                    HijriDate obj = new HijriDate();
                    obj.setId(cursor.getInt(cursor.getColumnIndexOrThrow("ay_alt_id")));
                    obj.setSura(cursor.getInt(cursor.getColumnIndexOrThrow("ay_alt_sura")));
                    obj.setJuz(cursor.getInt(cursor.getColumnIndexOrThrow("ay_alt_juz")));
                    obj.setHizb(cursor.getInt(cursor.getColumnIndexOrThrow("ay_alt_hizb")));
                    obj.setRoboa(cursor.getInt(cursor.getColumnIndexOrThrow("ay_alt_roboa")));
                    obj.setContent(cursor.getString(cursor.getColumnIndexOrThrow("ay_alt_content")));
                    obj.setTransliteration(cursor.getString(cursor.getColumnIndexOrThrow("ay_alt_tcontent")));
                    obj.setEnglishContent(cursor.getString(cursor.getColumnIndexOrThrow("ay_alt_en_content")));
                    obj.setFrenchContent(cursor.getString(cursor.getColumnIndexOrThrow("ay_alt_fr_content")));
                    obj.setTrContent(cursor.getString(cursor.getColumnIndexOrThrow("ay_alt_tr_content")));
                    obj.setTafsir(cursor.getString(cursor.getColumnIndexOrThrow("ay_alt_tafssir")));

                    model_list.add(obj);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
            db.close();
        }
        return model_list;
    }

    /**
     * Maps every quran_hizb row to a Notice holding only its id and name.
     */
    public List<Notice> getHizbs() {
        List<Notice> model_list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM quran_hizb", null);
        try {
            if (cursor.moveToFirst()) {
                do { // Store the fetched value into the list
                    Notice obj = new Notice();
                    obj.setId(cursor.getInt(cursor.getColumnIndexOrThrow("hi_id")));
                    obj.setName(cursor.getString(cursor.getColumnIndexOrThrow("hi_name")));

                    model_list.add(obj);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
            db.close();
        }
        return model_list;
    }

    /**
     * Returns the quran_aya rows with ay_hizb equal to hizb_id, mapped as in getAyasByJuz; the
     * inner join with quran_hizb drops them all when no hi_id has that value.
     */
    public List<HijriDate> getAyasByHizb(int hizb_id) {
        List<HijriDate> model_list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM quran_aya JOIN quran_hizb ON ay_hizb = hi_id WHERE ay_hizb = "+hizb_id, null);
        try {
            if (cursor.moveToFirst()) {
                do { // Store the fetched value into the list
                    HijriDate obj = new HijriDate();
                    obj.setId(cursor.getInt(cursor.getColumnIndexOrThrow("ay_id")));
                    obj.setSura(cursor.getInt(cursor.getColumnIndexOrThrow("ay_sura")));
                    obj.setJuz(cursor.getInt(cursor.getColumnIndexOrThrow("ay_juz")));
                    obj.setHizb(cursor.getInt(cursor.getColumnIndexOrThrow("ay_hizb")));
                    obj.setRoboa(cursor.getInt(cursor.getColumnIndexOrThrow("ay_roboa")));
                    obj.setContent(cursor.getString(cursor.getColumnIndexOrThrow("ay_content")));

                    model_list.add(obj);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
            db.close();
        }
        return model_list;
    }

    /**
     * Looks up the quran_sura row with su_id equal to sura_id and fills the same fields getSuras
     * fills. A new NotificationItem is returned in every case, so when no row matches, the caller
     * gets an object on which no setter was called rather than null.
     */
    public NotificationItem getSura(int sura_id) {
        NotificationItem obj = new NotificationItem();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM quran_sura WHERE su_id = "+sura_id, null);
        try {
            // Only the first row is read; if several rows shared the id, the rest would be
            // ignored.
            if (cursor.moveToFirst()) {
                obj.setId(cursor.getInt(cursor.getColumnIndexOrThrow("su_id")));
                obj.setName(cursor.getString(cursor.getColumnIndexOrThrow("su_name")));
                obj.setTransliteratedName(cursor.getString(cursor.getColumnIndexOrThrow("su_tname")));
                obj.setFrenchName(cursor.getString(cursor.getColumnIndexOrThrow("su_fname")));
                obj.setEnglishName(cursor.getString(cursor.getColumnIndexOrThrow("su_ename")));
                obj.setBismillah(cursor.getString(cursor.getColumnIndexOrThrow("su_bismillah")));
                obj.setType(cursor.getString(cursor.getColumnIndexOrThrow("su_type")));
                obj.setAyaCount(cursor.getInt(cursor.getColumnIndexOrThrow("su_aya_count")));
                obj.setRevelationOrder(cursor.getInt(cursor.getColumnIndexOrThrow("su_revelation_order")));
            }
        } finally {
            cursor.close();
            db.close();
        }
        return obj;
    }

    public List<UtcOffsetSetting> getChahadas() {
        List<UtcOffsetSetting> model_list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Rows are sorted by ch_order rather than by id; the sort value itself is copied into the
        // result with setOrder.
        Cursor cursor = db.rawQuery("SELECT * FROM chahada ORDER BY ch_order ASC", null);
        try {
            if (cursor.moveToFirst()) {
                do { // Store the fetched value into the list
                    UtcOffsetSetting obj = new UtcOffsetSetting();
                    obj.setId(cursor.getInt(cursor.getColumnIndexOrThrow("ch_id")));
                    obj.setLanguage(cursor.getString(cursor.getColumnIndexOrThrow("ch_langue")));
                    obj.setText(cursor.getString(cursor.getColumnIndexOrThrow("ch_chahada")));
                    obj.setOrder(cursor.getInt(cursor.getColumnIndexOrThrow("ch_order")));

                    model_list.add(obj);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
            db.close();
        }
        return model_list;
    }

    /**
     * Returns the rabana rows as SoundSettings, each with its order, its content in three columns
     * (ra_content, ra_content_eng, ra_content_fr) and its note.
     */
    public List<SoundSettings> getRabanas() {
        List<SoundSettings> model_list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Rows are sorted by ra_order, and that value is carried into each result through
        // setOrder.
        Cursor cursor = db.rawQuery("SELECT * FROM rabana ORDER BY ra_order ASC", null);
        try {
            if (cursor.moveToFirst()) {
                do { // Store the fetched value into the list
                    SoundSettings obj = new SoundSettings();
                    obj.setId(cursor.getInt(cursor.getColumnIndexOrThrow("ra_id")));
                    obj.setOrder(cursor.getInt(cursor.getColumnIndexOrThrow("ra_order")));
                    obj.setContent(cursor.getString(cursor.getColumnIndexOrThrow("ra_content")));
                    obj.setContentEng(cursor.getString(cursor.getColumnIndexOrThrow("ra_content_eng")));
                    obj.setContentFr(cursor.getString(cursor.getColumnIndexOrThrow("ra_content_fr")));
                    obj.setNote(cursor.getString(cursor.getColumnIndexOrThrow("ra_note")));

                    model_list.add(obj);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
            db.close();
        }
        return model_list;
    }

    /**
     * Returns the adkar rows whose ad_category equals category as PrayerSettings, each carrying
     * the stored counter plus topic, content and note in three column variants each;
     * updateAdkarCounter writes ad_counter back by ad_id.
     */
    public List<PrayerSettings> getAdkarsByCategory(int category) {
        List<PrayerSettings> model_list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // As in getAyasByJuz, the value is put into the SQL text, and the inner join with
        // adkar_category keeps rows only when an ac_id with that value exists.
        Cursor cursor = db.rawQuery("SELECT * FROM adkar JOIN adkar_category ON ad_category = ac_id WHERE ad_category = "+category, null);
        try {
            if (cursor.moveToFirst()) {
                do { // Store the fetched value into the list
                    PrayerSettings obj = new PrayerSettings();
                    obj.setId(cursor.getInt(cursor.getColumnIndexOrThrow("ad_id")));
                    // ad_counter is the one column this class also writes, so the value read here
                    // is whatever updateAdkarCounter last stored for that ad_id.
                    obj.setCounter(cursor.getInt(cursor.getColumnIndexOrThrow("ad_counter")));
                    obj.setCategory(cursor.getInt(cursor.getColumnIndexOrThrow("ad_category")));
                    obj.setTopic(cursor.getString(cursor.getColumnIndexOrThrow("ad_topic")));
                    obj.setTopicEng(cursor.getString(cursor.getColumnIndexOrThrow("ad_topic_eng")));
                    obj.setTopicFr(cursor.getString(cursor.getColumnIndexOrThrow("ad_topic_fr")));
                    obj.setContent(cursor.getString(cursor.getColumnIndexOrThrow("ad_content")));
                    obj.setContentEng(cursor.getString(cursor.getColumnIndexOrThrow("ad_content_eng")));
                    obj.setContentFr(cursor.getString(cursor.getColumnIndexOrThrow("ad_content_fr")));
                    obj.setNote(cursor.getString(cursor.getColumnIndexOrThrow("ad_note")));
                    obj.setNoteEng(cursor.getString(cursor.getColumnIndexOrThrow("ad_note_eng")));
                    obj.setNoteFr(cursor.getString(cursor.getColumnIndexOrThrow("ad_note_fr")));
                    model_list.add(obj);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
            db.close();
        }
        return model_list;
    }

    /**
     * Reads the adkar_category row with ac_id equal to category into an AthanSettings. As with
     * getSura, a fresh object is returned even when no row matches, with no setter called.
     */
    public AthanSettings getAdkarCategory(int category) {
        AthanSettings category_detail = new AthanSettings();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM adkar_category WHERE ac_id = "+category, null);
        try {
            if (cursor.moveToFirst()) {
                category_detail.setId(cursor.getInt(cursor.getColumnIndexOrThrow("ac_id")));
                category_detail.setOrder(cursor.getInt(cursor.getColumnIndexOrThrow("ac_order")));
                category_detail.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("ac_title")));
                category_detail.setTitleEng(cursor.getString(cursor.getColumnIndexOrThrow("ac_title_eng")));
                category_detail.setTitleFr(cursor.getString(cursor.getColumnIndexOrThrow("ac_title_fr")));
                category_detail.setImage(cursor.getString(cursor.getColumnIndexOrThrow("ac_image")));
            }
        } finally {
            cursor.close();
            db.close();
        }
        return category_detail;
    }

    /**
     * Returns every adkar_category row as an AthanSettings, sorted by ac_order ascending;
     * getAdkarCategory maps the same columns for one id.
     */
    public List<AthanSettings> getAdkarCategories() {
        List<AthanSettings> model_list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM adkar_category ORDER BY ac_order ASC", null);
        try {
            if (cursor.moveToFirst()) {
                do { // Store the fetched value into the list
                    AthanSettings obj = new AthanSettings();
                    obj.setId(cursor.getInt(cursor.getColumnIndexOrThrow("ac_id")));
                    obj.setOrder(cursor.getInt(cursor.getColumnIndexOrThrow("ac_order")));
                    obj.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("ac_title")));
                    obj.setTitleEng(cursor.getString(cursor.getColumnIndexOrThrow("ac_title_eng")));
                    obj.setTitleFr(cursor.getString(cursor.getColumnIndexOrThrow("ac_title_fr")));
                    obj.setImage(cursor.getString(cursor.getColumnIndexOrThrow("ac_image")));

                    model_list.add(obj);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
            db.close();
        }
        return model_list;
    }

    /**
     * This writes the value from getCounter to ad_counter of the row whose ad_id equals
     * getId, the same pairing getAdkarsByCategory uses when reading. If no row has that
     * id, nothing changes and no error is raised.
     */
    public void updateAdkarCounter(PrayerSettings adkar) {
        ContentValues cv = new ContentValues();
        // The counter is boxed to Integer because this is the ContentValues.put overload that
        // stores an integer column value.
        cv.put("ad_counter", Integer.valueOf(adkar.getCounter()));
        SQLiteDatabase db = this.getReadableDatabase();
        // The id is turned into text by string concatenation for the bound ad_id argument; for
        // example, id 42 becomes "42".
        db.update("adkar", cv, "ad_id=?", new String[]{""+adkar.getId()});
        // Closed right after the update, like the reads, so no connection stays open after the
        // call.
        db.close();
    }

    /**
     * Left empty because the tables come from the file copyDatabaseFromAssets writes; a database
     * first created here has none of the quran_ or adkar tables until that copy replaces it.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    /**
     * Empty, so a version change that the helper records leaves the copied tables and rows as they
     * were.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Delegates to SQLiteOpenHelper.close, which releases the helper's open database;
     * copyDatabaseFromAssets relies on this before it overwrites the file.
     */
    @Override
    public synchronized void close() {
        super.close();
    }
}
