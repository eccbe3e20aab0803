/*
 * Defines the app's user-facing error catalogue, where each static Error pairs a numeric code from
 * an ID method with a message shown to the user. Lookups scan the errors array by code.
 * Translation maps a service error enum value, or its numeric code, onto one of these entries. The
 * fill and translate helpers store the chosen Error into a Result, which switches that Result to
 * failure, and then return false. Static fields initialise in textual order, so all the instances
 * exist before the errors array is built from them.
 */
package com.evsara.mdt.system;

import com.evsara.mdt.network.utils.ErrorServiceError;

public class Error {

    //region <Error Instances>
    public static Error WrongPin                    = new Error(WrongPin_ID(), "The TIN is incorrect.");
    /**
     * Several entries share one message, such as WrongPinFormat, WrongTestCodeFormat and
     * WrongTestCode, so only the code tells them apart.
     */
    public static Error WrongPinFormat              = new Error(WrongPinFormat_ID(), "The Access Code or Test ID is incorrect.");
    public static Error CorruptedTest               = new Error(CorruptedTest_ID(), "Corrupted Test");
    public static Error NoNetworkConnection         = new Error(NoNetworkConnection_ID(), "No Network Connection.\nTurn off Airplane Mode or Use Wi-Fi to Access the Network.");
    public static Error NoValidDataFromNetwork      = new Error(NoValidDataFromNetwork_ID(), "Service is either unreachable or the transfer has been interrupted. Please check network connection.");
    public static Error UnspecifiedError            = new Error(UnspecifiedError_ID(), "An unspecified error occurred");
    public static Error TestAlreadyCompletedError = new Error(TestAlreadyCompletedError_ID(), "This test has already been completed. Please enter a different Test ID.");
    public static Error TestStartedButInWrongStateError = new Error(TestStartedButInWrongStateError_ID(), "An unexpected error has occurred. Please try again. If the error persists); use a different Test ID.");
    public static Error IdAlreadyUsed = new Error(IdAlreadyUsed_ID(), "This test has already been used. Please enter a different Test ID.");
    public static Error TestCouldNotBeBuilt = new Error(TestCouldNotBeBuilt_ID(), "There is a problem with this Test ID. Please enter a different Test ID.");
    public static Error TestCancelledError = new Error(TestCancelledError_ID(), "This Test ID has been cancelled.");
    public static Error TestAbortedError = new Error(TestAbortedError_ID(), "This Test ID has expired.");
    public static Error WrongTestCodeFormat = new Error(WrongTestCodeFormat_ID(), "The Access Code or Test ID is incorrect.");
    public static Error WrongTestCode = new Error(WrongTestCode_ID(), "The Access Code or Test ID is incorrect.");
    public static Error NotEnoughFreeSpaceOnDevice = new Error(NotEnoughFreeSpaceOnDevice_ID(), "There is not enough free space on the device to take this test. Please clear disk space.");
    public static Error NotEnoughFreeSpaceForDownload = new Error(NotEnoughFreeSpaceForDownload_ID(), "There is not enough free space on the device to download more tests. Please clear disk space.");
    public static Error IncorrectMasterCall = new Error(IncorrectMasterCall_ID(), "An unexpected error has occurred. Please try again. If the error persists, use a different Test ID.");
    public static Error TellServiceError = new Error(TellServiceError_ID(), "An unexpected error has occurred. Please try again.\nIf the error persists, please contact Technical Support.");
    public static Error NetworkServiceError = new Error(NetworkServiceError_ID(), "Network Error occurred. Please try again.\nIf the error persists, please contact your System Administrator.");
    public static Error TestStartedResumedLate = new Error(TestStartedResumedLate_ID(), "This test was attempted to be resumed after the allowed time. Test has been cancelled.");
    public static Error TestInterruptionCountRuleViolated = new Error(TestInterruptionCountRuleViolated_ID(), "You have left the test too many times and your test cannot be continued. Please contact your test administrator.");
    public static Error TestInterruptionTimeRuleViolated = new Error(TestInterruptionTimeRuleViolated_ID(), "You have spent too much time away from the test and your test cannot be continued. Please contact your test administrator.");
    public static Error TestSessionIsInvalid = new Error(TestSessionIsInvalid_ID(), "Test Session is closed.");
    public static Error UnknownError = new Error(UnknownError_ID(),"Unknown Error");
    //endregion




