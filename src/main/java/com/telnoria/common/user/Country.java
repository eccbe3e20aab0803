package com.telnoria.common.user;

import com.telnoria.common.beans.BaseBean;

/**
 * A row of global.countries: the key and its name.
 */
public class Country extends BaseBean
{
    private String name;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }
}
