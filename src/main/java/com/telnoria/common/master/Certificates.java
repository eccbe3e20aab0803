/*
 * Looks up the enabled certificates linked to a person's username through distributor and billing
 * records, and returns the rows as GenericData. Column gives typed names for the selected fields
 * through the Field interface: certificate as an integer, and organization, location and website
 * as strings.
 */
package com.telnoria.common.master;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.database.Data;
import com.telnoria.common.database.GenericData;
import com.telnoria.common.web.Field;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Database access for certificates.
 *
 */
public class Certificates extends BaseDB
{
	/**
	 * Retrieves certificate data for the specified person
     *
	 * @return Data instance
	 */
    public static Data getByUsername(Connection conn, String username) /*{{{*/ throws SQLException
	{
        ResultSet rs = null;
        PreparedStatement stmt = null;
        try {
	        // The join chain runs from person to distributor to billing to certificate. Only rows
	        // with enabled = 'y' are kept, and a user with several billing links may yield several
	        // rows.
	        stmt = conn.prepareStatement(
	        	"select  c.certificate, c.organization, c.location, c.website, c.enabled  "+
	        	"        from    master.people p, master.distributors d, master.billingcerts bc, master.certificates c "+
	        	"     where   p.username = ?                                                                             "+
	        	"      and     p.person = d.person                                                                        "+
	        	"      and     d.billing = bc.billing                                                                     "+
	        	"      and     bc.certificate = c.certificate                                                             "+
	        	"      and     c.enabled = 'y'"
	        );
	        stmt.setString(1, username);
			rs = stmt.executeQuery();
			// GenericData is built from rs before the finally block closes the result set and the
			// statement.
			return new GenericData(rs);
		}
		finally {
        	close(rs);
        	close(stmt);
        }

    } /*}}}*/

	/**
	 * Columns for query
	 */
	public enum Column implements Field
	{
		/**
		 * The query also selects enabled, but it has no constant here.
		 */
		certificate(Field.Type.INTEGER), 
		organization(Field.Type.STRING), 
		location(Field.Type.STRING), 
		website(Field.Type.STRING);

		private Field.Type type;

		private Column(Field.Type type)
		{
			this.type = type;
		}

		@Override
		public Field.Type type()
		{
			return this.type;
		}
	}
}
