/*
 * Loads, validates and starts a TELL exam, then turns its definition into an ordered queue of
 * execution units. load decides whether a locally stored definition can be reused by checking the
 * stored descriptor's test code, call state and master call id; otherwise it cleans the pin's test
 * space and calls downloadTestDefinition, which fetches the definition into a temporary file,
 * builds the representation and moves the file under the pin's folder. startTest then registers
 * the exam with the server and records the master call, start date and call state in the test
 * descriptor. load also maps every resource id to its key for the resource manager, pins the
 * resources already on the device and queues the missing ones for download. build must run after a
 * successful load, because it reads testRepresentation to provision each resource and to append
 * calibration, instruction, breather and item units, counting questions and writing the total back
 * to the descriptor.
 */
package com.melvivik.tell.test;

import android.content.res.AssetFileDescriptor;

import com.dd.plist.NSDate;
import com.dd.plist.NSNumber;
import com.melvivik.tell.TellApplication;
import com.melvivik.tell.test.items.TELLBreatherScreen;
import com.melvivik.tell.test.items.TELLCalibInstruction;
import com.melvivik.tell.test.items.TELLInstructionVideo;
import com.melvivik.tell.test.items.TELLItem;
import com.melvivik.tell.test.items.TELLItemActBySpeaking;
import com.melvivik.tell.test.items.TELLItemAnswerTheQuestion;
import com.melvivik.tell.test.items.TELLItemAudioResponse;
import com.melvivik.tell.test.items.TELLItemCompleteSentence;
import com.melvivik.tell.test.items.TELLItemCompleteSentence3Word;
import com.melvivik.tell.test.items.TELLItemDescribePicture;
import com.melvivik.tell.test.items.TELLItemDescribeVideo;
import com.melvivik.tell.test.items.TELLItemDrawTextCELDT;
import com.melvivik.tell.test.items.TELLItemDrawTextLW;
import com.melvivik.tell.test.items.TELLItemFindErrors;
import com.melvivik.tell.test.items.TELLItemLetterSoundCorrespondence;
import com.melvivik.tell.test.items.TELLItemListenWatchExplain;
import com.melvivik.tell.test.items.TELLItemMoveText;
import com.melvivik.tell.test.items.TELLItemNameObject;
import com.melvivik.tell.test.items.TELLItemPassageRetell;
import com.melvivik.tell.test.items.TELLItemPickPicture;
import com.melvivik.tell.test.items.TELLItemReadAlong;
import com.melvivik.tell.test.items.TELLItemReadAloud;
import com.melvivik.tell.test.items.TELLItemReadAnsSumm;
import com.melvivik.tell.test.items.TELLItemReadTheSentence;
import com.melvivik.tell.test.items.TELLItemReadTouchMove;
import com.melvivik.tell.test.items.TELLItemReadWords;
import com.melvivik.tell.test.items.TELLItemRecognizeLetter;
import com.melvivik.tell.test.items.TELLItemTouchMoveObject;
import com.melvivik.tell.test.items.TELLItemWordLevelClozeItem;
import com.melvivik.tell.test.items.TELLItemWordRecognition;
import com.melvivik.tell.test.items.TELLMicCalibration;
import com.melvivik.tell.test.items.TELLVolumeCalibration;
import com.melvivik.tell.test.items.TestItemRepresentation;
import com.melvivik.tell.test.representation.TELLImageResource;
import com.melvivik.tell.test.representation.TELLResource;
import com.melvivik.tell.test.representation.TELLSection;
import com.melvivik.tell.test.representation.TELLSectionItem;
import com.melvivik.tell.test.representation.TELLTestRepresentation;
import com.melvivik.tell.utils.TellTestUtils;
import com.evsara.mdt.filesystem.FileMgr;
import com.evsara.mdt.filesystem.OutOfDiskSpaceException;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.network.operations.AssetDownloadUrl;
import com.evsara.mdt.network.operations.DownloadExam;
import com.evsara.mdt.network.operations.StartExam;
import com.evsara.mdt.network.reachability.Reachability;
import com.evsara.mdt.network.utils.ServiceResponse;
import com.evsara.mdt.resources.SystemResource;
import com.evsara.mdt.resources.SystemResourceMgr;
import com.evsara.mdt.system.Result;
import com.evsara.mdt.test.ExecutionDetour;
import com.evsara.mdt.test.ExecutionQueue;
import com.evsara.mdt.test.ExecutionUnit;
import com.evsara.mdt.test.Test;
import com.evsara.mdt.test.TestDescriptor;
import com.evsara.mdt.test.TestMgr;
import com.evsara.mdt.utils.Stopwatch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * TELL-specific Test whose shared state is testRepresentation, set by load or
 * downloadTestDefinition and read by startTest and build, plus the inherited pin, paths,
 * isTestLocal flag and question counter that these methods update in turn.
 */
public class TELLTest extends Test {


    /**
     * Per-test record of which item types have already shown their instructions; hasBeenPresented
     * both answers the question and marks the type as shown, so callers should ask once per item
     * they present.
     */
    public static class TELLTestInstructions {
        private boolean itemAudioResponseHasBeenPresented = false;
        private boolean itemFindErrorsHasBeenPresented = false;
        private boolean itemDescribePicHasBeenPresented = false;
        private boolean itemCompleteSentenceHasBeenPresented = false;

        /**
         * Each flag from here to the end of the block is read and then set by exactly one case of
         * hasBeenPresented, and stays true until reset is called.
         */
        private boolean itemReadTouchMoveHasBeenPresented = false;
        private boolean itemOrderSentenceHasBeenPresented = false;
        private boolean itemReadAnsSumHasBeenPresented = false;
        private boolean itemPassageRetellHasBeenPresented = false;
        private boolean itemDrawTextHasBeenPresented = false;

        /**
         * Clears all nine flags, so the next hasBeenPresented call for any tracked type answers
         * false again and the instruction is shown once more.
         */
        public void reset() {
            itemAudioResponseHasBeenPresented = false;
            itemFindErrorsHasBeenPresented = false;
            itemDescribePicHasBeenPresented = false;
            itemCompleteSentenceHasBeenPresented = false;

            itemReadTouchMoveHasBeenPresented = false;
            itemOrderSentenceHasBeenPresented = false;
            itemReadAnsSumHasBeenPresented = false;
            itemPassageRetellHasBeenPresented = false;
            itemDrawTextHasBeenPresented = false;
        }

        /**
         * Answers whether the instruction for this item type was already shown, marking it as
         * shown as a side effect for five types. Example for READ_TOUCH_MOVE after reset: the
         * first call finds the flag false, sets it and returns false; every later call returns
         * true until reset.
         */
        public boolean hasBeenPresented(TestItemRepresentation item) {
            switch(item) {
                // AUDIO_RESPONSE answers true on every call without touching any flag.
                case AUDIO_RESPONSE:
                    return true;
                // These three types leave the switch and reach the final return false on every
                // call; their flags are not changed here.
                case FIND_ERRORS:
                case DESCRIBE_PICTURE:
                case COMPLETE_SENTENCE:
                    break;
                case READ_TOUCH_MOVE:
                    if (itemReadTouchMoveHasBeenPresented) return true;
                    itemReadTouchMoveHasBeenPresented = true;
                    return false;
                case READ_AND_SUMM:
                    if (itemReadAnsSumHasBeenPresented) return true;
                    itemReadAnsSumHasBeenPresented = true;
                    return false;
                case PASSAGE_RETELL:
                    if (itemPassageRetellHasBeenPresented) return true;
                    itemPassageRetellHasBeenPresented = true;
                    return false;
                case DRAW_TEXT_CELDT:
                    if (itemDrawTextHasBeenPresented) return true;
                    itemDrawTextHasBeenPresented = true;
                    return false;
                // MOVE_TEXT is tracked by the order-sentence flag rather than a flag named after
                // the type.
                case MOVE_TEXT:
                    if (itemOrderSentenceHasBeenPresented) return true;
                    itemOrderSentenceHasBeenPresented = true;
                    return false;
            }
            // Reached by the three break cases above and by every enum value not listed in the
            // switch.
            return false;
        }
    }

