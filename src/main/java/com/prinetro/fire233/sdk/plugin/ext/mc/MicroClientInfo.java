/*
 * Gson-mapped record of seven string fields describing a micro client (game and app identifiers,
 * core type, name, version, SDK version and CPU), each bound to its snake_case JSON key.
 */
package com.prinetro.fire233.sdk.plugin.ext.mc;

import com.google.gson.annotations.SerializedName;

public class MicroClientInfo {
    @SerializedName("mc_game_id")
    public String mc_game_id;
    @SerializedName("mc_app_id")
    public String mc_app_id;
    @SerializedName("mc_core_type")
    public String mc_core_type;
    @SerializedName("mc_name")
    public String mc_name;
    @SerializedName("mc_version")
    public String mc_version;
    @SerializedName("sdk_version")
    public String sdk_version;
    @SerializedName("mc_cpu")
    public String mc_cpu;

}
