/*
 * Maps an access code and a test identifier to folders and files under the exam directories,
 * checks whether a test or its pin is already stored on the device, and reads a test definition
 * that may be stored encrypted. The static helpers all build paths through constructTestKey, so
 * "AB" with "123" becomes the key "AB_123", and a plain "123" when there is no access code. A
 * lazily created shared instance holds the current test, its session and its execution queue.
 * Network cancellation errors and saving state for a later resume both go through the current test
 * held there.
 */
package com.evsara.mdt.test;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evsara.mdt.cryptor.Cryptor;
import com.evsara.mdt.filesystem.FileMgr;
import com.evsara.mdt.filesystem.FileStructure;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.network.utils.ErrorServiceError;
import com.evsara.mdt.network.utils.ServiceResponse;
import com.evsara.mdt.resources.SystemResource;
import com.evsara.mdt.resources.SystemResourceMgr;
import com.evsara.mdt.system.Session;
import com.evsara.mdt.system.System;
import com.evsara.mdt.test.representation.TestRepresentation;
import com.evsara.mdt.utils.MdtStateModule;

import java.io.IOException;
import java.nio.charset.Charset;

public class TestMgr {

    /**
     * Text that a clear test definition must contain within its first 128 bytes;
     * isTestDefinitionFileEncrypted checks for it.
     */
    public static final String testDefinitionName = "test";
    public static final String testDefinitionFilename = "test.json";
    public static final String allowedCharactersInPin = "\\p{Digit}";
    /**
     * Separator characters that are stripped from pins and test codes before they are checked or
     * used.
     */
    public static final String spareAllowedCharactersInTestCode = "-";
    /**
     * Length a pin must have once its separators are removed.
     */
    private static final int pinLength = 8;

    /**
     * Joins the access code and the test identifier when the test key is built.
     */
    private static final String PATH_ELEMENT_SEPARATOR = "_";

    public SystemResourceMgr resourceMgr;

    /**
     * Session built by initTestSession from the current test's representation.
     */
    private Session currentSession;
    private Test currentTest;
    public ExecutionQueue currentExecutionQueue;

    /**
     * Shared instance; it is set by the constructor as well as by getInstance.
     */
    protected static TestMgr testMgr;


    public static final String callStateInterruptedName = "INTERRUPTED";
    public static final String callStateActiveName = "ACTIVE";
    public static final String callStateFinalizedName = "FINALIZED";
    public static final String callStateCancelledName = "CANCELLED";
    public static final String callStateAbortedName = "ABORTED";
    public static final String callStateCompletedName = "COMPLETED";
    public static final String callStateDownloadedName = "DOWNLOADED";


    public static boolean isTestIdSameAsPin_pin(String testId, String pin)
    {
        if(testId.equals(pin))
            return true;
        else
            return false;

    }

    public static String getCallStateAbortedName() {
        return callStateAbortedName;
    }

    public static String getCallStateActiveName() {
        return callStateActiveName;
    }

    public static String getCallStateCancelledName() {
        return callStateCancelledName;
    }

    public static String getCallStateCompletedName() {
        return callStateCompletedName;
    }

    public static String getCallStateFinalizedName() {
        return callStateFinalizedName;
    }

    public static String getCallStateInterruptedName() {
        return callStateInterruptedName;
    }

    /**
     * Locks on the class so that concurrent first calls cannot create two instances.
     */
    public static TestMgr getInstance() {
        synchronized (TestMgr.class)
        {
            if (testMgr == null) {
                testMgr = new TestMgr();
            }
            return testMgr;
        }
    }

