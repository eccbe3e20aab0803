package com.telnoria.common.portal;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.database.Data;
import com.telnoria.common.database.GenericData;
import com.telnoria.common.database.SQLParam;
import com.telnoria.common.database.SQLQuery;
import com.telnoria.common.util.Functions;
import com.telnoria.common.web.PagingContext;
import com.telnoria.common.web.SortingContext;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;
import java.util.TimeZone;

/**
 * User DB access functions
 */
public final class Users extends BaseDB
{
	/**
	 * Search for Portal Users
	 * @param con database connection
	 * @param paging paging / pagination information (current page, records per page, etc)
	 * @param sorting result column sorting information 
	 * @param portal primary key of the portal the users are associated with
	 * @param subscription subscription primary key
	 * @param email email filter
	 * @param firstName firstName filter
	 * @param lastName lastName filter
	 * @param verified "verified" flag filter
	 * @param enabled "enabled" flag filter
	 * @return search results for the users associated with the specified Portal
	 */
	public static Data search( Connection con, PagingContext paging, SortingContext sorting, 
		Long portal, Long subscription, String email, String firstName, String lastName, Boolean verified, Boolean enabled)
		throws SQLException
	{

		SQLQuery innerQuery = new SQLQuery(sorting, paging, "lastname");
		// count number of tins
		
		innerQuery.sel.add( "u.userpk, u.email, u.firstname, u.lastname, u.enabled, u.verifiedtime");
		innerQuery.sel.add( "csv(distinct s.id) subs_ids");
		innerQuery.sel.add( "count(distinct su.subscription) num_subs");
		innerQuery.sel.add( "count(distinct ut.tin) num_tins");
		// Counts only the TINs with at least one call in one of these three statuses; a TIN called
		// several times still counts once.
		innerQuery.sel.add( "count(distinct case when c.status in ('COMPLETED','ACTIVE','Late hangup') then c.pin else null end) num_tins_used");
		
		innerQuery.frm.add( "portal.subscriptions s, portal.subusers su, portal.users u, portal.subusertins ut, master.calls c");
				
		innerQuery.whr.add( "u.portal = ?", portal);
		innerQuery.whr.add( "instr(lower(u.email), lower(?)) > 0", email);
		innerQuery.whr.add( "instr(lower(u.firstname), lower(?)) > 0", firstName);
		innerQuery.whr.add( "instr(lower(u.lastname), lower(?)) > 0", lastName);
		if ( enabled != null)
			innerQuery.whr.add( "u.enabled = ?", enabled ? "y" : "n");
		if ( verified != null)
		{
			if ( verified)
				innerQuery.whr.add( "u.verifiedtime is not null");
			else
				innerQuery.whr.add( "u.verifiedtime is null");
		}
		// Oracle (+) outer-join syntax; the joins chain users to subusers to subusertins to calls,
		// so each user fans out to one row per call before GROUP BY collapses it.
		innerQuery.whr.add( "u.userpk = su.userpk (+)");
		innerQuery.whr.add( "su.subscription = s.subscription (+)");
		// Outer joins keep users with no subscription, TIN or call rows in the result, with zero
		// counts.
		innerQuery.whr.add( "su.subscription = ?", subscription);
		innerQuery.whr.add( "su.subuser = ut.subuser (+)");
		innerQuery.whr.add( "ut.tin = c.pin (+)");
		
		innerQuery.grp.add( "u.userpk, u.email, u.firstname, u.lastname, u.enabled, u.verifiedtime");
		
		// The outer query wraps the grouped inner query so the attribute cursor runs once per
		// grouped user row instead of taking part in the GROUP BY.
		SQLQuery query = new SQLQuery(sorting,"lastname");

		query.sel.add( "a.*");
		// Yields one value per attribute defined for the portal, in pa.seq order; the value is
		// null where the user has none, so positions line up across users.
		query.sel.add( "cursor (                                                    select ua.value                                           from   portal.portaluserattrs pa, portal.userattrs ua     where  pa.portal = ?                                      and    a.userpk = ua.userpk(+)                            and    pa.attr = ua.attr(+)                               order by pa.seq) attrs_csr", portal);
		
		query.frm.add( innerQuery, "a");
		 
		
		Data data = query.executeQuery( con);
		((GenericData) data).setPaging( paging);
		return data;
	}

