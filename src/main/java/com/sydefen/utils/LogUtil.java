/*
 * Logs message at info level only when LTConstants.DEBUG_MODE is set, and sends status as a
 * broadcast only when the context is a PushServices; from any other context status is dropped.
 */
package com.sydefen.utils;

import android.content.Context;
import android.util.Log;

import com.sydefen.LTConstants;
import com.sydefen.service.PushServices;

/**
 * The push module's log: the Chinese text to the log in debug mode, the English one as the push
 * service's status broadcast (read with LTPushSevices.getStatusMessage).
 */
public class LogUtil {

	public static void print(Context context, String tag, String message, String status) {
		if (LTConstants.DEBUG_MODE)
			Log.i(tag, message);
		if (context instanceof PushServices)
			((PushServices) context).sendStatusBroadcast(status);
	}
}
