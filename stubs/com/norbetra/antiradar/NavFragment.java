/*
 * Stand-in for the app's map screen, whose createRender starts the native map renderer (a C++
 * library not in this source). The render can be created once the engine is initialised.
 */
package com.norbetra.antiradar;

public class NavFragment {

    public static boolean renderCreated;

    public static boolean createRender() {
        renderCreated = NavigationEngine.initialized;
        return renderCreated;
    }
}
