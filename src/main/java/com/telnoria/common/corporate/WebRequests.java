/*
 * Searches and loads web requests of three kinds, demo, help and info, each kept in its own
 * corporate table and outer-joined to corporate.contacts. search returns a page of summary rows as
 * Data, using the same select list for each kind with the kind written in as a literal type
 * column. get reads one full request row plus a nested cursor of its question responses, then
 * initBean fills a WebRequest, loads its Contact through a second query via Contacts.get, and
 * unpacks the cursor into question and response pairs. Any type other than those three words, in
 * any letter case, is rejected with an SQLException before SQL is built.
 */
package com.telnoria.common.corporate;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.database.Data;
import com.telnoria.common.database.SQLQuery;
import com.telnoria.common.web.PagingContext;
import com.telnoria.common.web.SortingContext;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public final class WebRequests
        extends BaseDB
{
    // Web Requests -----------------------------------------------------------

    public static Data search( final Connection con, final PagingContext paging, final SortingContext sorting, final String type, final Timestamp createTimeLow, final Timestamp createTimeHigh, final String contactName, final String contactEmail )
            throws SQLException
    {
        // Validating first means exactly one branch below always runs, so the r and c aliases
        // exist before the shared filters are added.
        if (!"demo".equalsIgnoreCase(type) && !"help".equalsIgnoreCase(type) && !"info".equalsIgnoreCase(type))
            throw new SQLException("Invalid type: "+type);

        // The paging and sorting contexts go to SQLQuery along with the createtime and desc pair,
        // and SQLQuery builds ordering and paging from them.
        final SQLQuery qry = new SQLQuery(sorting,paging,"createtime","desc");
        if ("demo".equalsIgnoreCase(type)) {
            qry.sel.add("'demo' type, r.demorequest request, r.createtime, r.contact, r.salesforced");
            qry.sel.add("c.firstname||' '||c.lastname contact_name, c.email contact_email");
            qry.sel.add("c.title contact_title, c.company contact_company, c.city contact_city");
            qry.sel.add("c.country contact_country, c.updateme contact_updateme, c.student contact_student");
            qry.frm.add("corporate.demorequests r, corporate.contacts c");
            // The Oracle (+) marks c as the optional side, so a request with no matching contact
            // still yields a row with null contact columns.
            qry.whr.add("r.contact = c.contact(+)");
        }
        else if ("help".equalsIgnoreCase(type)) {
            qry.sel.add("'help' type, r.helprequest request, r.createtime, r.contact, r.salesforced");
            qry.sel.add("c.firstname||' '||c.lastname contact_name, c.email contact_email");
            qry.sel.add("c.title contact_title, c.company contact_company, c.city contact_city");
            qry.sel.add("c.country contact_country, c.updateme contact_updateme, c.student contact_student");
            qry.frm.add("corporate.helprequests r, corporate.contacts c");
            qry.whr.add("r.contact = c.contact(+)");
        }
        else if ("info".equalsIgnoreCase(type)) {
            qry.sel.add("'info' type, r.inforequest request, r.createtime, r.contact, r.salesforced");
            qry.sel.add("c.firstname||' '||c.lastname contact_name, c.email contact_email");
            qry.sel.add("c.title contact_title, c.company contact_company, c.city contact_city");
            qry.sel.add("c.country contact_country, c.updateme contact_updateme, c.student contact_student");
            qry.frm.add("corporate.inforequests r, corporate.contacts c");
            qry.whr.add("r.contact = c.contact(+)");
        }

        qry.whr.add("r.createtime >= ?",createTimeLow);
        qry.whr.add("r.createtime <= ?",createTimeHigh);
        // Name and email filters are case-insensitive substring matches: contactName "smi" matches
        // "Jane Smith" because instr of "jane smith" and "smi" returns 6, which is above 0.
        qry.whr.add("instr(lower(c.firstname||' '||c.lastname), lower(?)) > 0",contactName);
        qry.whr.add("instr(lower(c.email), lower(?)) > 0",contactEmail);

        final Data data = qry.executeQuery(con);
        return data;
    }

    public static WebRequest get( final Connection con, final Integer pk, final String type )
            throws SQLException
    {
        // The check limits type to the three words before it is concatenated into the cursor,
        // table and key column names below.
        if (!"demo".equalsIgnoreCase(type) && !"help".equalsIgnoreCase(type) && !"info".equalsIgnoreCase(type))
            throw new SQLException("Invalid type: "+type);

        final SQLQuery qry = new SQLQuery();
        qry.sel.add("r.*");
        // The cursor expression returns each response for this request, joined to its question, as
        // a nested result set in column questions_csr, which initBean reads back.
        qry.sel.add("cursor ( select  re.createtime, re.other, re.response, re.seq, re.show, re.text, r.salesforced, "+
                     " q.instruction, q.question, q.required, q.responsemode, q.text q_text"+
                     "                                  from    corporate.requestresponses rr, corporate.responses re, corporate.questions q"+
                     "                  where   r."+type+"request = rr.request"+
                     "                                                            and     rr.response = re.response"+
                     "                                                                     and     re.question = q.question ) questions_csr");
        qry.frm.add("corporate."+type+"requests r");
        // For type help this becomes r.helprequest = ? against corporate.helprequests.
        qry.whr.add("r."+type+"request = ?",pk);

        try {
            final ResultSet rs = qry.executeStatement(con);
            if (!rs.next())
                return null;

            // initBean runs while rs is still open, because it reads the nested cursor from the
            // current row.
            return initBean(rs,con,type);
        }
        finally {
            qry.close();
        }
    }

    // Utility ----------------------------------------------------------------

    public static WebRequest initBean( final ResultSet rs, final Connection con, final String type )
            throws SQLException
    {
        final WebRequest bean = new WebRequest();

        // The key column name is derived from type, so the type passed here must match the table
        // the row came from.
        bean.setPrimaryKey(getInteger(rs,type+"request"));
        // This issues a separate query on the same connection for each request, and the contact is
        // null when no contacts row matches.
        bean.setContact(Contacts.get(con,getInteger(rs,"contact")));
        bean.setCreateTime(rs.getTimestamp("createtime"));
        bean.setSalesforced(rs.getTimestamp("salesforced"));

        // Each kind has its own extra columns, which r.* in get brings along; reading a column
        // that the row lacks would throw.
        if ("demo".equalsIgnoreCase(type)) {
            bean.setIndustry(rs.getString("industry"));
            bean.setComments(rs.getString("comments"));
        }
        else if ("help".equalsIgnoreCase(type)) {
            bean.setTin(getInteger(rs,"tin"));
            bean.setIssue(rs.getString("issue"));
            bean.setSeverity(rs.getString("severity"));
        }
        else if ("info".equalsIgnoreCase(type)) {
            bean.setIndustry(rs.getString("industry"));
            bean.setComments(rs.getString("comments"));
            bean.setReferrerName(rs.getString("referrername"));
            bean.setReferrerCompany(rs.getString("referrercompany"));
            bean.setReferrerEmail(rs.getString("referreremail"));
        }

        // The questions cursor is optional; a missing column is ignored
        boolean hasQuestions = false;
        try {
            // An SQLException while reading responses is passed to the caller.
            hasQuestions = rs.findColumn("questions_csr") > 0;
        }
        catch (SQLException e) {}
        if (hasQuestions) {
                // With an Oracle cursor expression the column's value is itself a ResultSet, and
                // each of its rows becomes one question and response pair.
                final ResultSet qrs = (ResultSet)rs.getObject("questions_csr");
                if (qrs != null) {
                    try {
                    while (qrs.next()) {
                        final WebQuestion question = new WebQuestion();
                        question.setPrimaryKey(qrs.getString("question"));
                        question.setInstruction(qrs.getString("instruction"));
                        question.setRequired(qrs.getString("required"));
                        question.setResponseMode(qrs.getString("responsemode"));
                        question.setText(qrs.getString("q_text"));

                        final WebResponse response = new WebResponse();
                        response.setPrimaryKey(getInteger(qrs,"response"));
                        response.setCreateTime(qrs.getTimestamp("createtime"));
                        response.setOther(qrs.getString("other"));
                        response.setSeq(getInteger(qrs,"seq"));
                        response.setShow(qrs.getString("show"));
                        response.setText(qrs.getString("text"));

                        // One pair is added per cursor row, in the order the cursor returns them.
                        bean.addQuestionResponse(question,response);
                    }
                    } finally {
                    // The nested result set is closed even if mapping one of its rows fails.
                    close(qrs);
                    }
                }
        }

        return bean;
    }
}
