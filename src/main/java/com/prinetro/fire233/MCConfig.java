package com.prinetro.fire233;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 微端配置信息，由MCConfigXmlParser从res/xml/config.xml中读入
 */
public class MCConfig {

    private static MCConfig mInstance;

    private String mcName;
    private String mcDescription;
    private String mcAppVersion;
    private String mcGameId;
    private String mcAppId;
    private String mcCoreType;
    private String mcOpenGameType;
    private String mcPtName;
    private String mcIndexUrl;

    private String iconName;
    private String iconType;
    private String iconSuffix;

    private ArrayList<MCShareItem> mShareItems = new ArrayList<MCShareItem>();
    private ArrayList<MCPayItem> mPayItems = new ArrayList<MCPayItem>();
    private HashMap<String, String> mPrefs = new HashMap<String, String>();

    public static synchronized MCConfig getInstance() {
        if (mInstance == null) {
            mInstance = new MCConfig();
        }
        return mInstance;
    }

    public static class MCShareItem {
        private String name;
        private String id;
        private String key;
        private String callback;
        private String scope;

        public MCShareItem(String name, String id, String key, String callback, String scope) {
            this.name = name;
            this.id = id;
            this.key = key;
            this.callback = callback;
            this.scope = scope;
        }

        public String getId() {
            return id;
        }

        public String getKey() {
            return key;
        }

        public String getCallback() {
            return callback;
        }

        public String getScope() {
            return scope;
        }
    }

    public static class MCPayItem {
        private String name;
        private String id;
        private String key;
        private String scope;

        public MCPayItem(String name, String id, String key, String scope) {
            this.name = name;
            this.id = id;
            this.key = key;
            this.scope = scope;
        }
    }

    public void addShareItem(MCShareItem item) {
        mShareItems.add(item);
    }

    /**
     * 按名称（wx、weibo、qq）查找分享配置，没有配置时返回null
     */
    public MCShareItem getShareItem(String name) {
        for (MCShareItem item : mShareItems) {
            if (name.equals(item.name)) {
                return item;
            }
        }
        return null;
    }

    public void addPayItem(MCPayItem item) {
        mPayItems.add(item);
    }

    public void setPref(String name, String value) {
        mPrefs.put(name, value);
    }

    public String getString(String name, String defaultValue) {
        String value = mPrefs.get(name);
        return value == null ? defaultValue : value;
    }

    public String getMcName() {
        return mcName;
    }

    public void setMcName(String mcName) {
        this.mcName = mcName;
    }

    public void setMcDescription(String mcDescription) {
        this.mcDescription = mcDescription;
    }

    public String getMcAppVersion() {
        return mcAppVersion;
    }

    public void setMcAppVersion(String mcAppVersion) {
        this.mcAppVersion = mcAppVersion;
    }

    public String getMcGameId() {
        return mcGameId;
    }

    public void setMcGameId(String mcGameId) {
        this.mcGameId = mcGameId;
    }

    public String getMcAppId() {
        return mcAppId;
    }

    public void setMcAppId(String mcAppId) {
        this.mcAppId = mcAppId;
    }

    public String getMcCoreType() {
        return mcCoreType;
    }

    public void setMcCoreType(String mcCoreType) {
        this.mcCoreType = mcCoreType;
    }

    public String getMcOpenGameType() {
        return mcOpenGameType;
    }

    public void setMcOpenGameType(String mcOpenGameType) {
        this.mcOpenGameType = mcOpenGameType;
    }

    public String getMcPtName() {
        return mcPtName;
    }

    public void setMcPtName(String mcPtName) {
        this.mcPtName = mcPtName;
    }

    public String getMcIndexUrl() {
        return mcIndexUrl;
    }

    public void setMcIndexUrl(String mcIndexUrl) {
        this.mcIndexUrl = mcIndexUrl;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public String getIconType() {
        return iconType;
    }

    public void setIconType(String iconType) {
        this.iconType = iconType;
    }

    public String getIconSuffix() {
        return iconSuffix;
    }

    public void setIconSuffix(String iconSuffix) {
        this.iconSuffix = iconSuffix;
    }
}
