/*
 * A plain mutable record with one getter and one setter per field, and no validation. Every field
 * starts null until its setter runs, so a reader must handle a row whose status, pin or dates are
 * still unset.
 */
package com.evsara.mdt.test;

import java.util.Date;

/**
 * One row of the upload history: a test and how far its responses have been uploaded.
 */
public class UploadState {

    public enum UploadStatus { PENDING, TEST_UNFINISHED, COMPLETE }

    private String testCode;
    private String pin;
    private UploadStatus uploadStatus;
    /**
     * The date getters return the stored Date object itself, so mutating the returned value
     * changes this row.
     */
    private Date startDate;
    private Date endDate;

    public String getTestCode() { return testCode; }

    public void setTestCode(String testCode) { this.testCode = testCode; }

    public String getPin() { return pin; }

    public void setPin(String pin) { this.pin = pin; }

    public UploadStatus getUploadStatus() { return uploadStatus; }

    public void setUploadStatus(UploadStatus uploadStatus) { this.uploadStatus = uploadStatus; }

    public Date getStartDate() { return startDate; }

    public void setStartDate(Date startDate) { this.startDate = startDate; }

    public Date getEndDate() { return endDate; }

    public void setEndDate(Date endDate) { this.endDate = endDate; }
}
