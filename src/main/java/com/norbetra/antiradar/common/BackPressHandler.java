package com.norbetra.antiradar.common;

public interface BackPressHandler {
    /**
     * True when the press was consumed.
     */
    boolean onBackPressed();
}
