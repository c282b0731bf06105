/*
 * Shows the radar-base correction page and its two video buttons; each click builds a YouTube
 * watch link from that video's id and hands it to whatever app takes ACTION_VIEW.
 */
package com.norbetra.antiradar.preference;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norbetra.antiradar.AppDefines;
import com.norbetra.antiradar.common.BaseFragment;
import com.norbetra.antiradar.rustore.R;

/**
 * How to correct the radar base, with the two videos that show it.
 */
public class PrefCorrectRadarBase extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.frg_correct_radar_base, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.video_new_radar).setOnClickListener(v -> watch(AppDefines.Video.YOUTUBE_NEW_RADAR_ID));
        view.findViewById(R.id.video_correction_radar).setOnClickListener(v -> watch(AppDefines.Video.YOUTUBE_CORRECTION_RADAR_ID));
    }

    private void watch(String videoId) {
        // The id becomes the v parameter of the watch URL, so it must be a bare video id, not a
        // full link.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId)));
    }
}
