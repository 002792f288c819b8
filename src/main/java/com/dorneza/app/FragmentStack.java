package com.dorneza.app;

import com.dorneza.app.development.Loger;
import com.dorneza.app.ui.activities.Screens;

import java.util.LinkedList;

public class FragmentStack {

    private static final String TAG = FragmentStack.class.getSimpleName();

    private static LinkedList<Screens> screens = new LinkedList<Screens>();

    /**
     * Adds screen to stack, not allowing the same screens repeat in row.
     */
    public static void add(Screens screen) {
        // Pushing the screen already on top is silently ignored, so back never returns to the same
        // screen twice in a row.
        if (!screens.isEmpty()) {
            // prevent adding same screen if it is the last one added
            Screens lastScreen = screens.getLast();
            if (lastScreen != null && lastScreen != screen) {
                Loger.i(TAG, "ADD:" + screen);
                screens.addLast(screen);
            }
        } else {
            Loger.i(TAG, "ADD:" + screen);
            screens.addLast(screen);
        }
        Loger.i(TAG, "SCREENS ADD:" + screens);
    }

    public static void clear() {
        screens.clear();
    }

    /**
     * Pops the newest screen, or returns null when the stack is empty. Popping MAP empties the
     * whole stack, so back navigation ends there.
     */
    public static Screens getScreen() {
        Screens st = null;
        if (!screens.isEmpty()) {
            st = screens.removeLast();
            Loger.i(TAG, "GET:" + st);
            if (st == Screens.MAP) {
                // map is the root screen - drop the rest of the stack
                screens.clear();
            }
        } else {
            Loger.i(TAG, "SCREENS GET:" + screens);
        }
        return st;
    }

}
