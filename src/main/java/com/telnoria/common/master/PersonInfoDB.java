/*
 * Reads, adds and removes the name and value items kept per person in master.personinfos. PersonDB
 * reads them through findByPerson and, on update, calls removeByPerson then insert so the stored
 * items match the bean exactly.
 */
package com.telnoria.common.master;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.web.ResultHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Data base utility object for accessing person info related information.
 *
 */
public final class PersonInfoDB extends BaseDB {

    /**
     * Returns all info rows for a person, or null for a null key; PersonDB reads the personinfo,
     * person, name and value columns from each row.
     */
    public static ResultHelper findByPerson(final Connection conn,
                                               final Integer person) throws SQLException {
        ResultSet rs = null;
        if (person == null) return(null);
        PreparedStatement ps = null;
        try {
            String selectQuery =
                "SELECT * " +
                "from master.personinfos " +
                "WHERE person = ?";
            ps = conn.prepareStatement(selectQuery);
            setInteger(ps, 1, person);
            rs = ps.executeQuery();
            return(new ResultHelper(rs, null, null));
        } finally {
            close(rs);
            close(ps);
        }
    }

    public static int insert(final Connection conn, final PersonBean person) throws SQLException {
        // An empty list is refused, so callers check for items first.
        if (empty(person.getPersonInfoBeans())) {
            throw new SQLException("Must have at least one personal information item.");
        }
        PreparedStatement ps = null;
        int inserted = 0;
        try {
            // The statement has no column list, so values land in table column order: a
            // sequence-drawn key, then person, name and value. One prepared statement is reused,
            // rebinding all three parameters per item, and the update counts are summed.
            ps = conn.prepareStatement("INSERT INTO master.personinfos values (" +
                    "master.seq_personinfo.nextval, ?, ?, ?) ");
            for (PersonInfoBean prop : person.getPersonInfoBeans()) {
                setInteger(ps, 1, person.getPrimaryKeyInteger());
                ps.setString(2, prop.getName());
                ps.setString(3, prop.getValue());
                inserted += ps.executeUpdate();
            }
        } finally {
            close(ps);
        }
        return(inserted);
    }

    /**
     * Returns the number of rows deleted, 0 when the person had none.
     */
    public static int removeByPerson(final Connection conn, final Integer person) throws SQLException {
        PreparedStatement ps = null;
        try {
            ps = conn.prepareStatement("DELETE FROM master.personinfos WHERE person = ?");
            setInteger(ps,1,person);
            return(ps.executeUpdate());
        } finally {
            close(ps);
        }
    }

}
