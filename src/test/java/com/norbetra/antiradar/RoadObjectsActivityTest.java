/*
 * Robolectric tests for the road-objects list, reached the way a user gets there: MainActivity's
 * button starts the screen, and the screen is built from the intent that click produced. The list
 * is filled from the static RadarDetectorEngine.hazards array. Each test assigns that array before
 * opening the screen, and tearDown empties it afterwards, so no test sees another's hazards
 * whatever order JUnit picks.
 */
package com.norbetra.antiradar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbetra.antiradar.core.HazardState;
import com.norbetra.antiradar.rustore.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoadObjectsActivityTest {

    @After
    public void tearDown() {
        RadarDetectorEngine.hazards = new HazardState[0];
    }

    /**
     * Fills only the limit, distance and hidden flag, the fields these tests expect the list to
     * show or filter on.
     */
    private static HazardState hazard(int limit, int dist, boolean hidden) {
        HazardState h = new HazardState();
        h.limit = limit;
        h.dist = dist;
        h.hidden = hidden;
        return h;
    }

    private RoadObjectsActivity openFromMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_road_objects).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(RoadObjectsActivity.class, started).setup().get();
    }

    @Test
    public void listsVisibleObjectsNearestFirst() {
        // The hidden hazard at 100 m is the nearest but must not appear, so two rows remain, 350 m
        // before 1200 m. 1200 is expected as "1.2 km" and 350 as "350 m".
        RadarDetectorEngine.hazards = new HazardState[]{hazard(90, 1200, false), hazard(60, 350, false), hazard(40, 100, true)};
        RoadObjectsActivity activity = openFromMain();
        LinearLayout list = activity.findViewById(R.id.road_objects_list);
        assertEquals(2, list.getChildCount());
        assertEquals("60", ((TextView) list.getChildAt(0).findViewById(R.id.road_object_limit)).getText().toString());
        assertEquals("350 m", ((TextView) list.getChildAt(0).findViewById(R.id.road_object_distance)).getText().toString());
        assertEquals("1.2 km", ((TextView) list.getChildAt(1).findViewById(R.id.road_object_distance)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.road_objects_empty).getVisibility());
    }

    @Test
    public void averageSectionReadsAverage() {
        // A distance of -1 is expected to sort ahead of 350 m and to read "Average" in place of a
        // distance.
        RadarDetectorEngine.hazards = new HazardState[]{hazard(60, 350, false), hazard(80, -1, false)};
        LinearLayout list = openFromMain().findViewById(R.id.road_objects_list);
        assertEquals("Average", ((TextView) list.getChildAt(0).findViewById(R.id.road_object_distance)).getText().toString());
    }

    @Test
    public void saysSoWhenThereAreNone() {
        // No hazards are assigned here, so this relies on the empty array that tearDown leaves
        // behind.
        RoadObjectsActivity activity = openFromMain();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.road_objects_empty).getVisibility());
        activity.onBackPressed();
        assertEquals(true, activity.isFinishing());
    }
}
