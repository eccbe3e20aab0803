/*
 * Checks the calibration content tables. These are question pool items linked by group and
 * ansitem, variant blocks whose compulsory items are stored by ansitem, and variants that refer to
 * each other as pre and post variants. Each test seeds only the rows it needs.
 */
package com.telnoria.common.calib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.ResultSet;

import org.junit.Test;

import com.telnoria.common.DBTestCase;
import com.telnoria.common.web.PagingContext;
import com.telnoria.common.web.ResultHelper;
import com.telnoria.common.web.SortingContext;

public class CalibContentTest extends DBTestCase
{
    @Test
    public void questionPoolHoldsItems() throws Exception
    {
        sql("insert into calib.qpools (qpool, descr) values (1, 'Pool A')");
        sql("insert into calib.groups (grp, descr) values (3, 'Repeats')");
        sql("insert into calib.items (item, grp, ansitem, description) values (30, 3, 17, 'Repeat 17')");

        // create receives group 3 and ansitem 17, not the item key 30. The item is matched through
        // that pair, so its description comes back with the pool row.
        assertTrue(QpoolItemDB.create(conn, 1, 3, 17, 1.5f));
        ResultHelper items = QpoolItemDB.findByQpool(conn, new PagingContext(), new SortingContext(), 1, 3, null, null);

        // grp_ansitem joins group and ansitem with a dot, so 3 and 17 give "3.17".
        assertEquals("3.17", items.getRows()[0].get("grp_ansitem"));
        assertEquals("Repeat 17", items.getRows()[0].get("item_description"));
        ItemBean item = new ItemBean();
        item.getGroupBean().setPrimaryKey(3);
        item.setAnsitem(17);
        // The item bean has only a group and an ansitem, no key. The lookup by that pair finds the
        // pool entry with its description and its weight of 1.5.
        QpoolItemBean pooled = QpoolItemDB.findByItem(conn, item)[0];
        assertEquals("Pool A", pooled.getQpoolDescr());
        assertEquals(1.5, pooled.getWeight(), 0);
    }

    @Test
    public void variantBlockStoresCompulsoryItemsByAnsitem() throws Exception
    {
        sql("insert into calib.variantblocks (variantblock, variant, seq) values (5, 1, 1)");
        VariantBlockBean block = new VariantBlockBean();
        block.setPrimaryKey(5);
        block.setVariant(1);
        block.getCompulsory1Bean().setPrimaryKey(30);
        block.getCompulsory1Bean().setAnsitem(17);
        block.getCompulsory2Bean().setPrimaryKey(31);
        block.getCompulsory2Bean().setAnsitem(18);

        // The compulsory beans have keys 30 and 31 and ansitems 17 and 18. The stored columns must
        // hold the ansitems, not the keys, and exactly one row is updated.
        assertEquals(1, VariantBlockDB.update(conn, block));

        ResultSet rs = conn.createStatement().executeQuery("select compulsory1, compulsory2 from calib.variantblocks");
        rs.next();
        assertEquals(17, rs.getInt(1));
        assertEquals(18, rs.getInt(2));
    }

    @Test
    public void preAndPostVariantsOfEachOtherLoad() throws Exception
    {
        sql("insert into calib.fsms (fsm, descr) values (1, 'Flow')");
        // Variant 1 names 2 as its pre variant, and variant 2 names 1 as its post variant, so the
        // two refer to each other. Loading variant 1 must still return, with intro as its pre
        // variant.
        sql("insert into calib.variants (variant, name, fsm, prevariant) values (1, 'main', 1, 2)");
        sql("insert into calib.variants (variant, name, fsm, postvariant) values (2, 'intro', 1, 1)");

        assertEquals("intro", VariantDB.findByPrimaryKey(conn, 1).getPreVariantBean().getName());
    }
}
