/*
 * Parses pages through a singleton. init loads the rules the first time for each application
 * context and must run before parser, which reads them. reloadRules prefers an installed rules
 * file over the bundled asset and falls back to an empty object if reading fails. parser returns
 * status 0 with a MediaInfo, which is also put in MemoryCache under the page URL, or status 1 with
 * ERR_FETCH or ERR_NO_MEDIA. The page is fetched without holding the lock, and the rules are read
 * under it, so reloadRules cannot swap them mid-scan.
 */
package com.quadarix.middleware.urlparser;

import android.content.Context;
import android.util.Log;

import cn.seldanix.process_utils.HttpCommunication;

import com.quadarix.middleware.IParseResult;
import com.quadarix.middleware.beans.MediaInfo;
import com.quadarix.middleware.beans.UrlInfo;
import com.quadarix.middleware.utils.MemoryCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Finds the media a page plays. A URL that is itself a media file is its own result; any other
 * page is fetched and read by the parsing rules: the first rule whose "match" fits the page URL
 * and whose "link" pattern finds links on the page gives them, with the bit type ("type" group,
 * SD otherwise) and bitrate ("rate" group) the pattern reads, and the rule's "headers", "agent",
 * "mediaType", "head" and "tail". The rules ship in the app's assets; an installed update in the
 * app's files takes their place.
 */
public class UrlParser {
    private static final String TAG = "UrlParser";
    public static final String RULES_FILE = "url_rules.json";
    public static final int ERR_FETCH = 2;
    public static final int ERR_NO_MEDIA = 3;
    private static final Pattern MEDIA_FILE =
            Pattern.compile("(?i)^https?://[^?#]+\\.(mp4|m3u8|flv|ts|mkv)([?#].*)?$");
    private static UrlParser sInstance = null;

    private Context mContext = null;
    private JSONObject mRules = null;

    private static class ParseResult implements IParseResult {
        private final MediaInfo mInfo;
        private final int mStatus;
        private final int mErrCode;

        ParseResult(MediaInfo info, int status, int err_code) {
            mInfo = info;
            mStatus = status;
            mErrCode = err_code;
        }

        public MediaInfo getMediaInfo() {
            return mInfo;
        }

        public int getParserStatus() {
            return mStatus;
        }

        public int getErrCode() {
            return mErrCode;
        }
    }

    public static synchronized UrlParser getInstance() {
        if (sInstance == null) {
            sInstance = new UrlParser();
        }
        return sInstance;
    }

    public synchronized void init(Context ctx) {
        // Passing the same application's context again does not reread the rules.
        if (mContext != ctx.getApplicationContext()) {
            mContext = ctx.getApplicationContext();
            reloadRules();
        }
    }

    /** Reads the installed rules, or the app's own. */
    public synchronized void reloadRules() {
        try {
            File installed = new File(mContext.getFilesDir(), RULES_FILE);
            String text;
            if (installed.exists()) {
                text = new String(Files.readAllBytes(installed.toPath()), StandardCharsets.UTF_8);
            } else {
                InputStream input = mContext.getAssets().open(RULES_FILE);
                text = new String(input.readAllBytes(), StandardCharsets.UTF_8);
                input.close();
            }
            mRules = new JSONObject(text);
        } catch (IOException | JSONException e) {
            Log.e(TAG, "reloadRules(): " + e);
            // With an empty rules object the version is 0 and no rule exists, so any page that is
            // not a media file gets ERR_NO_MEDIA.
            mRules = new JSONObject();
        }
    }

    public synchronized int getRulesVersion() {
        return mRules == null ? 0 : mRules.optInt("version", 0);
    }

    public IParseResult parser(String url, int curTimestamp) {
        MediaInfo info = new MediaInfo();
        Matcher media_file = MEDIA_FILE.matcher(url);
        if (media_file.find()) {
            info.getuInfos().add(new UrlInfo("SD", url, 0));
            info.getmInfo().setMediaType(media_file.group(1).toLowerCase());
            return found(url, info);
        }
        String page;
        try {
            // Fetched outside the lock, so a slow page does not hold up reloadRules or other
            // parses' rule scans.
            page = HttpCommunication.getFileStringFromServerNoCache(url);
        } catch (IOException e) {
            Log.e(TAG, "parser(): " + e);
            return new ParseResult(null, 1, ERR_FETCH);
        }
        JSONObject rule;
        synchronized (this) {
            JSONArray rules = mRules.optJSONArray("rules");
            for (int i = 0; rules != null && i < rules.length(); i++) {
                rule = rules.optJSONObject(i);
                // A rule without "match" fits every URL; String.matches needs the pattern to cover
                // the whole URL.
                if (rule == null || !url.matches(rule.optString("match", ".*"))) {
                    continue;
                }
                Matcher link = Pattern.compile(rule.optString("link", "$^")).matcher(page);
                while (link.find()) {
                    String type = group(link, "type");
                    String rate = group(link, "rate");
                    info.getuInfos().add(new UrlInfo(type == null ? "SD" : type, resolve(url, group(link, "url")),
                            rate == null ? 0 : Integer.parseInt(rate)));
                }
                // The first rule that yields links wins; a rule that matches the URL but finds no
                // links leaves the list empty, and the scan moves on.
                if (!info.getuInfos().isEmpty()) {
                    applyRule(rule, info);
                    return found(url, info);
                }
            }
        }
        // Reached when no rule yields a link, including when the rules have no "rules" array.
        return new ParseResult(null, 1, ERR_NO_MEDIA);
    }

    private static IParseResult found(String url, MediaInfo info) {
        // The cache entry is keyed by the page URL and stamped with the current time.
        MemoryCache.getInstance().putCache(url, info, System.currentTimeMillis());
        return new ParseResult(info, 0, 0);
    }

    private static void applyRule(JSONObject rule, MediaInfo info) {
        JSONObject headers = rule.optJSONObject("headers");
        if (headers != null) {
            HashMap<String, String> header = new HashMap<String, String>();
            for (Iterator<String> names = headers.keys(); names.hasNext(); ) {
                String name = names.next();
                header.put(name, headers.optString(name));
            }
            info.getmInfo().setHeader(header);
        }
        info.getmInfo().setUseAgent(rule.optBoolean("agent", false));
        // A rule without "mediaType" sets the type to null.
        info.getmInfo().setMediaType(rule.optString("mediaType", null));
        info.getmInfo().setHeadTailPoint(rule.optLong("head", 0), rule.optLong("tail", 0));
    }

    /**
     * A pattern without the named group throws IllegalArgumentException, so "type" and "rate" are
     * optional and come back as null.
     */
    private static String group(Matcher matcher, String name) {
        try {
            return matcher.group(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String resolve(String page_url, String link) {
        try {
            return new URL(new URL(page_url), link).toString();
        } catch (IOException e) {
            return link;
        }
    }
}
