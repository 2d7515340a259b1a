package com.prinetro.fire233.sdk.plugin.core;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.prinetro.fire233.sdk.browser.GameInterface;
import com.prinetro.fire233.sdk.browser.base.GameWebView;
import com.prinetro.fire233.sdk.util.LOG;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * Owns the plugins for one web view. entryMap holds every registered service; pluginMap holds only
 * the plugins created so far.
 */
public class GamePluginManager {
    private static  String TAG = "GamePluginManager";



    /** Known plugins. */
    private final HashMap<String, GamePluginEntry> entryMap; // service
    private final HashMap<String, GamePlugin> pluginMap; // service
    /** 浏览器 */
    private GameWebView mWebView;

    /**
     * 所被关联的Activity
     */
    private GameInterface mActivityInterface;

    /**
     * Constructor.
     *
     * @param webView
     * @param activityInterface
     * @param pluginEntries
     */
    public GamePluginManager(GameWebView webView, GameInterface activityInterface, List<GamePluginEntry> pluginEntries) {
        this.entryMap = new HashMap<>();
        this.pluginMap = new HashMap<>();
        this.mWebView = webView;
        this.mActivityInterface = activityInterface;
        // At construction pluginMap is still empty, so the pause and destroy calls inside
        // setPluginEntries do nothing.
        setPluginEntries(pluginEntries);
    }

    /**
     * Order matters: existing plugins are paused and destroyed before the map is cleared, then
     * startup plugins are created again. entryMap is kept.
     */
    public void init() {
        onPause(false);

        // Stop plugins on current plugin map
        this.onDestroy();

        pluginMap.clear();
        this.startupPlugins();
    }

    /**
     * Registered entries are not cleared. A new entry with the same service name replaces the old
     * one.
     */
    public void setPluginEntries(List<GamePluginEntry> pluginEntries) {
        // Stop plugins on current plugin map
        this.onPause(false);
        this.onDestroy();

        pluginMap.clear();
        for (GamePluginEntry entry : pluginEntries) {
            addService(entry);
        }
    }

    /**
     * Add a service mapping.
     *
     * @param service
     * @param className
     */
    public void addService(String service, String className) {
        GamePluginEntry entry = new GamePluginEntry(service, className, true);
        this.addService(entry);
    }

    /**
     * Add a service mapping.
     *
     * @param entry
     */
    public void addService(GamePluginEntry entry) {
        // A later entry with the same service name overwrites the earlier one.
        entryMap.put(entry.service, entry);
        if (entry.plugin != null) {
            // A ready-made plugin is initialized and cached as soon as it is registered, instead
            // of on first use.
            entry.plugin.privateInitialize(this.mWebView, this.mActivityInterface);
            pluginMap.put(entry.service, entry.plugin);
        }
    }

    /**
     * Get a plugin by name.
     * <p/>
     * the plugin in the entry or instantiate.
     *
     * @param service
     * @return
     */
    public GamePlugin getPlugin(String service) {
        // Plugins are created lazily and cached. Later calls for the same service return the same
        // instance.
        GamePlugin plugin = pluginMap.get(service);
        if (plugin == null) {
            GamePluginEntry entry = entryMap.get(service);
            // Returns null when the service was never registered or its class cannot be created.
            if (entry == null) {
                return null;
            }
            if (entry.plugin != null) {
                plugin = entry.plugin;
            } else {
                plugin = instantiatePlugin(entry.pluginClass);
                // A class that cannot be created counts as an unknown service.
                if (plugin == null) {
                    return null;
                }
            }
            plugin.privateInitialize(this.mWebView, this.mActivityInterface);
            pluginMap.put(service, plugin);
        }
        return plugin;
    }

    /**
     * Initialize the plugins that are marked to load on startup.
     */
    public void startupPlugins() {
        // Creates every onLoad plugin up front so it receives lifecycle events before its first
        // exec call.
        for (GamePluginEntry entry : entryMap.values()) {
            if (entry.onLoad) {
                getPlugin(entry.service);
            }
        }
    }

    /**
     * Receives a request for execution and fulfills it by finding the appropriate plugin class and
     * calling its execute method.
     *
     * @param service           String containing the service to run
     * @param action            String containing the action that the class is supposed to perform. This is
     *                          passed to the plugin execute method and it is up to the plugin developer
     *                          how
     *                          to deal with it.
     * @param callbackId        String containing the id of the callback that is execute in
     *                          JavaScript if
     *                          this request is successful.
     * @param rawArgs           An Array literal string containing any arguments needed in the
     *                          plugin execute method.
     */
    public void exec(String service, String action, String callbackId, String rawArgs) {
        // An unknown service is only logged. No result is sent, so the JS callback for this call
        // never fires.
        GamePlugin plugin = getPlugin(service);
        if (plugin == null) {
            LOG.d(TAG, "exec() call to unknown plugin:" + service);
            return;
        }
        GamePluginCallbackContext callbackContext = new GamePluginCallbackContext(callbackId, this.mWebView);
        try {
            // Results the plugin sends here are queued. While GameBridge has the queue paused,
            // they are not flushed until the call returns.
            boolean wasValidAction = plugin.execute(action, rawArgs, callbackContext);

            if (!wasValidAction) {
                GamePluginResult cr = new GamePluginResult(GamePluginResult.Status.INVALID_ACTION);
                callbackContext.sendPluginResult(cr);
            }
        } catch (JSONException e) {
            // Covers malformed rawArgs as well as JSON errors raised inside the plugin.
            GamePluginResult cr = new GamePluginResult(GamePluginResult.Status.JSON_EXCEPTION);
            callbackContext.sendPluginResult(cr);
        } catch (Exception e) {
            // Any other failure inside the plugin answers the JS callback with an error.
            GamePluginResult cr = new GamePluginResult(GamePluginResult.Status.ERROR);
            callbackContext.sendPluginResult(cr);
        }
    }

