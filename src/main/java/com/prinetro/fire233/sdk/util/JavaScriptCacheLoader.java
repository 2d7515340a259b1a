package com.prinetro.fire233.sdk.util;

import android.content.Context;
import android.net.Uri;

import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class JavaScriptCacheLoader {
	private static final String RESOURCE_XML_FILE = "res/resource.xml";
	/**
	 * Age limit in whole days: checkResOverTime marks the manifest stale when more than this many
	 * days have passed since its time attribute.
	 */
	private static final long RESOURCE_OVER_DURATION = 7;

	/**
	 * Static and set from the manifest's resource tag; once true, shouldLoadFromCache answers
	 * false for every URL. If several resource tags appear, the last one read wins.
	 */
	private static boolean isOverTime = false;

	private Context mContext;
	/**
	 * Filled while the constructor parses the manifest; lookups scan it in order and compare whole
	 * URLs.
	 */
	private ArrayList<JSCacheItem> mJSCacheList = new ArrayList<JSCacheItem>();

	private static JavaScriptCacheLoader mInstance = null;

	public static class JSCacheItem {
		public String jsName;
		public String jsUrl;
		public String jsLocalPath;
	}

	private JavaScriptCacheLoader(Context context) {
		mContext = context;
		initWithLoadAssets();
	}

	/**
	 * The context from the first call is kept and the manifest is parsed once; contexts passed on
	 * later calls are ignored.
	 */
	public static JavaScriptCacheLoader getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new JavaScriptCacheLoader(context);
		}
		return mInstance;
	}

	@SuppressWarnings("deprecation")
	private void initWithLoadAssets() {
		if (null == mContext) {
			return;
		}
		XmlPullParserFactory factory;
		InputStream inputStream = null;
		try {
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(false);
			XmlPullParser xmlPullParser = factory.newPullParser();

			// A null encoding lets the parser detect it from the stream. Parse errors are only
			// printed, so a bad manifest leaves the list partly filled or empty.
			inputStream = returnXmlInputStream();
			xmlPullParser.setInput(inputStream, null);
			getLoadedXmlValues(xmlPullParser);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(inputStream);
		}
	}

	public boolean shouldLoadFromCache(WebResourceRequest request) {
		return shouldLoadFromCache(request.getUrl());
	}

	/**
	 * Matches by exact string equality of the full URL.
	 */
	public JSCacheItem getJSCacheItem(Uri uri) {
		for (JSCacheItem item : mJSCacheList) {
			if (item.jsUrl.equals(uri.toString())) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Checks run cheapest first: a null URI, then the extension filter, then the stale flag, then
	 * a linear scan. The filter uses contains for .js, so a URL such as page.json?x passes it and
	 * still needs an exact entry in the list.
	 */
	public boolean shouldLoadFromCache(Uri uri) {
		if (uri == null) {
			return false;
		}

		if (!uri.toString().contains(".js") && !uri.toString().endsWith(".modo")) {
			return false;
		}

		if (isOverTime) {
			return false;
		}

		for (JSCacheItem item : mJSCacheList) {
			if (item.jsUrl.equals(uri.toString())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Recreates the list when the field has been set to null, so adding after cleanCacheItems
	 * still has a list to append to.
	 */
	private void addCacheItemToList(JSCacheItem item) {
		if (mJSCacheList == null) {
			mJSCacheList = new ArrayList<JSCacheItem>();
		}
		mJSCacheList.add(item);
	}

	private void removeCacheItemFromList() {
	}

	private void cleanCacheItems() {
		mJSCacheList = null;
	}

	private InputStream returnXmlInputStream() throws IOException {
		return mContext.getAssets().open(RESOURCE_XML_FILE);
	}

	private boolean checkResOverTime(String time) {

		// The pattern has no time part, so the date is read as local midnight of that day.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Calendar nowtime = Calendar.getInstance();

		long nowLong = nowtime.getTime().getTime();
		boolean isOver = false;
		try {
			long resTime = sdf.parse(time).getTime();
			// Integer division floors to whole days: a time 8 days before now gives pass 8, which
			// exceeds 7; a time 7 days and 20 hours ago gives 7 and is not stale. A missing
			// attribute or an unparsable date throws inside the try and leaves isOver false.
			long pass = (nowLong - resTime) / (24 * 60 * 60 * 1000);
			if (pass > RESOURCE_OVER_DURATION) {
				isOver = true;
			}
		} catch (Exception e) {

		}
		return isOver;
	}

	private void getLoadedXmlValues(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			String name = null;
			switch (event) {
				case XmlPullParser.START_DOCUMENT:
					// you can add initialization stuffs here.
					break;
				case XmlPullParser.START_TAG:
					name = parser.getName();

					if (name.equals("resource"))
					{
						String over_time = parser.getAttributeValue(null, "time");
						isOverTime = checkResOverTime(over_time);
					}

					if (name.equals("item")) {
						// 读取属性
						String itemName = parser
								.getAttributeValue(null, "name");
						String itemPath = parser
								.getAttributeValue(null, "path");
						String itemUrl = parser.getAttributeValue(null,
								"url");

						// Missing attributes are stored as null; entries are appended in document
						// order.
						JSCacheItem item = new JSCacheItem();
						item.jsLocalPath = itemPath;
						item.jsName = itemName;
						item.jsUrl = itemUrl;
						addCacheItemToList(item);
					}

					break;

				case XmlPullParser.END_TAG:
					break;
			}
			try {
				// A failure while advancing is printed and ends the parse; the items read so far
				// are kept.
				event = parser.next();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				return;
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////////////

	public void loadJSFileAsync(String jsUrl, JSLoadingListener listener) {

		// onLoadingStarted runs on the calling thread before the worker starts; onLoadingFailed
		// and onLoadingComplete run later on the new thread, one thread per call.
		if (listener != null) {
			listener.onLoadingStarted(jsUrl);
		}
		LoadJSTask task = new LoadJSTask(jsUrl, listener);
		Thread thread = new Thread(task);
		thread.start();
	}

	public class LoadJSTask implements Runnable {

		private String jsUrl;
		private JSLoadingListener jsListener;

		public LoadJSTask(String url, JSLoadingListener listener) {
			jsUrl = url;
			jsListener = listener;
		}

		@Override
		public void run() {
			JSDownloader downloader = new JSDownloader(mContext);
			try {
				InputStream in = downloader.getStream(jsUrl, null);
				if (in == null) {
					jsListener.onLoadingFailed(jsUrl);
					return;
				}
				try {
					byte[] vals = IOUtils.toByteArray(in);
					jsListener.onLoadingComplete(jsUrl, vals);
				} finally {
					IOUtils.closeQuietly(in);
				}
			} catch (IOException e) {
				e.printStackTrace();
				jsListener.onLoadingFailed(jsUrl);
			}

		}

	}

	public interface JSLoadingListener {
		void onLoadingStarted(String jsUrl);

		void onLoadingFailed(String jsUrl);

		void onLoadingComplete(String jsUrl, byte[] loadedJS);
	}

	///////////////////////////////////////////////////////////////////////////////////
	public enum Scheme {
		HTTP("http"), HTTPS("https"), FILE("file"), CONTENT("content"), ASSETS(
				"assets"), DRAWABLE("drawable"), UNKNOWN("");
		private String scheme;
		private String uriPrefix;

		Scheme(String scheme) {
			this.scheme = scheme;
			uriPrefix = scheme + "://";
		}

		/**
		 * Defines scheme of incoming URI
		 */
		public static Scheme ofUri(String uri) {
			// values() is in declaration order, so the first prefix that matches wins; a null or
			// unmatched URI gives UNKNOWN.
			if (uri != null) {
				for (Scheme s : values()) {
					if (s.belongsTo(uri)) {
						return s;
					}
				}
			}
			return UNKNOWN;
		}

		private boolean belongsTo(String uri) {
			return uri.toLowerCase(Locale.US).startsWith(uriPrefix);
		}

		public String wrap(String path) {
			return uriPrefix + path;
		}

		public String crop(String uri) {
			if (!belongsTo(uri)) {
				throw new IllegalArgumentException(String.format(
						"URI [%1$s] doesn't have expected scheme [%2$s]", uri,
						scheme));
			}
			return uri.substring(uriPrefix.length());
		}
	}

	public class JSDownloader {
		protected final Context context;

		public JSDownloader(Context context) {
			this.context = context.getApplicationContext();
		}

		public InputStream getStream(String uri, Object extra)
				throws IOException {
			// Only URIs that the image loader's Scheme classifies as ASSETS are opened; the path
			// is then cut with this class's own Scheme.ASSETS.
			switch (ImageDownloader.Scheme.ofUri(uri)) {
				case HTTP:
				case HTTPS:
				case FILE:
				case CONTENT:
				case DRAWABLE:
				case UNKNOWN:
				default:
					return null;
				case ASSETS:
					return getStreamFromAssets(uri, extra);
			}
		}

		protected InputStream getStreamFromAssets(String uri, Object extra)
				throws IOException {
			String filePath = Scheme.ASSETS.crop(uri);
			return context.getAssets().open(filePath);
		}
	}

}
