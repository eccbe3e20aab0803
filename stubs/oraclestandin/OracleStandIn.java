/*
 * Stand-in for the Oracle database of com.telnoria.common: an in-memory H2 database in Oracle mode
 * that loads the library's schema (com/telnoria/common/database/schema.sql) and defines what Oracle
 * or the real database gives the library's SQL: sys_context, the csv aggregate and the schema's
 * functions (calib.gen_batchkey, calib.gradeset_*_count, ecommerce.gen_receipt, gen_payment_code,
 * get_rate, it and portal.it). The connections it hands out, through open's DataSource and through the URL of
 * url(name), speak Oracle's dialect (OracleDialect, OracleJdbc).
 */
package oraclestandin;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.MathContext;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.sql.DataSource;

import org.h2.api.AggregateFunction;
import org.h2.jdbcx.JdbcDataSource;

public final class OracleStandIn
{
    /** The DBUtil.Database name that sys_context('USERENV', 'DB_NAME') answers. */
    public static final String DB_NAME_PROPERTY = "oraclestandin.db";

    private static final String FLAGS = ";MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH;DB_CLOSE_DELAY=-1"
            + ";NON_KEYWORDS=KEY,VALUE,CALL,WHEN,BINARY,USER,YEAR,MONTH,DAY,HOUR,MINUTE,SECOND,ROW,RANGE,OFFSET";

    private static final String[] FUNCTIONS = {
        "CREATE ALIAS sys_context FOR 'oraclestandin.OracleStandIn.sysContext'",
        "CREATE AGGREGATE csv FOR 'oraclestandin.OracleStandIn$Csv'",
        "CREATE ALIAS calib.gen_batchkey FOR 'oraclestandin.OracleStandIn.genBatchkey'",
        "CREATE ALIAS calib.gradeset_assigned_count FOR 'oraclestandin.OracleStandIn.gradesetAssignedCount'",
        "CREATE ALIAS calib.gradeset_completed_count FOR 'oraclestandin.OracleStandIn.gradesetCompletedCount'",
        "CREATE ALIAS ecommerce.gen_receipt FOR 'oraclestandin.OracleStandIn.genReceipt'",
        "CREATE ALIAS ecommerce.gen_payment_code FOR 'oraclestandin.OracleStandIn.genPaymentCode'",
        "CREATE ALIAS ecommerce.get_rate FOR 'oraclestandin.OracleStandIn.getRate'",
        "CREATE ALIAS it FOR 'oraclestandin.OracleStandIn.it'",
        "CREATE ALIAS portal.it FOR 'oraclestandin.OracleStandIn.it'",
        "CREATE ALIAS date_minus_date FOR 'oraclestandin.OracleStandIn.dateMinusDate'",
    };

    private static final SecureRandom RANDOM = new SecureRandom();

    static
    {
        try
        {
            DriverManager.registerDriver(new OracleJdbc.Driver());
        }
        catch (SQLException e)
        {
            throw new ExceptionInInitializerError(e);
        }
    }

    private OracleStandIn()
    {
    }

    /** JDBC URL of the database with this name, for DriverManager. */
    public static String url(String name)
    {
        return OracleJdbc.PREFIX + name;
    }

    /** H2's URL of the in-memory database with this name. */
    static String h2Url(String name)
    {
        return "jdbc:h2:mem:" + name + FLAGS;
    }

    /** Opens a new, empty database with this name, loads the schema and the functions. */
    public static DataSource open(String name) throws SQLException
    {
        JdbcDataSource ds = new JdbcDataSource();
        ds.setURL(h2Url(name));
        ds.setUser("sa");
        try (Connection conn = ds.getConnection(); Statement stmt = conn.createStatement())
        {
            for (String sql : schema())
            {
                stmt.execute(sql);
            }
            for (String sql : FUNCTIONS)
            {
                stmt.execute(sql);
            }
            Set<String> dates = new HashSet<String>();
            try (ResultSet rs = stmt.executeQuery("select distinct lower(column_name) from information_schema.columns"
                    + " where data_type in ('DATE', 'TIMESTAMP', 'TIMESTAMP WITH TIME ZONE')"))
            {
                while (rs.next())
                {
                    dates.add(rs.getString(1));
                }
            }
            OracleDialect.dateColumns = dates;
        }
        return OracleJdbc.wrap(DataSource.class, ds, null);
    }

    private static List<String> schema() throws SQLException
    {
        try (InputStream in = OracleStandIn.class.getResourceAsStream("/com/telnoria/common/database/schema.sql"))
        {
            List<String> statements = new ArrayList<String>();
            StringBuilder sql = new StringBuilder();
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n"))
            {
                if (line.trim().startsWith("--"))
                {
                    continue;
                }
                sql.append(line).append('\n');
                if (line.trim().endsWith(";"))
                {
                    statements.add(sql.substring(0, sql.lastIndexOf(";")));
                    sql.setLength(0);
                }
            }
            return statements;
        }
        catch (IOException e)
        {
            throw new SQLException("schema.sql unreadable", e);
        }
    }

    public static String sysContext(String namespace, String parameter)
    {
        if (!"USERENV".equalsIgnoreCase(namespace))
        {
            return null;
        }
        if ("DB_NAME".equalsIgnoreCase(parameter))
        {
            return System.getProperty(DB_NAME_PROPERTY, "QA");
        }
        return "INSTANCE".equalsIgnoreCase(parameter) ? "1" : null;
    }