    /**
     * Returns the plugin's result directly. It returns "" for an unknown service and null on a
     * JSONException.
     */
    public String execSync(String service, String action, String callbackId, String rawArgs) {
        GamePlugin plugin = getPlugin(service);
        if (plugin == null) {
            LOG.d(TAG, "exec() call to unknown plugin:" + service);
            return "";
        }
        try {
            long pluginStartExecuteTime = System.currentTimeMillis();
            // The sync result is cast to String. Plugins must return a String or null.
            String result = (String) plugin.syncExecute(action, rawArgs, null);
            long pluginEndExecuteTime = System.currentTimeMillis();
            // Only the sync path logs how long the plugin took.
            LOG.d(TAG, "exec sync duration:" + (pluginEndExecuteTime - pluginStartExecuteTime));
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Called when the activity resumes.
     *
     * @param multitasking Flag indicating if multitasking is turned on for app
     */
    public void onResume(boolean multitasking) {
        for (GamePlugin plugin : pluginMap.values()) {
            plugin.onResume(multitasking);
        }
    }

    /**
     * Called when the activity is paused.
     */
    public void onPause(boolean multitasking) {
        for (GamePlugin plugin : pluginMap.values()) {
            plugin.onPause(multitasking);
        }
    }

    /**
     * 销毁所有插件
     */
    public void onDestroy() {
        // Only plugins created so far are notified. Registered entries that were never
        // instantiated get no callback.
        for (GamePlugin plugin : pluginMap.values()) {
            plugin.onDestroy();
        }
    }

    /**
     * Sends a message to the activity interface first, then to each plugin,
     * returning the first non-null answer.
     *
     * @param id   The message id.
     * @param data The message data.
     */
    public Object postMessage(String id, Object data) {
        // The activity interface gets the first chance to answer. A non-null answer from it means
        // no plugin is asked.
        Object obj = this.mActivityInterface.onMessage(id, data);
        if (obj != null) {
            return obj;
        }
        // HashMap iteration order is unspecified, so when several plugins answer, which one wins
        // is not fixed.
        for (GamePlugin plugin : pluginMap.values()) {
            obj = plugin.onMessage(id, data);
            if (obj != null) {
                return obj;
            }
        }
        return null;
    }

    /**
     * 消息回调
     */
    public Object onPostResult(String actionName, GamePluginResult message) {
        Log.e("actionName",actionName);
        // Same first-non-null rule as postMessage, but the activity interface is not asked.
        for (GamePlugin plugin : pluginMap.values()) {
            Log.e(GamePlugin.class.getSimpleName(),plugin.toString());
            Object object = plugin.onPostResult(actionName, message);
            if (object != null) {
                return object;
            }
        }
        return null;
    }

    /**
     * Called when the activity receives a new intent.
     *
     * @param intent The new intent.
     */
    public void onNewIntent(Intent intent) {
        for (GamePlugin plugin : pluginMap.values()) {
            plugin.onNewIntent(intent);
        }
    }

    /**
     * Called when an activity you launched exits, giving you the requestCode you started it with,
     * the resultCode it returned, and any additional data from it.
     *
     * @param requestCode The request code originally supplied to startActivityForResult(),
     *                    allowing you to identify who this result came from.
     * @param resultCode  The integer result code returned by the child activity through its
     *                    setResult().
     * @param intent      An Intent, which can return result data to the caller (various data can be
     *                    attached to Intent "extras").
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        for (GamePlugin plugin : pluginMap.values()) {
            plugin.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * 重置
     */
    public void onReset() {
        for (GamePlugin plugin : pluginMap.values()) {
            plugin.onReset();
        }
    }



    /**
     * Create a plugin based on class name.
     * @param className
     * @return
     */
    private GamePlugin instantiatePlugin(String className) {
        // Returns null for an empty class name, a class that is not a GamePlugin, or any
        // reflection failure. The class needs an accessible no-argument constructor.
        GamePlugin ret = null;
        try {
            Class<?> c = null;
            if (!TextUtils.isEmpty(className)) {
                c = Class.forName(className);
            }
            if (c != null && GamePlugin.class.isAssignableFrom(c)) {
                ret = (GamePlugin) c.newInstance();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return ret;
    }


}
