/*
 * Carries the batch fields inherited from BaseBatchBean together with three of its own: batch,
 * type and count. generateBatchBean and populateBatchBean move the shared fields into a BatchBean
 * and link that BatchBean back to this object, with batch becoming the BatchBean's primary key.
 * type and count stay only on this bean, and count is 500 until it is set.
 */
package com.telnoria.common.calib;

/**
 *  This Class is a combination of selected attributes from BatchBean and new attributes needed
 * by the repository.
 */
public final class RepositoryBean extends BaseBatchBean {

    /**
     * Becomes the primary key of any BatchBean filled by populateBatchBean.
     */
    private Integer batch;
    private String type;
    /**
     * Holds 500 until setCount changes it.
     */
    private Integer count = new Integer(500);

    /**
     * Fields are printed only when non-null, each followed by ", ", with the primary key last; if
     * the key is null, the output ends with ", ]".
     */
    @Override
    public String toString() {
    	 StringBuilder builder = new StringBuilder();
         builder.append("RepositoryBean [");
         if (count != null) {
                 builder.append("count=");
                 builder.append(count);
                 builder.append(", ");
         }
         if (type != null) {
                 builder.append("type=");
                 builder.append(type);
                 builder.append(", ");
         }
         if (batch != null) {
                 builder.append("batch=");
                 builder.append(batch);
                 builder.append(", ");
         }
         if (printed != null) {
                 builder.append("printed=");
                 builder.append(printed);
                 builder.append(", ");
         }
         if (notes != null) {
                 builder.append("notes=");
                 builder.append(notes);
                 builder.append(", ");
         }
         if (validStart != null) {
                 builder.append("validStart=");
                 builder.append(validStart);
                 builder.append(", ");
         }
         if (validEnd != null) {
                 builder.append("validEnd=");
                 builder.append(validEnd);
                 builder.append(", ");
         }
         if (batchkey != null) {
                 builder.append("batchkey=");
                 builder.append(batchkey);
                 builder.append(", ");
         }
         if (billingBean != null) {
                 builder.append("billingBean=");
                 builder.append(billingBean);
                 builder.append(", ");
         }
         if (testpaperBean != null) {
                 builder.append("testpaperBean=");
                 builder.append(testpaperBean);
                 builder.append(", ");
         }
         if (readingBean != null) {
                 builder.append("readingBean=");
                 builder.append(readingBean);
                 builder.append(", ");
         }
         if (variantBean != null) {
                 builder.append("variantBean=");
                 builder.append(variantBean);
                 builder.append(", ");
         }
         if (telnumSetBean != null) {
                 builder.append("telnumSetBean=");
                 builder.append(telnumSetBean);
                 builder.append(", ");
         }
         if (l1Bean != null) {
                 builder.append("l1Bean=");
                 builder.append(l1Bean);
                 builder.append(", ");
         }
         if (batchType != null) {
                 builder.append("batchType=");
                 builder.append(batchType);
                 builder.append(", ");
         }
         if (m_primaryKey != null) {
                 builder.append("m_primaryKey=");
                 builder.append(m_primaryKey);
         }
         builder.append("]");
         return builder.toString();
}

    /**
     * This creates a BatchBean from this object.
     * @return a brand new BatchBean.
     */
    public BatchBean generateBatchBean(){
        // A new BatchBean, filled by populateBatchBean, so both methods copy the same fields.
        BatchBean batchBean = new BatchBean();
        populateBatchBean(batchBean);
        return batchBean;
    }

    /** Populates the provided BatchBean with the data from this RepositoryBean.
     * @param batchBean bean to populate.
     */
    public void populateBatchBean(BatchBean batchBean){
        // The BatchBean takes this bean's batch field as its primary key, not this bean's own
        // primary key. type, count and batchType are not copied.
        batchBean.setPrimaryKey(batch);
        batchBean.setBatchkey(batchkey);
        batchBean.setNotes(notes);
        batchBean.setValidEnd(validEnd);
        batchBean.setValidStart(validStart);
        batchBean.setBillingBean(billingBean);
        batchBean.setL1Bean(l1Bean);
        batchBean.setTestpaperBean(testpaperBean);
        batchBean.setVariantBean(variantBean);
        batchBean.setReadingBean(readingBean);
        batchBean.setTelnumSetBean(telnumSetBean);
        batchBean.setPrinted(printed);
        // link the batch back to this RepositoryBean
        batchBean.setRepositoryBean(this);
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getBatch() {
        return batch;
    }

    public void setBatch(Integer batch) {
        this.batch = batch;
    }
}