	/**
	 * Return User for a given primary key and portal id.
	 * @param con database connection
	 * @param userPk user's primary key
	 * @param portalId user's portal id
	 * @param locale the locale to be used for getting the "name" column of the custom attributes
	 * @return User bean representing this user or null if user not found
	 */
	public static User get( Connection con, Long userPk, String portalId, Locale locale )
		throws SQLException
	{
		SQLQuery query = new SQLQuery();
		
		SQLParam localeString = new SQLParam( Functions.getLcode3( locale), SQLParam.Type.STRING, false);
		query.sel.add( "u.userpk, u.email, u.password, u.firstname, u.lastname, u.enabled, u.verifiedtime");
		query.sel.add( "u.locale, u.timezone");
		query.sel.add( "p.portal, p.id portal_id");

		// The nested cursor lists every attribute of the user's portal with its name in the
		// requested language; ua.value is null where the user has no value.
		query.sel.add( "cursor (                                                                                     select pa.attr, portal.it(pa.name_it, ?) name, pa.type, pa.required, pa.seq, pa.id, ua.value    from   portal.portaluserattrs pa, portal.userattrs ua                                           where  pa.portal = u.portal                                                                     and    u.userpk = ua.userpk(+)                                                                  and    pa.attr = ua.attr(+)                                                                     order by pa.seq) attrs_csr"
				,localeString);


		query.frm.add( "portal.users u, portal.portals p");
		
		query.whr.add( "u.userpk = ?", userPk);
		query.whr.add( "u.portal = p.portal");
		// Returns null when the key belongs to a user of another portal or the portal is disabled.
		query.whr.add( "p.id = ?", portalId);
		query.whr.add( "p.enabled = 'y'");
		
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			ps = query.getPreparedStatement( con);
			rs = ps.executeQuery();
			if ( rs.next())
				return initBean( rs);
		}
		finally
		{
			close( rs, ps);
		}
		return null;
	}

	/**
	 * Return User for a given username and portal id.
	 * @param con database connection
	 * @param username user name in email format
	 * @param portalId id of the portal
	 * @return User bean representing this user or null if user not found
	 */
	public static User get( Connection con, String username, String portalId )
		throws SQLException
	{
		SQLQuery query = new SQLQuery();
		
		// No attrs_csr is selected, so initBean returns this user without custom attributes.
		query.sel.add( "u.userpk, u.email, u.password, u.firstname, u.lastname, u.enabled, u.verifiedtime");
		query.sel.add( "u.locale, u.timezone");
		query.sel.add( "p.portal, p.id portal_id");
		
		// Unlike the key lookup, this one reaches the portal through a subscription, so a user is
		// found only with at least one subscription whose own and membership validity windows both
		// include now.
		query.frm.add( "portal.users u, portal.subusers su, portal.subscriptions s, portal.portals p");
		
		query.whr.add( "u.userpk = su.userpk");
		query.whr.add( "su.valid_start <= sysdate");
		query.whr.add( "(su.valid_end >= sysdate or su.valid_end is null)");
		query.whr.add( "su.subscription = s.subscription");
		query.whr.add( "s.valid_start <= sysdate");
		query.whr.add( "(s.valid_end >= sysdate or s.valid_end is null)");
		// Email is matched case-insensitively; if several valid subscriptions match, only the
		// first row is used.
		query.whr.add( "lower(u.email) = lower(?)", username);
		query.whr.add( "s.portal = p.portal");
		query.whr.add( "p.id = ?", portalId);
		query.whr.add( "p.enabled = 'y'");
		
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			ps = query.getPreparedStatement( con);
			rs = ps.executeQuery();
			if ( rs.next())
				return initBean( rs);
		}
		finally
		{
			close( rs, ps);
		}
		return null;
	}

	/**
	 * Check if a user exists for the given username and portal id.
	 * @param con database connection
	 * @param username user name in email format
	 * @param portalId id of the portal
	 * @return true if a user with the given username exists in the portal, false otherwise.
	 */
	public static boolean exists( Connection con, String username, String portalId )
		throws SQLException
	{
		SQLQuery query = new SQLQuery();
		query.sel.add( "1");
		// Unlike get, this ignores the enabled flags and subscriptions, so a disabled or
		// unsubscribed user still counts as existing.
		query.frm.add( "portal.users u, portal.portals p");
		query.whr.add( "u.portal = p.portal");
		query.whr.add( "lower(u.email) = lower(?)", username);
		query.whr.add( "p.id = ?", portalId);
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			ps = query.getPreparedStatement( con);
			rs = ps.executeQuery();
			if ( rs.next())
				return true;
		}
		finally
		{
			close( rs, ps);
		}
		return false;
	}

	
	/**
	 * Insert a new Portal User
	 * @param con database connection 
	 * @param user User bean
	 */
	public static void insert( Connection con, User user )
		throws SQLException
	{
		CallableStatement cs = null;
		try {
			// A PL/SQL block is used so RETURNING INTO can hand the new sequence key back through
			// out parameter 6.
			cs = con.prepareCall(
					"BEGIN " + 
					"insert into portal.users (userpk, portal, email, firstname, lastname, enabled) " +
					"values (portal.seq_user.nextval, ?, ?, ?, ?, ?) " +
					"RETURNING userpk INTO ? ;" +
					" END;");
			
			cs.setLong( 1, user.getPortal());
			cs.setString( 2, user.getEmail());
			cs.setString( 3, user.getFirstName());
			cs.setString( 4, user.getLastName());
			// An empty flag defaults to "y" and is written back to the bean.
			if ( Functions.empty( user.getEnabled() ) )
				user.setEnabled( "y" );
			cs.setString( 5, user.getEnabled());
			cs.registerOutParameter(6, java.sql.Types.INTEGER);
			cs.executeUpdate();
			
			// The key must be set before insertAttributes, which stores it in every attribute row.
			user.setPrimaryKey( cs.getLong( 6 ) );
			
			insertAttributes( con, user );
		}
		finally
		{
			close( cs);
		}
	}
	
	/**
	 * Update an existing subscription user.
	 * If encrypted password is present, updates the password as well.
	 * If email is present, updates the email.
	 * If enabled is present, updates the enabled flag.
	 * @param con database connection 
	 * @param user update with bean to be used
	 * @return number of rows affected
	 */
	public static int update( Connection con, User user )
		throws SQLException, IllegalArgumentException
	{
		// store custom attributes
		storeAttributes( con, user );
		
		PreparedStatement ps = null;
		try {
			// Optional SET clauses are appended in the same order as the binds below, so both
			// sequences must change together.
			String sql = "update portal.users set firstname = ?, lastname = ? ";
			if ( user.getEncryptedPassword() != null )
				sql += ", password = ? ";
			if ( user.getEmail() != null )
				sql += ", email = ? ";
			if ( user.getEnabled() != null )
				sql += ", enabled = ? ";
			// This clause takes no placeholder and does not advance parmCount; nvl keeps the first
			// verification time.
			if ( "y".equals( user.getVerify())) 
				sql += ", verifiedtime = nvl(verifiedtime, systimestamp) ";
			sql += "where userpk = ?";			
			
			ps = con.prepareStatement( sql);

			ps.setString( 1, user.getFirstName());
			ps.setString( 2, user.getLastName());
			
			// Example: with password and enabled set and email null, password binds at 3, enabled
			// at 4 and userpk at 5.
			int parmCount = 2;
			if ( user.getEncryptedPassword() != null )
				ps.setString( ++parmCount, user.getEncryptedPassword());
			if ( user.getEmail() != null )
				ps.setString( ++parmCount, user.getEmail());
			if ( user.getEnabled() != null )
				ps.setString( ++parmCount, user.getEnabled());
			
			ps.setLong( ++parmCount, user.getPrimaryKeyLong());
			int result = ps.executeUpdate();
			
			return result;
		}
		finally
		{
			close( ps);
		}
	}

	/**
	 * Update an existing user's locale and time zone.
	 * @param con database connection
	 * @param user update with the bean to be used
	 * @return number of rows affected
	 */
	public static int updateLocaleAndTimezone( Connection con, User user )
		throws SQLException, IllegalArgumentException
	{
		PreparedStatement ps = null;
		try {
			// Locale and time zone must be non-null; Locale.toString gives a form like "en_US",
			// which initBean splits back apart.
			String sql = "update portal.users set locale = ?, timezone = ? where userpk = ?";
			
			ps = con.prepareStatement(sql);

			ps.setString( 1, user.getLocale().toString() );
			ps.setString (2, user.getTimeZone().getID());
			ps.setLong( 3, user.getPrimaryKeyLong());
			int result = ps.executeUpdate();
			
			return result;
		}
		finally
		{
			close( ps);
		}
	}
	
	/**
	 * Updates an existing user's password
	 * @param con database connection 
	 * @param user user to be updated
	 */
	public static void updatePassword( Connection con, User user )
		throws SQLException, IllegalArgumentException
	{
		PreparedStatement ps = null;
		try {
			ps = con.prepareStatement( "update portal.users set password = ? where userpk = ?");
			ps.setString( 1, user.getEncryptedPassword());
			ps.setLong( 2, user.getPrimaryKeyLong());
			ps.executeUpdate();
		}
		finally
		{
			close( ps);
		}
	}	
	
	/**
	 * Updates an existing user's verifiedtime
	 * @param con database connection 
	 * @param userpk primary key 
	 */
	public static void updateVerified( Connection con, Long userpk)
		throws SQLException
	{
		PreparedStatement ps = null;
		try {
			// Overwrites any earlier verification time, unlike update, which keeps the first one.
			ps = con.prepareStatement( "update portal.users set verifiedtime = sysdate where userpk = ?");
			ps.setLong( 1, userpk);
			ps.executeUpdate();
		}
		finally
		{
			close( ps);
		}
	}	
	
	/**
	 * Updates an existing user's enabled flag.
	 * @param con database connection 
	 * @param userPk primary key of the user
	 * @param enabled new value of the enabled flag
	 * @return number of rows affected
	 */
	public static int updateEnabled( Connection con, Long userPk, boolean enabled)
		throws SQLException, IllegalArgumentException
	{
		PreparedStatement ps = null;
		try {
			ps = con.prepareStatement( "update portal.users set enabled = ? where userpk = ?");
			ps.setString( 1, enabled ? "y" : "n");
			ps.setLong( 2, userPk);
			int result = ps.executeUpdate();
			
			return result;
		}
		finally
		{
			close( ps);
		}
	}
		
	/**
	 * Replaces all of the user's attribute values: every row is deleted, then only non-empty
	 * values are inserted, so clearing a value removes its row.
	 */
	public static void storeAttributes( Connection con, User user )
			throws SQLException
	{
		deleteAttributes( con, user.getPrimaryKeyLong() );
		insertAttributes( con, user );
	}

	/**
	 * Requires the user's primary key to be set; a null or empty attribute list inserts nothing.
	 */
	public static void insertAttributes( Connection con, User user )
		throws SQLException
	{
		PreparedStatement ps = null;
		try {
			ps = con.prepareStatement( "insert into portal.userattrs (userpk, attr, value) values (?,?,?)");
			if ( !Functions.empty( user.getCustomAttrs()))
			{
				for ( CustomAttribute attr : user.getCustomAttrs())
				{
					// Empty values are skipped, so no row is stored for them.
					if ( !Functions.empty( attr.getValue()))
					{
						ps.setLong( 1, user.getPrimaryKeyLong());
						ps.setLong( 2, attr.getPrimaryKeyLong());
						ps.setString( 3, attr.getValue());
						ps.executeUpdate();
					}
				}
			}			
		}
		finally
		{
			close( ps);
		}
	}

	public static void deleteAttributes( Connection con, Long userPk )
		throws SQLException
	{
		PreparedStatement ps = null;
		try {
			ps = con.prepareStatement( "delete from portal.userattrs where userpk = ?");
			ps.setLong( 1, userPk);
			ps.executeUpdate();
		}
		finally
		{
			close( ps);
		}
	}
	
	/**
	 * Builds a User from the current row; username and email both come from the email column.
	 */
	private static User initBean( ResultSet rs )
		throws SQLException
	{
		User user = new User();
		user.setPrimaryKey( rs.getLong( "userpk"));
		user.setUsername( rs.getString( "email"));
		user.setEmail( rs.getString( "email"));
		user.setPassword( rs.getString( "password"));
		// Both the password and the stored password hold the same database value.
		user.setDbPassword( rs.getString( "password" ) );
		user.setFirstName( rs.getString( "firstname"));
		user.setLastName( rs.getString( "lastname"));
		user.setEnabled( rs.getString( "enabled"));
		user.setVerifiedTime( rs.getTimestamp( "verifiedtime"));


		String localeStr = rs.getString( "locale");
		if(!Functions.empty( localeStr ) )
		{
			// "en" gives Locale("en") and "en_US" gives Locale("en", "US"); any other number of
			// parts leaves the locale unset.
			String[] splitLocale = localeStr.split("_");
			if( splitLocale.length == 1)
				user.setLocale( new Locale( splitLocale[0]) );

			else if (splitLocale.length == 2)
				user.setLocale(new Locale( splitLocale[0], splitLocale[1]) );
		}

		String timeZoneId = rs.getString( "timezone" );
		if(!Functions.empty( timeZoneId ) )
			user.setTimeZone( TimeZone.getTimeZone( timeZoneId ) );

		user.setPortal( getLong( rs, "portal"));
		user.setPortalId( rs.getString( "portal_id" ) );
		
		// Only the key lookup selects attrs_csr; other callers get a user with no attributes.
		if ( hasColumn( rs, "attrs_csr"))
		{
			ResultSet attrsRsv = (ResultSet) rs.getObject( "attrs_csr");
			while ( attrsRsv.next())
			{
				CustomAttribute attr = new CustomAttribute();
				attr.setId( attrsRsv.getString( "id"));
				attr.setName( attrsRsv.getString( "name"));
				attr.setPortal( user.getPortal());
				attr.setPrimaryKey( getLong( attrsRsv, "attr"));
				attr.setRequired( attrsRsv.getString( "required"));
				attr.setSeq( attrsRsv.getInt( "seq"));
				attr.setType( attrsRsv.getString( "type"));
				attr.setUserPk( user.getPrimaryKeyLong());
				attr.setValue( attrsRsv.getString( "value"));
				user.addAttribute( attr);
			}
			// The nested cursor is closed here, apart from the outer result set.
			close( attrsRsv);
		}		
		
		return user;
	}
}
