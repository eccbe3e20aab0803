/*
 * Holds one contact's name, title, company, email, phone, two-line address, city, state, zip,
 * country and two text markers. Each is read and written through a matching getter and setter with
 * no checks or conversion. All fields start null, and WebRequest keeps one Contact per request.
 */
package com.telnoria.common.corporate;

import com.telnoria.common.beans.BaseBean;

/**
 * The contact who sent a web request (corporate.contacts).
 */
public class Contact extends BaseBean
{
  private String firstname;
  private String lastname;
  private String title;
  private String company;
  private String email;
  private String phone;
  /**
   * The address is split over two lines, each with its own getter and setter.
   */
  private String address1;
  private String address2;
  private String city;
  private String state;
  /**
   * Kept as a string, so leading zeros and non-numeric postal codes survive.
   */
  private String zip;
  private String country;
  /**
   * student and updateMe are strings, not booleans; whatever text is set is returned unchanged.
   */
  private String student;
  private String updateMe;

  public String getFirstname()
  {
    return firstname;
  }

  public void setFirstname(String firstname)
  {
    this.firstname = firstname;
  }

  public String getLastname()
  {
    return lastname;
  }

  public void setLastname(String lastname)
  {
    this.lastname = lastname;
  }

  public String getTitle()
  {
    return title;
  }

  public void setTitle(String title)
  {
    this.title = title;
  }

  public String getCompany()
  {
    return company;
  }

  public void setCompany(String company)
  {
    this.company = company;
  }

  public String getEmail()
  {
    return email;
  }

  public void setEmail(String email)
  {
    this.email = email;
  }

  public String getPhone()
  {
    return phone;
  }

  public void setPhone(String phone)
  {
    this.phone = phone;
  }

  public String getAddress1()
  {
    return address1;
  }

  public void setAddress1(String address1)
  {
    this.address1 = address1;
  }

  public String getAddress2()
  {
    return address2;
  }

  public void setAddress2(String address2)
  {
    this.address2 = address2;
  }

  public String getCity()
  {
    return city;
  }

  public void setCity(String city)
  {
    this.city = city;
  }

  public String getState()
  {
    return state;
  }

  public void setState(String state)
  {
    this.state = state;
  }

  public String getZip()
  {
    return zip;
  }

  public void setZip(String zip)
  {
    this.zip = zip;
  }

  public String getCountry()
  {
    return country;
  }

  public void setCountry(String country)
  {
    this.country = country;
  }

  public String getStudent()
  {
    return student;
  }

  public void setStudent(String student)
  {
    this.student = student;
  }

  public String getUpdateMe()
  {
    return updateMe;
  }

  /**
   * Stores the value as given; nothing restricts it to a yes/no form.
   */
  public void setUpdateMe(String updateMe)
  {
    this.updateMe = updateMe;
  }
}
