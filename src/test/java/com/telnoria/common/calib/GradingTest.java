/*
 * Checks grade set progress and the visible grading reports of a call against seeded calibration
 * rows.
 */
package com.telnoria.common.calib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.telnoria.common.DBTestCase;
import com.telnoria.common.database.Data;

public class GradingTest extends DBTestCase
{
    @Test
    public void progressCountsGradedAndWaitingStreams() throws Exception
    {
        // Adds four items in grade set 5 for responses 101 to 104, each needing one grade. Grader
        // 7 streams items 1 and 2, and grader 8 streams items 3 and 4.
        for (int tg = 1; tg <= 4; tg++)
        {
            sql("insert into calib.togradeitems (tgnum, gradeset, response, numneeded) values (?, 5, ?, 1)", tg, 100 + tg);
            sql("insert into calib.graderstreams (grader, tgnum, rpt) values (?, ?, 0)", tg <= 2 ? 7 : 8, tg);
        }
        // The only grade is by grader 7, on response 101.
        sql("insert into calib.grades (grade, grader, response, time) values (1, 7, 101, sysdate)");

        String xml = GradeSetDB.getProgressXML(conn, 5, 7);

        // Expected for the set: 1 graded and 3 waiting out of 4 items, which is 25 percent. For
        // grader 7: 1 graded and 1 waiting out of 2, which is 50 percent.
        assertTrue(xml, xml.contains("<gsC>1</gsC>") && xml.contains("<gsA>3</gsA>") && xml.contains("<gsP>25</gsP>"));
        assertTrue(xml, xml.contains("<gC>1</gC>") && xml.contains("<gA>1</gA>") && xml.contains("<ggP>50</ggP>"));
        assertEquals(Integer.valueOf(1), GradeDB.findCountByGrader(conn, 7, null, null));
    }

    @Test
    public void visibleReportsOfACall() throws Exception
    {
        sql("insert into master.calls (call, pin, start_time) values (55, 12345678, sysdate)");
        sql("insert into calib.vreports (vreport, call, swrevision, visible) values (1, 55, 3, 'Y')");
        // The report marked 'N' is left out, so one report remains.
        sql("insert into calib.vreports (vreport, call, swrevision, visible) values (2, 55, 3, 'N')");
        sql("insert into calib.vreportitems (vreportitem, vreport, seq, grptparampk, value) values (1, 1, 1, 9, '4.5')");
        // Parameter 9 links to score description 1. Its cue 70 has the ENG markup Fluency, which
        // is read back as commonname.
        sql("insert into calib.scoredescrs (scoredescr, grptparampk, swrevision, commonnamecue) values (1, 9, 1, 70)");
        sql("insert into calib.cuelangs (cuelang, cue, l1, markup) values (1, 70, 'ENG', 'Fluency')");

        Data reports = GradingReportDB.getVreportByCall(conn, 55);
        Data items = GradingReportDB.getVreportItemsByCall(conn, 55);

        assertEquals(1, reports.getRowCount());
        assertEquals("Fluency", items.getString("commonname"));
        assertEquals("4.5", items.getString("value"));
    }
}
