package com.telnoria.common.calib;

import com.telnoria.common.beans.BaseBean;
import com.telnoria.common.master.BillingBean;
import com.telnoria.common.master.PersonBean;

import java.sql.Timestamp;

/**
 * OrderBean instances represent info about a purchase order to a distributor
 * for product. Also contains a BillingBean to bill the customer, and a
 * PersonBean to specify the OCS user
 *
 */
public final class OrderBean extends BaseBean {
    /** Object key for storing/retrieving an instance to active session. */
    public static final String ORDERBEAN_KEY = "ORDER_BEAN";

    /** Quantity of product. */
    private Integer quantity;
    /** Unit price of product. */
    private Double unitPrice;
    /** Customer price of product. */
    private Double custPrice;
    /** Reference number*/
    private String refNum;
    /** Note for this order */
    private String notes;
    /** Time at which order was placed */
    private Timestamp orderTime;
    /** Distributor that order belong to */
    private BillingBean distributorBean;
    /** Product for order */
    private ProductBean productBean;
    /** Customer ordering for */
    private BillingBean customerBean;
    /**OCS user that placed order */
    private PersonBean personBean;
    /** Batch associated with order */
    private BatchBean batchBean;
    /** DistProduct for order */
    private DistProductBean distProductBean;
    /** Masquerade distributor key. */
    private Integer masqueradeDistributor;
    /** SK to add to. */
    private String addToSk;
    /** New SK. */
    private String newSk;
    /** SK user name. */
    private String skUsername;
    /** SK password. */
    private String skPassword;

    /**
     * Construct an empty OrderBean.
     */
    public OrderBean() {
        // Every nested bean starts non-null, so OrderDB.initBean can set foreign keys on them
        // directly and OrderDB.insert can read their primary keys. Passing null to one of the bean
        // setters makes insert throw a NullPointerException.
        distributorBean = new BillingBean();
        productBean = new ProductBean();
        customerBean = new BillingBean();
        personBean = new PersonBean();
        batchBean = new BatchBean();
        distProductBean = new DistProductBean();
    }

    /**
     * Get quantity.
     *
     * @return Quantity.
     */
    public Integer getQuantity() {
        return this.quantity;
    }

    /**
     * Set quantity.
     *
     * @param value Quantity.
     */
    public void setQuantity(final Integer value) {
        this.quantity = value;
    }


    /**
     * Get unitPrice.
     *
     * @return Unit Price.
     */
    public Double getUnitPrice() {
        return this.unitPrice;
    }

    /**
     * Set UnitPrice.
     *
     * @param value Unit Price.
     */
    public void setUnitPrice(final Double value) {
        // Kept apart from custPrice. OrderDB writes this to the unitprice column and custPrice to
        // custprice, and neither is derived from the other here.
        this.unitPrice = value;
    }

    
    /**
     * Get Customer Price.
     *
     * @return Customer Price.
     */
    public Double getCustPrice() {
        return this.custPrice;
    }

    /**
     * Set Customer Price.
     *
     * @param value Customer Price.
     */
    public void setCustPrice(final Double value) {
        this.custPrice = value;
    }

    
    /**
     * Get refNum.
     *
     * @return Reference number.
     */
    public String getRefNum() {
        return this.refNum;
    }

    /**
     * Set refNum.
     *
     * @param value Reference number.
     */
    public void setRefNum(final String value) {
        this.refNum = value;
    }

    /**
     * Get order notes.
     *
     * @return Note for this order
     */
    public String getNotes() {
        return this.notes;
    }

    /**
     * Set notes.
     *
     * @param value Note for this order
     */
    public void setNotes(final String value) {
        this.notes = value;
    }


    
    /**
     * Get the time order was made.
     *
     * @return Time at which order was placed
     */
    public Timestamp getOrderTime() {
        return this.orderTime;
    }

    /**
     * Set the time order was made.
     *
     * @param value Time at which order was placed
     */
    public void setOrderTime(final Timestamp value) {
        // OrderDB.insert ignores this value and stamps the row with the database sysdate. The
        // value only reflects the stored time after a read through OrderDB.
        this.orderTime = value;
    }
    
    
    /**
     * Get distributor for this order.
     *
     * @return Distributor that order belong to
     */
    public BillingBean getDistributorBean() {
        return this.distributorBean;
    }