    /**
     * One instance per test; getTestInstructions hands out this same object, so the flags persist
     * across all items presented for this test.
     */
    private TELLTestInstructions testInstructions = new TELLTestInstructions();

    /**
     * Null until load or downloadTestDefinition builds it from a definition file; startTest and
     * build dereference it without a check, so they rely on load having returned true.
     */
    private TELLTestRepresentation testRepresentation;


    /**
     * Only forwards to the Test constructor; no definition is read and testRepresentation stays
     * null until load runs.
     */
    public TELLTest(String testId, String accessCode, SystemResourceMgr resourceMgr) throws IOException {
        super(testId, accessCode, resourceMgr);
    }

    @Override
    public TELLTestRepresentation getTestRepresentation() {
        return testRepresentation;
    }

    public TELLTestInstructions getTestInstructions() {
        return testInstructions;
    }

    /**
     * Fetches the definition when the service is reachable and the network is not disabled,
     * validates it by building the representation, and relocates it under the pin's folder.
     * Returns true on success, when a failed download falls back to a restored local definition,
     * or when offline with a local test; otherwise fills result with an error and returns false.
     */
    @Override
    public boolean downloadTestDefinition(Result result) throws IOException {

        // Both conditions must hold to use the network; if either fails the else branch decides
        // between the stored definition and an error.
        if (Reachability.getInstance().isServiceReachable(DownloadExam.getActiveServiceUrl()) && !ExecutionDetour.isNetworkDisabled()) {
            try {
                // backup the test definition (if one was downloaded before)
                if (this.getPin() != null) {
                    // The existing definition is backed up before anything else, so that the
                    // cleanup at the end can restore it if the download or parsing fails.
                    backupTestDefinitionFile(this.getTestDefinitionFilepath());
                }

                // do network access to download test definition
                DownloadExam downloadExamOp = new DownloadExam();
                // The URL is built from the test ID and access code; for the test ID 11111111 it
                // is rebuilt with a different fixed ID, while paths below still use getTestID.
                downloadExamOp.setUrl(getTestID(), getAccessCode());
                if(getTestID().equals("11111111")){
                    downloadExamOp.setUrl("63994852", getAccessCode());
                }
                Logger.log(3, "network present, downloading test definition for testId:{} with url:{}", getTestID(), downloadExamOp.getUrl());

                // The download lands in a temp file with a random UUID name, so a bad response
                // never overwrites the stored definition; it is moved or deleted later in this
                // method.
                String tmpDownloadFilepath = File.createTempFile(UUID.randomUUID().toString(), "").getPath();
                ServiceResponse serviceResponse = downloadExamOp.execute(tmpDownloadFilepath);

                Logger.log(3, "test_definition_download_time_sec={}",downloadExamOp.getStopwatch().getRuntimeInSeconds());
                // On a failed response the pin falls back to the test ID and the error is
                // registered before deciding whether to report it now.
                if (!serviceResponse.isSuccess()) {
                    // establish the pin
                    this.setPIN(getTestID());

                    // register the exception
                    TestMgr.getInstance().handleNetworkServiceError(serviceResponse, getPin());

                    // interpret the error received; a retryable error falls through to the cleanup below
                    if (!serviceResponse.getIsTryAgain()) {
                        Logger.log(3, "interpreted as Network Service Error, will report this error to the user:{}", serviceResponse.getError());
                        // Only non-retryable errors return here; a retryable one drops to the
                        // cleanup block, which restores a local backup or reports the error.
                        return com.evsara.mdt.system.Error.translate2MDTError(serviceResponse.getError(), serviceResponse.getServiceError(), result);
                    }

                } else {
                    Logger.log(3, "received test definition file from {}, saved it to {}", downloadExamOp.getUrl(), tmpDownloadFilepath);

                    // attempt to instantiate the test representation in memory
                    testRepresentation = TELLTestMgr.buildTestRepresentation(tmpDownloadFilepath);

                    // proceed based on the test representation properties
                    if (testRepresentation == null) {
                        // The temp file is left in place here and removed by the cleanup block
                        // below, which runs because testRepresentation is null.
                        Logger.log(5, "could not retrieve pin from the test definition");

                        // back up the already downloaded test definition for the specific test (if any)
                        if (this.getPin() != null) {
                            backupTestDefinitionFile(getTestDefinitionFilepath());
                        }
                    } else {

                        // check the pin contained in it with the test ID
                        // find if the test is local, check the already downloaded test definition for the specific pin  (if any)
                        String testIdPin = testRepresentation.getIdentifier();
                        Logger.log(2, "PIN:{} extracted from test definition file", testIdPin);
                        // A local test whose stored pin matches the received one keeps its test
                        // space as it is; nothing is deleted or rewritten.
                        if (isTestLocal && testIdPin.equals(getPin())) {
                            Logger.log(3, "testID and received PIN match locally stored test settings");

                        } else {
                            if (isTestLocal) {

                                // clean the testID file that holds the pin
                                Logger.log(4, "test is local, but the received pin:{} is different from existing:{} for testID:{} ... will clean the testID file and pin folder", testIdPin, this.getPin(), getTestID());
                                // The testID file is rewritten with the new pin only when it does
                                // not already hold it; it is removed first so the new content
                                // replaces the old file.
                                if (!TestMgr.isTestIdSameAsPin_pin(getTestID(), getPin())) {
                                    FileMgr.rmFileIfExists(TestMgr.getTestIdPath(getAccessCode(), getTestID()));
                                    FileMgr.writeStringToFile(testIdPin, new File(TestMgr.getTestIdPath(getAccessCode(), getTestID())));
                                    Logger.log(3, "created clean testID file at:{}", TestMgr.getTestIdPath(getAccessCode(), getTestID()));
                                }

                                // remove the pin directory
                                TestMgr.deleteTestSpace(getAccessCode(), getPin());

                                // create appropriate test space
                                TestMgr.createTestSpace(getAccessCode(), testIdPin);
                                // At this point the old pin's folder has been deleted and an empty
                                // test space exists for the received pin.
                                Logger.log(3, "created pin folder for pin:{}", testIdPin);

                            } else {
                                Logger.log(3, "test is not local");

                                // update the test id to point to the desired pin
                                if (!TestMgr.isTestIdSameAsPin_pin(getTestID(), testIdPin)) {
                                    // For a non-local test the testID file is only written when it
                                    // does not already point to the received pin, so repeated
                                    // downloads leave it alone.
                                    FileMgr.writeStringToFile(testIdPin, new File(TestMgr.getTestIdPath(getAccessCode(), getTestID())));
                                    Logger.log(3, "created clean testID file at:{}", TestMgr.getTestIdPath(getAccessCode(), getTestID()));
                                }

                                // create the pin directory
                                if (TestMgr.createTestFolder(getAccessCode(), testIdPin)) {
                                    Logger.log(3, "created pin folder for pin:{}", testIdPin);
                                } else {
                                    Logger.log(4, "could not create folder for pin:{}", testIdPin);
                                }
                            }
                        }

                        // establish the pin and path folder for the test
                        this.setPIN(testIdPin);
                        // Both paths are derived from the access code and the pin just set, so
                        // they must follow setPIN; the test definition path lives inside the new
                        // pin's folder.
                        this.setTestPath(TestMgr.getTestPath(getAccessCode(), getPin()));
                        this.setTestDefinitionFilepath(TestMgr.getTestDefinitionPath(getAccessCode(), getPin()));
                        Logger.log(3, "setting test path to {}", this.getTestPath());

                        // remove the old test def if it existed
                        Logger.log(1, "removing old test definition file (if exists) from {}", this.getTestDefinitionFilepath());
                        // The old definition is removed before the move, so after this step the
                        // pin folder holds only the freshly downloaded file and the temp file no
                        // longer exists.
                        FileMgr.rmFileIfExists(this.getTestDefinitionFilepath());

                        Logger.log(1, "moving tmp test definition file:{} to:{}", tmpDownloadFilepath, this.getTestDefinitionFilepath());
                        FileMgr.mvFile(tmpDownloadFilepath, this.getTestDefinitionFilepath());

                        Logger.log(3, "establishing test definition file in {}", this.getTestDefinitionFilepath());
                    }
                }


                // if the download failed or the representation could not be built
                if (!serviceResponse.isSuccess() || testRepresentation == null) {
                    // The temp file is deleted in both branches, whether the response failed or
                    // the parse did.
                    FileMgr.rmFileIfExists(tmpDownloadFilepath);
                    if (isTestLocal) {
                        Logger.log(4, "error in getting test definition for pin %@, test is local ... restoring backed up test definition", getPin());
                        FileMgr.rmFileIfExists(tmpDownloadFilepath);
                        // The backup taken at the start is put back, and the method then falls
                        // through to return true, so load continues with the previously stored
                        // definition.
                        restoreBackupTestDefinitionFile(this.getTestDefinitionFilepath());
                        Logger.log(3, "backup test definition restored for pin:{}", this.getPin());
                    } else {
                        Logger.log(5, "test is Not local and download failed, error:{}", serviceResponse.getError());
                        Logger.log(3, "removing test definition file:{}", this.getTestDefinitionFilepath());
                        FileMgr.rmFileIfExists(tmpDownloadFilepath);

                        // A non-local test has no definition to fall back to, so the service error
                        // is translated into result and false is returned.
                        return com.evsara.mdt.system.Error.translate2MDTError(serviceResponse.getError(), serviceResponse.getServiceError(), result);
                    }
                }
            } catch (ConnectException e) {
                Logger.log(5, "Network is unreachable in Start exam call ", e);
                // Handler order matters: ConnectException is a SocketException and both are
                // IOExceptions, so the more specific handlers must come before the general
                // IOException one.
                return com.evsara.mdt.system.Error.fillMDTError(com.evsara.mdt.system.Error.NoNetworkConnection_ID(), result);
            } catch (SocketException e) {
                Logger.log(5, "Error in Start exam", e);
                return com.evsara.mdt.system.Error.fillMDTError(com.evsara.mdt.system.Error.NetworkServiceError_ID(), result);
            } catch (OutOfDiskSpaceException e) {
                Logger.log(5, "Error in Start exam", e);
                return com.evsara.mdt.system.Error.fillMDTError(com.evsara.mdt.system.Error.NotEnoughFreeSpaceOnDevice_ID(), result);
            } catch (IOException e) {
                Logger.log(5, "Error in Start exam", e);
                // Any other I/O failure during download, parsing or file moves is reported as an
                // unknown error.
                return com.evsara.mdt.system.Error.fillMDTError(com.evsara.mdt.system.Error.UnknownError_ID(), result);
            }

        } else {
            // Without network a local test simply keeps its stored definition and the method
            // returns true.
            if (isTestLocal) {
                Logger.log(3, "no network access, using the locally stored test definition for pin {}", getPin());
            } else {
                if (!ExecutionDetour.isNetworkDisabled())
                {
                    Logger.log(5, "No network connectivity, must download test definition for pin {}", getPin());
                    // Network is expected but unreachable, so the user gets a no-network error.
                    return com.evsara.mdt.system.Error.fillMDTError(com.evsara.mdt.system.Error.NoNetworkConnection_ID(), result);
                }
                else{
                    Logger.log(5, "No network connectivity and network disabled flag set but must download td for pin, will report wrong pin {}", getPin());
                    // With network deliberately disabled and no local definition, the failure is
                    // reported as a wrong pin instead of a connection problem.
                    return com.evsara.mdt.system.Error.fillMDTError(com.evsara.mdt.system.Error.WrongPin_ID(), result);
                }
            }
        }
        // Reached after a successful download, after a restore from backup, or offline with a
        // local test.
        return true;
    }

