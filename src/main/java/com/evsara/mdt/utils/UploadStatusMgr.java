/*
 * Receives network upload manager callbacks and forwards them to three optional delegates, each
 * null-checked so any can be left unset. Progress goes only to the current patient's pin, and the
 * button shows sync once per daemon run. The status delegate hears of pin changes or of
 * finalized-state flips.
 */
package com.evsara.mdt.utils;

import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.network.NetworkUploadManagerDelegate;
import com.evsara.mdt.test.TestMgr;

public class UploadStatusMgr implements NetworkUploadManagerDelegate {

	private boolean didShowUploadSyncIcon = false;
	private boolean didFinalize = true;
	/**
	 * Starts empty, so the first non-empty pin reported counts as a change when a status delegate
	 * is set.
	 */
	private String currentPin = "";
	
    private UploadProgressDelegate progressDelegate;
    private UploadStatusDelegate statusDelegate;
    private UploadButtonDelegate buttonDelegate;
	
	

	public UploadProgressDelegate getProgressDelegate() {
		return progressDelegate;
	}

	public void setProgressDelegate(UploadProgressDelegate progressDelegate) {
		this.progressDelegate = progressDelegate;
	}

	public UploadStatusDelegate getStatusDelegate() {
		return statusDelegate;
	}

	public void setStatusDelegate(UploadStatusDelegate statusDelegate) {
		this.statusDelegate = statusDelegate;
	}

	public UploadButtonDelegate getButtonDelegate() {
		return buttonDelegate;
	}

	public void setButtonDelegate(UploadButtonDelegate buttonDelegate) {
		this.buttonDelegate = buttonDelegate;
	}



	@Override
	public void updateProgressInforForPin_totalResponses_uploadedResponses_isFinalized(
	        String Pin, int totalResponsesCnt, int uploadedResponsesCnt,
	        boolean isFinalized) {
		
		Logger.log(2, "notifying of upload progress pin:{} total response cnt:{} uploaded response cnt:{} finalized:{}",
				Pin, totalResponsesCnt, uploadedResponsesCnt, isFinalized);
		
		String currPatientPin = TestMgr.getInstance().getCurrentPin();
		// Pin must be non-null, since equals is called on it.
		if(Pin.equals(currPatientPin) && progressDelegate != null) {
			progressDelegate.updateUploadProgress(uploadedResponsesCnt, totalResponsesCnt);
		}
		
		// The flag keeps the sync state from being re-sent on every progress callback until
		// updateWithUploadDaemonDidExit clears it.
		if(!didShowUploadSyncIcon && buttonDelegate != null) {
			buttonDelegate.changeUploadButtonForState(ButtonState.SYNC_IN_PROGRESS);
			didShowUploadSyncIcon = true;
		}
		
		if(statusDelegate != null && !Pin.equals(currentPin)) {
			currentPin = Pin;
			// Recording the finalized state here stops the next check from notifying a second time
			// for the same callback.
			didFinalize = isFinalized;
			statusDelegate.updateUploadStatusForPins(currentPin);
		}
		// Example: pin A unfinalized notifies as a new pin; A unfinalized again does nothing; A
		// finalized flips the flag and notifies again.
		if(didFinalize != isFinalized) {
			didFinalize = isFinalized;
			if(statusDelegate != null) {
	    		statusDelegate.updateUploadStatusForPins(currentPin);
			}
		}
	}
	
	@Override
	public void updateUploadServiceReachibilityState(boolean isReachable) {
		Logger.log(2, "notifying of upload service reachability, reachable:{}", isReachable);
		if(buttonDelegate != null) {
			if(isReachable) {
				buttonDelegate.changeUploadButtonForState(ButtonState.UPLOAD_NORMAL);
			} else { // not reachable.
				buttonDelegate.changeUploadButtonForState(ButtonState.NETWORK_WARNING);
			}
		}
	}
	

	@Override
	public void updateWithUploadDaemonDidExit(boolean didExit) {
		Logger.log(2, "Notifying of upload daemon exit and updating upload status button");
        if(buttonDelegate != null) {
                buttonDelegate.changeUploadButtonForState(ButtonState.UPLOAD_NORMAL);
        }
        // The didExit value is not consulted; clearing the flag lets the next progress callback
        // show the sync state again.
        didShowUploadSyncIcon = false;
	}

}
