/*
 * Each static method returns a fixed literal, so every caller that branches on one of these flags
 * takes the same path on every run. Changing a path means editing the value returned here and
 * rebuilding.
 */
package com.evsara.mdt.test;

/**
 * Development detours of the framework, fixed to the production paths.
 */
public class ExecutionDetour {

    public static boolean isEncryptionForResponses() { return true; }

    public static boolean isNetworkDisabled() { return false; }

    public static boolean isAudioTypeAU() { return true; }

    public static boolean isNetworkUploadDisabled() { return false; }

    public static boolean isCalibrationInstrVideos() { return true; }

    public static boolean isTestStreamable() { return false; }

    public static boolean isShowDownloadProgressIndicator() { return false; }

    public static boolean isRemoveTestContentAfterExecution() { return false; }

    public static boolean isInstructionalDoneButton() { return false; }
}
