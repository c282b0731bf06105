package com.norbetra.antiradar;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.norbetra.antiradar.rustore.R;
import com.norbetra.antiradar.service.MainServiceTrigger;

/**
 * The launcher: the map (drawn by the native renderer, a placeholder here) and a button to each screen.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main);
        NavApplication.get().initPlatformAndCore();
        findViewById(R.id.btn_road_objects).setOnClickListener(v -> startActivity(new Intent(this, RoadObjectsActivity.class)));
        MainServiceTrigger.initialize();
    }
}
