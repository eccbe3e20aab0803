package com.evsara.mdt.media;

//Receives the result of a finished recording
public interface AudioRecorderDelegate {
	/**
	 * Called once a recording has finished. The flag reports whether it succeeded.
	 */
	void audioRecorderDidFinishRecording_successfully(AudioRecorder recorder, boolean success);
}
