/*
 * Keeps one test's state in a property-list file named descriptor.plist under the test's
 * start-time directory, and reads and writes each field through the inherited plist key methods. A
 * static table, guarded by a class-wide lock, caches one transactional descriptor per file path.
 * openForExclusiveTransaction loads or reuses that descriptor and returns it holding its own
 * per-instance lock; callers then change fields, call commit to save, and finish with one of the
 * three close methods. Non-transactional descriptors, such as read-only copies and ones built by
 * the public constructor, save on every successful setter call instead.
 */
package com.evsara.mdt.test;

import android.support.annotation.Nullable;

import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;
import com.evsara.mdt.filesystem.FileMgr;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.utils.PFileUtility;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class TestDescriptor extends PFileUtility {

    private static final String TEST_DESCRIPTOR_fileName = "descriptor.plist";

    private static final String TEST_DESCRIPTOR_testID_KEY = "testID";
    private static final String TEST_DESCRIPTOR_pin_KEY = "pin";
    private static final String TEST_DESCRIPTOR_testCode_KEY = "testCode";
    private static final String TEST_DESCRIPTOR_localCallId_KEY = "localCallId";
    private static final String TEST_DESCRIPTOR_masterCallId_KEY = "masterCallId";
    private static final String TEST_DESCRIPTOR_numberOfQuestions_KEY = "numberOfQuestions";
    private static final String TEST_DESCRIPTOR_callState_KEY = "callState";
    private static final String TEST_DESCRIPTOR_responseCnt_KEY = "responseCnt";
    private static final String TEST_DESCRIPTOR_uploadedResponseCnt_KEY = "uploadedResponseCnt";

    private static final String TEST_DESCRIPTOR_currentSectionIndex_KEY = "sectionIndex";
    private static final String TEST_DESCRIPTOR_currentItemIndex_KEY = "currentItemIndex";
    private static final String TEST_DESCRIPTOR_currentQuestionIndex_KEY="currentQuestionIndex";
    private static final String TEST_DESCRIPTOR_executionQueueIndex_KEY = "executionQueueIndex";

    private static final String TEST_DESCRIPTOR_telServer_KEY = "telserver";
    private static final String TEST_DESCRIPTOR_startDate_KEY = "startDate";
    private static final String TEST_DESCRIPTOR_endDate_KEY = "endDate";

    private static final String TEST_DESCRIPTOR_responses_KEY = "responses";

    private static final String TEST_DESCRIPTOR_uploadCompletedDate_KEY="uploadCompletedDate";
    private static final String TEST_DESCRIPTOR_isScoreVisible_KEY = "isScoreVisible";
    private static final String TEST_DESCRIPTOR_lastPauseDate_KEY = "lastPauseDate";

    private static final String TEST_DESCRIPTOR_maxInterruptionCount_KEY = "maxInterruptionCount";
    private static final String TEST_DESCRIPTOR_maxInterruptionTimeInSec_KEY = "maxInterruptionTimeInSec";
    private static final String TEST_DESCRIPTOR_interruptionTimeInSec_KEY = "interruptionTimeInSec";
    private static final String TEST_DESCRIPTOR_interruptionCount_KEY = "interruptionCount";
    private static final String TEST_DESCRIPTOR_maxTestCrashResumeTimeInSec_KEY = "maxTestCrashResumeTimeInSec";

    private static final String TEST_DESCRIPTOR_isPostSectionReached = "isPostSectionReached";
    private static final String TEST_DESCRIPTOR_isFirstTimeAirplaneWifiScreen = "isFirstTimeAirplaneWifiScreen";

    /**
     * Class-wide ReentrantLock that guards the transactional table, the file checks and loads in
     * getReadOnlyCopy, and the table removal in the close methods. Because it is reentrant, a
     * thread holding it through lockTestDescriptor can still call openForExclusiveTransaction.
     */
    private static Lock classLock;
    /**
     * Maps a full descriptor file path, meaning directory plus "/descriptor.plist", to the single
     * transactional instance for that file. Every thread that opens the same path therefore gets
     * the same object and competes for its per-instance lock.
     */
    private static HashMap<String, TestDescriptor> transactionalTestDescriptorList;

    /**
     * Default field values passed to initializeInstance for every newly created descriptor. The
     * empty-string defaults for the section index, execution queue index and dates act as "unset"
     * markers: the index getters turn them into 0, and the date getters return null because the
     * stored value is not an NSDate.
     */
    private static HashMap<String, Object>data = new HashMap<String, Object>();
     static {
        data.put(TEST_DESCRIPTOR_testID_KEY, "");
        data.put(TEST_DESCRIPTOR_pin_KEY, "");
        data.put(TEST_DESCRIPTOR_testCode_KEY, "");
        data.put(TEST_DESCRIPTOR_localCallId_KEY, "");
        data.put(TEST_DESCRIPTOR_masterCallId_KEY, "");
        data.put(TEST_DESCRIPTOR_telServer_KEY, "");
        data.put(TEST_DESCRIPTOR_callState_KEY, "");
        data.put(TEST_DESCRIPTOR_responseCnt_KEY, 0);
        data.put(TEST_DESCRIPTOR_uploadedResponseCnt_KEY, 0);
        data.put(TEST_DESCRIPTOR_numberOfQuestions_KEY, 0);
        data.put(TEST_DESCRIPTOR_currentSectionIndex_KEY, "");
        data.put(TEST_DESCRIPTOR_startDate_KEY, "");
        data.put(TEST_DESCRIPTOR_endDate_KEY, "");
        data.put(TEST_DESCRIPTOR_lastPauseDate_KEY, "");
        data.put(TEST_DESCRIPTOR_uploadCompletedDate_KEY, "");
        data.put(TEST_DESCRIPTOR_responses_KEY, new HashMap());
        data.put(TEST_DESCRIPTOR_executionQueueIndex_KEY, "");
        data.put(TEST_DESCRIPTOR_isScoreVisible_KEY, false);
        data.put(TEST_DESCRIPTOR_maxInterruptionCount_KEY, 2);
        data.put(TEST_DESCRIPTOR_maxInterruptionTimeInSec_KEY, 45);
        data.put(TEST_DESCRIPTOR_interruptionTimeInSec_KEY, 0);
        data.put(TEST_DESCRIPTOR_interruptionCount_KEY, 0);
        // Stored as -1 by default; nothing in this class interprets that value.
        data.put(TEST_DESCRIPTOR_maxTestCrashResumeTimeInSec_KEY, -1);
        data.put(TEST_DESCRIPTOR_isPostSectionReached, false);
        data.put(TEST_DESCRIPTOR_isFirstTimeAirplaneWifiScreen, false);

        classLock = new ReentrantLock();
        transactionalTestDescriptorList = new HashMap<String, TestDescriptor>();
    }

    public static String getFilename() {
        return TEST_DESCRIPTOR_fileName;
    }

    /**
     * Lifecycle flag checked by openForExclusiveTransaction. Only
     * closeTransactionDeleteBackingFile moves a descriptor to BackingFileDeleted. getValue exposes
     * the numeric codes, but this class never reads them.
     */
    enum TEST_DESCRIPTOR_STATE {
        Active(0), BackingFileDeleted(128);
        private int value;
        private TEST_DESCRIPTOR_STATE(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
    }

    /**
     * Per-instance lock that callers hold for the whole span of an exclusive transaction. It is
     * separate from classLock, so waiting on one descriptor does not block lookups of others.
     */
    private Lock testDescriptorLock;
    /**
     * When true, setters only change the in-memory value and commit must be called to save. When
     * false, each successful setter saves at once.
     */
    private boolean isTransactional;
    private TEST_DESCRIPTOR_STATE status;

    // Create a new test descriptor at startTimePath
    public TestDescriptor(String startTimePath) {
        super();

        status = TEST_DESCRIPTOR_STATE.Active;
        super.initializeInstance(data, startTimePath+"/"+TEST_DESCRIPTOR_fileName);
        isTransactional = false;
        testDescriptorLock = new ReentrantLock();
    }

    /**
     * Leaves status, the lock and the transactional flag unset. Only loadDescriptor uses this
     * constructor, and it fills those fields right after.
     */
    private TestDescriptor() {
        super();
    }

    /**
     * Creates an instance, passes the descriptor file path to the inherited getInstance, and then
     * sets the fields that the private constructor skipped. The result starts Active and
     * non-transactional, and it is not added to the table; the callers decide that.
     */
    private static TestDescriptor loadDescriptor(String byStartTimePath)
    {
        String descriptorFilePath = byStartTimePath+"/"+TEST_DESCRIPTOR_fileName;
        TestDescriptor tdescriptor = new TestDescriptor();
        tdescriptor.getInstance(descriptorFilePath);

        tdescriptor.status = TEST_DESCRIPTOR_STATE.Active;
        tdescriptor.isTransactional = false;
        tdescriptor.testDescriptorLock = new ReentrantLock();
        return tdescriptor;
    }

    /**
     * Takes the class-wide lock for callers outside this class. Each call must be paired with
     * unlockTestDescriptor on the same thread, or the table stays blocked for everyone else.
     */
    public static void lockTestDescriptor() {
        classLock.lock();
    }

    public static void unlockTestDescriptor() {
        classLock.unlock();
    }

    @Nullable
    public static TestDescriptor openForExclusiveTransaction(String byStartTimePath) {
        String descriptorFilePath = byStartTimePath + "/" + TEST_DESCRIPTOR_fileName;
        TestDescriptor tdescriptor = null;

        classLock.lock();
        tdescriptor = transactionalTestDescriptorList.get(descriptorFilePath);
        if (tdescriptor == null) {
            File pLstFile = new File(descriptorFilePath);
            // classLock is released on this early return because the later unlock is never
            // reached.
            if (!pLstFile.exists() || FileMgr.getFileSize(descriptorFilePath) <= 1) { // consider as a zero bytes file
                classLock.unlock();
                return null;
            }
            tdescriptor = loadDescriptor(byStartTimePath);

            tdescriptor.isTransactional = true;
            transactionalTestDescriptorList.put(descriptorFilePath, tdescriptor);
            Logger.log(2, "test descriptor:{} loaded", descriptorFilePath);
        } else {
            Logger.log(2, "test descriptor:{} found in table", descriptorFilePath);
        }
        // classLock is dropped before the per-instance lock is taken. Otherwise a thread blocked
        // on a busy descriptor would hold the table and stop the owner from closing it.
        classLock.unlock();

        // May block until the current holder closes its transaction. During that wait the holder
        // can delete the backing file or release the descriptor from the table, so both cases are
        // re-checked below.
        tdescriptor.lock();

        // A descriptor whose backing file was deleted is not handed out
        if (tdescriptor.getStatus() == TEST_DESCRIPTOR_STATE.BackingFileDeleted)
        {
            tdescriptor.unlock();
            Logger.log(4, "test descriptor backing file:{}, returning nil descriptor", descriptorFilePath);
            tdescriptor = null;
        } else {
            // A descriptor released from the table while waiting is not handed out; open again.
            classLock.lock();
            // Compares by identity. If closeTransactionReleaseDescriptor removed this instance
            // while this thread waited, a later open may already have loaded a different instance
            // for the path. Retrying makes every holder work on the object the table currently
            // maps.
            boolean inTable = transactionalTestDescriptorList.get(descriptorFilePath) == tdescriptor;
            classLock.unlock();
            if (!inTable) {
                tdescriptor.unlock();
                // The per-instance lock is released before retrying so that no lock is left held
                // on an object that has dropped out of the table.
                return openForExclusiveTransaction(byStartTimePath);
            }
            Logger.log(2, "test descriptor:{} opened for exclusive transaction (locked)", descriptorFilePath);
        }
        return tdescriptor;
    }

    @Nullable
    public static TestDescriptor getReadOnlyCopy(String startTimePath) {
        TestDescriptor tdescriptor = null;
        classLock.lock();
        String descriptorFilePath = startTimePath + "/" + TEST_DESCRIPTOR_fileName;
        if (FileMgr.fileExists(descriptorFilePath) && FileMgr.getFileSize(descriptorFilePath) > 1)
        {
            tdescriptor = loadDescriptor(startTimePath);
        }
        classLock.unlock();
        return tdescriptor;
    }

    /**
     * Checks only that the file exists. It does not apply the size check used by getReadOnlyCopy,
     * so a one-byte file counts as existing here.
     */
    public static boolean exists(String startTimePath) {
        boolean fileExists = false;
        String filePath = startTimePath+"/"+TEST_DESCRIPTOR_fileName;
        fileExists = FileMgr.fileExists(filePath);

        return fileExists;
    }

    /**
     * Deletes only descriptor.plist, not the directory. Returns false when the file is absent or
     * when FileMgr.rmFile reports failure. Takes no lock.
     */
    public static boolean remove(String startTimePath) {
        boolean success = false;

        if (exists(startTimePath)) {
            String filePath = startTimePath+"/"+TEST_DESCRIPTOR_fileName;
            success = FileMgr.rmFile(filePath);
        }
        return success;
    }

    /**
     * Falls back to the current time when there is no readable descriptor or no start date, for
     * example while startDate still holds its empty-string default.
     */
    public static Date getStartTime(String testcode, String pin) {
        String testPath = TestMgr.getTestPath(testcode, pin);
        TestDescriptor tdescriptor = TestDescriptor.getReadOnlyCopy(testPath);
        if (tdescriptor != null) {
            if (tdescriptor.getStartDate() != null && tdescriptor.getStartDate().getDate() != null) {
                return tdescriptor.getStartDate().getDate();
            }
        }
        return new Date();
    }

    /**
     * Releases the per-instance lock and leaves the descriptor cached in the table, so the next
     * open for this path reuses the same object. The calling thread must hold that lock, because
     * ReentrantLock.unlock throws IllegalMonitorStateException otherwise. Returns true even when
     * the path is missing from the table.
     */
    public boolean closeTransaction() {
        String descriptorFilePath = super.getPlistFilepath();
        TestDescriptor testDescriptor = transactionalTestDescriptorList.get(descriptorFilePath);
        if (testDescriptor == null) {
            Logger.log(4, "test descriptor:{} does not exist in table", descriptorFilePath);
        }
        unlock();
        Logger.log(2, "test descriptor:{} unlocked on close", descriptorFilePath);
        return true;
    }

    /**
     * Runs under classLock so that deleting the file, setting BackingFileDeleted and removing the
     * table entry appear as one step to other openers. Threads already waiting on this instance's
     * lock wake up, see BackingFileDeleted and receive null. The caller must hold the per-instance
     * lock, which is released on both branches.
     */
    public boolean closeTransactionDeleteBackingFile() {
        classLock.lock();
        boolean rtnValue = false;
        String descriptorFilePath = super.getPlistFilepath();
        TestDescriptor testDescriptor = transactionalTestDescriptorList.get(descriptorFilePath);
        if (testDescriptor == null) {
            unlock();
            Logger.log(5, "test descriptor:{} does not exist in table, cannot delete the backing file", descriptorFilePath);
        } else {
            super.deleteBackingFile();
            status = TEST_DESCRIPTOR_STATE.BackingFileDeleted;
            transactionalTestDescriptorList.remove(descriptorFilePath);
            unlock();
            Logger.log(2, "test descriptor:{} unlocked on close, backing pfile deleted", descriptorFilePath);
            rtnValue = true;
        }
        classLock.unlock();
        return rtnValue;
    }

    /**
     * Removes the table entry but leaves the file in place, then releases the per-instance lock. A
     * thread that was waiting on this instance finds it missing from the table and retries, which
     * loads a fresh instance from the file. Returns false when the path was not in the table, and
     * the lock is still released in that case.
     */
    public boolean closeTransactionReleaseDescriptor() {
        classLock.lock();
        boolean rtnValue = false;
        String descriptorFilePath = super.getPlistFilepath();
        TestDescriptor testDescriptor = transactionalTestDescriptorList.get(descriptorFilePath);
        if (testDescriptor == null) {
            unlock();
            Logger.log(5, "test descriptor:{} does not exist in table, cannot release the descriptor from the table", descriptorFilePath);
        } else {
            transactionalTestDescriptorList.remove(descriptorFilePath);
            unlock();
            Logger.log(2, "test descriptor:{} unlocked on close, descriptor removed (released) from the table", descriptorFilePath);
            rtnValue = true;
        }
        classLock.unlock();
        return rtnValue;
    }

    /**
     * Saves the in-memory values to the file whether or not the path is in the table; the
     * missing-entry case is only logged. It always returns true and does not release the lock, so
     * a close method must follow.
     */
    public boolean commit() {
        String descriptorFilePath = getPlistFilepath();
        TestDescriptor testDesc = transactionalTestDescriptorList.get(descriptorFilePath);
        if (testDesc == null) {
            Logger.log(5, "test descriptor:{} does not exist in table", descriptorFilePath);
        }
        save();
        Logger.log(2, "changes committed test descriptor:{}", descriptorFilePath);
        return true;
    }

    public TEST_DESCRIPTOR_STATE getStatus() { return status; }

    public void lock() {
        testDescriptorLock.lock();
    }

     public void unlock() {
        testDescriptorLock.unlock();
    }

    public void setAsTransactional() { isTransactional = true; }

    public boolean isTransactional() { return isTransactional; }

    /**
     * The numeric getters cast the stored value straight to NSNumber and throw ClassCastException
     * if the key holds another type. The default map gives each of these keys a number.
     */
    public int getResponseCnt() {
        return ((NSNumber)getPlistValueForKey(TEST_DESCRIPTOR_responseCnt_KEY)).intValue();
    }

    /**
     * Each setter follows the same pattern: it writes the key, and only if the write is accepted
     * does a non-transactional instance save at once. It returns false and skips the save when
     * setPlistValueForKey_object rejects the value.
     */
    public boolean setResponseCnt(NSNumber responseCnt) {

        boolean returnValue = false;
        if (super.setPlistValueForKey_object(TEST_DESCRIPTOR_responseCnt_KEY, responseCnt)) {
            returnValue = true;
            if (!isTransactional) {
                super.save();
            }
        }
        return returnValue;
    }

    public int getInterruptionCount() {
        return ((NSNumber)getPlistValueForKey(TEST_DESCRIPTOR_interruptionCount_KEY)).intValue();
    }

    public int getInterruptionTimeInSec() {
        return ((NSNumber)getPlistValueForKey(TEST_DESCRIPTOR_interruptionTimeInSec_KEY)).intValue();
    }

    public int getMaxInterruptionCount() {
        return ((NSNumber)getPlistValueForKey(TEST_DESCRIPTOR_maxInterruptionCount_KEY)).intValue();
    }

    public int getMaxInterruptionTimeInSec() {
        return ((NSNumber)getPlistValueForKey(TEST_DESCRIPTOR_maxInterruptionTimeInSec_KEY)).intValue();
    }

    public int getMaxTestCrashResumeTimeInSec() {
        return ((NSNumber)getPlistValueForKey(TEST_DESCRIPTOR_maxTestCrashResumeTimeInSec_KEY)).intValue();
    }

    /**
     * Reads the flag as NSNumber and calls boolValue, so the stored value must be a numeric plist
     * object.
     */
    public boolean getIsPostSectionReached() {
        return ((NSNumber)getPlistValueForKey(TEST_DESCRIPTOR_isPostSectionReached)).boolValue();
    }

    public boolean setIsPostSectionReached(boolean var) {
        boolean returnValue = false;
        if (super.setPlistValueForKey_object(TEST_DESCRIPTOR_isPostSectionReached, var)) {
            returnValue = true;
            if (!isTransactional) {
                super.save();
            }
        }
        return returnValue;
    }

    public boolean getIsFirstTimeAirplaneWifiScreen() {
        return ((NSNumber)getPlistValueForKey(TEST_DESCRIPTOR_isFirstTimeAirplaneWifiScreen)).boolValue();
    }

    public boolean setIsFirstTimeAirplaneWifiScreen(boolean var) {
        boolean returnValue = false;
        if (super.setPlistValueForKey_object(TEST_DESCRIPTOR_isFirstTimeAirplaneWifiScreen, var)) {
            returnValue = true;
            if (!isTransactional) {
                super.save();
            }
        }
        return returnValue;
    }

    public boolean setMaxTestCrashResumeTimeInSec(NSNumber value) {
        boolean returnValue = false;
        if (super.setPlistValueForKey_object(TEST_DESCRIPTOR_maxTestCrashResumeTimeInSec_KEY, value)) {
            returnValue = true;
            if (!isTransactional) {
                super.save();
            }
        }
        return returnValue;
    }

    public boolean setInterruptionCount(NSNumber value) {
        boolean returnValue = false;
        if (super.setPlistValueForKey_object(TEST_DESCRIPTOR_interruptionCount_KEY, value)) {
            returnValue = true;
            if (!isTransactional) {
                super.save();
            }
        }
        return returnValue;
    }

    public boolean setInterruptionTimeInSec(NSNumber value) {
        boolean returnValue = false;
        if (super.setPlistValueForKey_object(TEST_DESCRIPTOR_interruptionTimeInSec_KEY, value)) {
            returnValue = true;
            if (!isTransactional) {
                super.save();
            }
        }
        return returnValue;
    }

    public boolean setMaxInterruptionCount_KEY(NSNumber value) {
        boolean returnValue = false;
        if (super.setPlistValueForKey_object(TEST_DESCRIPTOR_maxInterruptionCount_KEY, value)) {
            returnValue = true;
            if (!isTransactional) {
                super.save();
            }
        }
        return returnValue;
    }

    public boolean setMaxInterruptionTimeInSec(NSNumber value) {
        boolean returnValue = false;
        if (super.setPlistValueForKey_object(TEST_DESCRIPTOR_maxInterruptionTimeInSec_KEY, value)) {
            returnValue = true;
            if (!isTransactional) {
                super.save();
            }
        }
        return returnValue;
    }


    /**
     * The default count is 0 until setNumberOfQuestions stores a value.
     */
    public int getNumberOfQuestions() {
        return ((NSNumber)getPlistValueForKey(TEST_DESCRIPTOR_numberOfQuestions_KEY)).intValue();
    }

    public boolean setNumberOfQuestions(NSNumber number) {

        boolean returnValue = false;
        if (super.setPlistValueForKey_object(TEST_DESCRIPTOR_numberOfQuestions_KEY, number)) {
            returnValue = true;
            if (!isTransactional) {
                super.save();
            }
        }
        return returnValue;
    }

    public int getUploadedResponseCnt() {
        return ((NSNumber)getPlistValueForKey(TEST_DESCRIPTOR_uploadedResponseCnt_KEY)).intValue();
    }

    public boolean setUploadedResponseCnt(NSNumber responseCnt) {

        boolean returnValue = false;
        if (super.setPlistValueForKey_object(TEST_DESCRIPTOR_uploadedResponseCnt_KEY, responseCnt)) {
            returnValue = true;
            if (!isTransactional) {
                super.save();
            }
        }
        return returnValue;
    }

    /**
     * The default is an empty string, so reading it as a string first avoids a failed NSNumber
     * cast. The empty string gives 0, and anything else is read as a number.
     */
    public int getExecutionQueueIndex() {
        String estring = getPlistStringValueForKey(TEST_DESCRIPTOR_executionQueueIndex_KEY);
        if (estring.equals("")) {
            return 0;
        }
        return ((NSNumber)getPlistValueForKey(TEST_DESCRIPTOR_executionQueueIndex_KEY)).intValue();
    }

    public boolean setExecutionQueueIndex(NSNumber queueIndex) {

        boolean returnValue = false;
        if (super.setPlistValueForKey_object(TEST_DESCRIPTOR_executionQueueIndex_KEY, queueIndex)) {
            returnValue = true;
            if (!isTransactional) {
                super.save();
            }
        }
        return returnValue;
    }

    public String getTestID() {
        return getPlistStringValueForKey(TEST_DESCRIPTOR_testID_KEY);
    }

    public String getPin() {
        return getPlistStringValueForKey(TEST_DESCRIPTOR_pin_KEY);
    }

    public String getTestCode() {
        return getPlistStringValueForKey(TEST_DESCRIPTOR_testCode_KEY);
    }

    public String getLocalCallId() {
        return getPlistStringValueForKey(TEST_DESCRIPTOR_localCallId_KEY);
    }

    public String getMasterCallId() {
        return getPlistStringValueForKey(TEST_DESCRIPTOR_masterCallId_KEY);
    }

    public String getTelServer() {
        return getPlistStringValueForKey(TEST_DESCRIPTOR_telServer_KEY);
    }

    public String getCallState() {
        return getPlistStringValueForKey(TEST_DESCRIPTOR_callState_KEY);
    }

    /**
     * Same "" check as getExecutionQueueIndex, done on the Java object form of the stored value. A
     * descriptor whose section index was never set reports section 0.
     */
    public int getCurrentSectionIndex() {
        NSNumber switchItemIndex;
        if (getPlistValueForKey(TEST_DESCRIPTOR_currentSectionIndex_KEY).toJavaObject().equals("")) {
            switchItemIndex = new NSNumber(0);
        }
        else{
            switchItemIndex = (NSNumber)getPlistValueForKey(TEST_DESCRIPTOR_currentSectionIndex_KEY);
        }
        return switchItemIndex.intValue();
    }

    public boolean setCurrentSectionIndex(NSNumber currentIndex) {
        boolean returnValue = false;
        if (super.setPlistValueForKey_object(TEST_DESCRIPTOR_currentSectionIndex_KEY, currentIndex)) {
            returnValue = true;
            if (!isTransactional) {
                super.save();
            }
        }
        return returnValue;
    }

    @Nullable
    public NSDate getStartDate() {
        try {
            return (NSDate)getPlistValueForKey(TEST_DESCRIPTOR_startDate_KEY);
        } catch (Exception e) {
        }
        return null;
    }

    @Nullable
    public NSDate getEndDate() {
        try {
            return (NSDate)getPlistValueForKey(TEST_DESCRIPTOR_endDate_KEY);
        } catch (Exception e) {
        }
        return null;
    }
    @Nullable
    public NSDate getLastPauseDate() {

        try {
            return (NSDate)getPlistValueForKey(TEST_DESCRIPTOR_lastPauseDate_KEY);
        } catch (Exception e) {
        }
        return null;
    }
    public NSDate getUploadCompletedDate() {
        try {
            return (NSDate)getPlistValueForKey(TEST_DESCRIPTOR_uploadCompletedDate_KEY);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Unlike getStartDate, these two epoch getters have no fallback. They throw ClassCastException
     * unless the date was set with an NSDate first. The result is in milliseconds since the epoch.
     */
    public long getStartDateEpochTime() { return ((NSDate)getPlistValueForKey(TEST_DESCRIPTOR_startDate_KEY)).getDate().getTime(); }
    public long getEndDateEpochTime() { return ((NSDate)getPlistValueForKey(TEST_DESCRIPTOR_endDate_KEY)).getDate().getTime(); }

    /**
     * Casts to NSDictionary with no fallback, so the stored value under responses must be an
     * NSDictionary.
     */
    public NSDictionary getResponses() { return (NSDictionary)getPlistValueForKey(TEST_DESCRIPTOR_responses_KEY); }
    public String getFilePath() { return super.getPlistFilepath(); }

    public boolean setCallState(String callState) {
        boolean returnValue = false;
        if (super.setPlistValueForKey_object(TEST_DESCRIPTOR_callState_KEY, callState)) {
            returnValue = true;
            if (!isTransactional) {
                super.save();
            }
        }
        return returnValue;
    }

    public boolean setTestID(String testID) {
        boolean returnValue = false;
        if (super.setPlistValueForKey_object(TEST_DESCRIPTOR_testID_KEY, testID)) {
            returnValue = true;
            if (!isTransactional) {
                super.save();
            }
        }
        return returnValue;
    }

    public boolean setPin(String pin) {
        boolean returnValue = false;
        if (super.setPlistValueForKey_object(TEST_DESCRIPTOR_pin_KEY, pin)) {
            returnValue = true;
            if (!isTransactional) {
                super.save();
            }
        }
        return returnValue;
    }

    public boolean setTestCode(String testCode) {
        boolean returnValue = false;
        if (super.setPlistValueForKey_object(TEST_DESCRIPTOR_testCode_KEY, testCode)) {
            returnValue = true;
            if (!isTransactional) {
                super.save();
            }
        }
        return returnValue;
    }

    /**
     * Wraps the value in NSString before storing it, unlike setTestID and the other plain string
     * setters, which pass the Java String directly.
     */
    public boolean setLocalCallId(String value) {
        boolean returnValue = false;
        if (super.setPlistValueForKey_object(TEST_DESCRIPTOR_localCallId_KEY, new NSString(value))) {
            returnValue = true;
            if (!isTransactional) {
                super.save();
            }
        }
        return returnValue;
    }

    public boolean setMasterCallId(String value) {
        // Stores an empty string for null, so getMasterCallId then returns "" and the NSString
        // constructor is never given null.
        if (value == null) {
            value = "";
        }
        boolean returnValue = false;
        if (super.setPlistValueForKey_object(TEST_DESCRIPTOR_masterCallId_KEY, new NSString(value))) {
            returnValue = true;
            if (!isTransactional) {
                super.save();
            }
        }
        return returnValue;
    }

    public boolean settelServer(String value) {
        boolean returnValue = false;
        if (super.setPlistValueForKey_object(TEST_DESCRIPTOR_telServer_KEY, new NSString(value))) {
            returnValue = true;
            if (!isTransactional) {
                super.save();
            }
        }
        return returnValue;
    }

    public boolean setStartDate(NSDate date) {
        boolean returnValue = false;
        if (super.setPlistValueForKey_object(TEST_DESCRIPTOR_startDate_KEY, date)) {
            returnValue = true;
            if (!isTransactional) {
                super.save();
            }
        }
        return returnValue;
    }

    public boolean setEndDate(NSDate date) {
        boolean returnValue = false;
        if (super.setPlistValueForKey_object(TEST_DESCRIPTOR_endDate_KEY, date)) {
            returnValue = true;
            if (!isTransactional) {
                super.save();
            }
        }
        return returnValue;
    }
    public boolean setLastPauseDate(NSDate date) {
        boolean returnValue = false;
        if (super.setPlistValueForKey_object(TEST_DESCRIPTOR_lastPauseDate_KEY, date)) {
            returnValue = true;
            if (!isTransactional) {
                super.save();
            }
        }
        return returnValue;
    }
    public boolean setUploadCompletedDate(NSDate date) {
        boolean returnValue = false;
        if (super.setPlistValueForKey_object(TEST_DESCRIPTOR_uploadCompletedDate_KEY, date)) {
            returnValue = true;
            if (!isTransactional) {
                super.save();
            }
        }
        return returnValue;
    }

    public boolean setResponses(NSDictionary responses) {
        boolean returnValue = false;
        if (setPlistValueForKey_object(TEST_DESCRIPTOR_responses_KEY, responses)) {
            returnValue = true;
            if (!isTransactional) {
                super.save();
            }
        }
        return returnValue;
    }

    @Override
    public String toString() {
        return "TestDescriptor{" +
                "isTransactional=" + isTransactional +
                ", dict=" + super.dictionaryToString() +
                '}';
    }

    public boolean isScoreVisible() {
        return ((NSNumber) getPlistValueForKey(TEST_DESCRIPTOR_isScoreVisible_KEY)).boolValue();
    }

    public boolean setIsScoreVisible(boolean isScoreVisible) {
        boolean returnValue = false;
        if (setPlistValueForKey_object(TEST_DESCRIPTOR_isScoreVisible_KEY, isScoreVisible)) {
            returnValue = true;
            if (!isTransactional) {
                super.save();
            }
        }
        return returnValue;
    }


    /**
     * Reads the count, adds 1 and writes it back through the setter, so the change is saved at
     * once only when the instance is non-transactional. There is no locking between the read and
     * the write; callers needing atomicity should hold an exclusive transaction.
     */
    public void incrementInterruptionCount() {
        NSNumber value = new NSNumber((this.getInterruptionCount() + 1));
        this.setInterruptionCount(value);
    }


    public void incrementInterruptionTime() {
        // increase interruption time by the difference b/w current time and last pause time
        long sec = new Date().getTime()/1000;
        // With no pause date stored, lastPauseDate equals now and the difference is 0. Example:
        // now 1000 s and last pause 955 s gives timeDiff 45, which is added to the stored total.
        long lastPauseDate = (getLastPauseDate()!=null?getLastPauseDate().getDate().getTime()/1000:sec);
        long timeDiff = sec-lastPauseDate;

        Logger.log(5,"Incrementing interruption Time by {}, TIN={}", timeDiff, getPin());
        this.setInterruptionTimeInSec(new NSNumber(this.getInterruptionTimeInSec()+timeDiff));
        Logger.log(5,"New Interruption Time in sec {}, TIN={}", getInterruptionTimeInSec(), getPin());
    }

    // Adds the time since the last pause, less the interruption time already recorded
    public void updateIncrementInterruptionTime() {

        long sec = new Date().getTime()/1000;
        long lastPauseDate = (getLastPauseDate()!=null?getLastPauseDate().getDate().getTime()/1000:sec);
        // Example: now 1000 s, last pause 900 s and recorded 40 s give timeDiff = 1000 - 900 - 40
        // = 60, so the new total is 40 + 60 = 100.
        long timeDiff = sec-lastPauseDate-getInterruptionTimeInSec();

        Logger.log(5,"Update interruption Time by {}, TIN={}", timeDiff, getPin());
        if (timeDiff > 0) {
            // A non-transactional instance does not write here. The new total is computed from
            // this instance's values and written through a separate exclusive transaction on the
            // same test path, which is committed and closed right away. If that open returns null,
            // nothing is written.
            if (!isTransactional()) {
                String testpath = TestMgr.getTestPath(getTestCode(), getPin());
                TestDescriptor tdescriptor = TestDescriptor.openForExclusiveTransaction(testpath);
                if (tdescriptor != null) {
                    tdescriptor.setInterruptionTimeInSec(new NSNumber(this.getInterruptionTimeInSec() + timeDiff));
                    tdescriptor.commit();
                    tdescriptor.closeTransaction();
                    Logger.log(5,"New updated Interruption Time in sec {}, TIN={} (Not locked previously)", tdescriptor.getInterruptionTimeInSec(), getPin());
                }
            } else {
                // An instance already inside a transaction only updates its in-memory value; the
                // owner's later commit saves it.
                this.setInterruptionTimeInSec(new NSNumber(this.getInterruptionTimeInSec() + timeDiff));
                Logger.log(5,"New updated Interruption Time in sec {}, TIN={}", getInterruptionTimeInSec(), getPin());
            }
        }
    }
}