    /**
     * Registers the exam with the server once and writes the start data into the descriptor.
     * Returns true without any network call when the test is already started or is a dry run.
     */
    @Override
    public boolean startTest(Result result) throws IOException {
        // isTestStarted is set at the end of this method or by load when it finds an active
        // descriptor, so a resumed test never calls the service again.
        if (isTestStarted() || testRepresentation.getIsDryRun()) {
            // nothing to do
            return true;
        }

        // do network access to start test
        try {
            StartExam startMEExamOp = new StartExam();
            // The request carries access code, pin, local call id, the definition's server field
            // parsed as a decimal long, and the device name.
            startMEExamOp.setUrl(this.getAccessCode(), this.getPin(), testRepresentation.getLocalCall(), Long.parseLong(testRepresentation.getTelServer()), com.evsara.mdt.system.System.getDeviceName());
            ServiceResponse serviceResponse = startMEExamOp.execute();
            if (!serviceResponse.isSuccess()) {
                TestMgr.getInstance().handleNetworkServiceError(serviceResponse, getPin());
                Logger.log(5, "error in start test, error:{}", serviceResponse.getError());

                // Service errors are registered with TestMgr and then translated into result;
                // nothing is written to the descriptor.
                return com.evsara.mdt.system.Error.translate2MDTError(serviceResponse.getError(), serviceResponse.getServiceError(), result);
            } else {


                // save the master call
                String masterCall = serviceResponse.getMastercall() == null ? null : serviceResponse.getMastercall().toString();
                // A missing master call is treated as an error because the descriptor and later
                // runs depend on it.
                if (masterCall == null) {
                    Logger.log(5, "error in start test, mastercall is null");

                    return com.evsara.mdt.system.Error.fillMDTError(com.evsara.mdt.system.Error.IncorrectMasterCall_ID(), result);

                } else {
                    // The master call is kept on the representation, which then supplies it to the
                    // descriptor below.
                    testRepresentation.setMasterCall(masterCall);
                }

                // establish the call state
                String effectiveCallState = getEffectiveCallState(TestMgr.getCallStateActiveName());

                // need to establish an exclusive transaction with the test descriptor for further updates
                TestDescriptor testDescriptor = new TestDescriptor(this.getTestPath());
                // The descriptor built on the line above is replaced by the one returned from
                // openForExclusiveTransaction; null means the transaction could not be opened.
                testDescriptor = TestDescriptor.openForExclusiveTransaction(this.getTestPath());


                if (testDescriptor != null) {

                    // Identity fields are stored alongside the calls so load can later compare the
                    // stored test code with the access code.
                    testDescriptor.setTestID(getTestID());
                    testDescriptor.setPin(getPin());
                    testDescriptor.setTestCode(getAccessCode());

                    // register the important data
                    testDescriptor.setMasterCallId(testRepresentation.getMasterCall());
                    testDescriptor.setLocalCallId(testRepresentation.getLocalCall());
                    testDescriptor.setStartDate(new NSDate(new Date()));
                    testDescriptor.setCallState(effectiveCallState);
                    // numOfQuestions may not be final yet; build counts the items and rewrites
                    // this value when it runs.
                    testDescriptor.setNumberOfQuestions(new NSNumber(numOfQuestions));

                    // actually save the descriptor
                    testDescriptor.commit();

                    // close descriptor transaction
                    testDescriptor.closeTransaction();

                    // indicate this test as started, so that we do not try to repeat again
                    setTestStarted(true);

                    // The descriptor has been committed and its transaction closed before the test
                    // is marked as started.
                    Logger.log(3, "started test:{} with local call:{} and master call:{} and effective call state:{}", getPin(), testRepresentation.getLocalCall(), testRepresentation.getMasterCall(), effectiveCallState);


                } else {
                    Logger.log(5, "Error creating Test Descriptor in start Test call");
                    // Failing to open the descriptor is reported as a test that could not be
                    // built, even though the server call succeeded.
                    return com.evsara.mdt.system.Error.fillMDTError(com.evsara.mdt.system.Error.TestCouldNotBeBuilt_ID(), result);
                }
            }
        } catch (ConnectException e) {
            Logger.log(5, "Network is unreachable in Start exam call ", e);
            return com.evsara.mdt.system.Error.fillMDTError(com.evsara.mdt.system.Error.NoNetworkConnection_ID(), result);
        } catch (IOException e) {
            // Other I/O failures, including those from the descriptor, map to an unknown error.
            Logger.log(5, "Error in Start exam", e);
            return com.evsara.mdt.system.Error.fillMDTError(com.evsara.mdt.system.Error.UnknownError_ID(), result);
        }
        return true;
    }

