package com.norbetra.antiradar.core;

import android.widget.ImageView;

import com.norbetra.antiradar.rustore.R;

/**
 * An extra feature of a hazard (a sign shown beside it).
 */
public class FeatureState {
    public int type;
    public boolean localNotification;

    /**
     * The sign drawn for a feature type, in day or night colours.
     */
    public static class FeatureSign {
        private final boolean night;

        private FeatureSign(boolean night) {
            this.night = night;
        }

        /** The placeholder art has one sign for every type. */
        public static FeatureSign getFeatureSign(int type, boolean night) {
            return new FeatureSign(night);
        }

        public void setFeatureDrawable(ImageView view) {
            view.setImageResource(night ? R.drawable.ic_feature_night : R.drawable.ic_feature_day);
        }
    }
}
