package com.prinetro.fire233.sdk.plugin.core;

/**
 * Maps one service name to a plugin class name or to a ready-made plugin instance.
 */
public class GamePluginEntry {
    /** The name of the service. */
    public String service;

    /** The plugin class name. */
    public String pluginClass;

    /** Should this plugin be loaded on startup. */
    public boolean onLoad;

    /** The plugin. */
    public GamePlugin plugin;

    /**
     * @param service       The name of the service.
     * @param plugin        The plugin.
     */
    public GamePluginEntry(String service, GamePlugin plugin) {
        // An entry built from an instance records that instance's runtime class name and is always
        // loaded on startup.
        this(service, plugin.getClass().getName(), true, plugin);
    }

    /**
     * @param service       The name of the service.
     * @param pluginClass   The plugin class name
     * @param onLoad        Should this plugin be loaded on startup
     */
    public GamePluginEntry(String service, String pluginClass, boolean onLoad) {
        // With no instance, the manager creates the plugin by reflection from pluginClass the
        // first time it is needed.
        this(service, pluginClass, onLoad, null);
    }

    /**
     * @param service       The name of the service.
     * @param pluginClass   The plugin class name.
     * @param onLoad        Should this plugin be loaded on startup.
     * @param plugin        The plugin.
     */
    public GamePluginEntry(String service, String pluginClass, boolean onLoad, GamePlugin plugin) {
        this.service = service;
        this.pluginClass = pluginClass;
        this.onLoad = onLoad;
        this.plugin = plugin;
    }
}
