/*
 * Holds a person's login and name fields, a distributor billing object and four collections:
 * roles, information values, linked batches and batches waiting to be linked. The collections
 * start empty and have getters but no setters, so callers fill them through the add methods or by
 * adding to a returned collection directly. Because the getters return the live collections,
 * anything added through them shows in the bean.
 */
package com.telnoria.common.master;

import com.telnoria.common.beans.BaseBean;
import com.telnoria.common.calib.BatchBean;
import java.util.ArrayList;
import java.util.Collection;

/**
 * A person (master.people) with username, roles, information values, batches and distributor billing.
 */
public class PersonBean extends BaseBean
{
  private String username;
  /**
   * password is held as given; this class applies no encoding to it.
   */
  private String password;
  private String firstName;
  private String middleName;
  private String lastName;
  private BillingBean distributorBilling;
  /**
   * Each collection is created here and never replaced, so its getter never returns null;
   * ArrayList keeps duplicates, so adding the same value twice stores it twice.
   */
  private Collection<String> roles = new ArrayList<String>();
  private Collection<PersonInfoBean> personInfoBeans = new ArrayList<PersonInfoBean>();
  private Collection<BatchBean> batchBeans = new ArrayList<BatchBean>();
  /**
   * newBatchBeans has no add method, so callers add to the collection returned by
   * getNewBatchBeans.
   */
  private Collection<BatchBean> newBatchBeans = new ArrayList<BatchBean>();

  public String getUsername()
  {
    return username;
  }

  public void setUsername(String username)
  {
    this.username = username;
  }

  public String getPassword()
  {
    return password;
  }

  public void setPassword(String password)
  {
    this.password = password;
  }

  public String getFirstName()
  {
    return firstName;
  }

  public void setFirstName(String firstName)
  {
    this.firstName = firstName;
  }

  public String getMiddleName()
  {
    return middleName;
  }

  public void setMiddleName(String middleName)
  {
    this.middleName = middleName;
  }

  public String getLastName()
  {
    return lastName;
  }

  public void setLastName(String lastName)
  {
    this.lastName = lastName;
  }

  public BillingBean getDistributorBilling()
  {
    return distributorBilling;
  }

  public void setDistributorBilling(BillingBean distributorBilling)
  {
    this.distributorBilling = distributorBilling;
  }

  public Collection<String> getRoles()
  {
    return roles;
  }

  public Collection<PersonInfoBean> getPersonInfoBeans()
  {
    return personInfoBeans;
  }

  public Collection<BatchBean> getBatchBeans()
  {
    return batchBeans;
  }

  public Collection<BatchBean> getNewBatchBeans()
  {
    return newBatchBeans;
  }

  public void addRole(String role)
  {
    roles.add(role);
  }

  public void addPersonInfoBean(PersonInfoBean personInfo)
  {
    personInfoBeans.add(personInfo);
  }

  /**
   * Adds a batch the person is already linked to; batches to link are added to getNewBatchBeans.
   */
  public void addBatchBean(BatchBean batch)
  {
    batchBeans.add(batch);
  }
}
