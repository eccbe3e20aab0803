/*
 * Base type for a test session: it holds the test's identity (test id, access code, PIN), its
 * locality and its status. It gives subclasses default build, download, load and start hooks to
 * override, which do nothing or return a fixed value. The constructor asks TestMgr whether the
 * test is already local and, if so, fixes the PIN and derives the test folder and definition file
 * paths from it. Cancelling sets a one-way flag that replaces reported call states with TestMgr's
 * cancelled name. Helpers back up and restore the definition file through FileMgr, using a sibling
 * path with a .bak suffix.
 */
package com.evsara.mdt.test;

import com.evsara.mdt.filesystem.FileMgr;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.resources.SystemResourceMgr;
import com.evsara.mdt.system.Result;
import com.evsara.mdt.test.representation.TestRepresentation;

import java.io.IOException;
import java.util.HashMap;

public abstract class Test
{    
    // Build methods
    public void build(ExecutionQueue queue)
    {
    }

    /**
     * The default returns false, so a subclass must override it to report a prepared descriptor.
     */
    public boolean setupTestDescriptorForPreDownload()
    {
        return false;
    }
    
    public boolean downloadTestDefinition(Result Res) throws IOException
    {
    	return true;
    }
    
    public boolean load(Result Res, StringBuilder executionPath, boolean isAPK) throws IOException
    {
    	return true;
    }

    /**
     * Both startTest defaults return false; the other lifecycle hooks above default to true or do
     * nothing.
     */
    public boolean startTest(Result Res) throws IOException
    {
        return false;
    }
    
    public boolean startTest(Result Res, boolean deleteDefinition) throws IOException
    {
                return false;
    }
    
    // test instance data members
    protected TestRepresentation testRepresentation;
    private String  accessCode;
    private String  testID;
    /**
     * Null when the constructor finds the test is not local; testPath and testDefinitionFilepath
     * then stay null as well.
     */
    private String  PIN;
    private boolean isExternalPin;
    private TestStatus testStatus;
    protected SystemResourceMgr resourceMgr;
    private boolean testStarted;
    /**
     * Set to false in the constructor and only read by toString here.
     */
    private boolean isReloadIfBadAbsentResource;
    protected int  numOfQuestions;
    private int executionQueueStartIndex;
    /**
     * Starts true, and only cancel() changes it, to false; nothing here sets it back.
     */
    private boolean isValid=true;
    // "local" members
    protected boolean isTestLocal;
    protected String testPath;  // local only

    protected HashMap<String,String> resourceId2KeyLookup;
    private String testDefinitionFilepath;


    public String getTestDefinitionFilepath() {
        return testDefinitionFilepath;
    }

    public void setTestDefinitionFilepath(String testDefinitionFilepath) {
        this.testDefinitionFilepath = testDefinitionFilepath;
    }

    public boolean isTestLocal() {
        return isTestLocal;
    }

    public String getTestPath() {
        return testPath;
    }

    public void setTestPath(String testPath) {
        this.testPath = testPath;
    }

    public String getTestID() {
        return testID;
    }

    public void setTestID(String testID) {
        this.testID = testID;
    }

