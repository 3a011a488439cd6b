/*
 * Tests the achievements screen against what is saved in the database. Setup writes one achieved
 * row for id 3, then builds the activity. The list fills in later, so each test first waits
 * through loaded(). Helpers tap a row or read which star drawable a row or the detail dialog
 * shows. The tests cover the loading dialog, the list and its stars, the detail dialog, and the
 * clear menu. That menu asks first, then empties both the list and the saved row.
 */
package com.renlevio.planet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The achievements screen: list, detail dialog and clearing, on the achievements saved in the database. */
@RunWith(RobolectricTestRunner.class)
public class AchievementActivityTest {
    /**
     * Serves as both the list position and the database id of the one achieved row; the tests rely
     * on position 3 being id 3, named "Survivor God".
     */
    private static final int SURVIVOR_GOD = 3;

    private AchievementActivity activity;
    private AchievementView list;

    @Before
    public void openScreenWithOneAchievementSaved() throws Exception {
        // The row is written and the adapter closed before the activity is built, so the screen's
        // load finds id 3 achieved and not disabled.
        DatabaseAdapter dba = new DatabaseAdapter(App.getInstance()).open();
        ContentValues row = new ContentValues();
        row.put("achieved", 1);
        row.put("disabled", 0);
        dba.achievements.replace(dba.getWritableDatabase(), SURVIVOR_GOD, row);
        dba.close();

        // After setup() the adapter is not yet set, so no test touches the list before loaded()
        // returns true.
        activity = Robolectric.buildActivity(AchievementActivity.class).setup().get();
        list = (AchievementView) activity.findViewById(R.id.list);
    }

    private boolean loaded() throws InterruptedException {
        // Host.waitFor idles the main looper every 50 ms for at most 100 rounds; this returns
        // false if the adapter never appears.
        return Host.waitFor(() -> list.getAdapter() != null);
    }

    private void tap(int position) {
        // A fresh row view is built and the position is passed as both position and id, which is
        // how the activity's click listener finds the achievement.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static int star(ImageView image) {
        // Robolectric records which resource a drawable was created from, so comparing with
        // R.drawable ids tells a filled star from an empty one.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private static int dialogStar() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog is dismissed first so the next tap shows its own dialog; its views can still
        // be read afterwards.
        dialog.dismiss();
        return star((ImageView) dialog.findViewById(R.id.achieved_image));
    }

    private int star(int position) {
        // A new row view is built on each call, so it shows the adapter's current data rather than
        // a cached child.
        View row = list.getAdapter().getView(position, null, list);
        return star((ImageView) row.findViewById(R.id.achieved_image));
    }

    @Test
    public void listsAllAchievementsWithStarsWhileALoadingDialogShows() throws Exception {
        // Right after setup the latest dialog is the progress dialog shown while loading; once the
        // list is filled it must be gone.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog);
        assertTrue(loaded());
        assertFalse(loading.isShowing());
        // All 23 achievements are listed even though only one row was saved; rows with no achieved
        // state, like position 0, show the empty star.
        assertEquals(23, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Survivor Novice", ((TextView) row.findViewById(R.id.text1)).getText().toString());
        assertEquals(R.drawable.empty_star, star(0));
        assertEquals(R.drawable.filled_star, star(SURVIVOR_GOD));
    }

    @Test
    public void tapOpensTheAchievementDialog() throws Exception {
        assertTrue(loaded());
        tap(SURVIVOR_GOD);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Survivor God", ((TextView) dialog.findViewById(R.id.name)).getText().toString());
        assertEquals("Keep your population alive for one month (30 days).",
                ((TextView) dialog.findViewById(R.id.description)).getText().toString());
        assertEquals(R.drawable.filled_star, dialogStar());
    }

    @Test
    public void clearMenuAsksThenClearsTheListAndTheDatabase() throws Exception {
        assertTrue(loaded());
        tap(SURVIVOR_GOD);
        // The star is confirmed filled before clearing, so the later empty-star check proves a
        // change.
        assertEquals(R.drawable.filled_star, dialogStar());
        RoboMenu menu = new RoboMenu(activity);
        // The menu is filled by hand; item 0 is the clear action, and handling it opens a
        // confirmation alert.
        activity.onCreateOptionsMenu(menu);
        assertTrue(activity.onOptionsItemSelected(menu.getItem(0)));
        assertEquals(App.getRecString(R.string.ach_dialog_clear),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The positive button confirms; idling the main looper runs the posted work that refreshes
        // the list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.empty_star, star(SURVIVOR_GOD));
        // Clearing reaches the database too, not only the adapter.
        assertFalse(Host.savedAchieved(SURVIVOR_GOD));
        tap(SURVIVOR_GOD);
        // A dialog opened after clearing reads the cleared state and shows the empty star.
        assertEquals(R.drawable.empty_star, dialogStar());
    }
}