    /* Constructs test path from testID and accessCode and removes it from the file system.
     * It also releases all resources belonging to this test.
     */
    public static boolean deleteTestSpace(String accessCode, String testId) throws IOException {
        // The key is appended under the pins directory, so the folder is named after the access
        // code and test id pair.
        String pinFolder = TestMgr.constructTestKey( accessCode, testId);
        pinFolder = FileMgr.appendPathComponentToPath(pinFolder,FileStructure.getInstance().getMDTVarExamsPinsDirectory() );
        if (FileMgr.isDirectory(pinFolder))
        {
            Logger.log(2,"removing test folder content {}", pinFolder);

            Logger.log(2,"releasing all test resources {}", pinFolder);
            // Resources are released before the folder is emptied, while the path they were
            // registered under still exists.
            TestMgr.getInstance().resourceMgr.releaseAllResources(pinFolder);

            // The folder must be emptied before it can be removed; on failure the folder is kept
            // and false is returned.
            if ( !FileMgr.rmFolderContent(pinFolder) )
            {
                Logger.log(5,"error in removing pin folder content:{}",pinFolder);
                return false;
            }
            else
            {
                Logger.log(2,"removing test folder {} ",pinFolder);
                return FileMgr.rmFolder(pinFolder) ;
            }

        }
        else
            Logger.log(5,"test folder {} NOT found ... ",pinFolder);
        // Reached only when no test folder exists, so a missing test counts as a failed delete.
        return false;
    }

    /**
     * Path of the small file in the external pins directory that records which local pin a test id
     * translates to.
     */
    public static String getTestIdPath(String accessCode, String testId)
    {
        String testIdPath = TestMgr.constructTestKey( accessCode, testId);
        String externalPinsPath = FileStructure.getInstance().getMDTVarExamsExternalPinsDirectory();
        return FileMgr.appendPathComponentToPath(testIdPath, externalPinsPath);
    }

    public static String constructTestKey(String accessCode, String testId) {
        // TextUtils.isEmpty treats both null and "" as no access code, so the bare test id is used
        // as the key.
        if (!TextUtils.isEmpty(accessCode)) {
            return accessCode + TestMgr.PATH_ELEMENT_SEPARATOR + testId;
        }
        else {
            return testId;
        }

    }

    /* checks if already known pin can be constructed from provided testID
     */
    public static String findTestIDTranslatedLocalTest(String accessCode, String testIdPath) throws IOException {
        // The file at this path holds the pin text that the test id maps to.
        String externalPinsPath = getTestIdPath(accessCode,testIdPath);
        Logger.log(2,"checking if test of testID:{} is already present in:{}",testIdPath,externalPinsPath);
        if(FileMgr.isFile(externalPinsPath))
        {
            String testPin = FileMgr.stringFromFile(externalPinsPath);
            // A translation counts only if that pin's own test folder and definition are also
            // present; otherwise null is returned.
            if( isPinLocal(accessCode, testPin) )// test has been downloaded
            {
                Logger.log(2,"Local PIN {} found for testID:{}",testPin,testIdPath);
                return testPin;
            }
        }
            Logger.log(2,"No pin translation found for testID:{}",testIdPath);
        return null;
    }

    public static boolean isTestIdLocal(String accessCode, String testId)
    {
        String testIdLocalPath = getTestIdPath(accessCode,testId);
        if (FileMgr.isFile(testIdLocalPath))
        {
            Logger.log(2, "testId {} found at path {}", testId, testIdLocalPath);
            return true;
        } else {
            Logger.log(2, "testId {} NOT found at path {}", testId, testIdLocalPath);
            return false;
        }
    }

    /**
     * True only when the test id has a local translation and that translation equals the given
     * pin, e.g. id "T1" mapped to "12345678" with pin "12345678".
     */
    public static boolean isTestIdAndPinLocal_pin(String accessCode, String testId, String pin) throws IOException {

        // Null means there is no translation file or the translated test is not stored.
        String knownPin = findTestIDTranslatedLocalTest(accessCode, testId);

        if ( knownPin == null)
        {
            Logger.log(2,"testID:{} and pin:{} not local, no translation for the testID",testId, pin);
            return false;
        }
        else if ( pin.equals(knownPin))
        {
            Logger.log(2, "testID:{} and pin:{} are local", testId, pin);
            return true;
        }
        else
        {
            Logger.log(2, "testID:{} and pin:{} are not local, testID translates to:{}", testId, pin, knownPin);
            return false;
        }
    }


