/*
 * Base activity that swaps the single content fragment into a container whose id subclasses may
 * override.
 */
package com.norbetra.antiradar.common;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.norbetra.antiradar.rustore.R;

public abstract class BaseActivity extends AppCompatActivity {

    protected int getFragmentContentResId() {
        return R.id.content_frame;
    }

    /**
     * Replaces the content fragment; onCommitted runs once the transaction is committed.
     */
    public void replaceFragment(@NonNull Class<? extends Fragment> fragmentClass, @Nullable Bundle arguments, @Nullable Runnable onCommitted) {
        // runOnCommit needs a non-null Runnable, so a no-op is passed when none is given; no
        // back-stack entry is added, and commit is asynchronous, so the fragment is not attached
        // yet on return.
        getSupportFragmentManager().beginTransaction()
                .replace(getFragmentContentResId(), fragmentClass, arguments)
                .runOnCommit(onCommitted != null ? onCommitted : () -> { })
                .commit();
    }
}
