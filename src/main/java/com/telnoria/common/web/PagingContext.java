/*
 * Carries paging state for a result list: a 1-based first row, a page size, the size of the
 * fetched result and the servlet path. The request constructor reads p_first and p_max. resultSize
 * starts at 0, so it must be set before getLast, isNext or isRequired reflect the results. The
 * next and previous indexes step first by one page size.
 */
package com.telnoria.common.web;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

/**
 * Storage object container maintaining paging data while moving between paged results.
 */
public class PagingContext implements Serializable {
    public final static Integer MAX_NO_LIMIT = new Integer(Integer.MAX_VALUE);
    public final static Integer MAX_DEFAULT  = new Integer(25);
    private Integer first = new Integer(1);
    private Integer max = MAX_DEFAULT;
    private Integer resultSize = new Integer(0);
    private String servletPath = null;

    public PagingContext() {
        super();
        max = MAX_DEFAULT;
    }

    public PagingContext(Integer max) {
        super();
        this.max = max;
    }

    public PagingContext(HttpServletRequest request, Integer defaultMax) {
        super();
        boolean used = false;

        try {
            String first = request.getParameter("p_first");
            if(first != null) this.first = Integer.valueOf(first);
        } catch(NumberFormatException e) {
            ;
        }

        try {
            String max = request.getParameter("p_max");
            if(max != null) {
                this.max = Integer.valueOf(max);
                // used is set only after parsing succeeds, so a malformed p_max falls through to
                // the default below.
                used = true;
            }
        } catch(NumberFormatException e) {
            ;
        }

        // With no p_max and a null defaultMax, max is 25; with p_max="abc" and defaultMax 10, max
        // is 10.
        if(!used) {
            this.max = (defaultMax == null ? MAX_DEFAULT : defaultMax);
        }

        setServletPath(request.getServletPath());
    }

    public static PagingContext instance(boolean noLimit) {

        if(noLimit) {
            return new PagingContext(MAX_NO_LIMIT);
        } else {
            return new PagingContext();
        }
    }

    public Integer getFirst() {
        return first;
    }

    public void setFirst(Integer first) {
        this.first = first;
    }

    public Integer getLast() {
        // Counts the smaller of max and resultSize from first: first 26, max 25, resultSize 10
        // gives 26+10-1=35, and resultSize 40 gives 26+25-1=50.
        return new Integer(first.intValue() + (max.compareTo(resultSize) == 1 ? resultSize.intValue() : max.intValue()) - 1);
    }

    public Integer getMax() {
        return max;
    }

    public void setMax(Integer max) {
        this.max = max;
    }

    public Integer getResultSize() {
        return resultSize;
    }

    public void setResultSize(Integer resultSize) {
        this.resultSize = resultSize;
    }

    public String getServletPath() {
        return servletPath;
    }

    public void setServletPath(String servletPath) {
        this.servletPath = servletPath;
    }

    public boolean isNext() {
        // A result at least one page long counts as having more: max 25 and resultSize 25 return
        // true.
        return resultSize.compareTo(max) >= 0;
    }

    public boolean isPrevious() {
        return first.compareTo(new Integer(1)) > 0;
    }

    public Integer getNextIndex() {
        return new Integer(first.intValue() + max.intValue());
    }

    public Integer getPreviousIndex() {
        return new Integer(first.intValue() - max.intValue());
    }

    public boolean isRequired() {
        // True when either isNext or isPrevious would be true.
        return (resultSize.compareTo(max) >= 0 || first.compareTo(new Integer(1)) > 0);
    }
}
