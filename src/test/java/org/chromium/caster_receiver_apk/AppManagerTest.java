/*
 * Runs the TV app under Robolectric with fake installed packages, connects a phone-side
 * PackageManagerSender and checks the app-management round trip. The test launches one app
 * remotely, asks for the app list, decodes it with listed and checks its order and filtering, then
 * fetches an icon and asks for a missing one. Every listener made by recorder appends to the
 * shared mHeard list, so the first entry is the list reply and later checks search for the icon
 * and reject entries.
 */
package org.chromium.caster_receiver_apk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.Html;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.chromium.content.browser.PackageManagerSender;
import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The phone lists, shows and launches the TV's apps. */
@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {
    @Rule
    public final TvHost mHost = new TvHost();
    /**
     * Copy-on-write so listener calls can append while the test thread polls.
     */
    private final List<String> mHeard = new CopyOnWriteArrayList<String>();

    /**
     * Registers a package with the given label and system flag, plus a Main activity with a
     * MAIN/LAUNCHER filter, so the package resolves as a launchable app.
     */
    private void install(String package_name, String label, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = package_name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = package_name;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(mHost.app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(package_name, package_name + ".Main");
        shadowOf(mHost.app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(mHost.app.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    /**
     * Each reply becomes one tagged string, for example "list [...]", "rejected 2" or "icon", so
     * one flat list can be searched.
     */
    private PackageManagerSender.ResultListener recorder() {
        return new PackageManagerSender.ResultListener() {
            public void OnAppsListUpdated(String apps_list_json) {
                mHeard.add("list " + apps_list_json);
            }
            public void OnIconRequestRejected(int reject_reason) {
                mHeard.add("rejected " + reject_reason);
            }
            public void OnIconBitmapReceived() {
                mHeard.add("icon");
            }
        };
    }

    /**
     * Joins the pname of every object in the JSON array with single spaces;
     * [{"pname":"a"},{"pname":"b"}] gives "a b", and an empty array gives an empty string.
     */
    private static String listed(String json) throws Exception {
        JSONArray apps = new JSONArray(json);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < apps.length(); i++) {
            names.append(apps.getJSONObject(i).getString("pname")).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void phoneListsShowsAndLaunchesTheTvApps() throws Exception {
        // Of these six installs, the list must keep the non-system apps and the system tvguide,
        // but drop the non-system com.android.music and the system settings package.
        install("com.example.zebra", "Zebra", false);
        install("com.example.apple", "Apple", false);
        install("com.example.mango", "Mango", false);
        install("com.android.music", "Music", false);
        install("com.example.settings", "Settings", true);
        install("com.example.tvguide", "\u7535\u89c6", true);
        // a launcher entry whose label is styled text
        ResolveInfo styled = new ResolveInfo();
        // A launcher entry with a Spanned label and no installed PackageInfo; the list must still
        // place banana between apple and zebra.
        styled.nonLocalizedLabel = Html.fromHtml("<b>Banana</b>");
        styled.activityInfo = new ActivityInfo();
        styled.activityInfo.packageName = "com.example.banana";
        styled.activityInfo.name = "com.example.banana.Main";
        styled.activityInfo.applicationInfo = new ApplicationInfo();
        styled.activityInfo.applicationInfo.packageName = "com.example.banana";
        shadowOf(mHost.app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), styled);
        ContentShellActivity activity = mHost.startTvApp();
        mHost.connectPhone();
        PackageManagerSender sender = new PackageManagerSender(mHost.app);
        // The sender is used only once its pin reports connected.
        Wait.until("pin", sender::isConnected);

        // Launching mango first is what the list check relies on: the assertions below expect
        // mango at the head, ahead of apple, banana and zebra.
        sender.LaunchRemoteApp("com.example.mango");
        Wait.until("launched", () -> {
            Intent started = shadowOf(activity).getNextStartedActivity();
            return started != null && "com.example.mango".equals(started.getComponent().getPackageName());
        });
        sender.QueryAppsList(recorder());
        Wait.until("list", () -> !mHeard.isEmpty());
        String list = listed(mHeard.get(0).substring("list ".length()));
        // The trailing space proves mango is a whole entry followed by at least one more.
        assertTrue(list, list.startsWith("com.example.mango "));
        assertTrue(list, list.indexOf("com.example.apple") < list.indexOf("com.example.banana")
                && list.indexOf("com.example.banana") < list.indexOf("com.example.zebra"));
        assertTrue(list, list.contains("com.example.tvguide"));
        assertTrue(list, !list.contains("com.android.music") && !list.contains("com.example.settings"));
        assertEquals(Build.MODEL, sender.GetTvDeviceInfo().MODEL);

        sender.RequestIcon("com.example.apple", recorder());
        Wait.until("icon", () -> mHeard.contains("icon"));
        byte[] icon = sender.GetAppIconData();
        // Accepts a PNG header, whose second byte is 'P', or a JPEG header, whose first byte is
        // 0xFF.
        assertTrue(icon.length > 8 && (icon[1] == 'P' || (icon[0] & 0xff) == 0xff));
        // No such package was installed, so the request is expected to be rejected with reason
        // code 2.
        sender.RequestIcon("com.example.missing", recorder());
        Wait.until("rejected", () -> mHeard.contains("rejected 2"));
    }
}
