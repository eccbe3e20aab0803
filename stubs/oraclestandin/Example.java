/*
 * Example of com.telnoria.common on the Oracle stand-in: points the QA database at the stand-in,
 * stores a few rows through the library's classes, reads them back and prints them.
 */
package oraclestandin;

import java.sql.Connection;
import java.util.Arrays;

import com.telnoria.common.calib.PinBean;
import com.telnoria.common.calib.PinDB;
import com.telnoria.common.cdt.Clients;
import com.telnoria.common.database.DBUtil;
import com.telnoria.common.database.Data;
import com.telnoria.common.master.UsernameDB;

public final class Example
{
    public static void main(String[] args) throws Exception
    {
        OracleStandIn.open("example");
        System.setProperty("telnoria.db.QA", OracleStandIn.url("example"));

        try (Connection conn = DBUtil.openConnection("sa/@QA"))
        {
            System.out.println("Database: " + DBUtil.getDatabase(conn));

            UsernameDB.insert(conn, "ann", "secret", Arrays.asList("grader", "admin"));
            Clients.register(conn, "lab-pc-1", 3, 2, 1);
            PinBean pin = PinDB.insert(conn, "user");
            conn.commit();

            System.out.println("ann's password is 'secret': " + UsernameDB.isPasswordMatch(conn, "ann", "secret"));
            Data client = Clients.getById(conn, "lab-pc-1");
            System.out.println("client " + client.getString("clientid") + " runs " + client.getInteger("major") + "."
                    + client.getInteger("minor") + "." + client.getInteger("revision") + ", registered " + client.getTimestamp("lastupdate"));
            System.out.println("new PIN " + pin.getPrimaryKey() + " of type " + pin.getType() + " stored: " + PinDB.exists(conn, pin.getPrimaryKeyInteger()));
        }
    }
}
