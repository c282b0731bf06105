package com.norbetra.antiradar;

/**
 * Intent action strings. Each value must stay unique, because receivers tell the actions apart
 * only by this string.
 */
public interface AppDefines$ACTION {
    String MAIN_ACTION = "com.norbetra.antiradar.action.main";
    String INIT_ACTION = "com.norbetra.antiradar.action.init";
    String RESTART_ACTION = "com.norbetra.antiradar.service.restartAction";
    String PREV_ACTION = "com.norbetra.antiradar.action.prev";
    String PLAY_ACTION = "com.norbetra.antiradar.action.play";
    String NEXT_ACTION = "com.norbetra.antiradar.action.next";
    String STARTFOREGROUND_ACTION = "com.norbetra.antiradar.action.startforeground";
    String STOPFOREGROUND_ACTION = "com.norbetra.antiradar.action.stopforeground";
}
