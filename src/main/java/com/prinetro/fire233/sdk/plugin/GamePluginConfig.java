package com.prinetro.fire233.sdk.plugin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The actions each plugin registers for its service; App.checkInterface reads them back.
 */
public class GamePluginConfig {

    private static final Map<String, List<String>> sActions = new HashMap<String, List<String>>();

    public static void registerAction(String service, List<String> actions) {
        sActions.put(service, actions);
    }

    public static Map<String, List<String>> getActions() {
        return sActions;
    }
}
