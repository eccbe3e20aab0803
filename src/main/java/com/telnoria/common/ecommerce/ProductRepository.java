/*
 * Holds one link between a product and a repository location, together with display details taken
 * from the repository and its telephone number set. ProductDB fills it in two ways:
 * initProductRepository sets every field from a joined query, while getProducts uses the
 * four-argument constructor with only the key, product, repository and location name.
 */
package com.telnoria.common.ecommerce;

import com.telnoria.common.beans.BaseBean;

public class ProductRepository extends BaseBean
{
    private Integer product;
    private Integer repository;
    private String locationName;
    private String repositoryNotes;
    private Integer telnumset;
    private String telnumsetDescr;
    /**
     * Kept as the raw column string from the query rather than converted to a boolean.
     */
    private String enabled;

    /** Create empty rep */
    public ProductRepository(){}


    /**
     * Sets the primary key field inherited from BaseBean. Notes, telephone number set fields and
     * enabled stay null, because the location cursor in ProductDB.findProductsBySite selects none
     * of them.
     */
    public ProductRepository(Integer productRepository, Integer product,
                             Integer repository, String locationName)
    {
        m_primaryKey = productRepository;
        this.product = product;
        this.repository = repository;
        this.locationName = locationName;
    }


    public Integer getProduct()
    {
        return product;
    }

    public void setProduct(Integer product)
    {
        this.product = product;
    }

    public Integer getRepository()
    {
        return repository;
    }

    public void setRepository(Integer repository)
    {
        this.repository = repository;
    }

    public String getLocationName()
    {
        return locationName;
    }

    public void setLocationName(String locationName)
    {
        this.locationName = locationName;
    }

    public String getRepositoryNotes()
    {
        return repositoryNotes;
    }

    public void setRepositoryNotes(String repositoryNotes)
    {
        this.repositoryNotes = repositoryNotes;
    }

    public Integer getTelnumset()
    {
        return telnumset;
    }

    public void setTelnumset(Integer telnumset)
    {
        this.telnumset = telnumset;
    }

    public String getTelnumsetDescr()
    {
        return telnumsetDescr;
    }

    public void setTelnumsetDescr(String telnumsetDescr)
    {
        this.telnumsetDescr = telnumsetDescr;
    }

    public String getEnabled()
    {
        return enabled;
    }

    public void setEnabled(String enabled)
    {
        this.enabled = enabled;
    }
}