    //region <Error ID's>
    public static final int WrongPin_ID() {
        return 1;
    }

    public static final int WrongPinFormat_ID() {
        return 2;
    }

    public static final int CorruptedTest_ID() {
        return 3;
    }

    public static final int NoNetworkConnection_ID() {
        return 4;
    }

    public static final int NoValidDataFromNetwork_ID() {
        return 5;
    }

    public static final int UnspecifiedError_ID() {
        return 6;
    }

    public static final int TestAlreadyCompletedError_ID() { return 7; }

    public static final int TestStartedButInWrongStateError_ID() { return 8; }

    public static final int IdAlreadyUsed_ID() { return 9;  }

    public static final int TestCouldNotBeBuilt_ID() { return 10; }

    public static final int TestCancelledError_ID() { return 11; }

    public static final int TestAbortedError_ID() { return 12; }

    public static final int WrongTestCodeFormat_ID() { return 13; }

    public static final int WrongTestCode_ID() { return 14; }

    /**
     * Codes jump from 14 to 16, so getMDTError(15) matches no entry and returns UnknownError.
     */
    public static final int NotEnoughFreeSpaceOnDevice_ID() { return 16; }

    public static final int NotEnoughFreeSpaceForDownload_ID() { return 17; }

    public static final int IncorrectMasterCall_ID() { return 18; }

    public static final int TellServiceError_ID() { return 19; }

    public static final int NetworkServiceError_ID() { return 20; }

    public static final int TestStartedResumedLate_ID() { return 21; }

    public static final int TestInterruptionCountRuleViolated_ID() { return 22; }

    public static final int TestInterruptionTimeRuleViolated_ID() { return 23; }

    public static final int TestSessionIsInvalid_ID() { return 24; }

    /**
     * 99 is the code of UnknownError, which both getMDTError overloads fall back to.
     */
    public static final int UnknownError_ID() { return 99; }

    /**
     * This array drives getMDTError(int), and each of its 24 codes appears once, so the first
     * match of the linear scan is the only match. A new Error must be added here too, or a lookup
     * by its code returns UnknownError.
     */
    private static final Error[] errors = {
            WrongPin,
            WrongPinFormat,
            CorruptedTest,
            NoNetworkConnection,
            NoValidDataFromNetwork,
            UnspecifiedError,
            TestAlreadyCompletedError,
            TestStartedButInWrongStateError,
            IdAlreadyUsed,
            TestCouldNotBeBuilt,
            TestCancelledError,
            TestAbortedError,
            WrongTestCodeFormat,
            WrongTestCode,
            NotEnoughFreeSpaceOnDevice,
            NotEnoughFreeSpaceForDownload,
            IncorrectMasterCall,
            TellServiceError,
            NetworkServiceError,
            TestStartedResumedLate,
            TestInterruptionCountRuleViolated,
            TestInterruptionTimeRuleViolated,
            TestSessionIsInvalid,
            UnknownError
    };
    //endregion

    public static boolean fillMDTError(int code, Result result) {
        // With a null result nothing is stored, and in every case the method returns false.
        if(result != null) {
            result.setUserError(getMDTError(code));
        }
        return false;
    }

    /**
     * Searches list of MDTErrors and returns the corresponding element. If nothing found - UnknownError is returned.
     * @param code is error code
     * @return MDTError object
     */
    public static Error getMDTError(int code) {

        // Linear scan over the catalogue; for example, code 11 returns TestCancelledError and code
        // 0 returns UnknownError.
        for (Error error : errors) {
            if (error.getCode() == code) {
                return error;
            }
        }
        return UnknownError;
    }

    public static boolean translate2MDTError(ErrorServiceError serviceError, Error requiredMdtError, Result result) {
        // the caller's error is used for service errors without a fixed mapping;
        // if it is null, UnknownError is used for such cases
        if(result != null) {
            // Stores the translated Error; because getMDTError(ErrorServiceError, Error) never
            // returns null, a non-null result is always marked as failed.
            result.setUserError(getMDTError(serviceError, requiredMdtError));
        }
        return false;
    }

