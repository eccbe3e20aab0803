/*
 * Inserts rows into the binaries and binversions tables through anonymous PL/SQL blocks. Each
 * block takes the new key from a sequence and hands it back through a RETURNING INTO out
 * parameter. Each method binds values from the form data in column order, writes the generated key
 * back into that same form data, and returns it.
 */
package com.telnoria.common.delivery;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.web.FormData;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

public class Binaries extends BaseDB {

    public static int insert(Connection con, FormData data) throws SQLException {
        CallableStatement cstmt = null;
        try {
            String sql = ""
            + "BEGIN "
            + "                                                   "
            + "  INSERT INTO delivery.binaries"
            + "                                                   "
            + "    (binary, name, descr)"
            + "                                                   "
            + "  VALUES (delivery.seq_binary.nextval,?,?)"
            + "                                                   "
            + "  RETURNING binary INTO ? ; "
            + "END;";

            cstmt = con.prepareCall(sql);

            cstmt.setString(1, data.getString("name"));
            cstmt.setString(2, data.getString("descr"));
            // The out parameter must be registered before execute so that the generated key can be
            // read from index 3 afterwards.
            cstmt.registerOutParameter(3, Types.INTEGER);
            cstmt.execute();

            // Storing the key under "binary" matters because addVersion reads that same "binary"
            // entry from form data.
            data.put("binary", cstmt.getInt(3));
            return data.getInteger("binary");

        } finally {
            close(cstmt);
        }
    }

    public static int addVersion(Connection con, FormData data) throws SQLException {
        CallableStatement cstmt = null;
        try {
            String sql = ""
            + "BEGIN "
            + "                                                   "
            + "  INSERT INTO delivery.binversions"
            + "                                                   "
            + "    (binversion, binary, major, minor, revision, key)"
            + "                                                   "
            + "  VALUES (delivery.seq_binversion.nextval,?,?,?,?,?)"
            + "                                                   "
            + "  RETURNING binversion INTO ? ; "
            + "END;";

            cstmt = con.prepareCall(sql);

            // Indexes count only the '?' markers, and the sequence-filled binversion column has
            // none, so index 1 binds the binary key.
            setInteger(cstmt, 1, data.getInteger("binary"));
            setInteger(cstmt, 2, data.getInteger("major"));
            setInteger(cstmt, 3, data.getInteger("minor"));
            setInteger(cstmt, 4, data.getInteger("revision"));
            cstmt.setString(5, data.getString("key"));
            // The new binversion key returns through index 6, the marker after the five bound
            // columns.
            cstmt.registerOutParameter(6, Types.INTEGER);

            cstmt.execute();

            data.put("binversion", cstmt.getInt(6));
            return data.getInteger("binversion");

        } finally {
            close(cstmt);
        }
    }

}