    /**
     * The argument may be a test id or a pin because both are turned into a folder key the same
     * way.
     */
    public static boolean isPinLocal(String accessCode, String testIDOrPin) {
        String pinFolder = TestMgr.constructTestKey( accessCode, testIDOrPin);
        pinFolder = FileMgr.appendPathComponentToPath(pinFolder,FileStructure.getInstance().getMDTVarExamsPinsDirectory() );
        String pinFolderTest = FileMgr.appendPathComponentToPath(TestMgr.testDefinitionFilename,pinFolder);

        // Both the folder and its test.json must exist; a folder without a definition is not
        // treated as a stored test.
        if ((FileMgr.isDirectory(pinFolder)) && (FileMgr.isFile(pinFolderTest))) {
            Logger.log(2, "test {} found at path {}", testIDOrPin, pinFolder);
            return true;
        } else {
            Logger.log(2, "test {} NOT found at path {}", testIDOrPin, pinFolder);
            return false;
        }
    }

    /**
     * Only the length is checked after stripping: "1234-5678" becomes "12345678", which is 8
     * characters and passes, while "1234-567" fails.
     */
    public static boolean isPinValueValid(String pin)
    {
        String strippedPin = FileMgr.stripChars(pin, TestMgr.spareAllowedCharactersInTestCode);
        boolean pinIsValid = false;
        if (strippedPin.length() == pinLength) {
            Logger.log(2, "pin {} verified as correct", pin);
            pinIsValid = true;
        } else {
            // The logged length is that of the pin before stripping.
            Logger.log(3, "incorrect pin {} of length {}", pin, (long) pin.length());
            pinIsValid = false;
        }
        return pinIsValid;
    }

    public static String cleanseAccessCodeTestID(String testID)
    {
        String cleansedTestID = FileMgr.stripChars(testID, TestMgr.spareAllowedCharactersInTestCode);
        Logger.log(1,"original token:{} , cleansed token:{}",testID,cleansedTestID);
        return cleansedTestID;
    }

    public static String getSessionsPath() {
        FileStructure fs = System.getInstance().getMDTSFS();
        return fs.getMDTVarSessionsDirectory();
    }

    public static String getTestPath(String accessCode, String testId) {

        String testPath;
        testPath= constructTestKey( accessCode, testId);
        return FileMgr.appendPathComponentToPath(testPath, FileStructure.getInstance().getMDTVarExamsPinsDirectory());
    }

    public static  String getTestResponsesPath(String accessCode, String testId)
    {
        // Returns the test folder path with a "/" component appended to it.
        return FileMgr.appendPathComponentToPath(String.format("%s", "/"), getTestPath(accessCode, testId));
    }

    public static String getTestSessionUploadPath(String sessionId) {
        return FileMgr.appendPathComponentToPath(sessionId, getSessionsPath());
    }

    public static String getTestDefinitionPath(String accessCode, String testId) {
        String testDefinitionPath = FileMgr.appendPathComponentToPath(TestMgr.testDefinitionFilename, TestMgr.getTestPath(accessCode, testId));
        return testDefinitionPath;

    }


    public static boolean createTestFolder(String accessCode, String testId) {

        // Creates the folder that deleteTestSpace later removes and isPinLocal checks for.
        return FileMgr.mkdirWithPath(getTestPath(accessCode, testId), false);


    }

    public static boolean createTestSpace(String accessCode, String testId) {

        return TestMgr.createTestFolder(accessCode, testId);


    }

