package com.telnoria.common.audio.header;

import java.math.BigInteger;

/**
 * Header with a fixed 24-byte layout. Each field is read and written in place in m_headerData at
 * the offsets listed below, so those offsets must stay in step with the accessors.
 */
public class SatelliteHeader extends BaseOrdinateHeader {

    /**
    0 - 3: magic
    8 - 11: local call id
    12 - 15: group id
    16 - 19: answering item id
    20 - 23: recording time
    */
    public static final int LENGTH = 24;

    /**
     * Fills in the header with the existing data read from an audio header file
     */
    public SatelliteHeader(byte[] headerData) {
              super(headerData);

        m_magic = getIntValue(0);
        // Data whose first four bytes do not hold this value is rejected, so the accessors only
        // ever run on a satellite header.
        if (m_magic != 1869767785) {
            throw new IllegalArgumentException("Invalid magic for a satellite header " + m_magic);
        }
    }

    /**
     * Generates a new SatelliteHeader
     */
    public SatelliteHeader() {
        super();

        // The buffer must exist before setIntvalue writes the magic into it.
        m_headerData = new byte[SatelliteHeader.LENGTH];
        m_magic = 1869767785;
        setIntvalue(0, m_magic);
    }

    @Override
    public BigInteger getLocalCallId() {
        // The stored value is read as a long and wrapped to fit the BigInteger return type of the
        // overridden getter.
        return BigInteger.valueOf(get4ByteLongValue(8));
    }
    /**
     * Sets the localCallId for the header
     * @param localCallId
     */    
    @Override
    public void setLocalCallId(int localCallId) {
        setIntvalue(8, localCallId);
    }


    /**
     * GroupId getter
     */    
    @Override
    public int getGroupId() {
        return getIntValue(12);
    }
    /**
     * Sets the groupId for the header
     * @param groupId
     */    
    @Override
    public void setGroupId(int groupId) {
        setIntvalue(12, groupId);
    }

    /**
     * AnsItemId getter
     */
    @Override
    public int getAnsItemId() {
        return getIntValue(16);
    }

    @Override
    public void setAnsItemId(int ansItemId) {
        setIntvalue(16, ansItemId);
    }

    /**
     * RecordingTime getter
     */
    @Override
    public long getRecordingTime() {
        return get4ByteLongValue(20);
    }
    /**
     * Sets the recordingTime for the header
     * @param recordingTime
     */
    @Override
    public void setRecordingTime(long recordingTime) {
        set4ByteLongValue(20, recordingTime);
    }
}
