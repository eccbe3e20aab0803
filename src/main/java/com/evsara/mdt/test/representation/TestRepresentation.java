package com.evsara.mdt.test.representation;

/**
 * Plain holder of a test's flags and strings; every field starts as false or null until its setter
 * is called, and no setter checks its argument.
 */
public class TestRepresentation {

    /**
     * isDryRun and masterCall are protected so subclasses can read them without the getters; the
     * other fields are reachable only through accessors.
     */
    protected boolean isDryRun;
    protected String masterCall;
    private boolean isCalibration;
    private String telServer;
    private boolean isSerial;
    private String localCall;
    private String identifier;
    private String errorCode;
    private boolean isPlayable;
    private boolean isTOC;

    /**
     * Test if it is TOC
     * @return
     */
    public boolean getIsTOC() {
        return isTOC;
    }
    /**
     * Sets if it is TOC
     * @param isTOC
     */
    public void setIsTOC(boolean isTOC) {
        this.isTOC = isTOC;
    }
    /**
     * Returns the server that it is playing from
     * @return
     */
    public String getLocalCall() {
        return localCall;
    }
    /**
     * Sets the server that it is playing from
     * @param localCall
     */
    public void setLocalCall(String localCall) {
        // Stored as given; null or empty strings are accepted.
        this.localCall = localCall;
    }
    /**
     * Tests if it is DryRun
     * @return
     */
    public boolean getIsDryRun() {
        return isDryRun;
    }
    /**
     * Sets if it is DryRun
     */
    public void setIsDryRun(boolean isDryRun) {
        this.isDryRun = isDryRun;
    }
    /**
     * Tests if it is in Calibration mode
     * @return
     */
    public boolean getIsCalibration() {
        return isCalibration;
    }
    /**
     * Sets if it is in Calibration mode
     * @param isCalibration
     */
    public void setIsCalibration(boolean isCalibration) {
        this.isCalibration = isCalibration;
    }
    /**
     * Returns the TellServer that it is playing from
     * @return
     */
    public String getTelServer() {
        return telServer;
    }
    /**
     * Sets the TellServer that it is playing from
     * @param telServer
     */
    public void setTelServer(String telServer) {
        this.telServer = telServer;
    }
    /**
     * Tests if it is isSerial
     * @return
     */
    public boolean getIsSerial() {
        return isSerial;
    }
    /**
     * Sets the isSerial
     * @param isSerial
     */
    public void setIsSerial(boolean isSerial) {
        this.isSerial = isSerial;
    }
    /**
     * Gets the Identifier for the Test
     * @return
     */
    public String getIdentifier() {
        return identifier;
    }
    /**
     * Sets the identifier for the Test
     * @param identifier
     */
    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }
    /**
     * Gets the ErrorCode for the Test
     * @return
     */
    public String getErrorCode() {
        return errorCode;
    }
    /**
     * Sets the ErrorCode for the Test
     * @param errorCode
     */
    public void setErrorCode(String errorCode) {
        // errorCode is a free string; nothing here ties it to isPlayable.
        this.errorCode = errorCode;
    }
    /**
     * If the Test is playable by the System
     * @return boolean playable
     */
    public boolean getIsPlayable() {
        return isPlayable;
    }
    /**
     * Sets the declaration if the Test is playable or not
     * @param isPlayable
     */
    public void setIsPlayable(boolean isPlayable) {
        this.isPlayable = isPlayable;
    }
    /**
     * Retrieves the MasterCall
     * @return String masterCall
     */
    public String getMasterCall() {
        return masterCall;
    }
    /**
     * Sets the MasterCall
     * @param localCall
     */
    public void setMasterCall(String localCall) {
        // Only masterCall is written here; despite the parameter name, the localCall field is left
        // unchanged.
        masterCall = localCall;
    }

}
