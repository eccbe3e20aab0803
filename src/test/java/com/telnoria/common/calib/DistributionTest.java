/*
 * Before each test, seeds a distributor billing, a phone number set, a repository batch, a
 * product, and one distributor product that sells the product from repository 1 at price 9.5. The
 * tests read that link back from the distributor, product and repository sides, then deactivate
 * the product and drop its distributor links.
 */
package com.telnoria.common.calib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import com.telnoria.common.DBTestCase;
import com.telnoria.common.database.Data;

public class DistributionTest extends DBTestCase
{
    @Before
    public void products() throws Exception
    {
        sql("insert into master.billings (billing, billto) values (7, 'Acme Distribution')");
        sql("insert into master.telnumsets (telnumset, locname) values (2, 'London')");
        sql("insert into calib.batches (batch, notes, telnumset) values (10, 'Repository 10', 2)");
        sql("insert into calib.repositories (repository, batch, count, type) values (1, 10, 100, 'tin')");
        sql("insert into calib.products (product, name, description, active) values (3, 'Kit', 'Lab kit', 'y')");
        // distr 7 refers to billing 7, so the distributor's billto comes from master.billings.
        sql("insert into calib.distproducts (distproduct, distr, product, repository, price, label) values (4, 7, 3, 1, 9.5, 'Kit UK')");
    }

    @Test
    public void distributorsSellProductsFromRepositories() throws Exception
    {
        DistProductBean dp = DistProductDB.findByPrimaryKey(conn, 4);
        // Looked up by product 3 and distributor 7. The telnumset must be 2, the value held by
        // repository 1's batch 10.
        Data forDistributor = ProductDB.findDistProducts(conn, 3, 7);

        assertEquals("Acme Distribution", dp.getDistrBean().getBillto());
        assertEquals("Repository 10", dp.getRepositoryBean().getNotes());
        assertEquals(Double.valueOf(9.5), dp.getPrice());
        assertEquals("Kit UK", forDistributor.getString("label"));
        assertEquals(Integer.valueOf(2), forDistributor.getInteger("telnumset"));
        assertEquals("Kit", ProductDB.findByRepository(conn, 1).getRows()[0].get("name"));
        // True for product 3, distributor 7 and repository 1, the exact triple of distributor
        // product 4.
        assertTrue(DistProductDB.distProductExists(conn, 3, 7, 1));
    }

    @Test
    public void productIsDeactivatedAndLosesItsDistributors() throws Exception
    {
        // Deactivation and link removal are separate calls. Both effects are then read through the
        // same uncommitted connection.
        ProductDB.setActive(conn, 3, "n");
        DistProductDB.deleteByProduct(conn, 3);

        assertFalse(ProductDB.hasDistributor(conn, 3));
        java.sql.ResultSet rs = conn.createStatement().executeQuery("select active from calib.products where product = 3");
        rs.next();
        assertEquals("n", rs.getString(1));
    }
}
