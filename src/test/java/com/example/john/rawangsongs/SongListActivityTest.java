/*
 * Builds SongListActivity through setup() and checks that its content root holds exactly one
 * child, a LinearLayout, which shows that the activity's layout was inflated.
 */
package com.example.john.rawangsongs;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SongListActivityTest {

    @Test
    public void opensWithItsLayout() {
        SongListActivity activity = Robolectric.buildActivity(SongListActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);

        assertEquals(1, content.getChildCount());
        assertTrue(content.getChildAt(0) instanceof LinearLayout);
    }
}