    public String getAccessCode() {
        return accessCode;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    public boolean isTestStarted() {
        return testStarted;
    }

    public void setTestStarted(boolean testStarted) {
        this.testStarted = testStarted;
    }

    public String getPin() {
        return PIN;
    }

    public void setPIN(String PIN) {
        this.PIN = PIN;
    }

    public SystemResourceMgr getResourceMgr() {
        return resourceMgr;
    }

    public void setTestStatus(TestStatus testStatus)
    {
        this.testStatus = testStatus;
    }


    /**
     * The PIN is resolved in order. An external translation from TestMgr comes first and supplies
     * the PIN. Otherwise, if TestMgr says the test id is a local PIN, the test id itself becomes
     * the PIN. Otherwise the test is not local and the PIN stays null.
     */
    public Test(String testId, String accessCode, SystemResourceMgr resMgr) throws IOException {
        this.accessCode  = accessCode;
        this.testID = testId;
        PIN = null;
        isExternalPin = false;
        resourceMgr = resMgr;
        testStarted   = false;
        isReloadIfBadAbsentResource = false;
        numOfQuestions=0;
        executionQueueStartIndex = 0;

        String externalPin = TestMgr.findTestIDTranslatedLocalTest(accessCode, testID);
        if (externalPin != null)
        {
            PIN = externalPin;
            isTestLocal = true;
            isExternalPin = true;
            Logger.log(3,"Test (external) of id {} is local, access code:{}, pin:{}", testID, accessCode, PIN);
        }
        else {
            boolean isLocal = TestMgr.isPinLocal(accessCode, testID);
            if (isLocal) {
                PIN = testID;
                isTestLocal = true;
                isExternalPin = false;
                Logger.log(3,"Test of pin {} is local, access code:{}", PIN, accessCode);
            } else {
                isTestLocal = false;
                // PIN is still null on this branch, so the log shows null.
                Logger.log(3,"Test of pin {} is NOT local", PIN);
            }
        }

        // Paths are derived only for local tests, because both lookups need the PIN.
        if (PIN != null)
        {
            testPath = TestMgr.getTestPath(accessCode, PIN);
            testDefinitionFilepath = TestMgr.getTestDefinitionPath(accessCode, PIN);
        }
    }

    public TestRepresentation getTestRepresentation()
    {
        return testRepresentation;
    }
    
    /**
     * After cancel(), every callState maps to TestMgr's cancelled name; before that, the argument
     * is returned unchanged.
     */
    public String getEffectiveCallState(String callState)
    {
        if (isCancelled())
        {
            return TestMgr.getCallStateCancelledName();
        }
        else
        {
            return callState;
        }
    }
    
    public int getExecutionQueueStartIndex()
    {
        return executionQueueStartIndex;
    }

    public void setExecutionQueueStartIndex(int executionQueueStartIndex)
    {
        this.executionQueueStartIndex = executionQueueStartIndex;
    }
    // Conveniences

    public boolean isExternalPin() {
        return isExternalPin;
    }

    public boolean isCancelled()
    {
        return !isValid;
    }

    public enum TestStatus
    {
        TestLocal("TestLocal"),
        TestDefinitionCorrupted("TestDefinitionCorrupted"),
        TestDefinitionReloading("TestDefinitionReloading"),
        TestDefinitionLoading("TestDefinitionLoading"),
        TestDefinitionUploading("TestDefinitionUploading"),
        TestContentLoading("TestContentLoading"),
        TestContentReady("TestContentReady"),
        TestPlaying("TestPlaying"),
        TestCompletedUploadingResponses("TestCompletedUploadingResponses"),
        TestDone("TestDone");

        private String msg;

        TestStatus(String consoleMsg)
        {
            this.msg = consoleMsg;
        }

        public String getMsg()
        {
            return msg;
        }

        /**
         * Each enum constant is a single shared instance, so the extension stays for every user of
         * that constant and builds up: extending TestDone with "a" and then "b" makes its msg
         * "TestDone:a:b".
         */
        public void extendMsg(String extension)
        {
            msg += ":" + extension;
        }

        public String toString()
        {
            return "TestStatus{msg='" + msg + '\'' + '}';
        }
        /**
         * Joins each constant's toString with no separator, inside the "All TestStatus Values{"
         * prefix and a closing brace.
         */
        public static String all2String()
        {
            StringBuilder allValues = new StringBuilder("All TestStatus Values{");
            TestStatus [] values = values();

            for (TestStatus val : values)
            {
                allValues.append(val.toString());
            }
            allValues.append('}');
            return allValues.toString();
        }

    }

    // debug
    public String toString() {
        return "Test{" +
                "PIN='" + PIN + '\'' +
                ", resourceMgr=" + resourceMgr +
                ", isTestLocal=" + isTestLocal +
                ", isReloadIfBadAbsentResource=" + isReloadIfBadAbsentResource +
                '}';
    }

    /**
     * Appends a suffix to the given path: "/x/def.xml" becomes "/x/def.xml.bak".
     */
    public String getBackupTestDefinitionFilepath(String testDefinitionFilepath) {
         return testDefinitionFilepath + ".bak";
    }

    /**
     * Does nothing when the definition file is absent. An older backup is removed before copying.
     * A failed copy is logged but not reported to the caller.
     */
    public void backupTestDefinitionFile(String testDefinitionFilepath ) {

        String testDefinitionBackupFilepath = getBackupTestDefinitionFilepath(testDefinitionFilepath);
        // The existence check and the copy both use the path passed in.
        if (FileMgr.fileExists(testDefinitionFilepath)) {
            if (FileMgr.fileExists(testDefinitionBackupFilepath)) {
                Logger.log(1,"removing old test definition backup at {}", testDefinitionBackupFilepath);
                FileMgr.rmFile(testDefinitionBackupFilepath);
            }

            Logger.log(2,"backing up test definition file to {}", testDefinitionBackupFilepath);
            boolean res = FileMgr.cpFile(testDefinitionFilepath, testDefinitionBackupFilepath);
            if (!res) {
                Logger.log(4,"backing operation failed");
            }
        }
    }

    public void restoreBackupTestDefinitionFile(String testDefinitionFilepath) {

        String testDefinitionBackupFilepath = getBackupTestDefinitionFilepath(testDefinitionFilepath);
        Logger.log(2,"restoring test definition file to {}", testDefinitionBackupFilepath);
        // Moves the backup onto the definition path without checking whether the backup exists or
        // whether the move succeeded.
        FileMgr.mvFile(testDefinitionBackupFilepath, testDefinitionFilepath);
    }

    /**
     * Always returns true; repeated calls have the same effect.
     */
    public boolean cancel()
    {
        isValid = false;
        return true;
    }
}
