/*
 * Reads the app's bundled config XML resource and copies its attributes into the MCConfig
 * singleton, static ThirdDataReport fields and static RewardVideo ad fields. parse(Activity) finds
 * the resource and stores the activity, then passes an XmlResourceParser to
 * parse(XmlResourceParser), which walks the events and acts on each tag by its name. For the
 * content tag, makeIndexByChannel rewrites the index URL from the HumeSDK channel and can replace
 * the app, game and pt ids, and parserOpenId then sets the isNewPt flag from the final URL. The
 * activity must be stored before the tag walk, because the channel lookup and the ad init both use
 * it.
 */
package com.prinetro.fire233;

import android.app.Activity;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.bytedance.hume.readapk.HumeSDK;
import com.prinetro.fire233.sdk.adn.GMAdManagerHolder;
import com.prinetro.fire233.sdk.adn.RewardVideo;
import com.prinetro.fire233.sdk.util.ThirdDataReport;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class MCConfigXmlParser {

    public static final String TAG = "ConfigXmlParser";

    /**
     * Set by parse(Activity) just before the tag walk; parse(XmlResourceParser) reads it for the
     * channel lookup and the ad manager init, so calling that overload without the other leaves it
     * null.
     */
    private Activity mActivity;

    /**
     * Nothing in this class assigns this field after its initial value, so getIndexUrl returns
     * that value, while the rewritten URL goes to MCConfig instead.
     */
    private String mIndexUrl = "http://game.portal.example";

    public void parse(Activity activity) {
        Resources resources = activity.getResources();
        // Looks up res/xml/config under the package of the activity's class first, which can
        // differ from the application package; getIdentifier returns 0 when nothing matches.
        int resourceId = resources.getIdentifier(
                "config",
                "xml",
                activity.getClass().getPackage().getName()
        );
        if (resourceId == 0) {
            // Falls back to the application package; if that also fails, the method returns before
            // mActivity is set and nothing is parsed.
            resourceId = resources.getIdentifier(
                    "config",
                    "xml",
                    activity.getPackageName()
            );
            if (resourceId == 0) {
                return;
            }
        }
        this.mActivity = activity;
        // Try-with-resources closes the parser once the walk ends.
        try (XmlResourceParser parser = activity.getResources().getXml(resourceId)) {
            parse(parser);
        }
    }

    public void parse(XmlResourceParser parser)
    {
        String channel = HumeSDK.getChannel(mActivity);
        // -1 matches no parser event constant, so the first pass skips tag handling and only calls
        // next() to reach the first real event.
        int eventType = -1;
        while (eventType != XmlResourceParser.END_DOCUMENT) {
            //开始解析
            if (eventType == XmlResourceParser.START_TAG) {
                String nodeName = parser.getName();
                if (nodeName.equals("content")) {
                    // getAttributeValue returns null for any missing attribute, and those nulls
                    // are stored as they are.
                    String name = parser.getAttributeValue(null, "name");
                    String description = parser.getAttributeValue(null, "description");
                    String appVersion = parser.getAttributeValue(null, "appVersion");
                    String gameId = parser.getAttributeValue(null, "gameId");
                    String appId = parser.getAttributeValue(null, "appId");

                    MCConfig.getInstance().setMcGameId(gameId);
                    MCConfig.getInstance().setMcAppId(appId);

                    String indexUrl = parser.getAttributeValue(null, "indexUrl");
                    String coreType = parser.getAttributeValue(null, "coreType");
                    String openGameType = parser.getAttributeValue(null, "openGameType");
                    String ptName = parser.getAttributeValue(null, "ptName");

                    // ThirdDataReport gets the XML values here; makeIndexByChannel overwrites all
                    // three when the channel carries a full set of ids.
                    ThirdDataReport.adid = ptName;
                    ThirdDataReport.appId = appId;
                    ThirdDataReport.gameId = gameId;

                    MCConfig.getInstance().setMcName(name);
                    MCConfig.getInstance().setMcDescription(description);
                    MCConfig.getInstance().setMcAppVersion(appVersion);
                    MCConfig.getInstance().setMcGameId(gameId);
                    MCConfig.getInstance().setMcAppId(appId);
                    MCConfig.getInstance().setMcCoreType(coreType);
                    MCConfig.getInstance().setMcOpenGameType(openGameType);
                    MCConfig.getInstance().setMcPtName(ptName);

                    // The XML values are stored first so that a valid channel can override the app
                    // id, game id and pt name afterwards; parserOpenId must run on the rewritten
                    // URL.
                    String newindexUrl = makeIndexByChannel(channel,  indexUrl);
                    newindexUrl  = parserOpenId(newindexUrl);
                    Log.i("sss", "indexUrl:" + newindexUrl);
                    MCConfig.getInstance().setMcIndexUrl(newindexUrl);

                } else if (nodeName.equals("icon")) {
                    String name = parser.getAttributeValue(null, "name");
                    String type = parser.getAttributeValue(null, "type");
                    String suffix = parser.getAttributeValue(null, "suffix");

                    MCConfig.getInstance().setIconName(name);
                    MCConfig.getInstance().setIconType(type);
                    MCConfig.getInstance().setIconSuffix(suffix);
                } else if (nodeName.equals("share")) {
                    String name = parser.getAttributeValue(null, "name");
                    String id = parser.getAttributeValue(null, "id");
                    String key = parser.getAttributeValue(null, "key");
                    String scope = parser.getAttributeValue(null, "scope");
                    String callback = parser.getAttributeValue(null, "callback");

                    // The constructor takes callback before scope, the reverse of the order the
                    // attributes are read in; each share tag adds one new item.
                    MCConfig.MCShareItem item = new MCConfig.MCShareItem(name, id, key, callback, scope);
                    MCConfig.getInstance().addShareItem(item);
                } else if (nodeName.equals("pay")) {
                    String name = parser.getAttributeValue(null, "name");
                    String id = parser.getAttributeValue(null, "id");
                    String key = parser.getAttributeValue(null, "key");
                    String scope = parser.getAttributeValue(null, "scope");

                    // Each pay tag adds one new item built from its four attributes.
                    MCConfig.MCPayItem item = new MCConfig.MCPayItem(name, id, key, scope);
                    MCConfig.getInstance().addPayItem(item);
                } else if (nodeName.equals("preference")) {
                    String name = parser.getAttributeValue(null, "name");
                    String value = parser.getAttributeValue(null, "value");

                    // Each preference tag passes its name and value to setPref.
                    MCConfig.getInstance().setPref(name, value);
                }else if(nodeName.equals("adn")){
                    String pangleAppid = parser.getAttributeValue(null,"pangleAppid" );
                    String pangleName = parser.getAttributeValue(null, "pangleName");
                    String pangleAdUnitId = parser.getAttributeValue(null, "pangleAdUnitId" );
                    // The three static RewardVideo fields are assigned before
                    // GMAdManagerHolder.init is called with the stored activity, and each adn tag
                    // repeats that init call.
                    RewardVideo.pangleAppid = pangleAppid;
                    RewardVideo.pangleName =pangleName;
                    RewardVideo.mAdUnitId= pangleAdUnitId;
                    GMAdManagerHolder.init(mActivity);
                }
            }

            //拿到下一个节点信息
            try {
                // On a parse or I/O error the stack trace is printed and the loop checks eventType
                // again with its previous value.
                eventType = parser.next();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public String getIndexUrl() {
        return mIndexUrl;
    }

    /**
     * Returns the URL unchanged and only sets ThirdDataReport.isNewPt to whether it contains
     * "gamexd", which the fixed fallback URL from makeIndexByChannel does.
     */
    private String parserOpenId(String data)
    {
        if(data.contains("gamexd"))
        {
            ThirdDataReport.isNewPt = true;
        }else
        {
            ThirdDataReport.isNewPt = false;
        }
        return data;
    }


    /**
     * Acts only on a channel of exactly three underscore-separated parts, such as
     * a140_g140_p9061222 from the sample comments; a null, empty or differently shaped channel
     * returns the URL unchanged.
     */
    private static String makeIndexByChannel(String channel, String mcIndexUrl)
    {
        Log.i("sss", "获取到头条channel:" + channel);
        if(channel == null || "".equals(channel))
        {
            return mcIndexUrl;
        }
        String[] values = channel.split("_");
        if(values != null && values.length == 3)
        {
            // A URL with "/a/" after its first character is cut just before it, so its old id path
            // is dropped and a new one can be appended.
            int indexStart = mcIndexUrl.indexOf("/a/");
            if(indexStart > 0)
            {
                //切掉原有的路径部分，再拼接新的链接格式
                mcIndexUrl = mcIndexUrl.substring(0,indexStart);
            }else {
                //还有带参数跳转的链接，只保留问号前的部分
               indexStart = mcIndexUrl.indexOf("?");
               // Without "/a/", everything from the first "?" on is replaced by
               // "?action=/home/game", so a later id path is appended after that query value.
               if(indexStart > 0)
               {
                   mcIndexUrl  = mcIndexUrl.substring(0,indexStart);
                   mcIndexUrl = mcIndexUrl + "?action=/home/game";
               }else {
                   // With neither "/a/" nor "?", the URL is replaced by a fixed default.
                   mcIndexUrl = "https://gamexd.portal.example/home/ac?action=/home/game";
               }

            }

            Log.i("sss", values[0] + " " + values[1] + " " + values[2] );
            //a140
            String appId = "";
            // Each prefix is stripped and the rest is stored in MCConfig even when it is empty; a
            // bare part like "a" gives an empty id, which blocks the append below.
            if(values[0].startsWith("a")) {
                appId = values[0].substring(1);
                MCConfig.getInstance().setMcAppId(appId);
            }
            //g140
            String gameId = "";
            if(values[1].startsWith("g")) {
                gameId = values[1].substring(1);
                MCConfig.getInstance().setMcGameId(gameId);
            }
            //p9061222
            String ptName = "";
            if(values[2].startsWith("p")) {
                ptName = values[2].substring(1);
                MCConfig.getInstance().setMcPtName(ptName);
            }

            // With all three ids present, for example a140_g140_p9061222, the base gets
            // "/a/140/g/140/pt/9061222" appended and ThirdDataReport takes the same ids; otherwise
            // the trimmed base is returned with no id path.
            if(!"".equals(appId) && !"".equals(gameId) && !"".equals(ptName))
            {
                mcIndexUrl = mcIndexUrl.concat("/a/" + appId + "/g/" + gameId + "/pt/" + ptName);
                ThirdDataReport.adid = ptName;
                ThirdDataReport.appId = appId;
                ThirdDataReport.gameId = gameId;
            }
            Log.i("sss", MCConfig.getInstance().getMcAppId() +" "  + MCConfig.getInstance().getMcGameId() +" "  + ptName);
        }
        return mcIndexUrl;
    }

}
