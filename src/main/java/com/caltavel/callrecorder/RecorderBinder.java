/*
 * Hands the owning CallRecorderService to clients that bind to it.
 */
package com.caltavel.callrecorder;

import android.os.Binder;

public class RecorderBinder extends Binder {
	public RecorderBinder(CallRecorderService service) {
		this.service = service;
	}

	final CallRecorderService service;
}
