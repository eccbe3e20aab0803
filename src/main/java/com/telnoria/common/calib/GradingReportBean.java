package com.telnoria.common.calib;

import com.telnoria.common.beans.BaseBean;

/**
 * JavaBean holding the fields of a grading report.
 */
public class GradingReportBean extends BaseBean
{
    //
    // Instance fields
    //

    private Integer scoreDescr;
    /**
     * These fields are private and have no accessors, so nothing outside this class reads them.
     */
    private String commonName;
    private Integer swRevision;
    private String l1;
    private String markup;
    private String grptParam;

}
