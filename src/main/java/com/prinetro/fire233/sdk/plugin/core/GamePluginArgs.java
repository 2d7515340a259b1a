/*
 * Gives read-only index access to a plugin call's JSON argument array, and is passed to the typed
 * execute and syncExecute overloads of GamePlugin.
 */
package com.prinetro.fire233.sdk.plugin.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GamePluginArgs {

    private JSONArray baseArgs;

    public GamePluginArgs(JSONArray args) {
        baseArgs = args;
    }

    public Object get(int index) throws JSONException {
        // Each getter reads the same JSONArray index and throws JSONException when the index is
        // past the end or the value cannot be converted to the requested type.
        return baseArgs.get(index);
    }
    public boolean getBoolean(int index) throws JSONException {
        return baseArgs.getBoolean(index);
    }
    public int getInt(int index) throws JSONException {
        return baseArgs.getInt(index);
    }
    public String getString(int index) throws JSONException {
        return baseArgs.getString(index);
    }
    public double getDouble(int index) throws JSONException {
        return baseArgs.getDouble(index);
    }
    public JSONArray getJSONArray(int index) throws JSONException{
        return baseArgs.getJSONArray(index);
    }
    public JSONObject getJSONObject(int index) throws JSONException{
        return baseArgs.getJSONObject(index);
    }
}
