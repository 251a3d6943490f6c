/*
 * Shows Quran text in one TextView, grouped by sura, juz or hizb. Three RecyclerView lists choose
 * the section, and the screen also offers four typefaces, four color themes, a large-text toggle,
 * fullscreen and tap-to-bookmark. onCreate loads the three section lists from DatabaseHelper and
 * routes every button to the single onClick. It then applies the theme and calls loadPreferences,
 * which restores the saved display settings and section and scrolls to the saved line. showSura,
 * showJuz and showHizb each clear the other two lists' selection, mark the chosen row, load its
 * ayahs into the shared ayahs list and build a spannable text. In that text every ayah except the
 * bookmarked one is a ClickableSpan; tapping one writes the bookmark to AppPreferences and redraws
 * the same section. The static fields are shared by all instances of the activity, and the
 * adapters read the static section lists directly, so every change to a selected flag is followed
 * by notifyDataSetChanged.
 */
package com.teltaro;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltaro.database.DatabaseHelper;
import com.teltaro.model.HijriDate;
import com.teltaro.model.NotificationItem;
import com.teltaro.model.Notice;
import com.teltaro.model.ScheduleSlot;
import com.teltaro.utils.AppPreferences;
import com.teltaro.utils.LocaleHelper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * One onClick method serves every button and font label registered in onCreate. List rows, the
 * toolbar arrow and the dialog buttons use their own anonymous listeners.
 */
