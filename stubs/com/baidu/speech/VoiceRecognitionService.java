// Stand-in for the Baidu speech SDK's VoiceRecognitionService: a RecognitionService with no recogniser behind it,
// so every listening request ends with ERROR_CLIENT. Written from the app's calls only.
package com.baidu.speech;

import android.content.Intent;
import android.os.RemoteException;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.util.Log;

public class VoiceRecognitionService extends RecognitionService {

	private static final String TAG = "VoiceRecognitionService";

	@Override
	protected void onStartListening(Intent recognizerIntent, Callback listener) {
		try {
			listener.error(SpeechRecognizer.ERROR_CLIENT);
		} catch (RemoteException e) {
			Log.e(TAG, "error callback failed", e);
		}
	}

	@Override
	protected void onCancel(Callback listener) {
	}

	@Override
	protected void onStopListening(Callback listener) {
	}
}
