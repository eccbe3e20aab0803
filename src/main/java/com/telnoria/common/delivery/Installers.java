/*
 * Inserts an installer row whose key comes from a sequence inside a PL/SQL block, binding name and
 * key from the form data.
 */
package com.telnoria.common.delivery;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.web.FormData;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

public class Installers extends BaseDB {

    public static int insert(Connection con, FormData data) throws SQLException {
        CallableStatement cstmt = null;
        try {
            String sql = ""
            + "BEGIN "
            + "                                                   "
            + "  INSERT INTO delivery.installers"
            + "                                                   "
            + "    (installer, name, key)"
            + "                                                   "
            + "  VALUES (delivery.seq_installer.nextval,?,?)"
            + "                                                   "
            + "  RETURNING installer INTO ? ; "
            + "END;";

            cstmt = con.prepareCall(sql);

            cstmt.setString(1, data.getString("name"));
            cstmt.setString(2, data.getString("key"));
            // The generated key returns through out parameter 3, which must be registered before
            // execute. The key is then stored in data under "installer" and returned.
            cstmt.registerOutParameter(3, Types.INTEGER);
            cstmt.execute();

            data.put("installer", cstmt.getInt(3));
            return data.getInteger("installer");

        } finally {
            close(cstmt);
        }
    }

}
