/*
 * Holds one machine grading run: its command line, software revision, user, start and end times,
 * and the host it ran on. MGRunDB.initBean fills it, and toString prints all six fields plus the
 * inherited primary key for logging.
 */
package com.telnoria.common.calib;

import com.telnoria.common.beans.BaseBean;
import com.telnoria.common.master.MgHostBean;

import java.sql.Timestamp;

public class MGRunBean extends BaseBean {

    /**
     * Created eagerly so that MGRunDB can set the host's key and details through getMgHostBean
     * without a null check; setMgHostBean can still replace it, including with null.
     */
    private MgHostBean mgHostBean = new MgHostBean();
    private String cmdLine;
    /**
     * Kept apart from the host's revision, which MGRunDB reads through the hostswrevision alias
     * onto the host bean.
     */
    private Integer swRevision;
    private String userId;
    /**
     * Start and end times come straight from the starttime and endtime columns, with no default
     * when either is null.
     */
    private Timestamp startTime;
    private Timestamp endTime;

    public MGRunBean() {
    }

    public String toString()
    {
        StringBuffer result = new StringBuffer();
        result.append(this.getClass().getName() + "[ ");
        result.append("primaryKey=").append(m_primaryKey).append(", ");
        result.append("swRevision=").append(this.swRevision).append(", ");
        result.append("startTime=").append(this.startTime).append(", ");
        result.append("endTime=").append(this.endTime).append(", ");
        result.append("userId=").append(this.userId).append(", ");
        result.append("cmdLine=").append(this.cmdLine).append(", ");
        result.append("mgHostBean=").append(this.mgHostBean).append(" ]");
        return result.toString();
    }


    public String getCmdLine()
    {
        return cmdLine;
    }

    public void setCmdLine(String cmdLine)
    {
        this.cmdLine = cmdLine;
    }

    public Timestamp getEndTime()
    {
        return endTime;
    }

    public void setEndTime(Timestamp endTime)
    {
        this.endTime = endTime;
    }

    public MgHostBean getMgHostBean()
    {
        return mgHostBean;
    }

    public void setMgHostBean(MgHostBean mgHostBean)
    {
        this.mgHostBean = mgHostBean;
    }


    public Timestamp getStartTime()
    {
        return startTime;
    }


    public void setStartTime(Timestamp startTime)
    {
        this.startTime = startTime;
    }


    public Integer getSwRevision()
    {
        return swRevision;
    }


    public void setSwRevision(Integer swRevision)
    {
        this.swRevision = swRevision;
    }


    public String getUserId()
    {
        return userId;
    }


    public void setUserId(String userId)
    {
        this.userId = userId;
    }

}
