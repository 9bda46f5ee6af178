/*
 * On a broadcast, starts the service for the "seldanix.service.Link_service" action. If
 * getValidSeldaNixHall returns an application, the intent is pinned to that package; otherwise it
 * stays implicit.
 */
package org.chromium.caster_receiver_apk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import cn.seldanix.process_utils.SeldaNixPackageInfo;

/**
 * 开机广播接收器：启动连接服务，若存在可用的QCAST HALL则指定由其提供服务
 */
public class BootUpReceiver extends BroadcastReceiver {

    @Override
	public void onReceive(Context context, Intent intent) {
    	Intent service_intent = new Intent( "seldanix.service.Link_service" );
    	ApplicationInfo best_service_container = SeldaNixPackageInfo.getValidSeldaNixHall(context);
    	// A null result means no package qualified, so no package is set.
    	if(best_service_container != null) {
    		service_intent.setPackage(best_service_container.packageName);
    	}
    	context.startService(service_intent);
	}

}
