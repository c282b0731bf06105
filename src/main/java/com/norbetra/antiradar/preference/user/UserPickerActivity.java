package com.norbetra.antiradar.preference.user;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A list to pick from for the object (objectIndex in folderId): a tap applies the choice to the
 * object in the engine and returns RESULT_OK; with several, each tap toggles one and the list stays.
 */
abstract class UserPickerActivity extends AppCompatActivity {

    private final boolean several;
    protected int objectIndex;
    protected int folderId;

    UserPickerActivity(boolean several) {
        this.several = several;
    }

    protected abstract String[] items();

    protected abstract boolean isChecked(int position);

    /** Applies the choice to the object in the engine; returns the result's data (may be null). */
    protected abstract Intent apply(int position);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        objectIndex = getIntent().getIntExtra("objectIndex", 0);
        folderId = getIntent().getIntExtra("folderId", 0);
        ListView list = new ListView(this);
        list.setChoiceMode(several ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
        String[] items = items();
        list.setAdapter(new ArrayAdapter<>(this, several ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_single_choice, items));
        for (int i = 0; i < items.length; i++) {
            list.setItemChecked(i, isChecked(i));
        }
        list.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, apply(position));
            if (!several) {
                finish();
            }
        });
        setContentView(list);
    }
}
