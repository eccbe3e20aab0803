/*
 * Loads one row of corporate.contacts by its key and maps the columns read here onto a Contact
 * bean. get builds the query, steps to the first row and hands it to initBean, which is public so
 * other code holding a contacts row can reuse the mapping; WebRequests calls get to attach a
 * contact to each request.
 */
package com.telnoria.common.corporate;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.database.SQLQuery;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class Contacts
        extends BaseDB
{
    // Contacts ---------------------------------------------------------------

    public static Contact get( final Connection con, final Integer pk )
            throws SQLException
    {
        final SQLQuery qry = new SQLQuery();
        qry.sel.add("*");
        qry.frm.add("corporate.contacts");
        // The key is bound as a parameter, and a key with no match makes get return null rather
        // than throw.
        qry.whr.add("contact = ?",pk);

        try
        {
            final ResultSet rs = qry.executeStatement(con);
            if (!rs.next())
                return null;

            return initBean(rs);
        }
        finally
        {
            // Closing in finally releases the query's resources on every path, including the early
            // null return and any exception raised inside initBean.
            qry.close();
        }
    }

    // Utility ----------------------------------------------------------------

    public static Contact initBean( final ResultSet rs )
            throws SQLException
    {
        final Contact bean = new Contact();

        bean.setPrimaryKey(getInteger(rs,"contact"));
        bean.setAddress1(rs.getString("address1"));
        bean.setAddress2(rs.getString("address2"));
        bean.setCity(rs.getString("city"));
        bean.setCompany(rs.getString("company"));
        bean.setCountry(rs.getString("country"));
        bean.setEmail(rs.getString("email"));
        bean.setFirstname(rs.getString("firstname"));
        bean.setLastname(rs.getString("lastname"));
        bean.setPhone(rs.getString("phone"));
        bean.setState(rs.getString("state"));
        bean.setTitle(rs.getString("title"));
        bean.setUpdateMe(rs.getString("updateme"));
        bean.setZip(rs.getString("zip"));
        bean.setStudent(rs.getString("student"));

        return bean;
    }
}