    /**
     * Restores or downloads the definition, starts the test if needed and prepares resources.
     * pinToTest receives the final pin; isLocalRestoreOnly limits the work to a test already on
     * the device and returns false when none exists.
     */
    @Override
    public boolean load(Result result, StringBuilder pinToTest, boolean isLocalRestoreOnly) throws IOException {


        // check if this test is existing locally; if yes, see if it was started
        if (isTestLocal) {
            // Status is set before parsing, then overwritten with TestDefinitionCorrupted if the
            // stored file cannot be built.
            setTestStatus(TestStatus.TestLocal);
            Logger.log(3, "test {} is local", this.getPin());

            // try building the test representation
            testRepresentation = TELLTestMgr.buildTestRepresentation(getTestDefinitionFilepath());

            // proceed based on the test representation properties
            if (testRepresentation != null) {
            // test was already built ok, now understand what it means anyway ...
                ArrayList<TELLSection> sectionsArray = new ArrayList<TELLSection>(testRepresentation.getSections());
                ArrayList<TELLResource> resourcesArray = new ArrayList<TELLResource>(testRepresentation.getResources());

                // see if local test is started or in another state
                String sessionsPath = TestMgr.getTestResponsesPath(getAccessCode(), getPin());
                // A dry run, or a test with no responses directory, is treated as not yet started;
                // the test stays local and nothing else is checked.
                if (testRepresentation.getIsDryRun() || !FileMgr.isDirectory(sessionsPath)) {
                    if (isLocalRestoreOnly) {
                        Logger.log(4, "just restoring test definition file {} as the flag isLocalRestoreOnly dictates, not doing any additional  ", this.getTestDefinitionFilepath());

                    }
                } else {
                    // A responses directory means the test may have run before, so its descriptor
                    // decides whether it can be resumed.
                    Logger.log(3, "local call id {} exists in sessions {}, need to check if test completed", testRepresentation.getLocalCall(), sessionsPath);

                    // see if the corresponding descriptor exists
                    TestDescriptor testDescriptor = TestDescriptor.getReadOnlyCopy(this.getTestPath());
                    // A read-only copy is enough for checking; null means no descriptor exists for
                    // this test path.
                    if (testDescriptor != null) {
                        Logger.log(3, "found a non-dry-run test descriptor for pin:{}", this.getPin());

                        // check the test code
                        if (!testDescriptor.getTestCode().equalsIgnoreCase(this.getAccessCode())) {
                            Logger.log(5, "found test descriptor for pin:{} , ... but the stored testCode:{} not equal to {}, will return error", this.getPin(), testDescriptor.getTestCode(), this.getAccessCode());
                            return com.evsara.mdt.system.Error.fillMDTError(com.evsara.mdt.system.Error.WrongTestCode_ID(), result);
                        }
                        else {
                            // check the state of the call
                            if (testDescriptor.getCallState().equals(TestMgr.getCallStateFinalizedName())) {
                                // Finalized and completed both give IdAlreadyUsed, so a finished
                                // test cannot be taken again.
                                Logger.log(5, "found test descriptor for pin:{} , ... but in {} state, will return error", this.getPin(), TestMgr.getCallStateCompletedName());
                                return com.evsara.mdt.system.Error.fillMDTError(com.evsara.mdt.system.Error.IdAlreadyUsed_ID(), result);
                            } else if (testDescriptor.getCallState().equals(TestMgr.getCallStateCompletedName())) {
                                Logger.log(5, "found test descriptor for pin:{} , ... but in {} state, will return error", this.getPin(), TestMgr.getCallStateCompletedName());
                                return com.evsara.mdt.system.Error.fillMDTError(com.evsara.mdt.system.Error.IdAlreadyUsed_ID(), result);
                            } else if (testDescriptor.getCallState().equals(TestMgr.getCallStateCancelledName())) {
                                Logger.log(5, "found test descriptor for pin:{} , ... but in {} state, will return error", this.getPin(), TestMgr.getCallStateCompletedName());
                                // Cancelled and aborted tests each get their own error.
                                return com.evsara.mdt.system.Error.fillMDTError(com.evsara.mdt.system.Error.TestCancelledError_ID(), result);
                            } else if (testDescriptor.getCallState().equals(TestMgr.getCallStateAbortedName())) {
                                Logger.log(5, "found test descriptor for pin:{} , ... but in {} state, will return error", this.getPin(), TestMgr.getCallStateAbortedName());
                                return com.evsara.mdt.system.Error.fillMDTError(com.evsara.mdt.system.Error.TestAbortedError_ID(), result);
                            } else if (!testDescriptor.getCallState().equals(TestMgr.getCallStateActiveName())) {
                                // Any state other than active, after the four above, is reported
                                // as started but in the wrong state.
                                Logger.log(5, "found test descriptor for pin:{} , ... but in an incorrect {} state, will return error", this.getPin(), testDescriptor.getCallState());
                                return com.evsara.mdt.system.Error.fillMDTError(com.evsara.mdt.system.Error.TestStartedButInWrongStateError_ID(), result);
                            }

                            // check the existence of master call id
                            else if (testDescriptor.getMasterCallId() == null || testDescriptor.getMasterCallId().length() < 2) {
                                // The master call id must be non-null and at least two characters
                                // long for the test to be resumed.
                                Logger.log(5, "found test descriptor for pin:{} , ... but not valid master call id:{} , will return error", this.getPin(), testDescriptor.getMasterCallId());
                                return com.evsara.mdt.system.Error.fillMDTError(com.evsara.mdt.system.Error.TestStartedButInWrongStateError_ID(), result);
                            }

                                // check the index of the execution queue from which to start the test
                                else {
                                // set the number of the execution queue which will govern pending questions
                                this.setExecutionQueueStartIndex(testDescriptor.getExecutionQueueIndex());

                                // indicate this test as started, so that we do not try to repeat again
                                setTestStarted(true);
                                // The stored queue index tells the runner which unit to resume
                                // from, and the test is marked started so startTest is skipped.
                                Logger.log(3, "found test descriptor for pin:{}, will start test from unit:{}", this.getPin(), getExecutionQueueStartIndex());


                            }
                        }

                    } else {
                        // No descriptor for a test with responses: the test is marked non-local
                        // and its space deleted, which forces a fresh download further down.
                        Logger.log(4, "not found test descriptor for pin:{} , ... will try to clean and download that test again", this.getPin());

                        // need to clean
                        isTestLocal = false;
                        // A failed delete is only logged; the flow still continues as a non-local
                        // test.
                        if (!TestMgr.deleteTestSpace(getAccessCode(), this.getPin()))
                            Logger.log(4, "cleaning failed, could not delete test space for pin:{}", this.getPin());
                    }
                }
            } else {
                // An unparseable stored definition is marked corrupted and the test space is
                // deleted, so the code below downloads it again.
                Logger.log(4, "test definition file {} corrupted re-downloading test definition", this.getTestDefinitionFilepath());
                setTestStatus(TestStatus.TestDefinitionCorrupted);
                isTestLocal = false;

                // need to clean test space for that pin
                TestMgr.deleteTestSpace(getAccessCode(), this.getPin());
           }
        }

        // if only a check for local exams was requested, we can finish well here
        if (isLocalRestoreOnly) {
            // A restore-only call with a local test continues to the start and resource steps
            // without downloading.
            if (isTestLocal) {
                // the test has been restored and continue to the next stage
            } else {
                Logger.log(5, "cannot restore a non-local tests of pin:");
                // A restore-only call cannot download, so a test that is no longer local ends here
                // with false.
                return false;
            }
        }

        // check if test dir exists but test not local
        if (!isTestLocal) {
            // A folder left behind for a non-local test, for instance by an earlier failed
            // download, is deleted before downloading again.
            if (this.getPin() != null && FileMgr.isDirectory(this.getTestPath())) {
                Logger.log(4, "test is not local but folder {} exists (can be OK if test definition download failed previously)", this.getTestPath());

                // need to clean test space for that pin
                TestMgr.deleteTestSpace(getAccessCode(), this.getPin());
            }
        }


        if (isLocalRestoreOnly && !isTestLocal()) {
            // nothing else to do that is what it is ...
            return false;
        }

        // if not started do it now
        if (!isTestStarted()) {
            // only download the test definition when not just restoring a local test
            if (!isLocalRestoreOnly) {
                // Downloading happens only when not restoring; a false return already carries its
                // error in result.
                Logger.log(3, "");
                if (!downloadTestDefinition(result)) {
                    return false;
                }
            }

            // now build test representation like at the beginning if file exists, other ways avoid
            testRepresentation = TELLTestMgr.buildTestRepresentation(getTestDefinitionFilepath());

            // The representation is rebuilt from the definition path, which downloadTestDefinition
            // may just have replaced or restored; null means no usable file there.
            if (testRepresentation == null) {
                Logger.log(5, " test of PIN:{} could NOT be built", getPin());
                return com.evsara.mdt.system.Error.fillMDTError(com.evsara.mdt.system.Error.TestCouldNotBeBuilt_ID(), result);
            }

            // react in the error if we have a test-level error
            if (Integer.parseInt(testRepresentation .getErrorCode()) != 0) {
                    // The error code is a numeric string; any nonzero value is passed directly as
                    // the error id, for example "12" gives error id 12.
                    Logger.log(5, "error encountered in test representation, test definition errorCode:{}", testRepresentation.getErrorCode());
                    return com.evsara.mdt.system.Error.fillMDTError(Integer.parseInt(testRepresentation.getErrorCode()), result);
            }

            // check if calibration instructions videos must be loaded or not
            if(!ExecutionDetour.isCalibrationInstrVideos()){
                // Calibration stays on only when ExecutionDetour enables calibration instruction
                // videos; this must happen before the start decision below.
                testRepresentation.setIsCalibration(false);
            }
            // if everything is ok, start the test
            if (!testRepresentation.getIsDryRun() && !testRepresentation.getIsCalibration()) {
                // Only a real, non-calibration run registers with the server; dry runs and
                // calibration runs skip startTest.
                Logger.log(3, "starting test");

                if (!startTest(result)) {
                    return false;
                }
            } else {
                Logger.log(2, "no need to start test, isDryRun:%d , isCalibration %d", testRepresentation.getIsDryRun(), testRepresentation.getIsCalibration());
            }
        } else if(!ExecutionDetour.isCalibrationInstrVideos()) {
            // test has started, let's set calibration off if appropriate;
            if(testRepresentation != null) {
                // A resumed test keeps the representation built earlier in this method;
                // calibration is turned off here too unless the videos are enabled.
                testRepresentation.setIsCalibration(false);
            }

        }

        // Asset service URLs are refreshed on a background thread that load does not wait for; an
        // IOException is logged and ignored.
        if (Reachability.getInstance().isInternetEffectivelyReachable()) {
            new Thread(new Runnable() {
                public void run() {
                    // use the test identifier to select the asset download service
                    AssetDownloadUrl.setActiveServiceUrl(testRepresentation.getIdentifier());

                    Logger.log(3, "set active url for getting the list of asset downloading services to:{}", AssetDownloadUrl.getActiveServiceUrl());
                    try {
                        // now populate the download url maps from the service side
                        AssetDownloadUrl.refreshAssetDownloadBaseUrl();
                    } catch (IOException e) {
                        Logger.log(5, "AssetDownloadUrl.refreshAssetDownloadBaseUrl IOException:{}", e.getMessage());
                        Logger.log(3, "continuing after IOException...");
                    }

                }
            }, "AssetDownloadURL_thread").start();
        }

        // prepare internal data
        pinToTest.append(getPin());
        ArrayList<TELLSection> sectionsArray = new ArrayList<TELLSection>(testRepresentation.getSections());
        ArrayList<TELLResource> resourcesArray = new ArrayList<TELLResource>(testRepresentation.getResources());

        // prepare the in memory TELL specific dictionary
        resourceId2KeyLookup = new HashMap<String, String>();
        // Maps every resource id to its key; if two resources share an id, the later one wins.
        for (TELLResource r : testRepresentation.getResources()) {
            Logger.log(1, "*** r.key: {} r.id: {}",r.getKey(),r.getRid());
            resourceId2KeyLookup.put(r.getRid(), r.getKey());
        }

        // The resource manager gets the id-to-key map so it can translate the ids used by items
        // into its own keys.
        resourceMgr.setTranslatorDictionary(resourceId2KeyLookup);

        // now check if needed resources can be scanned into RM dictionary
        int foundResourcesCount = 0;
        // These counters are only used for the summary log after the scan.
        int missedResourcesCount = 0;

        // Collects the resources that are already on the device, to be pinned after the scan.
        ArrayList<SystemResource> list = new ArrayList<SystemResource>();

        for (TELLResource r : testRepresentation.getResources()) {

            // see if the resource with given rid is present in the catalogue, if yes continue
            SystemResource res2Check = resourceMgr.getResource(r.getKey());
            // A resource the manager already knows is only updated and pinned when it is local;
            // known but non-local resources are left as they are.
            if (res2Check != null) {
                foundResourcesCount++;
                Logger.log(1, "resource with rid:{} and key:{} found in RM dictionary", r.getRid(), r.getKey());

                // now as resource exists, instruct it to be pinned if it can be
                if (resourceMgr.isResourceLocal(r.getKey())) {
                    Logger.log(1, "resource with rid:{} and key:{} is local", r.getRid(), r.getKey());
                    // update internal representation with information harvested from Test definition
                    res2Check.setChecksumClear(r.getClearChecksum());
                    res2Check.setChecksumEncrypted(r.getEncChecksum());
                    res2Check.setSizeClear(r.getClearBytes());
                    res2Check.setSizeEncrypted(r.getEncBytes());

                    // record the resource to be pinned
                    list.add(res2Check);
                }

            } else {
                // A resource the manager does not know is described from the definition, stamped
                // with the test's grade band, and put in the provisional cache so it can be
                // downloaded.
                missedResourcesCount++;
                Logger.log(3, "resource with rid:{} and key:{} NOT in RM dictionary", r.getRid(), r.getKey());

                // set the grade band for the resource
                r.setGradeBand(testRepresentation.getGradeBand());

                // create the entry attached to the local test representation
                SystemResource sysResource = new SystemResource(r.getKey(), r.getRid(), r.getIsEncrypted(), r.getClearChecksum(), r.getEncChecksum(), r.getClearBytes(), r.getEncBytes(), r.getExtension(), resourceMgr.getDownloadFolder(), resourceMgr.getWritableFolder(), resourceMgr.getClearResourceFolder(), r.getGradeBand());

                // add it to the provisional cache so that it can be downloaded
                resourceMgr.addToProvisionalCache(sysResource);
            }
        }

        Logger.log(1, "provisional cache:{}", resourceMgr.getProvisionalCacheKeyFilepathPairs());
        // For example 40 resources with 35 known gives the message 35 found and 5 missing.
        Logger.log(3, "scan completed: {} resources found in RM, {} resources missing", foundResourcesCount, missedResourcesCount);


        // now pin the necessary resources locally
        resourceMgr.unpinAllCachedResources();

        // All earlier pins are cleared first, so after this only the local resources of this test
        // remain pinned.
        resourceMgr.pinResourcesToCache(list);

        // Reaching here means the pin is in pinToTest, the representation exists and resources are
        // registered.
        return true;
    }

