/*
 * Stand-in for the host SDK's plug-in interface: the host loads a push module and asks it for the
 * API that apps use.
 */
package com.baidu.wolf.sdk.pubinter.push;

import android.content.Context;

public interface IPushModule {
	CIPushAPI getPushAPI(Context ctx);
}