    /**
     * Reads at most 128 bytes, so only the start of the file decides the result.
     */
    public static boolean isTestDefinitionFileEncrypted(String testDefinitionPath)  throws IOException{
        boolean testDefinitionEncrypted = false;
        final byte[] bytesFromTestDefinitionFile = FileMgr.readFirstNBytesFromFile(testDefinitionPath, 128);
        String textFromTestDefinitionFile = new String(bytesFromTestDefinitionFile, Charset.forName("UTF-8"));

        // a clear definition starts with JSON that contains the definition name
        if ((textFromTestDefinitionFile.contains(TestMgr.testDefinitionName)==false) || (textFromTestDefinitionFile.contains("{")==false) ) {
            Logger.log(1, "test definition {} is encrypted", testDefinitionPath);
            testDefinitionEncrypted = true;
        } else {
            Logger.log(1, "test definition {} is inclear", testDefinitionPath);
            testDefinitionEncrypted = false;
        }
        return testDefinitionEncrypted;
    }

    public static String getJsonStringFromFile(String path) throws IOException {

        Logger.log(2, "getting json dictionary from {} file", path);
        boolean srcFileIsEncrypted = isTestDefinitionFileEncrypted(path);

        if (srcFileIsEncrypted) {
            Logger.log(2, "using encrypted test definition file:{}", path);

            // Decrypted output always goes to the same test.json in the decrypted-files directory,
            // whatever the source path.
            final String encryptDirPath = FileStructure.getInstance().getMDTDecryptedFilesDirectory();
            final String decryptedTestDefinitionFilePath = encryptDirPath + "/" + TestMgr.testDefinitionFilename;
            // Deletes any clear copy left behind by an earlier call before decrypting again.
            FileMgr.rmFileIfExists(decryptedTestDefinitionFilePath);
            Logger.log(1,"decrypting test definition to file:{}",decryptedTestDefinitionFilePath);

            // On a failed decryption any partial clear output is deleted and null is returned
            // instead of text.
            if (!Cryptor.decryptDataFromFileToFile(path, decryptedTestDefinitionFilePath)) {
                Logger.log(4, "removing clear test definition file {} if exists", decryptedTestDefinitionFilePath);
                FileMgr.rmFileIfExists(decryptedTestDefinitionFilePath);
                return null;
            }
            path = decryptedTestDefinitionFilePath;
        } else {
            Logger.log(2, "using clear test definition file:{}", path);
        }
        //read data from clear JSON file
        String jsonString = FileMgr.readTextFile(path);

        // The clear copy exists only while its text is being read, so it is deleted as soon as the
        // string is in memory.
        if( srcFileIsEncrypted )
        {
            Logger.log(2, "removing clear file {} if exists", path);
            FileMgr.rmFileIfExists(path);
        }
        return jsonString;

    }

    public Session getCurrentSession() {
        return currentSession;
    }

    public void setCurrentSession(Session currentSession) {
        this.currentSession = currentSession;
    }

    /**
     * Needs a current test to be set, because currentTest is dereferenced without a check.
     */
    public boolean hasTestStarted()
    {
        return currentTest.isTestStarted();
    }

    /**
     * Needs a current test; the session takes its local call, identifier and master call from that
     * test's representation.
     */
    public boolean initTestSession(boolean isTestCompletePlayer) {
        currentSession = null;
        TestRepresentation testRepresentation = getCurrentTest().getTestRepresentation();
        currentSession = new Session(testRepresentation.getLocalCall(),getCurrentAccessCode(),testRepresentation.getIdentifier(), testRepresentation.getMasterCall(), isTestCompletePlayer);
        return true;
    }
    public boolean initTestSession() {
        return initTestSession(false);
    }

    public String getCurrentAccessCode() {

        return (currentTest != null ) ? currentTest.getAccessCode(): null;
    }

    public String getCurrentPin() {

        return (currentTest != null) ? currentTest.getPin() : null;
    }

    /**
     * Unlike getCurrentPin, this has no null check and requires a current test.
     */
    public String getCurrentTIN() {
        return currentTest.getPin();
    }

    public Test getCurrentTest() {
        return currentTest;
    }

    public void setCurrentTest(Test currentTest) {
        this.currentTest = currentTest;
    }

