package com.telnoria.common.audio.header;

import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The candidate ID, accession ID and item revision are stored in the inherited local call, group
 * and ansitem fields.
 */
public class PearsonHeader extends SatelliteHeader
{

    public PearsonHeader(byte[] headerData)
    {
        // Keeps the caller's array, and setters write into it.
        m_headerData = headerData;
        m_magic = getIntValue(0);
        if (m_magic!=PEARSON_MAGIC)
            throw new IllegalArgumentException("Invalid magic for a pearson header "+m_magic);
    }

    public PearsonHeader()
    {
        m_headerData = new byte[24];
        m_magic=PEARSON_MAGIC;
        setIntvalue(0,m_magic);
    }

    public long getCandID()
    {
        // longValue() drops any bits above 64.
        return super.getLocalCallId().longValue();
    }

    /**
     * @param candId the candID to set
     */
    public void setCandID(long candId) {
        super.setLocalCallId(BigInteger.valueOf(candId));
    }

    public int getAccessionId()
    {
        return super.getGroupId();
    }

    public void setAccessionId(int acsnid)
    {
        super.setGroupId(acsnid);
    }

	/**
	 * @param accssnrev the accssnrev to set
	 */
	public void setItemRev(int accssnrev) {
		super.setAnsItemId(accssnrev);
	}

	/**
	 * @return the accssnrev
	 */
	public int getItemRev() {
		return super.getAnsItemId();
	}
    
    /**
     * Looks up the group and ansitem IDs for this header's accession ID in
     * the calib.items table and stores them in the group and ansitem fields.
     */
    public void fixupGrpItem(Connection conn) throws SQLException
    {
        // Writes grp into the same field as the accession ID and ansitem into the item revision
        // field. After success, getAccessionId() returns the group ID. Only the first matching row
        // is used.
        PreparedStatement pstmt = conn.prepareStatement
            ("SELECT ci.grp, ci.ansitem " +
             "FROM calib.items ci, pearson.items pi " +
             "WHERE pi.accessionid = ? AND pi.item = ci.item");
        try {
        pstmt.setInt(1, getAccessionId());
        ResultSet rs = pstmt.executeQuery();
        if (!rs.next())
            throw new SQLException("Invalid accession ID: "+getAccessionId());
        
        // Set the header fields with valid data from the database.
        super.setGroupId(rs.getInt(1));
        // getInt returns 0 for SQL NULL, so the field has already been set to 0 when this throws.
        if (rs.wasNull())
            throw new SQLException("No Pearson group ID found");
        super.setAnsItemId(rs.getInt(2));
        if (rs.wasNull())
            throw new SQLException("No Pearson ansitem ID found");
        
        rs.close();
        } finally {
        pstmt.close();
        }
    }
}
