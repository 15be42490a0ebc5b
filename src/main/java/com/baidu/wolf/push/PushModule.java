/*
 * Module entry point whose getPushAPI returns the shared PushAPI singleton for the given Context.
 */
package com.baidu.wolf.push;

import android.content.Context;

import com.baidu.wolf.sdk.pubinter.push.CIPushAPI;
import com.baidu.wolf.sdk.pubinter.push.IPushModule;

public class PushModule implements IPushModule {

	public CIPushAPI getPushAPI(Context ctx) {
		return PushAPI.getInstance(ctx);
	}
}