    /**
     * Fills the queue in order: calibration units, the overall instruction video, then per section
     * a breather, the section instruction video and one unit per recognised item. Provisioning
     * interruptions are logged and the unit is still queued.
     */
    @Override
    public void build(ExecutionQueue queue) {

        Stopwatch clock = new Stopwatch();
        // Timing covers the whole build and is only logged at the end.
        clock.start();
        /*
         * First build the calibration items if calibration is requested.
         */
        if (testRepresentation.getIsCalibration()) {
            // Calibration units are added only when instruction resources exist; the four units
            // all use section 0 with zero items and questions.
            if (testRepresentation.getInstResources() != null) {
                // The resource is looked up by key and provisioned by rid; if the wait is
                // interrupted the stack trace is printed and the resource is left unset.
                TELLResource tmp_TURe = (TELLResource) testRepresentation.getInstResources().get("CalibrationVideo1");

                try {
                    tmp_TURe.setSystemResource(resourceMgr.provisionResource(tmp_TURe.getRid()));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The video item refers to the volume calibration video by the rid given in the
                // definition.
                TELLCalibInstruction tmpInstCalibVideo = new TELLCalibInstruction(123456,"Volume_Calibration_Instructional_Video", testRepresentation.getVolCalibVidRid(),null);
                ExecutionUnit aUnit = new ExecutionUnit(tmpInstCalibVideo, 0,0);
                aUnit.setTestSectionWithSectionNum_andNumOfItems_andNumOfQuestions(0, 0, 0);
                queue.addToInputQueue(aUnit);

                // The volume calibration item uses fixed audio file names rather than resources
                // from the definition.
                TELLVolumeCalibration tmpVolCalibItem = new TELLVolumeCalibration(123456,"Volume_Calibration", "FM_volume_VO_alt2.mp3",null,"Waiting_to_be_cool_Mix_v1.mp3");
                aUnit = new ExecutionUnit(tmpVolCalibItem, 0,0);
                aUnit.setTestSectionWithSectionNum_andNumOfItems_andNumOfQuestions(0, 0, 0);
                queue.addToInputQueue(aUnit);

                // The second calibration video is provisioned the same way as the first, under the
                // key CalibrationVideo2.
                TELLResource tmp_TURe2 = (TELLResource) testRepresentation.getInstResources().get("CalibrationVideo2");
                try {
                    tmp_TURe2.setSystemResource(resourceMgr.provisionResource(tmp_TURe2.getRid()));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                TELLCalibInstruction tmpInstCalibVideo2 = new TELLCalibInstruction(123456,"Mic_Calibration_Instructional_Video", testRepresentation.getMicCalibVidRid(),null);
                aUnit = new ExecutionUnit(tmpInstCalibVideo2, 0,0);
                aUnit.setTestSectionWithSectionNum_andNumOfItems_andNumOfQuestions(0, 0, 0);
                queue.addToInputQueue(aUnit);

                // The microphone calibration item also uses fixed file names for its audio and
                // video.
                TELLMicCalibration tmpMicCalibItem = new TELLMicCalibration(123456,"Mic_Calibration", "FM_mic_VO_alt2.mp3","TELL_Calibration_Microphone.mp4");
                aUnit = new ExecutionUnit(tmpMicCalibItem, 0,0);
                aUnit.setTestSectionWithSectionNum_andNumOfItems_andNumOfQuestions(0, 0, 0);
                queue.addToInputQueue(aUnit);
            }
        }

        /*
         * Then build items.
         */

        if (!testRepresentation.getIsTOC()) {
            /* First build test instruction item, if any. */
            // if we can see the resources already in the instructions
            if (testRepresentation.getInstResources() != null) {
                // The overall instruction video is looked up under the key OverallVideo and
                // provisioned before its unit is queued.
                TELLResource tmp_TURe2 = (TELLResource) testRepresentation.getInstResources().get("OverallVideo");
                try {
                    tmp_TURe2.setSystemResource(resourceMgr.provisionResource(tmp_TURe2.getRid()));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                TELLInstructionVideo tmpInstVideo = new TELLInstructionVideo(123456,"Overall_Instructional_Video", testRepresentation.getInstructionRid(),null);
                ExecutionUnit aUnit = new ExecutionUnit(tmpInstVideo, 0,0);
                aUnit.setTestSectionWithSectionNum_andNumOfItems_andNumOfQuestions(0, 0, 0);
                queue.addToInputQueue(aUnit);
                // The provisioned resource is attached under its rid so the unit can find it at
                // play time.
                aUnit.addResource_withKey(tmp_TURe2.getSystemResource(), tmp_TURe2.getRid());
            }
        }

        /* Loop through sections and create items for each section. */
        for (TELLSection section : testRepresentation.getSections()) {
            // TOC tests get neither breathers nor instruction videos, only item units.
            if (!testRepresentation.getIsTOC()) {
                /* Create a mandatory breather item for the section. */
                TELLBreatherScreen tmpBreather = new TELLBreatherScreen(123456,String.format("Breather_for_TELLSection-%d", section.getSeq().intValue()), null,5.0);
                ExecutionUnit aUnit = new ExecutionUnit(tmpBreather, 0,0);
                // The breather carries its section number but zero items and questions.
                aUnit.setTestSectionWithSectionNum_andNumOfItems_andNumOfQuestions(section.getSeq().intValue(), 0, 0);
                queue.addToInputQueue(aUnit);
            }

            if (!testRepresentation.getIsTOC()) {
                if (testRepresentation.getInstResources() != null) {
                    // The section's instruction resource is found under its group name plus .Inst,
                    // for example group G gives G.Inst.
                    TELLResource tmp_TURe = (TELLResource) testRepresentation.getInstResources().get(String.format("%s.Inst", section.getGroup()));
                    try {
                        tmp_TURe.setSystemResource(resourceMgr.provisionResource(tmp_TURe.getRid()));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The section instruction video is queued with section number 0, unlike the
                    // breather before it.
                    TELLInstructionVideo tmpInstVideo = new TELLInstructionVideo(123456,String.format("%s_Instructional_Video", section.getGroup()), section.getInstructionRid(),null);
                    ExecutionUnit aUnit = new ExecutionUnit(tmpInstVideo, 0,0);
                    aUnit.setTestSectionWithSectionNum_andNumOfItems_andNumOfQuestions(0, 0, 0);
                    queue.addToInputQueue(aUnit);
                    aUnit.addResource_withKey(tmp_TURe.getSystemResource(), tmp_TURe.getRid());
                }
            }

            // Every item of the section is turned into at most one unit, in the order the section
            // lists them.
            for (TELLSectionItem item : (List<TELLSectionItem>) section.getItems()) {
                Logger.log(2, "I am in item: {}",item.getSeq());
                List<TELLResource> resourcesList = item.getResources();
                for ( TELLResource tmp_TURe_item : resourcesList) {
                    // Resources with a null or empty rid are not provisioned, but they are still
                    // attached to the unit below.
                    if (tmp_TURe_item.getRid() != null && !tmp_TURe_item.getRid().equals("") ) {
                        Logger.log(2, "Provisioning resource: {}",tmp_TURe_item.getRid());
                        try {
                            // An interrupted wait is logged and the resource is left without a
                            // system resource.
                            tmp_TURe_item.setSystemResource(resourceMgr.provisionResource(tmp_TURe_item.getRid()));
                        } catch (InterruptedException e) {
                            Logger.log(5, "{}",e.getLocalizedMessage());

                        }

                        // Image resources may carry a second, active rid, which is provisioned as
                        // well so both variants are available.
                        if(tmp_TURe_item instanceof TELLImageResource) {
                            if (((TELLImageResource) tmp_TURe_item).getActive_rid() != null ) {
                                try {
                                    ((TELLImageResource) tmp_TURe_item).setActive_systemResource(resourceMgr.provisionResource(((TELLImageResource) tmp_TURe_item).getActive_rid()));
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        
                    }
                }

                for(TELLResource res : resourcesList) {
                    Logger.log(1, "resource in sectionitem rid:{} ",res.getRid());
                }

                /*
                 * Switch through question types and create the question instances. Also add the appropriate resources to
                 *the execution units.
                 */
                TELLItem tmpTestItem = null;
                // groupID stays 0 unless the item group is above 20000, and 0 falls to the default
                // case, so such items are skipped.
                int groupID=0;

                if (item.getGroup() != null) {
                    if (item.getGroup().intValue() > 20000) {
                        // Integer division drops the last digit, for example 20500 and 20509 both
                        // give 2050.
                        groupID = item.getGroup().intValue() / 10;
                        Logger.log(2, "Editing value of groupID: {} {}", groupID, item.toString());
                    }
                }
                else {
                    // A null group leaves groupID at 0, so the item is skipped by the default case
                    // below.
                    Logger.log(5, "Could not find group {}",item);
                }
                // Each recognised group creates its item class and adds to numOfQuestions; most
                // add one, some add two, and touch and move items add their response counts.
                switch (groupID) {
                    case 2050:
                        tmpTestItem = new TELLItemAudioResponse(item);
                        numOfQuestions++;
                        break;
                    case 2051:
                        tmpTestItem = new TELLItemDescribeVideo(item);
                        numOfQuestions++;
                        break;
                    case 2052:
                        tmpTestItem = new TELLItemAnswerTheQuestion(item);
                        numOfQuestions++;
                        break;
                    case 2060:
                        tmpTestItem = new TELLItemReadTheSentence(item);
                        numOfQuestions++;
                        break;
                    case 2061: {
                        // The question count comes from the item's touch plus move responses, for
                        // example 3 touch and 2 move add 5.
                        tmpTestItem = new TELLItemReadTouchMove(item);
                        TELLItemReadTouchMove readTouchMove = new TELLItemReadTouchMove(item);
                        numOfQuestions += readTouchMove.getTouchResponses().intValue() + readTouchMove.getMoveResponses().intValue();
                        break;
                    }
                    case 2062:
                        tmpTestItem = new TELLItemMoveText(item);
                        numOfQuestions++;
                        break;
                    case 2063:
                        tmpTestItem = new TELLItemReadAloud(item);
                        // Read-aloud items count as two questions.
                        numOfQuestions += 2;
                        break;
                    case 2064:
                        tmpTestItem = new TELLItemReadAlong(item);
                        numOfQuestions++;
                        break;
                    case 2065:
                        tmpTestItem = new TELLItemReadWords(item);
                        numOfQuestions++;
                        break;
                    case 2067:
                        tmpTestItem = new TELLItemCompleteSentence(item);
                        numOfQuestions++;
                        break;
                    case 2068:
                        tmpTestItem = new TELLItemFindErrors(item);
                        numOfQuestions++;
                        break;
                    case 2073:
                        tmpTestItem = new TELLItemReadAnsSumm(item);
                        // Read, answer and summarise items count as two questions, like listen,
                        // watch and explain below.
                        numOfQuestions+=2;
                        break;
                    case 2074:
                        tmpTestItem = new TELLItemActBySpeaking(item);
                        numOfQuestions++;
                        break;
                    case 2079:
                        tmpTestItem = new TELLItemPassageRetell(item);
                        numOfQuestions++;
                        break;
                    case 2080:
                        tmpTestItem = new TELLItemListenWatchExplain(item);
                        numOfQuestions+=2;
                        break;
                    case 2084:
                        tmpTestItem = new TELLItemRecognizeLetter(item);
                        numOfQuestions++;
                        break;
                    case 2085:
                        tmpTestItem = new TELLItemLetterSoundCorrespondence(item);
                        numOfQuestions++;
                        break;
                    case 2089:
                        tmpTestItem = new TELLItemPickPicture(item);
                        numOfQuestions++;
                        break;
                    case 2090:
                        tmpTestItem = new TELLItemDrawTextLW(item);
                        numOfQuestions++;
                        break;
                    // Groups 2090 and 2091 both create the same draw-text item.
                    case 2091:
                        tmpTestItem = new TELLItemDrawTextLW(item);
                        numOfQuestions++;
                        break;
                    case 2092:
                        tmpTestItem = new TELLItemDrawTextCELDT(item);
                        numOfQuestions++;
                        break;
                    case 2093:
                        // Group 2093 depends on a feature flag; when it is off, continue skips the
                        // item with no unit and no question counted.
                        if (TellTestUtils.ENABLE_ITEM_2093) {
                            tmpTestItem = new TELLItemWordLevelClozeItem(item);
                            numOfQuestions++;
                        } else {
                            Logger.log(4, "Found disabled itemType: {}", groupID);
                            continue;
                        }
                        break;
                    case 2056:
                        tmpTestItem = new TELLItemTouchMoveObject(item);
                        TELLItemTouchMoveObject touchMoveObject = new TELLItemTouchMoveObject(item);
                        // Touch and move object items count their responses the same way as group
                        // 2061.
                        numOfQuestions += touchMoveObject.getTouchResponses().intValue() + touchMoveObject.getMoveResponses().intValue();
                        break;
                        
                    case 3001:
                        tmpTestItem = new TELLItemWordRecognition(item);
                        numOfQuestions++;
                        break;
                    case 3002:
                        tmpTestItem = new TELLItemNameObject(item);
                        numOfQuestions++;
                        break;

                    case 3050:
                        tmpTestItem = new TELLItemCompleteSentence3Word(item);
                        numOfQuestions++;
                        break;
                    case 3051:
                    // Groups 3051 and 3052 both create the describe-picture item.
                    case 3052:
                        tmpTestItem = new TELLItemDescribePicture(item);
                        numOfQuestions++;
                        break;
                    default:
                        Logger.log(5, "Found unidentified itemType: {}", groupID);
                        // Unknown groups, including 0, are logged and skipped; continue jumps to
                        // the next item so no null item reaches the code below.
                        continue;
                }
                // The type name is the section description with spaces turned into underscores,
                // for example Read Aloud becomes Read_Aloud.
                tmpTestItem.setTypeName(section.getSectionDescription().replace(" ", "_"));
                // The unit carries the section and item sequence numbers, which identify it within
                // the queue.
                ExecutionUnit aUnit = new ExecutionUnit(tmpTestItem, section.getSeq().intValue(), item.getSeq().intValue());
                // add resources to it - scan entire resource list and add if needed
                for(TELLResource res : resourcesList) {
                    // Every resource of the item is attached under its rid, including ones not
                    // provisioned above.
                    aUnit.addResource_withKey(res.getSystemResource(),res.getRid());

                    if(res instanceof TELLImageResource) {
                        TELLImageResource iRes = (TELLImageResource) res;
                        if (iRes.getActive_rid() != null) {
                            // The active variant of an image is attached under its own rid next to
                            // the normal one.
                            aUnit.addResource_withKey(iRes.getActive_systemResource(),iRes.getActive_rid());
                        }
                    }
                }
                Logger.log(2, "Test Section: {} Num Items: {} number of questions: {}",section.getSeq(), section.getNumItems(),section.getNumQuestions());
                // Item units carry the section's item and question totals from the definition, not
                // the running count.
                aUnit.setTestSectionWithSectionNum_andNumOfItems_andNumOfQuestions(section.getSeq().intValue(), section.getNumItems(),section.getNumQuestions());
                queue.addToInputQueue(aUnit);
            }
        }
        Logger.log(2, "Total number of questions in test: {}",numOfQuestions);

        // Dry runs have no descriptor to update; otherwise the final question count replaces the
        // value startTest stored.
        if(!testRepresentation.getIsDryRun()) {
            Logger.log(2, "updating test descriptor with the number of questions: {}",numOfQuestions);
            // An exclusive transaction is used so the update cannot interleave with other
            // descriptor writers; null means it could not be opened and nothing is written.
            TestDescriptor testDescriptor = TestDescriptor.openForExclusiveTransaction(this.testPath);
            if (testDescriptor != null) {
                testDescriptor.setNumberOfQuestions(new NSNumber(numOfQuestions));
                if(testDescriptor.getMasterCallId() != null) {
                    // The stored master call is copied into the representation, which restores it
                    // when a resumed test skipped startTest.
                    testRepresentation.setMasterCall(testDescriptor.getMasterCallId());
                }
                testDescriptor.commit();
                testDescriptor.closeTransaction();
            }
        }
        clock.stop();
        // Logs how long the whole build phase took.
        Logger.log(1, "build phase took: {}", clock.getRuntimeInString());
    }

    /**
     * Copies a bundled Practice asset for the key into the writable folder and returns the
     * destination path. The copy is skipped when a file of the asset's declared length is already
     * there; a copy failure is only logged and the path is still returned.
     */
    private String getExecutablePath(String key) {
        String fromPath = FileMgr.appendPathComponentToPath(key, "Practice");
        String dstPath = FileMgr.appendPathComponentToPath(fromPath, resourceMgr.getWritableFolder());
        AssetFileDescriptor assetFileDescriptor = null;
        try {
            // openFd works only for assets stored uncompressed in the package; any failure to open
            // is reported as a missing Practice asset.
            assetFileDescriptor = TellApplication.getAppContext().getAssets().openFd(fromPath);
        } catch (IOException exception) {
            throw new IllegalArgumentException("not existing asset Practice file: " + fromPath);
        }

        // A missing file or a size mismatch triggers a new copy, so a truncated earlier copy is
        // replaced on the next call.
        if (!FileMgr.fileExists(dstPath) ||
                new File(dstPath).length() != assetFileDescriptor.getDeclaredLength()) {
            Logger.log(2, "static resources copy {}", key);

            FileOutputStream fileOutputStream = null;
            File outFile = new File(dstPath);
            // A folder that cannot be created is only logged; the copy then fails and is logged
            // below.
            if (!outFile.getParentFile().exists() && !outFile.getParentFile().mkdirs()) {
                Logger.log(5, "Unable to create folder ({}) to copy assets to", outFile.getParentFile().getAbsolutePath());
            }

            InputStream inputStream;
            try {
                inputStream = assetFileDescriptor.createInputStream();
            } catch (IOException exception) {
                // Failing to open the stream is also reported as a missing asset.
                throw new IllegalArgumentException("not existing asset Practice file: " + fromPath);
            }

            try {
                fileOutputStream = FileMgr.openFileForWriting(outFile);
                FileMgr.copyFile(inputStream, fileOutputStream);
            } catch (IOException error) {
                Logger.log(5, "Unable to copy asset file {} to {}", fromPath, dstPath, error);
            } finally {
                try {
                    // Both streams are closed after the copy, and errors while closing are
                    // ignored.
                    FileMgr.closeFileForWriting(fileOutputStream);
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException ignored) {
                }
            }
        }

        try {
            // The descriptor is closed whether or not a copy was needed.
            assetFileDescriptor.close();
        } catch (IOException ignored) {
        }

        // The destination path is returned even when the copy failed.
        return dstPath;
    }

    /**
     * Starts empty; getAdditionalTestItems returns this same list, so callers share and can change
     * its contents.
     */
    private final List<String> additionalTestItems = new ArrayList<String>();

    public int getAdditionalTestItemsCount() {
        // The count is the current size of the list.
        if (additionalTestItems == null) return 0;
        return additionalTestItems.size();
    }

    public List<String> getAdditionalTestItems() {
        return additionalTestItems;
    }
}
