/*
 * Gathers one request's contact, creation and other timestamps, referrer details and free-text
 * fields, plus the answers given to form questions. Answers live in an insertion-ordered map from
 * WebQuestion to WebResponse. addQuestionResponse fills that map and getQuestionResponses returns
 * it directly, so callers see and may change the live map.
 */
package com.telnoria.common.corporate;

import com.telnoria.common.beans.BaseBean;
import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A demo, help or information request sent from the web site, with its contact and its answers.
 */
public class WebRequest extends BaseBean
{
  /**
   * Set separately through setContact; starts null.
   */
  private Contact contact;
  private Timestamp createTime;
  /**
   * Timestamp that stays null until setSalesforced is called.
   */
  private Timestamp salesforced;
  private Integer tin;
  private String comments;
  private String industry;
  private String issue;
  private String severity;
  private String referrerName;
  private String referrerCompany;
  private String referrerEmail;
  /**
   * LinkedHashMap keeps answers in the order they were added.
   */
  private Map<WebQuestion, WebResponse> questionResponses = new LinkedHashMap<WebQuestion, WebResponse>();

  public Contact getContact()
  {
    return contact;
  }

  public void setContact(Contact contact)
  {
    this.contact = contact;
  }

  public Timestamp getCreateTime()
  {
    return createTime;
  }

  public void setCreateTime(Timestamp createTime)
  {
    this.createTime = createTime;
  }

  public Timestamp getSalesforced()
  {
    return salesforced;
  }

  public void setSalesforced(Timestamp salesforced)
  {
    this.salesforced = salesforced;
  }

  public Integer getTin()
  {
    return tin;
  }

  public void setTin(Integer tin)
  {
    this.tin = tin;
  }

  public String getComments()
  {
    return comments;
  }

  public void setComments(String comments)
  {
    this.comments = comments;
  }

  public String getIndustry()
  {
    return industry;
  }

  public void setIndustry(String industry)
  {
    this.industry = industry;
  }

  public String getIssue()
  {
    return issue;
  }

  public void setIssue(String issue)
  {
    this.issue = issue;
  }

  public String getSeverity()
  {
    return severity;
  }

  public void setSeverity(String severity)
  {
    this.severity = severity;
  }

  public String getReferrerName()
  {
    return referrerName;
  }

  public void setReferrerName(String referrerName)
  {
    this.referrerName = referrerName;
  }

  public String getReferrerCompany()
  {
    return referrerCompany;
  }

  public void setReferrerCompany(String referrerCompany)
  {
    this.referrerCompany = referrerCompany;
  }

  public String getReferrerEmail()
  {
    return referrerEmail;
  }

  public void setReferrerEmail(String referrerEmail)
  {
    this.referrerEmail = referrerEmail;
  }

  public Map<WebQuestion, WebResponse> getQuestionResponses()
  {
    // Returns the map itself, not a copy.
    return questionResponses;
  }

  public void addQuestionResponse(WebQuestion question, WebResponse response)
  {
    // Adding a question equal to one already in the map replaces its response but keeps its
    // original position; equality comes from WebQuestion's equals and hashCode.
    questionResponses.put(question, response);
  }
}