    /**
     * Translates TeLL errors to MDTErrors
     * @param serviceError is an error given by TeLL service.
     * @param requiredMdtError is MDTError suggested by caller.
     * @return MDTError
     */
    public static Error getMDTError(ErrorServiceError serviceError, Error requiredMdtError) {

        // resultError is set only in the default branch, while the fixed mappings set errorCode
        // instead; an errorCode of -1 means no code was chosen.
        Error   resultError = null;
        int     errorCode   = -1;

        // serviceError must not be null, because switching on a null enum throws
        // NullPointerException.
        switch(serviceError) {

            case TestIdDoesntExist          : errorCode = WrongTestCode_ID();           break;
            case BatchExpired               : errorCode = TestAbortedError_ID();         break;
            case InvalidDomainCode          : errorCode = WrongTestCode_ID();           break;
            case TestIdIsAlreadyUsed        : errorCode = IdAlreadyUsed_ID();           break;
            case TestSessionIsInvalid       : errorCode = TestSessionIsInvalid_ID();    break;
            // An already completed test id maps to IdAlreadyUsed, not to
            // TestAlreadyCompletedError.
            case TestIdAlreadyCompletedError: errorCode = IdAlreadyUsed_ID();           break;

            // These error should be processed by the caller

            case UnableToUploadToOSS                : break;
            // This case and the ones around it leave errorCode at -1 and resultError null, so the
            // method returns UnknownError for them rather than the caller's requiredMdtError.
            case UnknownGradeBand                   : break;
            case UploadByteStreamIsEmpty            : break;
            case ChecksumMismatchOnUploadedResponse : break;
            case InvalidArgument                    : break;

            // errors which should be processed inplace

            case TestHasBeenCanceled    : errorCode = TestCancelledError_ID();  break;
            // Both an unknown TIN and an unauthorized test id map to WrongPin.
            case UnknownTIN             : errorCode = WrongPin_ID();            break;
            case UnauthorizedTestId     : errorCode = WrongPin_ID();      break;

            case NetworkError           : {

                errorCode = NetworkServiceError_ID();
                break;
            }

            default: {

                // The numeric code picks the entry: 503 gives TellServiceError, 502 and 504 to 598
                // give NetworkServiceError, and 400 to 501 give TellServiceError, so 500 yields
                // TellServiceError. Any other code keeps the caller's requiredMdtError.
                if (serviceError.getCode() == 503) {
                    // unavailable service
                    requiredMdtError = getMDTError(TellServiceError_ID());
                } else if (serviceError.getCode() > 501 && serviceError.getCode() < 599) {
                    // server errors (502..598)
                    requiredMdtError = getMDTError(NetworkServiceError_ID());
                } else if (serviceError.getCode() >= 400 && serviceError.getCode() < 502) {

                    requiredMdtError = getMDTError(TellServiceError_ID());
                }

                // If the caller passed null and the code fell in no range, resultError stays null
                // and errorCode stays -1, so the fallback below returns UnknownError.
                if(requiredMdtError != null) {
                    resultError = requiredMdtError;
                }
                break;
            }
        }

        // Fixed mappings are resolved through the code table here; for example, BatchExpired sets
        // code 12 and returns TestAbortedError.
        if(resultError == null){

            if(errorCode >= 0) {
                resultError = getMDTError(errorCode);
            } else {
                resultError = getMDTError(UnknownError_ID());
            }
        }

        return resultError;
    }




    //region <Members>
    private int     code;   // record code
    private String  msg;    // error description
    //endregion




    //region <Constructor>
    Error(int code, String msg) {
        this.code   = code;
        this.msg    = msg;
    }
    //endregion




    //region <Properties>
    public int getCode() {return code;}
    public String getMsg() {return msg;}
    //endregion




    //region <Factory>
    public static Error create(int code, String msg) {
        // Creates a standalone Error that is not in the errors array, so getMDTError(int) never
        // returns it; if its code matches a catalogue entry, a lookup returns that entry instead.
        return new Error(code, msg);
    }
    //endregion



    //region <Overrides>
    @Override
    public String toString() {
        // Returns only the message, so string concatenation and logging show the text without the
        // code.
        return msg;
    }
    //endregion
}
