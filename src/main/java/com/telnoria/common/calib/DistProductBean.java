package com.telnoria.common.calib;

import com.telnoria.common.beans.BaseBean;
import com.telnoria.common.master.BillingBean;
import com.telnoria.common.master.TelnumSetBean;

/**
 * A distributor's listing of a product in a repository, with its price and label.
 */
@SuppressWarnings("serial")
public final class DistProductBean
        extends BaseBean {

    /**
     * @return String representation of field values.
     */
    @Override
    public String toString() {

        return new StringBuffer().
                append(getClass().getName() + "[ ").
                append("primaryKey=").append(m_primaryKey).
                append(", ").
                append("label=").append(label).
                append(", ").
                append("price=").append(price).
                append(", ").
                append("distrBean=").append(distrBean).
                append(", ").
                append("productBean=").append(productBean).
                append(", ").
                append("repositoryBean=").append(repositoryBean).
                append(" ]").toString();
    }

    /**
     * Starts at 0 rather than null, so a new bean has a price before one is set.
     */
    private Double price = new Double(0D);
    private String label;

    /**
     * The nested beans are created up front so that DistProductDB can call
     * getXxxBean().setPrimaryKey(...) without null checks. insert and update dereference them, so
     * none of them may be set to null before those calls.
     */
    private BillingBean distrBean = new BillingBean();
    private ProductBean productBean = new ProductBean();
    private RepositoryBean repositoryBean = new RepositoryBean();

    /**
     * Unlike the beans above, this one stays null until it is set or requested with init = true.
     * toString does not print it.
     */
    private TelnumSetBean telnumsetBean;

    /**
     * Getter for telnumsetBean.
     * @param init If TelnumSetBean does not exist, it will be initialized
     * @return TelnumSetBean or null if not initialized
     */
    public TelnumSetBean getTelnumsetBean(boolean init) {

        // Creates the bean on the first call with init = true. After that, the same instance is
        // returned.
        if (init && telnumsetBean == null)
            telnumsetBean = new TelnumSetBean();

        return telnumsetBean;
    }

    /**
     * Getter for label.
     * @return String
     */
    public String getLabel() {

        return label;
    }

    /**
     * Setter for label.
     */
    public void setLabel(String _label) {

        label = _label;
    }

    /**
     * Getter for price.
     * @return Double
     */
    public Double getPrice() {

        return price;
    }

    /**
     * Setter for price.
     */
    public void setPrice(Double _price) {

        price = _price;
    }

    /**
     * Getter for distrBean.
     * @return BillingBean
     */
    public BillingBean getDistrBean() {

        return distrBean;
    }

    /**
     * Setter for distrBean.
     */
    public void setDistrBean(BillingBean _distrBean) {

        distrBean = _distrBean;
    }

    /**
     * Getter for productBean.
     * @return ProductBean
     */
    public ProductBean getProductBean() {

        return productBean;
    }

    /**
     * Setter for productBean.
     */
    public void setProductBean(ProductBean _productBean) {

        productBean = _productBean;
    }

    /**
     * Getter for repositoryBean.
     * @return RepositoryBean
     */
    public RepositoryBean getRepositoryBean() {

        return repositoryBean;
    }

    /**
     * Setter for repositoryBean.
     */
    public void setRepositoryBean(RepositoryBean _repositoryBean) {

        repositoryBean = _repositoryBean;
    }

    /**
     * Getter for telnumsetBean.
     * @return TelnumSetBean or null if not set
     */
    public TelnumSetBean getTelnumsetBean() {

        return telnumsetBean;
    }

    /**
     * Setter for telnumsetBean.
     */
    public void setTelnumsetBean(TelnumSetBean _telnumsetBean) {

        telnumsetBean = _telnumsetBean;
    }

}