    /** DATE - DATE: the days between two dates, with their fraction. */
    public static BigDecimal dateMinusDate(Timestamp end, Timestamp start)
    {
        return end == null || start == null ? null
                : BigDecimal.valueOf(end.getTime() - start.getTime()).divide(BigDecimal.valueOf(86400000L), MathContext.DECIMAL128);
    }

    /** A batch key of 8 letters and digits that no batch has yet. */
    public static String genBatchkey(Connection conn) throws SQLException
    {
        return unique(conn, "select 1 from calib.batches where batchkey = ?", 8);
    }

    /** A payment (coupon) code of 10 letters and digits that no coupon has yet. */
    public static String genPaymentCode(Connection conn) throws SQLException
    {
        return unique(conn, "select 1 from ecommerce.coupons where code = ?", 10);
    }

    /** The next receipt number, one more than the highest receipt stored. */
    public static String genReceipt(Connection conn) throws SQLException
    {
        long next = count(conn, "select nvl(max(cast(receipt as number)), 0) + 1 from ecommerce.orders"
                + " where regexp_like(receipt, '^[0-9]+$')");
        return String.format("%08d", next);
    }

    /**
     * The rate in force now for a product of a site and a quantity: enabled, valid now, within its
     * quantity range, the lowest priority first.
     */
    public static Integer getRate(Connection conn, Integer site, Integer product, Integer quantity) throws SQLException
    {
        try (PreparedStatement ps = conn.prepareStatement("select r.rate from ecommerce.rates r, ecommerce.siteproducts s"
                + " where r.siteproduct = s.siteproduct and s.site = ? and s.product = ? and r.enabled = 'y'"
                + " and systimestamp >= nvl(r.valid_from, systimestamp) and systimestamp < nvl(r.valid_thru, systimestamp + 1)"
                + " and ? between nvl(r.qtymin, ?) and nvl(r.qtymax, ?) order by r.priority nulls last, r.rate"))
        {
            ps.setObject(1, site);
            ps.setObject(2, product);
            for (int i = 3; i <= 5; i++)
            {
                ps.setObject(i, quantity);
            }
            try (ResultSet rs = ps.executeQuery())
            {
                return rs.next() ? rs.getInt(1) : null;
            }
        }
    }

    /** Grading streams of a grade set (of one grader when given) still waiting for the grader's grade. */
    public static int gradesetAssignedCount(Connection conn, Integer gradeset, Integer grader) throws SQLException
    {
        return gradesetCount(conn, "not exists", gradeset, grader);
    }

    /** Grading streams of a grade set (of one grader when given) that the grader has graded. */
    public static int gradesetCompletedCount(Connection conn, Integer gradeset, Integer grader) throws SQLException
    {
        return gradesetCount(conn, "exists", gradeset, grader);
    }

    private static int gradesetCount(Connection conn, String graded, Integer gradeset, Integer grader) throws SQLException
    {
        return (int) count(conn, "select count(*) from calib.graderstreams gs, calib.togradeitems tg"
                + " where tg.tgnum = gs.tgnum and tg.gradeset = ? and (? is null or gs.grader = ?) and " + graded
                + " (select 1 from calib.grades g where g.response = tg.response and g.grader = gs.grader)",
                gradeset, grader, grader);
    }

    /** The text of a translatable item (itexts) in a language, else in the item's default language. */
    public static String it(Connection conn, Integer itext, String lcode) throws SQLException
    {
        try (PreparedStatement ps = conn.prepareStatement("select l.text from itexts i, itextlangs l where i.itext = ?"
                + " and l.itext = i.itext and (l.lcode = ? or l.lcode = i.defaultlcode) order by decode(l.lcode, ?, 0, 1)"))
        {
            ps.setObject(1, itext);
            ps.setString(2, lcode);
            ps.setString(3, lcode);
            try (ResultSet rs = ps.executeQuery())
            {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    private static long count(Connection conn, String sql, Object... params) throws SQLException
    {
        try (PreparedStatement ps = conn.prepareStatement(sql))
        {
            for (int i = 0; i < params.length; i++)
            {
                ps.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = ps.executeQuery())
            {
                rs.next();
                return rs.getLong(1);
            }
        }
    }

    private static String unique(Connection conn, String exists, int length) throws SQLException
    {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        try (PreparedStatement ps = conn.prepareStatement(exists))
        {
            while (true)
            {
                StringBuilder code = new StringBuilder();
                for (int i = 0; i < length; i++)
                {
                    code.append(chars.charAt(RANDOM.nextInt(chars.length())));
                }
                ps.setString(1, code.toString());
                try (ResultSet rs = ps.executeQuery())
                {
                    if (!rs.next())
                    {
                        return code.toString();
                    }
                }
            }
        }
    }

    /** csv(x): the non-null values of a group joined by commas. */
    public static final class Csv implements AggregateFunction
    {
        private final StringBuilder values = new StringBuilder();
        private boolean empty = true;

        @Override
        public void init(Connection conn)
        {
        }

        @Override
        public int getType(int[] inputTypes)
        {
            return Types.VARCHAR;
        }

        @Override
        public void add(Object value)
        {
            if (value != null)
            {
                values.append(empty ? "" : ",").append(value);
                empty = false;
            }
        }

        @Override
        public Object getResult()
        {
            return empty ? null : values.toString();
        }
    }
}
