/*
 * Runs the song browser. It loads song titles from two raw text resources into a CustomAdapter,
 * shows them in a ListView, and on a tap replaces the list with a WebView showing that song's page
 * image. onCreate reads the sort order, list text size and image zoom from SharedPreferences into
 * static fields; CustomAdapter.getView and the tap handler read those fields directly, and the
 * navigation drawer changes and saves them. A toolbar SearchView filters the list through the
 * adapter's Filter, and several paths restore the full list afterwards. onCreate must fill the
 * adapter, which takes its snapshot, before it applies the saved sort.
 */
package com.example.john.rawangsongs;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    ArrayList<DataModel> arrayList;
    /**
     * Static, so it is shared across instances of this activity; each onCreate replaces it.
     */
    static CustomAdapter adapter;

    private ListView listSongs;
    private WebView myWebView;
    private SearchView searchView;
    private MenuItem searchItem;

    /**
     * The name of the preferences file and its keys. Sort type and zoom are stored as ints, and
     * text size as a float in pixels.
     */
    public final static String SHARED_PREFERENCES_NAME = "ProgramSettings";
    public final static String SETTING_SORT_TYPE = "ListSortType";
    public final static String SETTING_TEXT_SIZE = "ListTextSize";
    public final static String SETTING_IMAGE_ZOOM = "ImageZoom";

    /**
     * Values stored under SETTING_SORT_TYPE; onCreate and the drawer map each one to a DataModel
     * comparator.
     */
    public final static int SORT_BY_NUMBER = 0;
    public final static int SORT_BY_RAWANG = 1;
    public final static int SORT_BY_ENGLISH = 2;

    /**
     * The active settings. They are static, so CustomAdapter.getView reads setting_listTextSize
     * without a reference to this activity.
     */
    public static int setting_listSortType;
    public static float setting_listTextSize;
    public static int setting_imageZoom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        SharedPreferences settings = getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE);
        setting_listSortType = settings.getInt(SETTING_SORT_TYPE, SORT_BY_NUMBER);
        // The default is the medium dimension in pixels, and any stored size below small or above
        // large is replaced by medium.
        setting_listTextSize = settings.getFloat(SETTING_TEXT_SIZE, getResources().getDimension(R.dimen.song_list_text_medium));
        if(setting_listTextSize < getResources().getDimension(R.dimen.song_list_text_small) ||
           setting_listTextSize > getResources().getDimension(R.dimen.song_list_text_large)) {
            setting_listTextSize = getResources().getDimension(R.dimen.song_list_text_medium);
        }

        // Zoom gets the same range check: any value outside none to full becomes medium.
        setting_imageZoom = settings.getInt(SETTING_IMAGE_ZOOM, getResources().getInteger(R.integer.image_zoom_medium));
        if(setting_imageZoom < getResources().getInteger(R.integer.image_zoom_none) ||
           setting_imageZoom > getResources().getInteger(R.integer.image_zoom_full)) {
            setting_imageZoom = getResources().getInteger(R.integer.image_zoom_medium);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Links the toolbar's navigation button to the drawer; syncState makes the icon match
        // whether the drawer is open or closed.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        Menu menu= navigationView.getMenu();
        MenuItem titleItem;

        // Restyles the three section headers of the drawer menu by wrapping each title in a span
        // that covers its whole text.
        titleItem = menu.findItem(R.id.title_sort);
        SpannableString spanString = new SpannableString(titleItem.getTitle());
        spanString.setSpan(new TextAppearanceSpan(this, R.style.NavMenuTitleTextAppearance), 0, spanString.length(), 0);
        titleItem.setTitle(spanString);

        titleItem = menu.findItem(R.id.title_text_size);
        spanString = new SpannableString(titleItem.getTitle());
        spanString.setSpan(new TextAppearanceSpan(this, R.style.NavMenuTitleTextAppearance), 0, spanString.length(), 0);
        titleItem.setTitle(spanString);

        titleItem = menu.findItem(R.id.title_page_zoom);
        spanString = new SpannableString(titleItem.getTitle());
        spanString.setSpan(new TextAppearanceSpan(this, R.style.NavMenuTitleTextAppearance), 0, spanString.length(), 0);
        titleItem.setTitle(spanString);

        myWebView = findViewById(R.id.webview);
        listSongs = findViewById(R.id.songs_list);
        arrayList = new ArrayList<>();
        // Wraps arrayList directly, so when loadSongTitles fills the adapter it also fills
        // arrayList.
        adapter= new CustomAdapter(arrayList,getApplicationContext());

        // attach the adapter to the listview
        listSongs.setAdapter(adapter);
        // loadSongTitles takes the full-list snapshot. adapter.sort below sorts it too, so
        // restoring all songs after a search keeps the saved sort.
        loadSongTitles();

        // Sort the song list according to saved settings.
        switch(setting_listSortType) {
            case SORT_BY_NUMBER: // Default sort; titles are loaded in number order.
                break;
            case SORT_BY_ENGLISH:
                adapter.sort(DataModel.EnglishTitleComparator);
                break;

            case  SORT_BY_RAWANG:
                adapter.sort(DataModel.RawangTitleComparator);
                break;

            default: break; // Ignore unknown sort type.
        }

        listSongs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            //  Load the webview when a list item is clicked.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String customHtml;

                // Highlights the tapped row; the paths that restore the full list set the selector
                // back to an empty drawable to remove the highlight.
                listSongs.setSelector(R.color.color_list_highlight);

                // Builds a page that shows the song's image from the app assets, with the number
                // padded to three digits. For song 7 the source is img/007 copy.png, with its
                // width set to setting_imageZoom percent.
                customHtml = "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body>" +
                        "<div>" +
                            "<img src=\"file:///android_asset/img/" + String.format("%03d", adapter.getItem(position).getSongNumber()) + " copy.png\"" +
                            " width=\"" + setting_imageZoom + "%\"/>" +
                        "</div>" +
                    "</body></html>";
                myWebView.loadDataWithBaseURL(null, customHtml, "text/html", "utf-8", null);
                showWebView();

                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                drawer.closeDrawer(Gravity.START);

                // This needs searchItem, which onCreateOptionsMenu sets before any row can be
                // tapped.
                searchItem.collapseActionView();

                // A displayed count below the snapshot size means a search result is showing, so
                // the full list is restored behind the WebView. For example, a search that leaves
                // 3 songs gives 3 against the full count, so displayAllSongs runs and Back returns
                // to every song.
                if(adapter.getCount() != adapter.getCountAllSongs()) {
                    listSongs.setSelector(new StateListDrawable());
                    displayAllSongs();
                }
            }
        });

        // The WebView starts hidden; onItemClick shows it, and showSongList hides it again.
        myWebView.getSettings().setBuiltInZoomControls(true);
        myWebView.setVisibility(View.GONE);
    }

    /**
     * commit writes the preference synchronously before returning, and both overloads write to the
     * same preferences file.
     */
    private void saveSetting(String settingKey, int value) {
        SharedPreferences settings = getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putInt(settingKey, value);

        editor.commit();
    }

    private void saveSetting(String settingKey, float value) {
        SharedPreferences settings = getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putFloat(settingKey, value);

        editor.commit();
    }

    private void displayAllSongs() {
        // Need to clear the selector so that the highlight effect is not shown
        listSongs.setSelector(new StateListDrawable());
        // Jumps to the top with zero duration, so the restored list starts at its first song.
        listSongs.smoothScrollToPositionFromTop(0, 0, 0);

        adapter.displayAllSongs();
    }

    /**
     * Reads both resources one line at a time in step: line n of the Rawang file and line n of the
     * English file make song n, numbered from 1. The Rawang file sets the count, and reading stops
     * when it runs out.
     */
    public void loadSongTitles() {
        // Clears the rows only. A snapshot taken by an earlier saveAllSongs is kept, since
        // saveAllSongs copies just once.
        adapter.clear();

        InputStream rawang_is = getApplicationContext().getResources().openRawResource(R.raw.rawang_song_names);
        InputStream english_is = getApplicationContext().getResources().openRawResource(R.raw.english_song_names);

        BufferedReader rawang_br = new BufferedReader(new InputStreamReader(rawang_is));
        BufferedReader english_br = new BufferedReader(new InputStreamReader(english_is));

        try {
            int songNumber = 0;
            String rawang_line = rawang_br.readLine();
            String english_line;

            while (rawang_line != null) {
                songNumber++;

                english_line = english_br.readLine();

                adapter.add(new DataModel(songNumber, rawang_line, english_line));

                rawang_line = rawang_br.readLine();
            }

        } catch (Exception ex) {
            // On a read error, the songs already added stay in the list and are still snapshotted
            // below.
            Toast.makeText(getBaseContext(), "Error loading the song titles", Toast.LENGTH_SHORT).show();
        } finally {
            try {
                // Closing each BufferedReader also closes the reader and resource stream it wraps.
                rawang_br.close();
                english_br.close();
            } catch (Exception ex) {
                // Nothing more can be done if closing fails.
            }
        }

        // Save all the songs for the filter search.
        adapter.saveAllSongs();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes the drawer, next returns from a song image to the list, and only then
        // leaves the activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (myWebView != null && myWebView.getVisibility() == View.VISIBLE) {
            showSongList();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // Both menus are inflated into the same toolbar menu; the search item comes from the
        // second.
        getMenuInflater().inflate(R.menu.search, menu);

        searchItem = menu.findItem(R.id.action_search);
        // The search listeners are attached only when the search item exists.
        if(searchItem != null) {
            searchView = (SearchView) searchItem.getActionView();
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    // Display all the records without any filter after search close is clicked.
                    displayAllSongs();

                    return false; // Keep the SearchView's default close behaviour.
                }
            });

            searchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the searchview is clicked, show the songs list.
                    listSongs.setSelector(new StateListDrawable());
                    // Drops the row highlight and scrolls back to the top before showing the list,
                    // so search results appear from the first match.
                    listSongs.smoothScrollToPositionFromTop(0, 0, 0);

                    adapter.notifyDataSetChanged();

                    showSongList();
                }
            });

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Collapse the searchview so that the user can see the filtered song list.
                    searchItem.collapseActionView();

                    // An empty submit does nothing here; clearing the text is handled in
                    // onQueryTextChange, which restores the full list.
                    if(!query.isEmpty()) {
                        adapter.getFilter().filter(query);
                    }

                    // Let the SearchView perform its default action.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String query) {
                    // Filters on each keystroke, so results update while the user types; an empty
                    // box skips the filter and restores every song directly.
                    if (query.isEmpty()) {
                        displayAllSongs();
                    } else {
                        adapter.getFilter().filter(query);
                    }

                    // Let the SearchView perform its default action.
                    return false;
                }
            });

            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            // Links the view to this activity's searchable configuration and shows a submit
            // button, which triggers onQueryTextSubmit.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setSubmitButtonEnabled(true);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's song list action returns from an image to the list.
        if (id == R.id.action_song_list) {
            showSongList();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showSongList() {
        if(myWebView != null) {
            // Loads an empty page before hiding the WebView, so the previous song image is
            // dropped.
            myWebView.loadDataWithBaseURL(null, "<html><body></body></html>", "text/html", "utf-8", null);
            myWebView.setVisibility(View.GONE);
        }

        if(listSongs != null) {
            listSongs.setVisibility(View.VISIBLE);
        }
    }

    private void showWebView() {
        if(listSongs != null) {
            listSongs.setVisibility(View.GONE);
        }

        if(myWebView != null) {
            myWebView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.nav_sort_num) {
            // Each sort choice is saved first, so the next onCreate reapplies it.
            saveSetting(SETTING_SORT_TYPE, SORT_BY_NUMBER);
            // Sorts the rows shown and the full-list snapshot, so clearing a search keeps this
            // order.
            adapter.sort(DataModel.SongNumberComparator);

            // Need to clear the selector so that the highlight effect is not shown
            listSongs.setSelector(new StateListDrawable());
            adapter.notifyDataSetChanged();
        } else if (id == R.id.nav_sort_rawang) {
            saveSetting(SETTING_SORT_TYPE, SORT_BY_RAWANG);
            adapter.sort(DataModel.RawangTitleComparator);
            listSongs.setSelector(new StateListDrawable());
            adapter.notifyDataSetChanged();
        } else if (id == R.id.nav_sort_english) {
            saveSetting(SETTING_SORT_TYPE, SORT_BY_ENGLISH);
            adapter.sort(DataModel.EnglishTitleComparator);
            listSongs.setSelector(new StateListDrawable());
            adapter.notifyDataSetChanged();
        } else if (id == R.id.nav_text_small) {
            // Text size choices change the static field that CustomAdapter.getView reads.
            // notifyDataSetChanged redraws the rows, and getView restyles any row whose size
            // differs.
            setting_listTextSize = getResources().getDimension(R.dimen.song_list_text_small);
            saveSetting(SETTING_TEXT_SIZE, setting_listTextSize);
            listSongs.setSelector(new StateListDrawable());
            adapter.notifyDataSetChanged();
        } else if (id == R.id.nav_text_medium) {
            setting_listTextSize = getResources().getDimension(R.dimen.song_list_text_medium);
            saveSetting(SETTING_TEXT_SIZE, setting_listTextSize);
            listSongs.setSelector(new StateListDrawable());
            adapter.notifyDataSetChanged();
        } else if (id == R.id.nav_text_large) {
            setting_listTextSize = getResources().getDimension(R.dimen.song_list_text_large);
            saveSetting(SETTING_TEXT_SIZE, setting_listTextSize);
            listSongs.setSelector(new StateListDrawable());
            adapter.notifyDataSetChanged();
        } else if (id == R.id.nav_zoom_none) {
            // Zoom choices only store the value. It takes effect the next time a row is tapped,
            // because the image HTML is built at that point.
            setting_imageZoom = getResources().getInteger(R.integer.image_zoom_none);
            saveSetting(SETTING_IMAGE_ZOOM, setting_imageZoom);
        } else if (id == R.id.nav_zoom_medium) {
            setting_imageZoom = getResources().getInteger(R.integer.image_zoom_medium);
            saveSetting(SETTING_IMAGE_ZOOM, setting_imageZoom);
        } else if (id == R.id.nav_zoom_full) {
            setting_imageZoom = getResources().getInteger(R.integer.image_zoom_full);
            saveSetting(SETTING_IMAGE_ZOOM, setting_imageZoom);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Closes the drawer after every item, including items that match no branch; returning true
        // shows the item as the selected one.
        drawer.closeDrawer(Gravity.START);

        return true;
    }


    private void alertView( String message ) {
        new AlertDialog.Builder(this)
                .setTitle( "Hello" )
                .setMessage(message)
                .setPositiveButton( "Ok", new DialogInterface.OnClickListener() {
                    public void onClick( DialogInterface dialog, int which ) {

                    }
                } )
                .show();

    }

    public void onButtonLoadRawangSongList(View view) {

    }

    public void onButtonLoadEnglishSongList(View view) {

    }
}
