package cn.seldanix.process_utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Finds the installed link service app (the hall).
 */
public class SeldaNixPackageInfo {
    public static final String LINK_SERVICE_ACTION = "seldanix.service.Link_service";

    /** The app that offers the link service action, or null when none is installed. */
    public static ApplicationInfo getValidSeldaNixHall(Context ctx) {
        List<ResolveInfo> services = ctx.getPackageManager().queryIntentServices(
                new Intent(LINK_SERVICE_ACTION), 0);
        if (services == null || services.isEmpty()) {
            return null;
        }
        return services.get(0).serviceInfo.applicationInfo;
    }
}
