/*
 * Decides whether a WebView image request can be served from images listed in the bundled asset
 * res/resource.xml. The singleton parses that XML once, on the first getInstance: a resource tag's
 * time attribute sets the static isOverTime flag, and each item tag's name, path and url
 * attributes become one ImageCacheItem. shouldLoadFromCache then accepts only .jpeg, .png or .jpg
 * URLs that exactly equal a listed url, and only while the list is not over time.
 * getImageCacheItem returns the matching entry so its local path can be read.
 */
package com.prinetro.fire233.sdk.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.io.IOUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ImageCacheLoader {
    /**
     * One item entry from the XML; imageUrl is compared whole against request URLs, and
     * imageLocalPath holds the path attribute unchanged.
     */
    public static class ImageCacheItem {
        public String imageUrl;
        public String imageName;
        public String imageLocalPath;
    }

    private static ImageCacheLoader mInstance;
    private Context mContext;
    private ArrayList<ImageCacheItem> mImageCacheList = new ArrayList<ImageCacheItem>();
    private static final String RESOURCE_XML_FILE = "res/resource.xml";
    /**
     * Static and set while parsing, so it applies to every lookup; it ends up false when the time
     * attribute is missing or unparseable.
     */
    private static boolean isOverTime = false;
    /**
     * Age limit in days, compared against whole days elapsed.
     */
    private static final long RESOURCE_OVER_DURATION = 30;
    private ImageCacheLoader(Context context) {
        this.mContext = context;
        this.initWithLoadAssets();
    }

    public static ImageCacheLoader getInstance(Context context) {
        // Only the first call's context is kept; later calls return the same instance whatever
        // context they pass, and the XML is not parsed again.
        if (mInstance == null) {
            mInstance = new ImageCacheLoader(context);
        }
        return mInstance;
    }

    private void initWithLoadAssets() {
        if (mContext == null) {
            return;
        }
        InputStream inputStream = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(false);
            XmlPullParser parser = factory.newPullParser();
            // If the asset is missing, the IOException is caught and mImageCacheList stays empty,
            // so every image goes to the network.
            inputStream = returnXmlInputStream();
            parser.setInput(inputStream, null);

            getLoadedXmlValues(parser);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
    }

    public boolean shouldLoadFromCache(WebResourceRequest request) {

        return this.shouldLoadFromCache(request.getUrl());
    }

    /**
     * Linear scan with exact string equality, query included; returns null when nothing matches,
     * and the first of any duplicate urls wins.
     */
    public ImageCacheItem getImageCacheItem(Uri uri) {
        for (ImageCacheItem imageCacheItem : mImageCacheList) {
            if (imageCacheItem.imageUrl.equals(uri.toString())) {
                return imageCacheItem;
            }
        }

        return null;
    }
    public boolean shouldLoadFromCache(Uri uri) {
        if (uri == null) {
            return false;
        }

        // The suffix test is case-sensitive and covers the whole URL, so A.PNG or a.png?v=2 are
        // refused before the list is searched.
        if (!uri.toString().endsWith(".jpeg") && !uri.toString().endsWith(".png") && !uri.toString().endsWith(".jpg")) {
            return false;
        }

        // Past the age limit, even listed images are not served from the cache.
        if (isOverTime) {
            return false;
        }

        for (ImageCacheItem imageCacheItem : mImageCacheList) {
            if (imageCacheItem.imageUrl.equals(uri.toString())) {
                return true;
            }
        }

        return false;
    }

    private void addCacheItemToList(ImageCacheItem imageCacheItem) {
        // cleanCacheItems sets the list to null, so it is re-created here before adding.
        if (mImageCacheList == null) {
            mImageCacheList = new ArrayList<ImageCacheItem>();
        }

        mImageCacheList.add(imageCacheItem);
    }

    private void removeCacheItemFromList() {

    }

    private void cleanCacheItems() {
        mImageCacheList = null;
    }

    private InputStream returnXmlInputStream() throws IOException {
        AssetManager assetManager = mContext.getAssets();
        // The path is relative to the app's assets root.
        return assetManager.open(RESOURCE_XML_FILE);
    }

    private boolean checkResOverTime(String time) {
        // yyyyMMdd is parsed in the default time zone and the age is cut to whole days: a date 31
        // days and 5 hours back gives 31, which is over 30, so true, while exactly 30 days gives
        // false. A null or unparseable time is caught and returns false.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        Date curDate = Calendar.getInstance().getTime();
        long curMilliseconds = curDate.getTime();


        try {
            long milliseconds = simpleDateFormat.parse(time).getTime();
            long duration = (curMilliseconds - milliseconds) / (1000 * 60 * 60 * 24);

            if (duration > RESOURCE_OVER_DURATION) {
                return true;
            } else {
                return false;
            }

        } catch (Exception ex) {
            return false;
        }
    }

    private void getLoadedXmlValues(XmlPullParser parser) throws XmlPullParserException, IOException {

        // Only START_TAG events are handled; each resource tag recomputes isOverTime, so the last
        // one wins, and each item tag appends an entry, duplicates included.
        int eventType = parser.getEventType();
        String currentTag = null;
        String name;
        String path;
        String url;
        while (eventType != XmlPullParser.END_DOCUMENT) {

            if (eventType == XmlPullParser.START_TAG) {
                currentTag = parser.getName();

                if (currentTag.equals("resource")) {
                    String uploadTime = parser.getAttributeValue(null, "time");
                    isOverTime = checkResOverTime(uploadTime);

                }

                if (currentTag.equals("item")) {
                    name = parser.getAttributeValue(null, "name");
                    path = parser.getAttributeValue(null, "path");
                    url = parser.getAttributeValue(null, "url");

                    ImageCacheItem imageCacheItem = new ImageCacheItem();
                    imageCacheItem.imageLocalPath = path;
                    imageCacheItem.imageName = name;
                    imageCacheItem.imageUrl = url;

                    addCacheItemToList(imageCacheItem);

                }
            }
            // If next() throws, parsing stops and the items read so far are kept.
            try {
                eventType = parser.next();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                return;
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }
    }
}
