/*
 * Holds the data of one call: PIN, start and end times, device, number and status strings, three
 * timing values, three related beans and a list of CallAttribute. The three related beans start as
 * empty instances, while the attribute list starts null and is created by the first
 * addCallAttribute. Each added attribute takes this call's key as it is at that moment, so the key
 * should be set before attributes are added. toString lists only fields that are not null.
 */
package com.telnoria.common.master;

import com.telnoria.common.beans.BaseBean;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * Bean used to track Call data.
 *
 */
public final class CallBean
    extends BaseBean
{

    // #region Private member variables

    private Integer        pin;
    private Timestamp      startTime;
    private Timestamp      endTime;
    private String         devName;
    private String         dnis;
    private String         ani;
    private String         status;
    private String         originatorUri;
    private Long           duration;
    private Long           transmitTime;
    private Long           scoreTime;

    /**
     * These start as empty instances and become null only if a setter is given null. toString
     * skips them when null.
     */
    private EnvironmentBean
        environmentBean = new EnvironmentBean();
    private SatCallBean
        satCallBean = new SatCallBean();
    private MgHostBean
        mgHostBean = new MgHostBean();

    /**
     * Stays null until the first addCallAttribute call or setCallAttributes.
     */
    private List<CallAttribute> callAttributes;

    // #endregion

    // #region Constructor(s)

    public CallBean()
    {
    }

    // #endregion

    // #region Public methods

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        // Each non-null field adds "name=value, ". callAttributes is last and adds no separator
        // after it.
        StringBuilder sb = new StringBuilder();
        sb.append( "CallBean [" );
        if ( pin != null )
        {
            sb.append( "pin=" ).append( pin ).append( ", " );
        }
        if ( startTime != null )
        {
            sb.append( "startTime=" ).append( startTime ).append( ", " );
        }
        if ( endTime != null )
        {
            sb.append( "endTime=" ).append( endTime ).append( ", " );
        }
        if ( devName != null )
        {
            sb.append( "devName=" ).append( devName ).append( ", " );
        }
        if ( dnis != null )
        {
            sb.append( "dnis=" ).append( dnis ).append( ", " );
        }
        if ( ani != null )
        {
            sb.append( "ani=" ).append( ani ).append( ", " );
        }
        if ( status != null )
        {
            sb.append( "status=" ).append( status ).append( ", " );
        }
        if ( originatorUri != null )
        {
            sb.append( "originatorUri=" ).append( originatorUri ).append( ", " );
        }
        if ( duration != null )
        {
            sb.append( "duration=" ).append( duration ).append( ", " );
        }
        if ( transmitTime != null )
        {
            sb.append( "transmitTime=" ).append( transmitTime ).append( ", " );
        }
        if ( scoreTime != null )
        {
            sb.append( "scoreTime=" ).append( scoreTime ).append( ", " );
        }
        if ( environmentBean != null )
        {
            sb.append( "environmentBean=" ).append( environmentBean ).append( ", " );
        }
        if ( satCallBean != null )
        {
            sb.append( "satCallBean=" ).append( satCallBean ).append( ", " );
        }
        if ( mgHostBean != null )
        {
            sb.append( "mgHostBean=" ).append( mgHostBean ).append( ", " );
        }
        if ( callAttributes != null )
        {
            sb.append( "callAttributes=" ).append( callAttributes );
        }
        sb.append( "]" );
        return sb.toString();
    }

    /**
     * The call key is read through getPrimaryKeyLong when the attribute is added. Changing this
     * call's key later does not update attributes already in the list.
     */
    public void addCallAttribute(Integer callAttributeKey, String name, String value)
    {
        if ( callAttributes == null )
        {
            callAttributes = new ArrayList<CallAttribute>();
        }
        CallAttribute ca = new CallAttribute();
        ca.setPrimaryKey( callAttributeKey );
        ca.setCall( getPrimaryKeyLong() );
        ca.setName( name );
        ca.setValue( value );
        callAttributes.add( ca );
    }

    public void addCallAttribute(String name, String value)
    {
        // Adds an attribute whose own key is null.
        addCallAttribute( (Integer)null, name, value );
    }

    // #endregion

    // #region Public getters/setters

    public Integer getPin()
    {
        return pin;
    }

    public void setPin(Integer pin)
    {
        this.pin = pin;
    }

    public Timestamp getStartTime()
    {
        return startTime;
    }

    public void setStartTime(Timestamp startTime)
    {
        this.startTime = startTime;
    }

    public Timestamp getEndTime()
    {
        return endTime;
    }

    public void setEndTime(Timestamp endTime)
    {
        this.endTime = endTime;
    }

    public String getDevName()
    {
        return devName;
    }

    public void setDevName(String devName)
    {
        this.devName = devName;
    }

    public String getDnis()
    {
        return dnis;
    }

    public void setDnis(String dnis)
    {
        this.dnis = dnis;
    }

    public String getAni()
    {
        return ani;
    }

    public void setAni(String ani)
    {
        this.ani = ani;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public String getOriginatorUri()
    {
        return originatorUri;
    }

    public void setOriginatorUri(String originatorUri)
    {
        this.originatorUri = originatorUri;
    }

    public Long getDuration()
    {
        return duration;
    }

    public void setDuration(Long duration)
    {
        this.duration = duration;
    }

    public Long getTransmitTime()
    {
        return transmitTime;
    }

    public void setTransmitTime(Long transmitTime)
    {
        this.transmitTime = transmitTime;
    }

    public Long getScoreTime()
    {
        return scoreTime;
    }

    public void setScoreTime(Long scoreTime)
    {
        this.scoreTime = scoreTime;
    }

    public EnvironmentBean getEnvironmentBean()
    {
        return environmentBean;
    }

    public void setEnvironmentBean(EnvironmentBean environmentBean)
    {
        this.environmentBean = environmentBean;
    }

    public SatCallBean getSatCallBean()
    {
        return satCallBean;
    }

    public void setSatCallBean(SatCallBean satCallBean)
    {
        this.satCallBean = satCallBean;
    }

    public MgHostBean getMgHostBean()
    {
        return mgHostBean;
    }

    public void setMgHostBean(MgHostBean mgHostBean)
    {
        this.mgHostBean = mgHostBean;
    }

    public List<CallAttribute> getCallAttributes()
    {
        return callAttributes;
    }

    /**
     * Replaces the list outright. If it is set to null, the next addCallAttribute starts a new
     * list.
     */
    public void setCallAttributes(List<CallAttribute> callAttributes)
    {
        this.callAttributes = callAttributes;
    }

    // #endregion

}