    public void resetCurrentTest() {
        this.currentTest = null;
    }

    public SystemResourceMgr getResourceMgr() {
        return resourceMgr;
    }

    public ExecutionQueue getCurrentExecutionQueue() {
        return currentExecutionQueue;
    }

    public void setCurrentExecutionQueue(ExecutionQueue currentExecutionQueue) {
        this.currentExecutionQueue = currentExecutionQueue;
    }

    @Override
    public String toString() {
        return String.format("TestMgr:%s",
                "NO CONTENT YET");
    }

    /**
     * Takes its resource manager from the System instance, so that instance must be available
     * before the first getInstance call.
     */
    protected TestMgr() {
        resourceMgr = System.getInstance().getSystemTestResourceMgr();
        testMgr = this;
    }

    public void resourceProvisioned(SystemResource resource)
    {
        Logger.log(2,"TELLResource Provisioned");
    }

    /**
     * Only the test-cancelled error is acted on; any other error, or a null response, is just
     * logged.
     */
    public void handleNetworkServiceError(@Nullable ServiceResponse serviceResponse, String forTIN)
    {
        if (serviceResponse != null && serviceResponse.getError() == ErrorServiceError.TestHasBeenCanceled) {
            // Prevent further attempt to repeat this service request as there will be no Test to serve.
            serviceResponse.setIsTryAgain(false);
            // Dereferences currentTest, so a current test must be set even when the cancellation
            // is for another pin.
            boolean cancellationRequestOfTestCurrentlyInvolved = forTIN.equals(currentTest.getPin());
            if( cancellationRequestOfTestCurrentlyInvolved)
            {
                Logger.log(2,"test cancellation request for the currently active test of pin:{}",forTIN);
                Logger.log(3,"cancelling test execution");
                currentTest.cancel();
            }
            else
                Logger.log(2,"test cancellation request not for the currently active, test of interest has pin:{}",forTIN);

            // mark the test as cancelled in its descriptor
            TestDescriptor testDescriptor = TestDescriptor.openForExclusiveTransaction(TestMgr.getTestPath(currentTest.getAccessCode(), forTIN));
            // The descriptor is opened for exclusive use, so the state is committed and the
            // transaction closed in that order.
            if( testDescriptor != null)
            {
                testDescriptor.setCallState( TestMgr.getCallStateCancelledName());
                testDescriptor.commit();
                testDescriptor.closeTransaction();
            }

        } else {
            Logger.log(4,"does not know what to do with networkServiceError:{}",serviceResponse);
        }
    }

    public void preserveTestMgrState(MdtStateModule resumeSession)
    {
        // Nothing is written when there is no current test, so a resume finds no stored keys.
        if( this.getCurrentTest() != null )
        {
            Logger.log(3,"preserving TestMgr state");
            resumeSession.putString("TestMgr_CurrentTestId_Key", this.getCurrentTIN());
            resumeSession.putString("TestMgr_CurrentAccessCode_Key", this.getCurrentAccessCode());
            // The queue index is stored only when an execution queue exists.
            if (this.getCurrentExecutionQueue() != null) {
                resumeSession.putInt("TestMgr_CurrentExecutionQueueIndex_Key", this.currentExecutionQueue.getQueueIndex());
            }
            Logger.log(3,"TestMgr state preserved");
        }
        else
        {
            Logger.log(3,"no active test - no state preservation needed");
        }
    }


    /*
    take the testID, open test descriptor for read-only access and return its master call
    */
    public String getMasterCall(String accessCode, String testId) {
        String testDescriptorPath = TestMgr.getTestPath(accessCode,testId); // accessCode_tin/ | tin/
        // A read-only copy is used, so nothing is locked or written; null is returned when no
        // descriptor is found.
        TestDescriptor testDescriptor = TestDescriptor.getReadOnlyCopy(testDescriptorPath);
        if( testDescriptor != null)
        {
            return testDescriptor.getMasterCallId();
        }
        return null;
    }

}
