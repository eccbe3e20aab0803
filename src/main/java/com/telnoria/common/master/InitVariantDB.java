/*
 * Searches init variants with SQLQuery, joining each to its telephone number, that number's idd,
 * its variant and the variant's fsm, and returns one page of rows as Data.
 */
package com.telnoria.common.master;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.database.Data;
import com.telnoria.common.database.SQLQuery;
import com.telnoria.common.web.PagingContext;
import com.telnoria.common.web.SortingContext;

import java.sql.Connection;
import java.sql.SQLException;

public final class InitVariantDB extends BaseDB {

	public static Data search(Connection con, PagingContext pgCtx, SortingContext sortCtx, Integer initvariant, Integer telnum, Integer variant, String note, String callback, String l1, boolean exactPrefix) throws SQLException {
		SQLQuery q = new SQLQuery(sortCtx, pgCtx, "1");
		q.sel.add("i.initvariant, i.telnum, i.variant, i.note, i.callback, i.l1");
		q.sel.add("t.description telnum_description");
		// The phone number column concatenates the international code, the city code and the
		// number's stdfmt.
		q.sel.add("nvl(mi.intlcode, '')||nvl(mi.citycode, '')||t.stdfmt telnum_phonenumber");
		q.sel.add("mi.country idd_country, mi.location idd_location");
		q.sel.add("v.descr variant_descr, v.fsm variant_fsm, f.descr fsm_descr");

		q.frm.add("master.initvariants i, master.telnums t, master.idds mi, master.variants v, calib.fsms f");

		q.whr.add("i.telnum = t.telnum");
		q.whr.add("t.idd = mi.idd");
		q.whr.add("i.variant = v.variant");
		q.whr.add("v.fsm = f.fsm");
		// True selects a prefix match: regexp_like anchored with ^ lets 12 match 12, 120 and 1234;
		// false asks for equality.
		if (exactPrefix){
			q.whr.add("regexp_like(i.initvariant, '^'||?)", initvariant);
		} else{
			q.whr.add("i.initvariant = ?", initvariant);
		}
		q.whr.add("i.telnum = ?", telnum);
		q.whr.add("i.variant = ?", variant);
		// Text filters are case-insensitive substring matches: lower on both sides and instr above
		// zero.
		q.whr.add("instr(lower(i.note), lower(?)) > 0", note);
		q.whr.add("instr(lower(i.callback), lower(?)) > 0", callback);
		q.whr.add("instr(lower(i.l1), lower(?)) > 0", l1);

		return q.executeQuery(con);
	}
}
