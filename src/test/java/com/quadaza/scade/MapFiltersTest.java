/*
 * Checks the radius circle on Map and the search filters. The first test checks the circle's
 * centre, sets women only, 20 to 30 years and 25 km through the range bars, sees the label and
 * circle follow at once, sends the filter with Search, reads it back from the server, and checks
 * that the answer leaves the distance and the single circle as set. The second test checks that
 * the same bar position means miles when DISTANCE_IN_MI is on.
 */
package com.quadaza.scade;

import android.widget.TextView;

import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Circle;
import com.quadaza.scade.application.prefs.ScadePref;
import com.quadaza.scade.ui.activity.Map;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import me.quadaza.custom.rangebar.RangeBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J9: the map with the radius circle and the search filters. */
public class MapFiltersTest extends MapJobTest {

    @Test
    public void filtersAreSavedAndTheCircleFollowsTheDistance() throws Exception {
        Map map = loginToMap("Oleg");
        MapFragment fragment = (MapFragment) map.getFragmentManager().findFragmentById(R.id.map);
        // The circle is drawn after Map appears, so the test waits for it.
        assertTrue(host.runUntil(3000, () -> !fragment.getMap().getCircles().isEmpty()));
        Circle circle = fragment.getMap().getCircles().get(0);
        // The centre is the location MapJobTest gives the phone, within 1e-6 degrees.
        assertEquals(LATITUDE, circle.getCenter().latitude, 1e-6);
        assertEquals(LONGITUDE, circle.getCenter().longitude, 1e-6);

        // the user opens the filters: women only, 20 to 30 years, 25 km
        assertTrue(host.tap("cancelSearch"));
        host.run(300);
        // Tapping cancelSearch must open the filter panel searchParams.
        assertTrue(shown("searchParams"));
        // Switches men off, leaving women; the server's filter then reads ["Female"].
        assertTrue(host.tap("male"));
        ((RangeBar) map.findViewById(R.id.ageRangeSeekBar)).setThumbIndices(2, 12);
        ((RangeBar) map.findViewById(R.id.distanceSeekBar)).setThumbIndices(0, 22);
        // Age thumbs at indices 2 and 12 give 20 and 30; the distance thumb at 22 gives 25 km, so
        // the radius is 25000 m within 1 m.
        assertEquals("20-30", ((TextView) map.findViewById(R.id.ageValue)).getText().toString());
        assertEquals(25000, circle.getRadius(), 1);

        assertTrue(host.tap("search"));
        assertTrue("the filter did not reach the server", host.runUntil(5000, () -> {
            JSONObject filter = new JSONObject(rest("/user/update.php")).getJSONObject("filter");
            // The server holds the distance as the kilometres divided by 1.61: 25 / 1.61 ≈ 15.53,
            // within 0.01.
            return filter.getInt("age_from") == 20 && filter.getInt("age_to") == 30
                    && "[\"Female\"]".equals(filter.getJSONArray("gender").toString())
                    && Math.abs(filter.getDouble("distance") - 25 / 1.61) < 0.01;
        }));

        // the answer refreshes the controls: the distance stays where the user put it
        host.run(1000);
        // The server's answer refreshes the controls, yet the distance must stay at 25.
        assertEquals("25", ((TextView) map.findViewById(R.id.distanceValue)).getText().toString());
        assertEquals(25000, circle.getRadius(), 1);
        List<Circle> circles = fragment.getMap().getCircles();
        // Exactly one circle must remain after the refresh.
        assertEquals(1, circles.size());
    }

    @Test
    public void theCircleOfADistanceInMilesIsInMiles() throws Exception {
        // Set before login, so Map is built with miles.
        ScadePref.DISTANCE_IN_MI.set(true);
        Map map = loginToMap("Oleg");
        MapFragment fragment = (MapFragment) map.getFragmentManager().findFragmentById(R.id.map);
        assertTrue(host.runUntil(3000, () -> !fragment.getMap().getCircles().isEmpty()));
        assertTrue(host.tap("cancelSearch"));
        host.run(300);
        ((RangeBar) map.findViewById(R.id.distanceSeekBar)).setThumbIndices(0, 22);
        // 25 mi is 25 × 1609.3 = 40232.5 m, within 25 m.
        assertEquals(25 * 1609.3, fragment.getMap().getCircles().get(0).getRadius(), 25); // 25 mi
    }
}
