/*
 * Builds a one-time snapshot of the detector's hazards when the view is created: a null array
 * counts as none, hidden hazards are dropped, and the rest are sorted by ascending distance and
 * inflated as rows. A placeholder shows when nothing is left. The list is not refreshed while the
 * view lives.
 */
package com.norbetra.antiradar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.norbetra.antiradar.common.BackPressHandler;
import com.norbetra.antiradar.core.HazardState;
import com.norbetra.antiradar.rustore.R;
import com.norbetra.antiradar.util.UnitFormatter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The road objects the radar detector reports now, nearest first.
 */
public class RoadObjectsFragment extends Fragment implements BackPressHandler {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_road_objects, container, false);
        LinearLayout list = view.findViewById(R.id.road_objects_list);
        List<HazardState> hazards = new ArrayList<>();
        HazardState[] all = RadarDetectorEngine.nativeGetHazardsState();
        if (all != null) {
            for (HazardState hazard : all) {
                if (!hazard.hidden) {
                    hazards.add(hazard);
                }
            }
        }
        // Ascending on dist, so a hazard with -1 (the car is inside it) sorts ahead of every
        // positive distance.
        hazards.sort(Comparator.comparingInt(h -> h.dist));
        for (HazardState hazard : hazards) {
            // A limit of 0 or below leaves the field blank; the float is truncated, so 60.9 shows
            // as 60. A dist of -1 shows the average label instead of a distance and unit.
            View row = inflater.inflate(R.layout.itm_road_object, list, false);
            ((TextView) row.findViewById(R.id.road_object_limit)).setText(hazard.limit > 0 ? String.valueOf((int) hazard.limit) : "");
            ((TextView) row.findViewById(R.id.road_object_distance)).setText(hazard.dist == -1 ? getString(R.string.average) : UnitFormatter.formatDistance(hazard.dist)
                    + " " + UnitFormatter.formatDistanceUnit(getContext(), hazard.dist, true));
            list.addView(row);
        }
        view.findViewById(R.id.road_objects_empty).setVisibility(hazards.isEmpty() ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public boolean onBackPressed() {
        // Returns false, so the host handles back as usual.
        return false;
    }
}