public class QuranActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static flags for fullscreen mode and the larger text size. Being static, they keep their
     * values across new instances of the activity until loadPreferences overwrites them from the
     * saved bookmark.
     */
    private static boolean fullscreen, largeFont;
    /**
     * fontStyle uses 0 for Uthman (also the fallback for any unknown value), 1 for me_quran, 2 for
     * Taha and 4 for Jozoor. filterType uses 1 for juzs, 2 for hizbs, and 0 or any other value for
     * suras.
     */
    private static int fontStyle, filterType;
    /**
     * Holds the ayahs of the section now on screen. Each show method replaces this list before
     * building the text, and every ClickableSpan looks up its ayah here by index when tapped. The
     * list must therefore stay the one the current text was built from.
     */
    private static List<HijriDate> ayahs = new ArrayList<>();
    /**
     * The three section lists below are loaded once in onCreate. The adapters count and bind their
     * rows from them, and the show methods set their selected flags.
     */
    private static List<NotificationItem> suras = new ArrayList<>();
    private static List<ScheduleSlot> juzs = new ArrayList<>();
    private static List<Notice> hizbs = new ArrayList<>();
    /**
     * Ids of the last chosen sura, juz and hizb, one per mode; applyFilter(false) redraws the one
     * that belongs to the current filterType. loadPreferences restores suraIndex from the last
     * bookmarked sura, and the other two from the bookmarked juz and hizb.
     */
    private int suraIndex = 0;
    private int juzIndex = 0;
    private int hizbIndex = 0;
    /**
     * When themeOpen or fontOpen is true, the matching panel is hidden. When optionOpen is true,
     * the option panel is hidden. The update*Visibility methods read these flags, and callers set
     * or flip them first.
     */
    private boolean themeOpen = true, fontOpen = true, optionOpen = false;
    private RecyclerView.Adapter suraAdapter, juzAdapter, hizbAdapter;
    private DatabaseHelper repository;
    /**
     * The show methods call scrollToPosition(id - 1) on these managers, so the row for id n is
     * expected at position n - 1; for example, juz 3 scrolls to position 2.
     */
    private LinearLayoutManager suraLayoutManager, juzLayoutManager, hizbLayoutManager;
    /**
     * Loaded once from assets in onCreate. They are reused by applyFontStyle for the text and
     * title, and by the four font labels as previews.
     */
    private Typeface uthmanTypeface, tahaTypeface, jozoorTypeface, meQuranTypeface;
    /**
     * Arabic-locale formatter used for the ayah numbers placed after each ayah in all three show
     * methods.
     */
    private NumberFormat numberFormat;
    private LinearLayout filterContainer, themeContainer, fontContainer, optionContainer;
    private Button filterButton;
    private ImageButton fullscreenButton, formatButton, themeButton, fontButton, themeLightButton, themeDarkButton, themeGoldButton, themeGreenButton, bookmarkButton;
    private TextView tahaFontView, uthmanFontView, meQuranFontView, jozoorFontView, contentView, titleView;
    private ImageView suraImage;
    private NestedScrollView scrollView;
    private FloatingActionButton fab;
    static {
        // Turns on the compat library's support for vector drawables referenced from resources,
        // once when the class is loaded.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    private CardView quranCard;
    private RecyclerView suraList, juzList, hizbList;
    private AppPreferences preferences;

    /**
     * Renders one sura, looked up by its id rather than its list position. It clears the selected
     * flag on every juz and hizb, marks only the matching sura and scrolls the sura list to suraId
     * - 1. If no sura has that id, the text stays empty and the title keeps its old value. The
     * text is the optional bismillah, then each ayah followed by its number, and every ayah but
     * the bookmarked one is tappable.
     */
    private void showSura(final int suraId) {
        for (int i = 0; i < juzs.size(); i++) {
            juzs.get(i).setSelected(false);
        }
        for (int i = 0; i < hizbs.size(); i++) {
            hizbs.get(i).setSelected(false);
        }
        if (hizbAdapter != null && hizbs.size() > 0) {
            hizbAdapter.notifyDataSetChanged();
        }
        if (juzAdapter != null && juzs.size() > 0) {
            juzAdapter.notifyDataSetChanged();
        }
        // The old ayahs and text are dropped before the lookup, so an id with no match leaves an
        // empty view instead of stale text.
        ayahs.clear();
        contentView.setText("");
        NotificationItem sura = null;
        for (int i = 0; i < suras.size(); i++) {
            if (suraId == suras.get(i).getId()) {
                sura = suras.get(i);
                suras.get(i).setSelected(true);
            } else {
                suras.get(i).setSelected(false);
            }
        }
        if (suraAdapter != null && suras.size() > 0) {
            suraAdapter.notifyDataSetChanged();
        }
        if (suraLayoutManager != null) {
            suraLayoutManager.scrollToPosition(suraId - 1);
        }
        if (sura != null) {
            // The list from getAyasBySura replaces the shared field, and the span click handlers
            // built below index into it.
            ayahs = repository.getAyasBySura(sura.getId());
            titleView.setText(String.format("%s %s", getString(R.string.sura_not_translate), sura.getName()));
            final SpannableStringBuilder builder = new SpannableStringBuilder();
            // A null or empty bismillah is skipped entirely, so no stray space is added before the
            // first ayah.
            if (sura.getBismillah() != null && !sura.getBismillah().equals("")) {
                builder.append(sura.getBismillah()).append(" ");
            }
            for (int i = 0; i < ayahs.size(); i++) {
                CharacterStyle clickableSpan;
                // The bookmark is matched on both ayah id and sura. That ayah gets a plain
                // ForegroundColorSpan in quran_color instead of a ClickableSpan, so it is
                // highlighted and tapping it does nothing.
                if (ayahs.get(i).getId() == preferences.getQuranTextLastAya() && ayahs.get(i).getSura() == preferences.getQuranTextLastSura()) {
                    builder.append(ayahs.get(i).getContent());
                    clickableSpan = new ForegroundColorSpan(ContextCompat.getColor(QuranActivity.this, R.color.quran_color));
                } else {
                    builder.append(ayahs.get(i).getContent());

                    // Copied into a final local so the anonymous span can read it. It is the
                    // ayah's index in the ayahs list as it stands when the text is built.
                    final int position = i;
                    clickableSpan = new ClickableSpan() {

                        @Override
                        public void onClick(View p1) {
                            preferences.setQuranBookmarkHizb(ayahs.get(position).getHizb());
                            preferences.setQuranBookmarkJuz(ayahs.get(position).getJuz());
                            preferences.setQuranTextLastSura(ayahs.get(position).getSura());
                            preferences.setQuranTextLastAya(ayahs.get(position).getId());
                            preferences.setQuranBookmarkFullscreen(fullscreen);
                            preferences.setQuranBookmarkLarge(largeFont);
                            preferences.setQuranBookmarkFont(fontStyle);
                            preferences.setQuranBookmarkFilter(filterType);
                            // The end offset of this clicked span is turned into a layout line
                            // index, and that line index is what gets stored as the bookmark
                            // position. loadPreferences later scrolls to the top of that same
                            // line. This only works while the line wrapping, font and text size
                            // are the same as when the bookmark was saved.
                            // The inner `position` shadows the captured ayah index. From here on
                            // it means a line number in contentView's layout, not a list index.
                            int position = contentView.getLayout().getLineForOffset(builder.getSpanEnd(this));
                            preferences.setQuranBookmarkPosition(position);
                            // Redrawing after saving moves the highlight to the tapped ayah and
                            // makes the previously bookmarked ayah tappable again.
                            showSura(suraId);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            switch (preferences.getQuranTheme()) {
                                case 1:
                                    ds.linkColor = ContextCompat.getColor(QuranActivity.this, R.color.quran_dark_color);
                                    break;

                                case 2:
                                    ds.linkColor = ContextCompat.getColor(QuranActivity.this, R.color.quran_gold_color);
                                    break;

                                case 3:
                                    ds.linkColor = ContextCompat.getColor(QuranActivity.this, R.color.quran_green_color);
                                    break;

                                default:
                                    ds.linkColor = ContextCompat.getColor(QuranActivity.this, R.color.quran_light_color);
                                    break;
                            }
                            ds.setColor(ds.linkColor);
                            ds.setUnderlineText(false); // set to false to remove underline
                        }
                    };
                }
                // The span covers exactly the content appended just above: start = current length -
                // content length. Any text appended between the content and this call would shift the
                // span.
                builder.setSpan(clickableSpan, builder.length() - ayahs.get(i).getContent().length(), builder.length(), 0);
                // The number suffix is appended after the span, so taps on the number do not reach
                // any ClickableSpan.
                builder.append(" ");
                if (fontStyle == 4) {
                    builder.append("(").append(numberFormat.format(ayahs.get(i).getId())).append(")");
                } else if (fontStyle == 1) {
                    builder.append("   ").
                            append("\uFD3F").
                            append(numberFormat.format(ayahs.get(i).getId())).
                            append("\uFD3E").append("   ");
                } else {
                    builder.append("\uFD3F").
                            append(numberFormat.format(ayahs.get(i).getId())).
                            append("\uFD3E");
                }
                builder.append(" ");
            }

            // BufferType.SPANNABLE keeps the spans on the view's text, and LinkMovementMethod
            // routes touches to ClickableSpan.onClick. Without either, the ayahs would not respond
            // to taps.
            contentView.setText(builder, TextView.BufferType.SPANNABLE);
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * With goToTop the first sura, juz or hizb (id 1) is shown and becomes the mode's index.
     * Otherwise the index last chosen in the list or restored from the bookmark is shown.
     */
    private void applyFilter(boolean goToTop) {
        // Reads the static filterType, so that field must be updated before this call when
        // switching modes. The assignment inside each call stores the shown id back into that
        // mode's index. For example, with goToTop false in juz mode and juzIndex 12, juz 12 is
        // shown again.
        switch (QuranActivity.filterType) {
            case 1:
                showJuz(juzIndex = goToTop ? 1 : juzIndex);
                break;
            case 2:
                showHizb(hizbIndex = goToTop ? 1 : hizbIndex);
                break;
            default:
                showSura(suraIndex = goToTop ? 1 : suraIndex);
                break;
        }
    }

    private void showJuz(final int juzId) {
        for (int i = 0; i < suras.size(); i++) {
            suras.get(i).setSelected(false);
        }
        for (int i = 0; i < hizbs.size(); i++) {
            hizbs.get(i).setSelected(false);
        }
        if (hizbAdapter != null && hizbs.size() > 0) {
            hizbAdapter.notifyDataSetChanged();
        }
        if (suraAdapter != null && suras.size() > 0) {
            suraAdapter.notifyDataSetChanged();
        }
        ayahs.clear();
        contentView.setText("");
        ScheduleSlot juz = null;
        for (int i = 0; i < juzs.size(); i++) {
            if (juzId == juzs.get(i).getId()) {
                juz = juzs.get(i);
                juzs.get(i).setSelected(true);
            } else {
                juzs.get(i).setSelected(false);
            }
        }
        if (juzAdapter != null && juzs.size() > 0) {
            juzAdapter.notifyDataSetChanged();
        }
        if (juzLayoutManager != null) {
            juzLayoutManager.scrollToPosition(juzId - 1);
        }
        if (juz != null) {
            ayahs = repository.getAyasByJuz(juz.getId());
            titleView.setText(juz.getName());
            final SpannableStringBuilder builder = new SpannableStringBuilder();
            for (int i = 0; i < ayahs.size(); i++) {
                CharacterStyle clickableSpan;
                // Ayah id 1 is treated as the start of a sura. If the section's first ayah is not
                // id 1, a continuation heading built from sura_mina_not_translate names the sura
                // it starts in.
                if (i == 0 && ayahs.get(i).getId() != 1) {
                    // Each heading costs one getSura lookup, and a null result simply leaves that
                    // heading out.
                    NotificationItem sura = repository.getSura(ayahs.get(i).getSura());
                    if (sura != null) {
                        builder.append(String.format("%s %s\n", getString(R.string.sura_mina_not_translate), sura.getName()));
                    }
                } else if (ayahs.get(i).getId() == 1) {
                    if (i != 0) {
                        builder.append("\n\n");
                    }
                    NotificationItem sura = repository.getSura(ayahs.get(i).getSura());
                    if (sura != null) {
                        builder.append(String.format("%s %s\n", getString(R.string.sura_not_translate), sura.getName()));
                        if (sura.getBismillah() != null && !sura.getBismillah().equals("")) {
                            builder.append(sura.getBismillah()).append(" ");
                        }
                    }
                }
                // Headings and bismillah are appended before the ayah content, so the span offsets
                // computed from the current length still cover only the ayah text.
                if (ayahs.get(i).getId() == preferences.getQuranTextLastAya() && ayahs.get(i).getSura() == preferences.getQuranTextLastSura()) {
                    builder.append(ayahs.get(i).getContent());
                    clickableSpan = new ForegroundColorSpan(ContextCompat.getColor(QuranActivity.this, R.color.quran_color));
                } else {
                    builder.append(ayahs.get(i).getContent());

                    // The ayah's index in the ayahs list, captured for the click handler.
                    final int position = i;
                    clickableSpan = new ClickableSpan() {

                        @Override
                        public void onClick(View p1) {
                            preferences.setQuranBookmarkHizb(ayahs.get(position).getHizb());
                            preferences.setQuranBookmarkJuz(ayahs.get(position).getJuz());
                            preferences.setQuranTextLastSura(ayahs.get(position).getSura());
                            preferences.setQuranTextLastAya(ayahs.get(position).getId());
                            preferences.setQuranBookmarkFullscreen(fullscreen);
                            preferences.setQuranBookmarkLarge(largeFont);
                            preferences.setQuranBookmarkFont(fontStyle);
                            preferences.setQuranBookmarkFilter(filterType);
                            // The line index of this span's end in the current layout, which
                            // loadPreferences later uses to scroll.
                            int position = contentView.getLayout().getLineForOffset(builder.getSpanEnd(this));
                            preferences.setQuranBookmarkPosition(position);
                            showJuz(juzId);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            switch (preferences.getQuranTheme()) {
                                case 1:
                                    ds.linkColor = ContextCompat.getColor(QuranActivity.this, R.color.quran_dark_color);
                                    break;

                                case 2:
                                    ds.linkColor = ContextCompat.getColor(QuranActivity.this, R.color.quran_gold_color);
                                    break;

                                case 3:
                                    ds.linkColor = ContextCompat.getColor(QuranActivity.this, R.color.quran_green_color);
                                    break;

                                default:
                                    ds.linkColor = ContextCompat.getColor(QuranActivity.this, R.color.quran_light_color);
                                    break;
                            }
                            ds.setColor(ds.linkColor);
                            ds.setUnderlineText(false); // set to false to remove underline
                        }
                    };
                }
                // The span covers only the ayah content appended just above, not the headings,
                // bismillah or number suffix.
                builder.setSpan(clickableSpan, builder.length() - ayahs.get(i).getContent().length(), builder.length(), 0);
                builder.append(" ");
                // Fonts other than Jozoor share one number style in this mode.
                if (fontStyle == 4) {
                    builder.append("(").append(numberFormat.format(ayahs.get(i).getId())).append(")");
                } else {
                    builder.append("\uFD3F").
                            append(numberFormat.format(ayahs.get(i).getId())).
                            append("\uFD3E");
                }
                builder.append(" ");
            }

            // Without LinkMovementMethod the ClickableSpans would receive no taps.
            contentView.setText(builder, TextView.BufferType.SPANNABLE);
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Builds a hizb the same way showJuz builds a juz. It deselects the other two lists, selects
     * and scrolls to the row at hizbId - 1, and loads the ayahs with getAyasByHizb. Sura headings
     * and bismillah go where a sura starts or continues, and every ayah except the bookmarked one
     * becomes tappable. Tapping redraws through showHizb(hizbId).
     */
    private void showHizb(final int hizbId) {
        for (int i = 0; i < suras.size(); i++) {
            suras.get(i).setSelected(false);
        }
        for (int i = 0; i < juzs.size(); i++) {
            juzs.get(i).setSelected(false);
        }
        if (juzAdapter != null && juzs.size() > 0) {
            juzAdapter.notifyDataSetChanged();
        }
        if (suraAdapter != null && suras.size() > 0) {
            suraAdapter.notifyDataSetChanged();
        }
        // Clearing first means an unknown hizbId leaves an empty view.
        ayahs.clear();
        contentView.setText("");
        Notice hizb = null;
        for (int i = 0; i < hizbs.size(); i++) {
            if (hizbId == hizbs.get(i).getId()) {
                hizb = hizbs.get(i);
                hizbs.get(i).setSelected(true);
            } else {
                hizbs.get(i).setSelected(false);
            }
        }
        if (hizbAdapter != null && hizbs.size() > 0) {
            hizbAdapter.notifyDataSetChanged();
        }
        if (hizbLayoutManager != null) {
            hizbLayoutManager.scrollToPosition(hizbId - 1);
        }
        if (hizb != null) {
            // The shared ayahs field now points at this hizb's list, which the span handlers below
            // read by index.
            ayahs = repository.getAyasByHizb(hizb.getId());
            titleView.setText(hizb.getName());
            final SpannableStringBuilder builder = new SpannableStringBuilder();
            for (int i = 0; i < ayahs.size(); i++) {
                CharacterStyle clickableSpan;
                // A hizb that starts mid-sura gets only the continuation heading at the top, with
                // no bismillah.
                if (i == 0 && ayahs.get(i).getId() != 1) {
                    NotificationItem sura = repository.getSura(ayahs.get(i).getSura());
                    if (sura != null) {
                        builder.append(String.format("%s %s\n", getString(R.string.sura_mina_not_translate), sura.getName()));
                    }
                } else if (ayahs.get(i).getId() == 1) {
                    // The blank lines separate a new sura from the text above it; at index 0 there
                    // is nothing above, so none are added.
                    if (i != 0) {
                        builder.append("\n\n");
                    }
                    NotificationItem sura = repository.getSura(ayahs.get(i).getSura());
                    if (sura != null) {
                        builder.append(String.format("%s %s\n", getString(R.string.sura_not_translate), sura.getName()));
                        if (sura.getBismillah() != null && !sura.getBismillah().equals("")) {
                            builder.append(sura.getBismillah()).append(" ");
                        }
                    }
                }
                // Both sura and ayah id must match the saved bookmark for the highlight.
                if (ayahs.get(i).getId() == preferences.getQuranTextLastAya() && ayahs.get(i).getSura() == preferences.getQuranTextLastSura()) {
                    builder.append(ayahs.get(i).getContent());
                    clickableSpan = new ForegroundColorSpan(ContextCompat.getColor(QuranActivity.this, R.color.quran_color));
                } else {
                    builder.append(ayahs.get(i).getContent());

                    final int position = i;
                    clickableSpan = new ClickableSpan() {

                        @Override
                        public void onClick(View p1) {
                            // Writes the bookmark fields in the same order as the other two modes.
                            preferences.setQuranBookmarkHizb(ayahs.get(position).getHizb());
                            preferences.setQuranBookmarkJuz(ayahs.get(position).getJuz());
                            preferences.setQuranTextLastSura(ayahs.get(position).getSura());
                            preferences.setQuranTextLastAya(ayahs.get(position).getId());
                            preferences.setQuranBookmarkFullscreen(fullscreen);
                            preferences.setQuranBookmarkLarge(largeFont);
                            preferences.setQuranBookmarkFont(fontStyle);
                            preferences.setQuranBookmarkFilter(filterType);
                            // Converts the span's end offset into a layout line for the saved
                            // scroll position.
                            int position = contentView.getLayout().getLineForOffset(builder.getSpanEnd(this));
                            preferences.setQuranBookmarkPosition(position);
                            // Redraw so this ayah becomes the highlighted one.
                            showHizb(hizbId);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            switch (preferences.getQuranTheme()) {
                                case 1:
                                    ds.linkColor = ContextCompat.getColor(QuranActivity.this, R.color.quran_dark_color);
                                    break;

                                case 2:
                                    ds.linkColor = ContextCompat.getColor(QuranActivity.this, R.color.quran_gold_color);
                                    break;

                                case 3:
                                    ds.linkColor = ContextCompat.getColor(QuranActivity.this, R.color.quran_green_color);
                                    break;

                                default:
                                    ds.linkColor = ContextCompat.getColor(QuranActivity.this, R.color.quran_light_color);
                                    break;
                            }
                            ds.setColor(ds.linkColor);
                            ds.setUnderlineText(false); // set to false to remove underline
                        }
                    };
                }
                // Span range worked example: if the builder is 100 characters long after appending
                // a 30-character ayah, the span covers offsets 70 to 100.
                builder.setSpan(clickableSpan, builder.length() - ayahs.get(i).getContent().length(), builder.length(), 0);
                builder.append(" ");
                // As in showJuz, only font 4 uses parentheses.
                if (fontStyle == 4) {
                    builder.append("(").append(numberFormat.format(ayahs.get(i).getId())).append(")");
                } else {
                    builder.append("\uFD3F").
                            append(numberFormat.format(ayahs.get(i).getId())).
                            append("\uFD3E");
                }
                builder.append(" ");
            }

            // Setting spannable text with LinkMovementMethod makes the spans clickable.
            contentView.setText(builder, TextView.BufferType.SPANNABLE);
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Restores the saved bookmark view. Text size and font come first so the text is laid out with
     * them; then fullscreen, the three indices and the filter mode are restored. Only that mode's
     * list is shown and its section is rendered. Pressing the bookmark button runs this again,
     * replacing the current font, size, fullscreen and mode with the saved ones.
     */
    private void loadPreferences() {
        largeFont = preferences.isQuranBookmarkLarge();
        formatButton.setImageResource(largeFont ? R.drawable.ic_format_size_accent_24dp : R.drawable.ic_format_size_dark_24dp);
        fontStyle = preferences.getQuranBookmarkFont();
        // applyFontStyle reads both fontStyle and largeFont, so both must be assigned before this
        // call.
        applyFontStyle();
        fullscreen = preferences.isQuranBookmarkFullscreen();
        // Besides hiding or showing the filter area and floating button, this collapses the option
        // panel.
        updateFilterVisibility();
        suraIndex = preferences.getQuranTextLastSura();
        hizbIndex = preferences.getQuranBookmarkHizb();
        juzIndex = preferences.getQuranBookmarkJuz();
        // filterType decides which list and section the switch below shows; any value other than 1
        // or 2 falls back to suras.
        filterType = preferences.getQuranBookmarkFilter();
        // All three lists are hidden first, so exactly one is visible after the switch.
        juzList.setVisibility(View.GONE);
        suraList.setVisibility(View.GONE);
        hizbList.setVisibility(View.GONE);
        switch (filterType) {
            case 1:
                filterButton.setText(R.string.filter_juz_not_translate);
                juzList.setVisibility(View.VISIBLE);
                showJuz(juzIndex);
                break;
            case 2:
                filterButton.setText(R.string.filter_hizb_not_translate);
                hizbList.setVisibility(View.VISIBLE);
                showHizb(hizbIndex);
                break;
            default:
                filterButton.setText(R.string.filter_sura_not_translate);
                suraList.setVisibility(View.VISIBLE);
                showSura(suraIndex);
                break;
        }
        // Posted to the scroll view's queue so it runs after the text set by the show method has
        // been laid out. getLayout can still be null, and then nothing scrolls.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                Layout layout = contentView.getLayout();
                if (layout != null) {
                    if (layout.getLineCount() >= preferences.getQuranBookmarkPosition()) {
                        int y = layout.getLineTop(preferences.getQuranBookmarkPosition());
                        scrollView.scrollTo(0, y);
                    }
                }
            }
        });
    }

    /**
     * Resets all four font labels to the normal color, then highlights the one matching fontStyle
     * and applies its typeface to the content and title; values other than 1, 2 and 4 select
     * Uthman. It does not rebuild the text, so the ayah-number style, which depends on fontStyle,
     * changes only on the next show call. onClick's font branches therefore follow this with
     * applyFilter(false).
     */
    private void applyFontStyle() {
        jozoorFontView.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_font_color));
        tahaFontView.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_font_color));
        uthmanFontView.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_font_color));
        meQuranFontView.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_font_color));
        if (fontStyle == 2) {
            tahaFontView.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_font_color_selected));
            contentView.setTypeface(tahaTypeface);
            titleView.setTypeface(tahaTypeface);
        } else if (fontStyle == 4) {
            jozoorFontView.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_font_color_selected));
            contentView.setTypeface(jozoorTypeface);
            titleView.setTypeface(jozoorTypeface);
        } else if (fontStyle == 1) {
            meQuranFontView.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_font_color_selected));
            contentView.setTypeface(meQuranTypeface);
            titleView.setTypeface(meQuranTypeface);
        } else {
            uthmanFontView.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_font_color_selected));
            contentView.setTypeface(uthmanTypeface);
            titleView.setTypeface(uthmanTypeface);
        }
        // setTextSize(float) takes scaled pixels: 26 with largeFont on, otherwise 20. A size
        // change rewraps lines, so a saved bookmark line may then land elsewhere in the text.
        contentView.setTextSize(largeFont ? 26f : 20f);
    }

    /**
     * Dims all four theme buttons to 30% opacity, then restores full opacity on the stored theme's
     * button. It also sets the filter button, sura image, card background, title and content
     * colors for that theme: 1 dark, 2 gold, 3 green, anything else light. List rows and ayah
     * spans are not touched here. They take the theme when rebound or redrawn, which onClick
     * triggers through applyFilter(false).
     */
    private void applyThemeColors() {
        themeGreenButton.setAlpha(0.3f);
        themeGoldButton.setAlpha(0.3f);
        themeDarkButton.setAlpha(0.3f);
        themeLightButton.setAlpha(0.3f);
        switch (preferences.getQuranTheme()) {
            case 1:
                themeDarkButton.setAlpha(1f);
                filterButton.setBackgroundColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_dark_category_bg_two));
                filterButton.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_dark_category_color_two));
                suraImage.setImageResource(R.drawable.sura_dark);
                quranCard.setBackground(ContextCompat.getDrawable(QuranActivity.this, R.drawable.repeat_dark_bg));
                titleView.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_dark_color));
                contentView.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_dark_color_accent));
                break;

            case 3:
                themeGreenButton.setAlpha(1f);
                filterButton.setBackgroundColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_green_category_bg_two));
                filterButton.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_green_category_color_two));
                suraImage.setImageResource(R.drawable.sura_green);
                quranCard.setBackground(ContextCompat.getDrawable(QuranActivity.this, R.drawable.repeat_green_bg));
                titleView.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_green_color));
                contentView.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_green_color_accent));
                break;

            case 2:
                themeGoldButton.setAlpha(1f);
                filterButton.setBackgroundColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_gold_category_bg_two));
                filterButton.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_gold_category_color_two));
                suraImage.setImageResource(R.drawable.sura_gold);
                quranCard.setBackground(ContextCompat.getDrawable(QuranActivity.this, R.drawable.repeat_gold_bg));
                titleView.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_gold_color));
                contentView.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_gold_color_accent));
                break;

            default:
                themeLightButton.setAlpha(1f);
                filterButton.setBackgroundColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_light_category_bg_two));
                filterButton.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_light_category_color_two));
                suraImage.setImageResource(R.drawable.sura_light);
                quranCard.setBackground(ContextCompat.getDrawable(QuranActivity.this, R.drawable.repeat_light_bg));
                titleView.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_light_color));
                contentView.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_light_color_accent));
                break;
        }
    }

    /**
     * Fullscreen hides the filter lists and the floating button. Setting optionOpen to true before
     * updateOptionVisibility always collapses the option panel, whether entering or leaving
     * fullscreen.
     */
    private void updateFilterVisibility() {
        filterContainer.setVisibility(fullscreen ? View.GONE : View.VISIBLE);
        fab.setVisibility(fullscreen ? View.GONE : View.VISIBLE);
        optionOpen = true;
        updateOptionVisibility();
    }

    /**
     * themeOpen true hides the theme panel and shows the plain palette icon; false shows the panel
     * with the accent icon.
     */
    private void updateThemeVisibility() {
        if (themeOpen) {
            themeButton.setImageResource(R.drawable.ic_palette_black_24dp);
            themeContainer.setVisibility(View.GONE);
        } else {
            themeButton.setImageResource(R.drawable.ic_palette_accent_24dp);
            themeContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * fontOpen true hides the font panel with the plain icon; false shows it with the accent icon.
     */
    private void updateFontVisibility() {
        if (fontOpen) {
            fontButton.setImageResource(R.drawable.ic_font_download_dark_24dp);
            fontContainer.setVisibility(View.GONE);
        } else {
            fontButton.setImageResource(R.drawable.ic_font_download_accent_24dp);
            fontContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * optionOpen true hides the option panel and shows an upward arrow on the floating button;
     * false shows the panel and a downward arrow.
     */
    private void updateOptionVisibility() {
        if (optionOpen) {
            fab.setImageDrawable(ContextCompat.getDrawable(QuranActivity.this, R.drawable.ic_arrow_upward_dark_24dp));
            optionContainer.setVisibility(View.GONE);
        } else {
            fab.setImageDrawable(ContextCompat.getDrawable(QuranActivity.this, R.drawable.ic_arrow_downward_dark_24dp));
            optionContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every resource and string lookup in this activity goes through the context returned by
        // LocaleHelper.wrap.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        if (fullscreen) {
            fullscreen = false;
            updateFilterVisibility();
        } else {
            final Dialog dialog = new Dialog(QuranActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog is not cancelable, so touching outside or pressing back cannot dismiss
            // it; only its two buttons close it.
            dialog.setCancelable(false);
            // requireNonNull throws at once if the dialog has no window, instead of failing later
            // on the background call.
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_confirm);

            TextView tvConfirm = dialog.findViewById(R.id.tvConfirm);
            Button btnExit = dialog.findViewById(R.id.btnExit);
            Button btnConfirm = dialog.findViewById(R.id.btnConfirm);
            ImageView ivLogo = dialog.findViewById(R.id.ivLogo);
            ivLogo.setVisibility(View.VISIBLE);
            ivLogo.setImageResource(R.drawable.icon_quran);
            tvConfirm.setText(R.string.confirm_exit);

            btnExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View p1) {
                    dialog.dismiss();
                }
            });
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    goToMain();
                }
            });
            // Showing a dialog for an activity that is finishing can fail because its window is
            // going away, so the dialog is skipped in that case.
            if (!isFinishing()) {
                dialog.show();
            }
        }
    }

    /**
     * Dispatches by view identity. Branches that end in return change only panels, size,
     * fullscreen, filter mode or the bookmark view. The theme and font branches fall through to
     * applyFilter(false), which redraws the current section so list rows and spans take the new
     * theme and ayah numbers take the new font style. An unrecognised view returns without
     * changes.
     */
    @Override
    public void onClick(View view) {
        if (view == bookmarkButton) {
            // Reloads everything from the saved bookmark, including switching to the saved mode
            // and scrolling to the saved line.
            loadPreferences();
            return;
        } else if (view == fab) {
            // The floating button closes the theme and font panels and toggles the option panel.
            themeOpen = true;
            updateThemeVisibility();
            fontOpen = true;
            updateFontVisibility();
            optionOpen = !optionOpen;
            updateOptionVisibility();
            return;
        } else if (view == filterButton) {
            // The filter button cycles sura (0), juz (1), hizb (2) and back to sura; any other
            // stored value moves to juz next. Only the new mode's list is made visible.
            juzList.setVisibility(View.GONE);
            hizbList.setVisibility(View.GONE);
            suraList.setVisibility(View.GONE);
            switch (filterType) {
                case 1:
                    filterType = 2;
                    hizbList.setVisibility(View.VISIBLE);
                    filterButton.setText(R.string.filter_hizb_not_translate);
                    break;

                case 2:
                    filterType = 0;
                    suraList.setVisibility(View.VISIBLE);
                    filterButton.setText(R.string.filter_sura_not_translate);
                    break;

                default:
                    filterType = 1;
                    juzList.setVisibility(View.VISIBLE);
                    filterButton.setText(R.string.filter_juz_not_translate);
                    break;
            }
            // The new mode always opens at id 1 with its index set to 1. The scroll to the top is
            // posted so it runs after the new text is laid out.
            applyFilter(true);
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, 0);
                }
            });
            return;
        } else if (view == fullscreenButton) {
            // Fullscreen is entered here; onBackPressed is the way out.
            fullscreen = true;
            updateFilterVisibility();
            return;
        } else if (view == formatButton) {
            // Toggles the size and swaps the icon. applyFontStyle applies the new size without
            // rebuilding the text, so the current section and scroll stay as they are.
            if (largeFont) {
                largeFont = false;
                formatButton.setImageResource(R.drawable.ic_format_size_dark_24dp);
            } else {
                largeFont = true;
                formatButton.setImageResource(R.drawable.ic_format_size_accent_24dp);
            }
            applyFontStyle();
            return;
        } else if (view == themeButton) {
            // Toggling the theme panel forces the font panel closed, and the font branch does the
            // reverse, so at most one of the two panels is open.
            themeOpen = !themeOpen;
            updateThemeVisibility();
            fontOpen = true;
            updateFontVisibility();
            return;
        } else if (view == themeGoldButton) {
            // Stored theme ids are 0 light, 1 dark, 2 gold and 3 green, matching the switches in
            // applyThemeColors, the spans and the row binders.
            preferences.setQuranTheme(2);
            applyThemeColors();
        } else if (view == themeDarkButton) {
            preferences.setQuranTheme(1);
            applyThemeColors();
        } else if (view == themeLightButton) {
            preferences.setQuranTheme(0);
            applyThemeColors();
        } else if (view == themeGreenButton) {
            preferences.setQuranTheme(3);
            applyThemeColors();
        } else if (view == fontButton) {
            fontOpen = !fontOpen;
            updateFontVisibility();
            themeOpen = true;
            updateThemeVisibility();
            return;
        } else if (view == uthmanFontView) {
            // Each font label sets its fontStyle id, applies it, then falls through to redraw the
            // section with the matching number style.
            fontStyle = 0;
            applyFontStyle();
        } else if (view == tahaFontView) {
            fontStyle = 2;
            applyFontStyle();
        } else if (view == jozoorFontView) {
            fontStyle = 4;
            applyFontStyle();
        } else if (view == meQuranFontView) {
            fontStyle = 1;
            applyFontStyle();
        } else {
            return;
        }
        // Reached only by the theme and font branches.
        applyFilter(false);
    }

    /**
     * The method first finds views and sets listeners, then loads data and creates adapters, and
     * only then applies the theme and saved state, because applyThemeColors and loadPreferences
     * use the views, lists and adapters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quran);

        // Keeps the screen on while this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        preferences = new AppPreferences(QuranActivity.this);

        // createFromAsset throws if a file is missing, so these four paths must match fonts
        // shipped under assets/fonts.
        meQuranTypeface = Typeface.createFromAsset(getAssets(), "fonts/me_quran.ttf");
        jozoorTypeface = Typeface.createFromAsset(getAssets(), "fonts/AraJozoor-Regular.ttf");
        uthmanTypeface = Typeface.createFromAsset(getAssets(), "fonts/UthmanTN1B_Ver10.otf");
        tahaTypeface = Typeface.createFromAsset(getAssets(), "fonts/Quran_Taha.ttf");

        // The formatter is created once here and shared by the three show methods for ayah
        // numbers.
        numberFormat = NumberFormat.getInstance(new Locale("ar"));

        tahaFontView = findViewById(R.id.tvFontTaha);
        uthmanFontView = findViewById(R.id.tvFontUthman);
        meQuranFontView = findViewById(R.id.tvFontMeQuran);
        jozoorFontView = findViewById(R.id.tvFontJozoor);

        filterButton = findViewById(R.id.btnFilter);

        filterContainer = findViewById(R.id.containerFilter);
        themeContainer = findViewById(R.id.containerTheme);
        fontContainer = findViewById(R.id.containerFont);

        themeGreenButton = findViewById(R.id.ibThemeGreen);
        themeGoldButton = findViewById(R.id.ibThemeGold);
        themeDarkButton = findViewById(R.id.ibThemeDark);
        themeLightButton = findViewById(R.id.ibThemeLight);

        scrollView = findViewById(R.id.nestedScrollView);
        suraImage = findViewById(R.id.ivSura);
        fab = findViewById(R.id.fab);
        quranCard = findViewById(R.id.containerQuran);

        themeButton = findViewById(R.id.ibTheme);
        fullscreenButton = findViewById(R.id.ibFullscreen);
        formatButton = findViewById(R.id.ibFormat);

        contentView = findViewById(R.id.tvQuranContent);
        titleView = findViewById(R.id.tvQuranTitle);
        bookmarkButton = findViewById(R.id.ibBookmark);

        optionContainer = findViewById(R.id.containerOption);
        fontButton = findViewById(R.id.ibFont);

        suraList = findViewById(R.id.rvSura);
        juzList = findViewById(R.id.rvJuz);
        hizbList = findViewById(R.id.rvHizb);

        // All these views share the activity's onClick, which tells them apart by reference.
        jozoorFontView.setOnClickListener(this);
        meQuranFontView.setOnClickListener(this);
        uthmanFontView.setOnClickListener(this);
        tahaFontView.setOnClickListener(this);

        filterButton.setOnClickListener(this);
        fab.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
        bookmarkButton.setOnClickListener(this);
        fontButton.setOnClickListener(this);
        themeButton.setOnClickListener(this);
        formatButton.setOnClickListener(this);
        themeGoldButton.setOnClickListener(this);
        themeDarkButton.setOnClickListener(this);
        themeLightButton.setOnClickListener(this);
        themeGreenButton.setOnClickListener(this);

        // Each font label is drawn in its own typeface so it previews that font.
        jozoorFontView.setTypeface(jozoorTypeface);
        meQuranFontView.setTypeface(meQuranTypeface);
        tahaFontView.setTypeface(tahaTypeface);
        uthmanFontView.setTypeface(uthmanTypeface);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The up arrow routes to onBackPressed, so the fullscreen exit and the exit dialog apply
        // there too.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The three section lists are read once here into the static fields that the adapters and
        // show methods use.
        repository = new DatabaseHelper(this);
        suras = repository.getSuras();
        juzs = repository.getJuzs();
        hizbs = repository.getHizbs();

        // Each list gets its own adapter and LinearLayoutManager, and the show methods use these
        // managers to scroll the selected row into view.
        suraAdapter = new SuraAdapter();
        suraList.setAdapter(suraAdapter);
        suraLayoutManager = new LinearLayoutManager(QuranActivity.this);
        suraList.setLayoutManager(suraLayoutManager);
        juzAdapter = new JuzAdapter();
        juzList.setAdapter(juzAdapter);
        juzLayoutManager = new LinearLayoutManager(QuranActivity.this);
        juzList.setLayoutManager(juzLayoutManager);
        hizbAdapter = new HizbAdapter();
        hizbList.setAdapter(hizbAdapter);
        hizbLayoutManager = new LinearLayoutManager(QuranActivity.this);
        hizbList.setLayoutManager(hizbLayoutManager);

        // The theme is applied first, then loadPreferences renders the saved section and scroll
        // position.
        applyThemeColors();
        loadPreferences();
    }

    /**
     * Starts MainActivity and finishes this one, so back from the main screen does not return
     * here.
     */
    private void goToMain() {
        Intent mainIntent = new Intent(this, MainActivity.class);
        startActivity(mainIntent);
        finish();
    }

    /**
     * This adapter shows one row per hizb and reads the shared hizbs list directly, so it must be
     * notified whenever that list's selected flags change.
     */
    public class HizbAdapter extends RecyclerView.Adapter {

        HizbAdapter() {}

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Every row uses the row_quran_filter layout wrapped in a HizbViewHolder.
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // onCreateViewHolder always returns a HizbViewHolder, so this cast holds.
            bindRow((HizbViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            // The row count follows the static hizbs list, so any change to that list needs
            // notifyDataSetChanged.
            return hizbs.size();
        }

        @NonNull
        public HizbViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_quran_filter, parent, false);
            return new HizbViewHolder(view);
        }

        /**
         * The size check skips binding when the hizbs list is empty.
         */
        public void bindRow(@NonNull HizbViewHolder holder, int position) {
            if (hizbs.size() > 0) {
                holder.bind(position);
            }
        }

        /**
         * Holds one row's title view and the Notice last bound to it.
         */
        class HizbViewHolder extends RecyclerView.ViewHolder {
            private TextView titleView;
            private Notice hizb;

            HizbViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.tvTitle);
                // The listener is set once per holder and reads getAdapterPosition at click time,
                // so a recycled holder acts on the row it now shows. NO_POSITION occurs while the
                // adapter is updating, and such clicks are ignored.
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            // Selecting a row records its id as hizbIndex, redraws that hizb, and
                            // scrolls the text to the top after layout.
                            hizb = hizbs.get(position);
                            hizbIndex = hizb.getId();
                            showHizb(hizbIndex);
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, 0);
                                }
                            });
                        }
                    }
                });
            }

            /**
             * The title is the hizb label, a space and the id; id 7 gives the label followed by 7.
             * The selected row uses the shared selected colors. Other rows alternate between the
             * theme's "one" colors on even positions and "two" colors on odd ones.
             */
            private void bind(int position) {
                hizb = hizbs.get(position);
                String title = getString(R.string.hizb_not_translate) + " " + hizb.getId();
                titleView.setText(title);
                if (hizb.isSelected()) {
                    titleView.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_category_color_selected));
                    titleView.setBackgroundColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_category_bg_selected));
                } else {
                    // Stripe parity comes from the adapter position, not the id: position 0 uses
                    // the "one" colors and position 1 the "two" colors.
                    if (position % 2 == 0) {
                        switch (preferences.getQuranTheme()) {
                            case 1:
                                titleView.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_dark_category_color_one));
                                titleView.setBackgroundColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_dark_category_bg_one));
                                break;

                            case 2:
                                titleView.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_gold_category_color_one));
                                titleView.setBackgroundColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_gold_category_bg_one));
                                break;

                            case 3:
                                titleView.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_green_category_color_one));
                                titleView.setBackgroundColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_green_category_bg_one));
                                break;

                            default:
                                titleView.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_light_category_color_one));
                                titleView.setBackgroundColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_light_category_bg_one));
                                break;
                        }
                    } else {
                        switch (preferences.getQuranTheme()) {
                            case 1:
                                titleView.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_dark_category_color_two));
                                titleView.setBackgroundColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_dark_category_bg_two));
                                break;

                            case 2:
                                titleView.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_gold_category_color_two));
                                titleView.setBackgroundColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_gold_category_bg_two));
                                break;

                            case 3:
                                titleView.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_green_category_color_two));
                                titleView.setBackgroundColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_green_category_bg_two));
                                break;

                            default:
                                titleView.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_light_category_color_two));
                                titleView.setBackgroundColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_light_category_bg_two));
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * This adapter shows one row per juz and reads the shared juzs list. Its selected flag marks
     * the selected row.
     */
    public class JuzAdapter extends RecyclerView.Adapter {

        JuzAdapter() {}

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Every row uses the row_quran_filter layout wrapped in a JuzViewHolder.
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // onCreateViewHolder always returns a JuzViewHolder, so this cast holds.
            bindRow((JuzViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            // The row count follows the static juzs list, so any change to it needs
            // notifyDataSetChanged.
            return juzs.size();
        }

        @NonNull
        public JuzViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_quran_filter, parent, false);
            return new JuzViewHolder(view);
        }

        /**
         * The size check skips binding when the juzs list is empty.
         */
        public void bindRow(@NonNull JuzViewHolder holder, final int position) {
            if (juzs.size() > 0) {
                holder.bind(position);
            }
        }

        /**
         * Holds one row's title view and the ScheduleSlot last bound to it.
         */
        class JuzViewHolder extends RecyclerView.ViewHolder {
            private TextView titleView;
            private ScheduleSlot juz;

            JuzViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.tvTitle);
                // The position is read at click time, so recycled holders act on their current
                // row. Clicks during an adapter update report NO_POSITION and are ignored.
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            // Records the juz id as juzIndex so applyFilter(false) can redraw it
                            // later, then shows it and scrolls the text to the top after layout.
                            juz = juzs.get(position);
                            juzIndex = juz.getId();
                            showJuz(juzIndex);
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, 0);
                                }
                            });
                        }
                    }
                });
            }

            /**
             * The title is the juz label plus the id. The selected row uses the shared selected
             * colors; others are striped by position parity in the current theme's colors.
             */
            private void bind(int position) {
                juz = juzs.get(position);
                String title = getString(R.string.juz_not_translate) + " " + juz.getId();
                titleView.setText(title);
                if (juz.isSelected()) {
                    titleView.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_category_color_selected));
                    titleView.setBackgroundColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_category_bg_selected));
                } else {
                    // Even positions take the "one" colors and odd positions the "two" colors of
                    // the stored theme.
                    if (position % 2 == 0) {
                        switch (preferences.getQuranTheme()) {
                            case 1:
                                titleView.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_dark_category_color_one));
                                titleView.setBackgroundColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_dark_category_bg_one));
                                break;

                            case 2:
                                titleView.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_gold_category_color_one));
                                titleView.setBackgroundColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_gold_category_bg_one));
                                break;

                            case 3:
                                titleView.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_green_category_color_one));
                                titleView.setBackgroundColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_green_category_bg_one));
                                break;

                            default:
                                titleView.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_light_category_color_one));
                                titleView.setBackgroundColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_light_category_bg_one));
                                break;
                        }
                    } else {
                        switch (preferences.getQuranTheme()) {
                            case 1:
                                titleView.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_dark_category_color_two));
                                titleView.setBackgroundColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_dark_category_bg_two));
                                break;

                            case 2:
                                titleView.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_gold_category_color_two));
                                titleView.setBackgroundColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_gold_category_bg_two));
                                break;

                            case 3:
                                titleView.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_green_category_color_two));
                                titleView.setBackgroundColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_green_category_bg_two));
                                break;

                            default:
                                titleView.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_light_category_color_two));
                                titleView.setBackgroundColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_light_category_bg_two));
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * This adapter shows one row per sura and reads the shared suras list. Its selected flag marks
     * the selected row.
     */
    public class SuraAdapter extends RecyclerView.Adapter {

        SuraAdapter() {}

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Every row uses the row_quran_filter layout wrapped in a SuraViewHolder.
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // onCreateViewHolder always returns a SuraViewHolder, so this cast holds.
            bindRow((SuraViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            // The row count follows the static suras list, which showSura also scans to find the
            // chosen id.
            return suras.size();
        }

        @NonNull
        public SuraViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_quran_filter, parent, false);
            return new SuraViewHolder(view);
        }

        /**
         * The size check skips binding when the suras list is empty.
         */
        public void bindRow(@NonNull SuraViewHolder holder, int position) {
            if (suras.size() > 0) {
                holder.bind(position);
            }
        }

        /**
         * Holds one row's title view and the NotificationItem last bound to it.
         */
        class SuraViewHolder extends RecyclerView.ViewHolder {
            private TextView titleView;
            private NotificationItem sura;

            SuraViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.tvTitle);
                // The adapter position is read at click time, so recycled holders act on their
                // current row; NO_POSITION clicks are ignored.
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            // Records the sura id as suraIndex, shows it, and scrolls the text to
                            // the top once the new text is laid out.
                            sura = suras.get(position);
                            suraIndex = sura.getId();
                            showSura(suraIndex);
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, 0);
                                }
                            });
                        }
                    }
                });
            }

            /**
             * The row number comes from position + 1, not from the sura id, followed by a period,
             * a line break and the name; position 0 gives 1 and a period, with the name on the
             * next line. The selected row uses the shared selected colors, and others are striped
             * by position in the theme's colors.
             */
            private void bind(int position) {
                sura = suras.get(position);
                String title = (position + 1) + ".\n" + sura.getName();
                titleView.setText(title);
                if (sura.isSelected()) {
                    titleView.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_category_color_selected));
                    titleView.setBackgroundColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_category_bg_selected));
                } else {
                    // Even positions use the "one" colors and odd positions the "two" colors of
                    // the stored theme.
                    if (position % 2 == 0) {
                        switch (preferences.getQuranTheme()) {
                            case 1:
                                titleView.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_dark_category_color_one));
                                titleView.setBackgroundColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_dark_category_bg_one));
                                break;

                            case 2:
                                titleView.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_gold_category_color_one));
                                titleView.setBackgroundColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_gold_category_bg_one));
                                break;

                            case 3:
                                titleView.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_green_category_color_one));
                                titleView.setBackgroundColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_green_category_bg_one));
                                break;

                            default:
                                titleView.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_light_category_color_one));
                                titleView.setBackgroundColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_light_category_bg_one));
                                break;
                        }
                    } else {
                        switch (preferences.getQuranTheme()) {
                            case 1:
                                titleView.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_dark_category_color_two));
                                titleView.setBackgroundColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_dark_category_bg_two));
                                break;

                            case 2:
                                titleView.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_gold_category_color_two));
                                titleView.setBackgroundColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_gold_category_bg_two));
                                break;

                            case 3:
                                titleView.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_green_category_color_two));
                                titleView.setBackgroundColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_green_category_bg_two));
                                break;

                            default:
                                titleView.setTextColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_light_category_color_two));
                                titleView.setBackgroundColor(ContextCompat.getColor(QuranActivity.this, R.color.quran_light_category_bg_two));
                                break;
                        }
                    }
                }
            }
        }
    }
}
