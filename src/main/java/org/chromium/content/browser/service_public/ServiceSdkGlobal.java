/*
 * Holds the service version name and version code as string constants, read by other classes.
 */
package org.chromium.content.browser.service_public;

public class ServiceSdkGlobal
{
    public static final String SERVICE_VERNAME = "1.5.888.2237";
    public static final String SERVICE_VERCODE = "126";
}
