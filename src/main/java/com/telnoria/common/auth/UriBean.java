package com.telnoria.common.auth;

import com.telnoria.common.beans.BaseBean;

/**
 * Bean to support Authorization and Navigation
 */
public class UriBean extends BaseBean {

    /**
     * Starts with an empty category so loaders can set its sequence and name directly.
     * setCategoryBean replaces it and does not guard against null.
     */
    private UriCategoryBean categoryBean = new UriCategoryBean();

    /**
     * Kept as text, not a boolean. In the uris table, 'n' marks a path that needs no login.
     */
    private String  authReq;

    private String  description;

    /**
     * Kept as text. The navigation query only picks rows where this column is 'y'.
     */
    private String  isNav ;

    private String  label;

    private String  navLabel;

    private String  path;

    /**
     * Orders entries within their category. The category has its own sequence.
     */
    private Integer sequence;

    /**
     * Return the authReq.
     * @return String
     */
    public String getAuthReq() {
        return authReq;
    }

    /**
     * Set the authReq.
     * @param authReq The authReq to set
     */
    public void setAuthReq(String authReq) {
        this.authReq = authReq;
    }

    /**
     * Return the categoryBean.
     * @return UriCategoryBean
     */
    public UriCategoryBean getCategoryBean() {
        return categoryBean;
    }

    /**
     * Set the categoryBean.
     * @param categoryBean The categoryBean to set
     */
    public void setCategoryBean(UriCategoryBean categoryBean) {
        this.categoryBean = categoryBean;
    }

    /**
     * Return the description.
     * @return String
     */
    public String getDescription() {
        return description;
    }

    /**
     * Set the description.
     * @param description The description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Return the isNav.
     * @return String
     */
    public String getIsNav() {
        return isNav;
    }

    /**
     * Set the isNav.
     * @param isNav The isNav to set
     */
    public void setIsNav(String isNav) {
        this.isNav = isNav;
    }

    /**
     * Return the label.
     * @return String
     */
    public String getLabel() {
        return label;
    }

    /**
     * Set the label.
     * @param label The label to set
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Return the navLabel.
     * @return String
     */
    public String getNavLabel() {
        return navLabel;
    }

    /**
     * Set the navLabel.
     * @param navLabel The navLabel to set
     */
    public void setNavLabel(String navLabel) {
        this.navLabel = navLabel;
    }

    /**
     * Return the path.
     * @return String
     */
    public String getPath() {
        return path;
    }

    /**
     * Set the path.
     * @param path The path to set
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Return the sequence.
     * @return Integer
     */
    public Integer getSequence() {
        return sequence;
    }

    /**
     * Set the sequence.
     * @param sequence The sequence to set
     */
    public void setSequence(Integer sequence) {
        this.sequence = sequence;
    }
}
