/*
 * Holds one calib.grades row. The grader, response and call each appear as a nested bean carrying
 * just a key, alongside gparam, a textual value, a timestamp, grp and ansitem. The nested beans
 * are created with the object, so their getters return non-null until a setter replaces them with
 * null. GradeDB.initBean relies on this when it sets their keys.
 */
package com.telnoria.common.calib;

import com.telnoria.common.beans.BaseBean;
import com.telnoria.common.master.CallBean;

import java.sql.Timestamp;

final public class GradeBean extends BaseBean
{
   /**
    * Created eagerly so callers can set the grader key through getGraderBean() without a null
    * check.
    */
   private GraderBean graderBean = new GraderBean();
   private ResponseBean responseBean = new ResponseBean();
   private String gparam;
   /**
    * Kept as text; GradeDB.findByGparam compares it with '0' as text and subtracts two values
    * numerically in SQL.
    */
   private String value;
   private Timestamp time;
   private CallBean callBean = new CallBean();
   private Integer grp;
   private Integer ansitem;

   /**
    * Nested beans print through their own toString, and the gparam string appears under the label
    * gparamBean.
    */
   public String toString()
   {
      StringBuffer sb = new StringBuffer(getClass().getName() + "[ ");

      sb.append("primaryKey=").append(m_primaryKey).append(", ");
      sb.append("grader=").append(graderBean).append(", ");
      sb.append("responseBean=").append(responseBean).append(", ");
      sb.append("gparamBean=").append(gparam).append(", ");
      sb.append("value=").append(value).append(", ");
      sb.append("time=").append(time).append(", ");
      sb.append("callBean=").append(callBean).append(", ");
      sb.append("grp=").append(grp).append(", ");
      sb.append("ansitem=").append(ansitem).append(" ]");

      return sb.toString();
   }

   public Integer getAnsitem()
   {
      return ansitem;
   }

   public void setAnsitem(Integer ansitem)
   {
      this.ansitem = ansitem;
   }

   public CallBean getCallBean()
   {
      return callBean;
   }

   public void setCallBean(CallBean callBean)
   {
      this.callBean = callBean;
   }

   public String getGparam()
   {
      return gparam;
   }

   public void setGparam(String gparam)
   {
      this.gparam = gparam;
   }

   public GraderBean getGraderBean()
   {
      return graderBean;
   }

   public void setGraderBean(GraderBean graderBean)
   {
      this.graderBean = graderBean;
   }

   public Integer getGrp()
   {
      return grp;
   }

   public void setGrp(Integer grp)
   {
      this.grp = grp;
   }

   public ResponseBean getResponseBean()
   {
      return responseBean;
   }

   public void setResponseBean(ResponseBean responseBean)
   {
      this.responseBean = responseBean;
   }

   public Timestamp getTime()
   {
      return time;
   }

   public void setTime(Timestamp time)
   {
      this.time = time;
   }

   public String getValue()
   {
      return value;
   }

   public void setValue(String value)
   {
      this.value = value;
   }
}
