package com.quadarix.middleware.updater;

import android.content.Context;
import android.util.Log;

import cn.seldanix.process_utils.HttpCommunication;

import com.quadarix.middleware.urlparser.UrlParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Brings newer parsing rules from the update URL (setting quadarix.rules.update.url): check
 * fetches them and compares versions, download keeps them beside the rules in use, install puts
 * them in use.
 */
public class UpdaterImp {
    private static final String TAG = "UpdaterImp";
    public static final String UPDATE_URL_SETTING = "quadarix.rules.update.url";
    private Context mContext;
    private String mNewRules = null;

    public void init(Context ctx) {
        mContext = ctx;
        UrlParser.getInstance().init(ctx);
    }

    /** True when the update URL has rules newer than those in use. */
    public boolean check() {
        try {
            String rules = HttpCommunication.getFileStringFromServerNoCache(System.getProperty(
                    UPDATE_URL_SETTING, "http://rules.quadarix.example/url_rules.json"));
            if (new JSONObject(rules).optInt("version", 0) > UrlParser.getInstance().getRulesVersion()) {
                mNewRules = rules;
                return true;
            }
        } catch (IOException | JSONException e) {
            Log.e(TAG, "check(): " + e);
        }
        return false;
    }

    public boolean download() {
        try {
            Files.write(newFile().toPath(), mNewRules.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            Log.e(TAG, "download(): " + e);
            return false;
        }
    }

    public void install() {
        if (newFile().renameTo(new File(mContext.getFilesDir(), UrlParser.RULES_FILE))) {
            UrlParser.getInstance().reloadRules();
        }
    }

    private File newFile() {
        return new File(mContext.getFilesDir(), UrlParser.RULES_FILE + ".new");
    }
}
