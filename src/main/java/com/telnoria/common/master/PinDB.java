package com.telnoria.common.master;

import com.telnoria.common.database.BaseDB;

import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public final class PinDB extends BaseDB {

    /**
     * Creates a new random, unused pin in master.pins.
     *
     * @param conn	The database connection to use
     *
     * @return the new pin
     *
     * @throws SQLException
     */
    public static Integer insert( final Connection conn ) throws SQLException {
	PreparedStatement insertPS = null;
	PreparedStatement selectPS = null;
	ResultSet rs = null;
	String query;
	Integer pin = new Integer(0);

	SecureRandom rand = new SecureRandom();

	try {
	    //just get a unique PIN
	    selectPS = conn.prepareStatement("SELECT pin FROM master.pins WHERE pin = ?");
	    do {
		// nextInt(90000000) gives 0..89999999, so pins always have 8 digits: 10000000..99999999.
		pin = new Integer(rand.nextInt(90000000)+10000000);
		setInteger(selectPS, 1, pin);
		rs = selectPS.executeQuery();
	    } while (rs.next());
	    rs.close();

	    //insert it!
	    query = "insert into master.pins(pin,test_name) values(? ,'calib')";
	    insertPS = conn.prepareStatement( query );
	    setInteger( insertPS, 1, pin );
	    insertPS.executeUpdate();

	} finally {
	    close( selectPS );
	    close( insertPS );
	}
	return(pin);
    }

}
