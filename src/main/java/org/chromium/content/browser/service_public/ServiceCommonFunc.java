/*
 * Returns the service version name from the shared SDK constants; the context argument is not
 * read.
 */
package org.chromium.content.browser.service_public;

import android.content.Context;

public class ServiceCommonFunc
{
    public static final String TAG = "ServiceCommonFunc";

    public static String getServiceVerName(Context ctx) {
        return ServiceSdkGlobal.SERVICE_VERNAME;
    }
}
