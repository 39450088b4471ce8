/*
 * Gathers the user actions and queries that the screen tests share. Screens started with start()
 * keep their Robolectric controller in a static map, so destroy() can later drive them through
 * pause, stop and destroy. After each action, idle() runs the main looper's posted work so
 * assertions see its effects. Lists are found as the RecyclerView main_list and menus through the
 * toolbar main_toolbar, so every screen under test must use those ids.
 */
package com.pellerix.quran;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** What a user does on the app's screens, for the tests. */
final class Screens {
    /**
     * Entries are added by start and removed by destroy.
     */
    private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    static void idle() {
        // Robolectric's paused main looper holds posted work until idled, so clicks, menus and
        // dialogs take effect only after this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so it is in the
        // foreground when returned.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        controllers.put(controller.get(), controller);
        idle();
        return controller.get();
    }

    /** Destroys a started screen, as the system does once it finishes or rotates. */
    static void destroy(Activity activity) {
        // Only activities started through start() can be destroyed here, since the lookup needs
        // their stored controller.
        controllers.remove(activity).pause().stop().destroy();
        idle();
    }

    static Intent next(Activity activity) {
        // Each call consumes one started intent, so reads must follow the order in which intents
        // were started.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Picks a language on the launcher and opens the reciters screen that it starts. */
    static RecitersActivity reciters(int languageButton) {
        // The picker starts with a null intent, as no extras are needed.
        LanguageActivity picker = start(LanguageActivity.class, null);
        picker.findViewById(languageButton).performClick();
        return start(RecitersActivity.class, next(picker));
    }

    /** Taps a row of the screen's list and opens the screen that the tap starts. */
    static <T extends Activity> T open(Activity from, int position, Class<T> screen) {
        row(from, position).performClick();
        return start(screen, next(from));
    }

    static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.main_list);
    }

    static View row(Activity activity, int position) {
        // The RecyclerView binds only rows near the visible area, so it scrolls first; idling lets
        // the layout create the view holder.
        list(activity).scrollToPosition(position);
        idle();
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static int rows(Activity activity) {
        // Counts adapter items, not bound views, so rows off screen are included.
        return list(activity).getAdapter().getItemCount();
    }

    static Toolbar toolbar(Activity activity) {
        return activity.findViewById(R.id.main_toolbar);
    }

    static MenuItem item(Activity activity, int id) {
        return toolbar(activity).getMenu().findItem(id);
    }

    /** Types a query into the toolbar's search. */
    static void search(Activity activity, String query) {
        MenuItem search = item(activity, R.id.search_item);
        // The action view is used only after the item is expanded; passing false to setQuery
        // changes the text without submitting it.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery(query, false);
        idle();
    }

    /** Where the search colours the text of a row's view, each span checked for its colour. */
    static int[] highlights(View row, int textId) {
        Spanned text = (Spanned) ((TextView) row.findViewById(textId)).getText();
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        int[] starts = new int[spans.length];
        for (int i = 0; i < spans.length; i++) {
            // A span of any other colour fails the test on the spot.
            assertEquals(Color.parseColor("#AA00FF"), spans[i].getForegroundColor());
            starts[i] = text.getSpanStart(spans[i]);
        }
        // Sorting makes the result independent of the order getSpans returns.
        Arrays.sort(starts);
        return starts;
    }

    static void select(Activity activity, int id) {
        // Runs the item as if tapped, overflow items included.
        toolbar(activity).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** Long-presses a row and picks the context menu's item, if a context menu opened. */
    static boolean contextItem(View row) {
        Dialog before = ShadowAlertDialog.getLatestAlertDialog();
        row.performLongClick();
        idle();
        // If the latest dialog is unchanged, the long press opened no context menu.
        if (ShadowAlertDialog.getLatestAlertDialog() == before)
            return false;
        // Item 0 is the menu's first entry.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        return true;
    }

    /** Clicks a button of the confirm dialog that shows. */
    static void confirm(int button) {
        // The confirm dialog is found as the latest dialog, so it must be the one just shown.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        idle();
    }

    static void grantStorage() {
        // Only the write permission is granted.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static File downloaded(String reciter, String sura) throws IOException {
        // Builds Quran/<reciter>/<sura>.mp3 in the public downloads directory and makes its parent
        // folders; an empty file is enough for the screens to count the sura as downloaded.
        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), "Quran/" + reciter + "/" + sura + ".mp3");
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }
}
