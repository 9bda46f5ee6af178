/*
 * Both methods pass the given path to the same no-cache HttpCommunication fetch and return its
 * string, letting any exception reach the caller.
 */
package org.chromium.content_shell.auto_update;

import cn.seldanix.process_utils.HttpCommunication;

public class GetUpdateInfo {
    static final String TAG = "GetUpdateInfo";
    
    public static String getUpdataVerJSON(String serverPath) throws Exception {

    	return HttpCommunication.getFileStringFromServerNoCache(serverPath);
    }
    
    public static String getVersionDetail(String versionFilePath) throws Exception {

    	return HttpCommunication.getFileStringFromServerNoCache(versionFilePath);
    }
}
