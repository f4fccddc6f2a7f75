/*
 * Turns error codes posted to the recording service's handler into a toast naming the error,
 * followed by a stopRecording call. Codes 2 through 8 each map to one error, and any other code
 * does nothing.
 */
package com.caltavel.callrecorder;

import android.os.Handler;
import android.os.Message;

public class RecorderErrorHandler implements Handler.Callback {

	public RecorderErrorHandler(CallRecorderService service) {
		this.service = service;
	}

	@Override
	public boolean handleMessage(Message message) {
		
		switch (message.what) {
		case 3:
			AppUtils.showToast(service, "MSG_ERROR_CREATE_FILE");
			service.stopRecording();
			break;
		case 8:
			AppUtils.showToast(service, "MSG_ERROR_CLOSE_FILE");
			service.stopRecording();
			break;
		case 2:
			AppUtils.showToast(service, "MSG_ERROR_GET_MIN_BUFFERSIZE");
			service.stopRecording();
			break;
		case 4:
			AppUtils.showToast(service, "MSG_ERROR_REC_START");
			service.stopRecording();
			break;
		case 5:
			AppUtils.showToast(service, "MSG_ERROR_AUDIO_RECORD");
			service.stopRecording();
			break;
		case 6:
			AppUtils.showToast(service, "MSG_ERROR_AUDIO_ENCODE");
			service.stopRecording();
			break;
		case 7:
			AppUtils.showToast(service, "MSG_ERROR_WRITE_FILE");
			service.stopRecording();
			break;
		}

		// Returning true for every code, known or not, marks each message as handled here.
		return true;
	}

	private final CallRecorderService service;
}
