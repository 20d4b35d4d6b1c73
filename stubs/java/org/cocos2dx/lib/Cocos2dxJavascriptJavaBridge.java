// Stand-in for the Cocos engine's Cocos2dxJavascriptJavaBridge: keeps every script sent to the game, readable through scripts().
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {
    private static final List<String> SCRIPTS = new ArrayList<>();

    public static synchronized void evalString(String script) {
        SCRIPTS.add(script);
    }

    /** A copy of the scripts evaluated so far, oldest first. */
    public static synchronized List<String> scripts() {
        return new ArrayList<>(SCRIPTS);
    }
}
