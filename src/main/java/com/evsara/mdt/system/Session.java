/*
 * Manages one test session's folder, named from the test code, local call and pin under the
 * sessions directory, and keeps the test descriptor in step with it. The constructor works out the
 * folder paths and may create the folder through startSession. writeResponse records each
 * response's dates in the descriptor. For non-audio responses it also writes the file into the
 * test folder and passes it to finalizeResponseMoveForUpload, which encrypts it into the session
 * folder. finalizeTest closes out the descriptor and queues the upload, and every descriptor
 * change runs openForExclusiveTransaction, commit and closeTransaction in that order.
 */
package com.evsara.mdt.system;

import android.text.TextUtils;

import com.dd.plist.NSArray;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.evsara.mdt.cryptor.CRC;
import com.evsara.mdt.cryptor.CryptorMgr;
import com.evsara.mdt.filesystem.FileMgr;
import com.evsara.mdt.filesystem.FileStructure;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.network.NetworkMgr;
import com.evsara.mdt.test.ExecutionDetour;
import com.evsara.mdt.test.TestDescriptor;
import com.evsara.mdt.test.TestMgr;
import com.evsara.mdt.test.responses.AudioResponse;
import com.evsara.mdt.test.responses.PlainTextResponse;
import com.evsara.mdt.test.responses.Response;
import com.evsara.mdt.utils.QueueTask;
import com.evsara.mdt.utils.Stopwatch;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Session {

	private Date startTime =new Date();
	private String testCode;

	private String sessionId;

	private List responses;

	private String status;

	private String localCall;

	private String pin;

	private String masterCall;

	/**
	 * Test folder from TestMgr.getTestPath where clear response files are written before
	 * encryption; fixed at construction.
	 */
	private String responsesStoreFolder=null;

	/**
	 * Full path of this session's folder, e.g. the sessions directory plus "T1_CALL_42";
	 * finalizeTest and finalizeResponseMoveForUpload act on disk only when it exists.
	 */
	private String sessionDirectory=null;

	private static final String PATH_ELEMENT_SEPARATOR = "_";

	/**
	 * The session folder is created only when a master call is given or the test is being
	 * preloaded; otherwise the paths are set but nothing is made on disk. Status starts as the
	 * active call state name.
	 */
	public Session(String localCall,String testCode, String pin, String masterCall, boolean isPreloadingTest) {
		setStatus(TestMgr.getCallStateActiveName());
		this.localCall=localCall;
		this.pin=pin;
		this.testCode = testCode;
		this.masterCall=masterCall;
		responsesStoreFolder=TestMgr.getTestPath(this.testCode, this.pin);
		sessionDirectory=formSessionFolderPath_localCall(testCode,pin,localCall);

		if(this.masterCall!=null || isPreloadingTest){
			Logger.log(2,"master call provided or Pre-downloading the test,  creating session directory");
			// startSession receives the current test's master call, which overwrites the
			// masterCall field set above, so TestMgr must already have a current test at this
			// point.
			startSession(TestMgr.getInstance().getCurrentTest().getTestRepresentation().getMasterCall());
		}else {
			Logger.log(4,"Unable to create session directory in {}, no master call available",sessionDirectory);
		}
		if(FileMgr.isFolder(sessionDirectory)){
			Logger.log(3, "Session directory exist!! {}", sessionDirectory);
		}
	}

	public Session(String localCall,String testCode, String pin, String masterCall) {
		this(localCall, testCode, pin, masterCall, false);
	}

	// get the pin
	public static String extractPinFromSessionFolderName(String sessionFolderName) {
		// Takes the last "_"-separated part of the folder name, so "T1_CALL_42" and "CALL_42" both
		// give "42"; a name without "_" gives null.
		String retval = null;
		String sessionCode = FileMgr.getLastPathComponent(sessionFolderName);

		if (sessionCode.contains(Session.PATH_ELEMENT_SEPARATOR)) {
			String[] sessionCodeComponents = sessionCode
					.split(Session.PATH_ELEMENT_SEPARATOR);
			retval = sessionCodeComponents[sessionCodeComponents.length - 1];
		}
		return retval;
	}

	// get testcode
	public static String extractTestCodeFromSessionFolderName(String sessionFolderName) {
		String retval = null;
		String sessionCode = FileMgr.getLastPathComponent(sessionFolderName);

		if (sessionCode.contains(Session.PATH_ELEMENT_SEPARATOR)) {
			String[] sessionCodeComponents = sessionCode
					.split(Session.PATH_ELEMENT_SEPARATOR);
			// Only a three-part name carries a test code; "CALL_42" has two parts and yields null,
			// as does any name whose local call itself contains "_".
			if (sessionCodeComponents.length == 3) {
				retval = sessionCodeComponents[0];
			}
		}
		return retval;
	}

	// return file path
	public static String formSessionFolderPath_localCall(String testCode, String pin, String localCall) {
		return String.format("%s/%s", FileStructure.getInstance().getMDTVarSessionsDirectory(), formSessionFolderName_localCall(testCode, pin, localCall));
	}

	// file name
	public static String formSessionFolderName_localCall(String testCode, String pin, String localCall) {
		// An empty or null test code drops both its prefix and separator, giving "CALL_42" instead
		// of "T1_CALL_42", which is why the extractors treat two-part names as having no test
		// code.
		return String.format("%s%s%s%s",(!TextUtils.isEmpty(testCode)? testCode + Session.PATH_ELEMENT_SEPARATOR: ""), localCall,Session.PATH_ELEMENT_SEPARATOR, pin);
	}

	/**
	 * Returns true only if it created the folder; an existing folder and a failed mkdir both
	 * return false, and only the failed mkdir returns before the descriptor read below.
	 */
	public boolean startSession(String masterCall) {
		boolean retval = true;
		this.masterCall = masterCall;

		if (!FileMgr.isFolder(sessionDirectory)) {
			retval = FileMgr.mkdirWithPath(sessionDirectory, true);

			if (!retval) {
				Logger.log(5,
						"error creating session director:{}", sessionDirectory);
				return false;
			} else {
				Logger.log(3,
						"session folder:{} created", sessionDirectory);
			}
		} else {
			Logger.log(4,
					"session folder:{} exists, proceeding ...", sessionDirectory);
			retval = false;
		}

		// The read-only copy is fetched just to log the descriptor; nothing in it is changed.
		TestDescriptor temp = TestDescriptor.getReadOnlyCopy(TestMgr.getTestPath(testCode, pin));
		if (temp != null) {
			Logger.log(3, "Session startSession. TestDescriptor={}", temp);
		}

		return retval;
	}

	/**
	 * Always returns true. When the session folder is missing it only logs; otherwise it writes
	 * the final call state and end date, releases the test's queue resources, and only for a test
	 * that is not cancelled queues the upload and sends the finished notification.
	 */
	public boolean finalizeTest() {

		// Computed from the current test before the folder check, so a current test must exist
		// even when no other work follows.
		String finalTestCallState = TestMgr.getInstance().getCurrentTest().getEffectiveCallState(TestMgr.getCallStateCompletedName());

		boolean finalizeStatus = true;
		if (FileMgr.isFolder(sessionDirectory)) {
			TestDescriptor temp = TestDescriptor.openForExclusiveTransaction(TestMgr.getTestPath(testCode, pin));
			if (temp != null) {
				temp.setCallState(finalTestCallState);
				temp.setEndDate(new NSDate(new Date()));
				temp.commit();
				temp.closeTransaction();
				Logger.log(3, "Session finalizeTest. TestDescriptor={}", temp);
			}

			// release all resources
			TestMgr.getInstance().currentExecutionQueue.releaseUniqueueResources(TestMgr.getInstance().getCurrentTest().getTestPath());

			Logger.log(2,
					"set call status to:{} in test descriptor",
					finalTestCallState);
			Logger.log(3,
					"finalizing test ... set call state to :{} and setting high-priority upload task",
					finalTestCallState);

			if (!TestMgr.getInstance().getCurrentTest().isCancelled()) {
				// The task carries only the session folder name, e.g. "T1_CALL_42", at maximum
				// priority.
				QueueTask uploadTask = new QueueTask("upload-session-responses-task",
						QueueTask.MDTQueueTask_Type.ResponseUpload,
						QueueTask.MDTQueueTask_Command.UploadSessionResponses,
						QueueTask.MDTQueueTask_Priority.MAX,
						Session.formSessionFolderName_localCall(testCode,
								pin, localCall));

				QueueTask returnedTask = NetworkMgr.getInstance().getUploadMgr()
						.getUploadTaskQueue().enqueue(uploadTask);

				// An enqueue that hands back the same task object is taken as a rejection; null or
				// a different task counts as scheduled.
				if (returnedTask != null && returnedTask == uploadTask) {
					Logger.log(4,
							"high-priority task for session id:{} rejected",
							Session.formSessionFolderName_localCall(testCode,
									pin, localCall));
				} else {
					Logger.log(2,
							"high-priority task for uploading session:{} scheduled",
							Session.formSessionFolderName_localCall(testCode,
									pin, localCall));
				}

				// send finished state update notification
				NetworkMgr.getInstance().getTestStateUpdateMgr().sendFinishedStateNotification(
								testCode, pin,"");
				Logger.log(3,
						"sending FINISHED state update notification");
			}
		} else {
			Logger.log(2,
					"finalizing test ... no action taken as local call folder does not exist");
		}

		return finalizeStatus;
	}

	/**
	 * Always returns true. The clear file is read from the test folder; with encryption on it is
	 * encrypted into the session folder as name.crc16, and the clear copy is deleted whether or
	 * not encryption succeeds.
	 */
	public boolean finalizeResponseMoveForUpload(String responseFileName)
			throws IOException {

		// clear response file path in the test folder
		String clearResponseFilePath = responsesStoreFolder + "/" + responseFileName;
		// encrypted response filepath for moving
		String encryptedResponseFilePathInSession = sessionDirectory + "/" + responseFileName;

		if (FileMgr.isFolder(sessionDirectory)) {

			int crc16 = 0;
			try {
				// If the CRC cannot be computed the suffix falls back to 0, so "3.7.txt" becomes
				// "3.7.txt.0"; with a CRC of 4660 it would be "3.7.txt.4660".
				crc16 = CRC.CRC16WithFile(clearResponseFilePath);
			} catch (IOException e) {
				Logger.log(5,
						"Error calculating crc16 for file {}", responseFileName, e);
			}

			String encryptedResponseFileNameInSession = String.format(Locale.US, "%s.%d", FileMgr.getLastPathComponent(clearResponseFilePath), crc16);

			// Test-folder path under the CRC-suffixed name, passed to encryptAndMoveFile alongside
			// the matching session-folder target.
			String sessionResponseFilePath = responsesStoreFolder + "/" + encryptedResponseFileNameInSession;
			String encryptedResponseFilePath = sessionDirectory + "/" + encryptedResponseFileNameInSession;

			Logger.log(2, "clear response filepath:{} encrypted response file path:{} session upload file path:{}  crc16:{}", clearResponseFilePath,
							sessionResponseFilePath, encryptedResponseFilePathInSession, crc16);


			// increment the response count in descriptor
			TestDescriptor temp = TestDescriptor.openForExclusiveTransaction(TestMgr.getTestPath(testCode, pin));
			// The count is raised before encryption runs, so it also counts responses whose
			// encryption later fails.
			if (temp != null) {
				int responseCount = temp.getResponseCnt() + 1;
				temp.setResponseCnt(new NSNumber(responseCount));
				temp.commit();
				temp.closeTransaction();
			}

			if (ExecutionDetour.isEncryptionForResponses()) {
				Logger.log(
						2,
						"clear response filepath:{} encrypted response filepath:{} session upload filepath:{}",
						clearResponseFilePath, sessionResponseFilePath,
						encryptedResponseFilePath);
				Stopwatch sw = new Stopwatch();
				sw.start();
				// The final 3 is the value the failure log reports as the number of attempts.
				boolean result = CryptorMgr.encryptAndMoveFile(
						clearResponseFilePath, sessionResponseFilePath,
						encryptedResponseFilePath, 3);

				if (result) {
					sw.stop();
					Logger.log(
							2,
							"CRYPT: response file {} encrypted in {} and moved for upload to:{}",
							FileMgr.getLastPathComponent(clearResponseFilePath),
							sw.getRuntimeInString(), encryptedResponseFilePath);
					// remove the clear file path
					FileMgr.rmFile(clearResponseFilePath);
					Logger.log(2,
							"clear response file:{} removed",
							clearResponseFilePath);
				} else {
					sw.stop();
					Logger.log(
							5,
							"response file {} could not be encrypted/moved after {} attempts ... giving up",
							clearResponseFilePath, 3);
					Logger.log(4,
							"removing clear file:{}", clearResponseFilePath);
					FileMgr.rmFile(clearResponseFilePath);
				}
			} else {
				// With encryption off the clear file stays in the test folder and nothing is
				// moved.
				Logger.log(5,
						"don't know what to do - encryption not enabled for responses");
			}

		} else {
			Logger.log(5,
					"Session Folder does not exist {} for response file {}",
					sessionDirectory, responseFileName);

			// responses "8.5020.au" and "8.5021.au" are not removed
			if (!responseFileName.equalsIgnoreCase("8.5020.au")
					&& !responseFileName.equalsIgnoreCase("8.5021.au")) {
				Logger.log(2,
						"session directory:{} for pin:{} does not exist ... deleting response {}",
						sessionDirectory, pin, responseFileName);

				FileMgr.rmFile(clearResponseFilePath);
			}
		}

		return true;
	}

	/**
	 * Substitutes the current time for a missing date so each descriptor entry gets two real
	 * dates.
	 */
	public Date returnNonNullDate(Date date){
		if(date==null)
			return new Date();
		else
			return date ;
	}

	/**
	 * The file name is group.item plus an extension by type: audio uses its own extension, plain
	 * text .txt and anything else .xml, e.g. group 3 item 7 text gives "3.7.txt". The name also
	 * keys the descriptor's responses dictionary, so a repeat answer to the same item replaces its
	 * dates.
	 */
	public void writeResponse(Response response) throws IOException {
		boolean responseIsAudioResponse = response instanceof AudioResponse;

		String itemFileName = null;

		if (responseIsAudioResponse) {
			itemFileName = String.format(Locale.US, "%d.%d.%s", response.getGroupId().intValue(), response.getItemId().intValue(), ((AudioResponse) response).getAudioExtension());
		} else if (response instanceof PlainTextResponse) {
			itemFileName = String.format(Locale.US, "%d.%d.txt", response.getGroupId().intValue(), response.getItemId().intValue());
		} else {
			itemFileName = String.format(Locale.US, "%d.%d.xml", response.getGroupId().intValue(), response.getItemId().intValue());
		}

		TestDescriptor temp = TestDescriptor.openForExclusiveTransaction(TestMgr.getTestPath(testCode, pin));
		if (temp != null) {
			NSDictionary responsedic = temp.getResponses();
			NSArray values = new NSArray(2);
			values.setValue(0,new NSDate(returnNonNullDate(response.getStartDate())));
			values.setValue(1, new NSDate(returnNonNullDate(response.getEndDate())));

			responsedic.put(itemFileName, values);
			temp.setResponses(responsedic);
			temp.commit();
			temp.closeTransaction();
		}

		// NOTE: WE WANT TO CREATE THE XML FOR ALL THE RESPONDED ITEM EXCEPT THE AUDIO ITEM
		if(!responseIsAudioResponse){
			// write response to xml file
			String responseFileName = responsesStoreFolder + "/" + itemFileName;
			// The file must be in the test folder before finalizeResponseMoveForUpload runs, since
			// that method reads it from there by name.
			FileMgr.writeStringToFile(response.toXML(), new File(responseFileName));

			Logger.log(2, "Writing xml/txt file for {}", itemFileName);

			// move it to upload location
			finalizeResponseMoveForUpload(itemFileName);
		}else{
			// Audio responses only get the descriptor entry here; no file is written or moved.
			Logger.log(2, "audio response no need to write the xml");
		}
	}

	public List getResponses() {
		return this.responses;
	}

	public void setResponses(List responses) {
		this.responses = responses;
	}

	public String getStatus() {
		return this.status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getResponsesStoreFolder() {
		return responsesStoreFolder;
	}
}
