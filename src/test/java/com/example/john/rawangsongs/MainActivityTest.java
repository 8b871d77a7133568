/*
 * Drives MainActivity under Robolectric and checks the song list, search, tapping a song into the
 * image WebView, back navigation, sorting, text size and zoom. Each test calls start() first,
 * because it sets the activity field that every other helper reads views from. Filtering runs on
 * the adapter's background Filter thread, so search checks call settle() before reading the
 * adapter. Checks on row views call draw() first, so the ListView has laid out its children. Saved
 * values are read back from the same shared preferences the activity uses, and restarting the
 * activity shows whether they are applied again.
 */
package com.example.john.rawangsongs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Set by start(); later start() calls replace it with a new instance, so helpers always read
     * the newest activity.
     */
    private MainActivity activity;

    private MainActivity start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity;
    }

    private ListView list() {
        return activity.findViewById(R.id.songs_list);
    }

    private WebView webView() {
        return activity.findViewById(R.id.webview);
    }

    /**
     * Reads the adapter rather than the child views, so the numbers reflect filtering and sorting
     * even when nothing has been laid out; after the query "AMAZ" it returns [2].
     */
    private List<Integer> shownNumbers() {
        List<Integer> numbers = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            numbers.add(((DataModel) list().getAdapter().getItem(i)).getSongNumber());
        }
        return numbers;
    }

    /** Waits for the adapter's Filter thread, then runs what it posted to the main thread. */
    private void settle() throws InterruptedException {
        // Ten rounds of a 20 ms sleep and a looper idle give the filter thread about 200 ms to
        // post its results; a single idle could run before the post and still see the old list.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
    }

    /** Draws the window, which advances the drawer's animation and lays out the list. */
    private void draw() {
        View decor = activity.getWindow().getDecorView();
        // Twenty frames of 50 ms advance one second of looper time, which is enough for the drawer
        // to finish moving.
        for (int i = 0; i < 20; i++) {
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private void selectInDrawer(int id) {
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        // With flags 0 this runs the item's handler as a tap on the drawer entry would.
        navigationView.getMenu().performIdentifierAction(id, 0);
    }

    private MenuItem searchItem() {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        return toolbar.getMenu().findItem(R.id.action_search);
    }

    private void tapSong(int position) {
        // The position is in the list as currently shown, so after a filter position 0 may not be
        // song 1.
        shadowOf(list()).performItemClick(position);
    }

    /**
     * Uses the same preference name and mode as the activity, so values written by one instance
     * are visible here and to the next start().
     */
    private SharedPreferences settings() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences(MainActivity.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    @Test
    public void startListsEverySongWithNumberAndBothTitles() {
        start();
        draw();
        String[] rawang = {"Yesu nga dvshang", "Karvwa wa", "Salam 23", "Angshang ri", "Dvri gvza"};
        String[] english = {"Jesus loves me", "Amazing grace", "Psalm 23", "Holy night", "Blessed assurance"};

        // Counts laid-out rows, which is why draw() runs first; the five songs all fit on the
        // screen.
        assertEquals(5, list().getChildCount());
        for (int i = 0; i < rawang.length; i++) {
            View row = list().getChildAt(i);
            assertEquals(String.valueOf(i + 1), ((TextView) row.findViewById(R.id.song_number)).getText().toString());
            assertEquals(rawang[i], ((TextView) row.findViewById(R.id.rawang_title)).getText().toString());
            assertEquals(english[i], ((TextView) row.findViewById(R.id.english_title)).getText().toString());
        }
    }

    @Test
    public void searchFiltersByTitlePartInAnyCaseOrByNumber() throws Exception {
        start();
        MenuItem item = searchItem();
        item.expandActionView();
        SearchView searchView = (SearchView) item.getActionView();

        // submit is false, so the list must change from typing alone, without a submit.
        searchView.setQuery("AMAZ", false);
        settle();
        assertEquals(Arrays.asList(2), shownNumbers());

        searchView.setQuery("dvri", false);
        settle();
        assertEquals(Arrays.asList(5), shownNumbers());

        // A number matches that song and every title that holds it.
        searchView.setQuery("2", false);
        settle();
        // Song 2 matches by number and song 3 because "Salam 23" holds a 2.
        assertEquals(Arrays.asList(2, 3), shownNumbers());

        searchView.setQuery("", false);
        settle();
        assertEquals(Arrays.asList(1, 2, 3, 4, 5), shownNumbers());

        searchView.setQuery("night", false);
        settle();
        assertEquals(Arrays.asList(4), shownNumbers());
        // Collapsing the search view must also clear the filter, not just hide the query.
        item.collapseActionView();
        settle();
        assertEquals(Arrays.asList(1, 2, 3, 4, 5), shownNumbers());
    }

    @Test
    public void tappingASongShowsItsImageAndRestoresTheList() throws Exception {
        start();
        MenuItem item = searchItem();
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery("holy", false);
        settle();

        // The filter "holy" leaves only "Holy night", so position 0 is song 4.
        tapSong(0);
        settle();

        String html = shadowOf(webView()).getLastLoadDataWithBaseURL().data;
        // The number is zero-padded to three digits, and 150% is the medium zoom, the fallback
        // value checked in the last test.
        assertTrue(html, html.contains("src=\"file:///android_asset/img/004 copy.png\" width=\"150%\""));
        assertEquals(View.VISIBLE, webView().getVisibility());
        assertEquals(View.GONE, list().getVisibility());
        // Tapping a song collapses the search and resets the filter, so the list is complete again
        // when the user returns to it.
        assertFalse(item.isActionViewExpanded());
        assertEquals(Arrays.asList(1, 2, 3, 4, 5), shownNumbers());
    }

    @Test
    public void everySongHasItsImage() throws Exception {
        start();
        for (int number : shownNumbers()) {
            // "%03d" turns 4 into "img/004 copy.png"; open throws if the asset is missing, which
            // fails the test, and close releases the stream.
            activity.getAssets().open(String.format("img/%03d copy.png", number)).close();
        }
    }

    @Test
    public void backClosesTheDrawerThenTheImageThenLeaves() {
        start();
        tapSong(1);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Passing false opens the drawer at once, without animation; the close caused by back is
        // animated, hence draw() before the check.
        drawer.openDrawer(GravityCompat.START, false);

        // The first back only closes the drawer and leaves the image showing.
        activity.onBackPressed();
        draw();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(View.VISIBLE, webView().getVisibility());

        // The second back returns from the image to the list without finishing the activity.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, list().getVisibility());
        assertEquals(View.GONE, webView().getVisibility());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void songListActionReturnsFromTheImage() {
        start();
        tapSong(2);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Same return to the list as the second back press, reached through the toolbar's
        // song-list action.
        toolbar.getMenu().performIdentifierAction(R.id.action_song_list, 0);

        assertEquals(View.VISIBLE, list().getVisibility());
        assertEquals(View.GONE, webView().getVisibility());
    }

    @Test
    public void sortReordersTheRowsAndIsAppliedAtTheNextStart() {
        start();
        selectInDrawer(R.id.nav_sort_rawang);
        // By Rawang title, A, D, K, S, Y gives songs 4, 5, 2, 3, 1; the next start() shows the
        // saved order is applied again.
        assertEquals(Arrays.asList(4, 5, 2, 3, 1), shownNumbers());
        start();
        assertEquals(Arrays.asList(4, 5, 2, 3, 1), shownNumbers());

        selectInDrawer(R.id.nav_sort_english);
        // By English title, Amazing, Blessed, Holy, Jesus, Psalm gives songs 2, 5, 4, 1, 3.
        assertEquals(Arrays.asList(2, 5, 4, 1, 3), shownNumbers());
        start();
        assertEquals(Arrays.asList(2, 5, 4, 1, 3), shownNumbers());

        selectInDrawer(R.id.nav_sort_num);
        assertEquals(Arrays.asList(1, 2, 3, 4, 5), shownNumbers());
        start();
        assertEquals(Arrays.asList(1, 2, 3, 4, 5), shownNumbers());
    }

    @Test
    public void textSizeResizesTheRowsAndIsSaved() {
        start();
        draw();
        // Each row holds the drawer item, the expected text-size dimension and the expected
        // number-column width; medium comes last, so the test ends on the medium size.
        int[][] sizes = {
                {R.id.nav_text_large, R.dimen.song_list_text_large, R.dimen.number_layout_width_large},
                {R.id.nav_text_small, R.dimen.song_list_text_small, R.dimen.number_layout_width_small},
                {R.id.nav_text_medium, R.dimen.song_list_text_medium, R.dimen.number_layout_width_medium}};
        for (int[] size : sizes) {
            float textSize = activity.getResources().getDimension(size[1]);
            selectInDrawer(size[0]);
            draw();

            TextView number = list().getChildAt(0).findViewById(R.id.song_number);
            TextView title = list().getChildAt(0).findViewById(R.id.english_title);
            assertEquals(textSize, number.getTextSize(), 0);
            assertEquals(textSize, title.getTextSize(), 0);
            assertEquals((int) activity.getResources().getDimension(size[2]), number.getLayoutParams().width);
            // The saved float is the pixel size itself, compared exactly.
            assertEquals(textSize, settings().getFloat(MainActivity.SETTING_TEXT_SIZE, 0), 0);
        }
    }

    @Test
    public void zoomIsSavedAndSetsTheWidthOfTheNextSong() {
        start();
        // Each pair holds the drawer item and the percent expected in the img width; back returns
        // to the list before the next tap.
        int[][] zooms = {{R.id.nav_zoom_full, 200}, {R.id.nav_zoom_none, 100}, {R.id.nav_zoom_medium, 150}};
        for (int[] zoom : zooms) {
            selectInDrawer(zoom[0]);
            tapSong(0);
            String html = shadowOf(webView()).getLastLoadDataWithBaseURL().data;
            assertTrue(html, html.contains(" width=\"" + zoom[1] + "%\""));
            assertEquals(zoom[1], settings().getInt(MainActivity.SETTING_IMAGE_ZOOM, 0));
            activity.onBackPressed();
        }
    }

    @Test
    public void savedTextSizeOrZoomOutOfRangeFallsBackToMedium() {
        // 1 and 1000 lie on either side of the valid ranges; commit writes at once, so start()
        // reads the new values.
        settings().edit().putFloat(MainActivity.SETTING_TEXT_SIZE, 1f).putInt(MainActivity.SETTING_IMAGE_ZOOM, 1000).commit();
        start();
        // The values are read from MainActivity's static fields, which start() sets from the saved
        // preferences.
        assertEquals(activity.getResources().getDimension(R.dimen.song_list_text_medium), MainActivity.setting_listTextSize, 0);
        assertEquals(150, MainActivity.setting_imageZoom);

        settings().edit().putFloat(MainActivity.SETTING_TEXT_SIZE, 1000f).putInt(MainActivity.SETTING_IMAGE_ZOOM, 1).commit();
        start();
        assertEquals(activity.getResources().getDimension(R.dimen.song_list_text_medium), MainActivity.setting_listTextSize, 0);
        assertEquals(150, MainActivity.setting_imageZoom);
    }
}