    /**
     * Set distributor for this order.
     *
     * @param value Distributor that order belong to
     */
    public void setDistributorBean(final BillingBean value) {
        // The bean is kept by reference, so later changes to it show through this order. Its
        // primary key becomes the distr column on insert.
        this.distributorBean = value;
    }

    /**
     * Get product ordered.
     *
     * @return Product for order
     */
    public ProductBean getProductBean() {
        return this.productBean;
    }

    /**
     * Set product ordered.
     *
     * @param value Product for order
     */
    public void setProductBean(final ProductBean value) {
        // Its primary key becomes the product column on insert.
        this.productBean = value;
    }
    
    /**
     * Get Customer ordering for
     *
     * @return  Customer ordering for
     */
    public BillingBean getCustomerBean() {
        return this.customerBean;
    }

    /**
     * Set Customer ordering for
     *
     * @param value Customer ordering for
     */
    public void setCustomerBean(final BillingBean value) {
        // Maps to the site column. Reads use an outer join, so a loaded order may carry a customer
        // with a null key and a null name.
        this.customerBean = value;
    }    
    
    
    /**
     * Get OCS user that placed order.
     *
     * @return OCS user that placed order
     */
    public PersonBean getPersonBean() {
        return this.personBean;
    }

    /**
     * Set OCS user that placed order.
     *
     * @param value OCS user that placed order
     */
    public void setPersonBean(final PersonBean value) {
        // Maps to the person column and is also outer-joined on read. First name, last name and
        // username may therefore be null on a loaded order.
        this.personBean = value;
    }

    /**
     * Get batch that order is associated with.
     *
     * @return Batch associated with order
     */
    public BatchBean getBatchBean() {
        return this.batchBean;
    }

    /**
     * Set batch that order is associated with.
     *
     * @param value Batch associated with order
     */
    public void setBatchBean(final BatchBean value) {
        // Its primary key becomes the batch column, and OrderDB.findByBatchKey finds an order from
        // a batch key through this link.
        this.batchBean = value;
    }

    /**
     * Getter for property distProductBean.
     *
     * @return Value of property distProductBean.
     */
    public DistProductBean getDistProductBean() {
        return this.distProductBean;
    }

    /**
     * Setter for property distProductBean.
     *
     * @param value New value of property distProductBean.
     */
    public void setDistProductBean(final DistProductBean value) {
        // OrderDB neither fills nor stores this bean.
        this.distProductBean = value;
    }

    /**
     * Getter for the masquerade distributor key
     */
    public Integer getMasqueradeDistributor() {
        return masqueradeDistributor;
    }

    /**
     * Setter for the masquerade distributor key
     * @param masqueradeDistributor Masquerade distributor key
     */
    public void setMasqueradeDistributor(Integer masqueradeDistributor) {
        // Held as a bare key rather than a BillingBean. OrderDB neither stores nor loads it.
        this.masqueradeDistributor = masqueradeDistributor;
    }

    /**
     * Getter for the AddToSK
     */
    public String getAddToSk() {
        return addToSk;
    }

    /**
     * Setter for the AddToSK
     * @param addToSk SK to add to
     */
    public void setAddToSk(String addToSk) {
        // The SK fields are not part of the orders row, and OrderDB neither stores nor loads them.
        this.addToSk = addToSk;
    }

    /**
     * Getter for the new SK. 
     */
    public String getNewSk() {
        return newSk;
    }

    /**
     * Setter for the new SK.
     * @param newSk New SK
     */
    public void setNewSk(String newSk) {
        this.newSk = newSk;
    }

    public String getSkUsername() {
        return skUsername;
    }

    public void setSkUsername(String skUsername) {
        this.skUsername = skUsername;
    }

    public String getSkPassword() {
        return skPassword;
    }

    public void setSkPassword(String skPassword) {
        this.skPassword = skPassword;
    }

    
   
}
