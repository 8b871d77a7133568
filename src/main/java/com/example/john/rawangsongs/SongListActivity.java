/*
 * Shows the activity_song_list layout and nothing more; it keeps no state and sets no listeners.
 */
package com.example.john.rawangsongs;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class SongListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_list);
    }
}
