/*
 * Holds one calib.gparams row as GparamDB reads it: the parameter name, grading type, range, web
 * instruction text, two integer cue keys and the web grading value. Only toString has logic; the
 * rest are plain getters and setters.
 */
package com.telnoria.common.calib;

import com.telnoria.common.beans.BaseBean;

final public class GparamBean extends BaseBean
{
   private String gparam;
   private String grType;
   private String range;
   private String wwwInstr;
   private Integer nameCue;
   private Integer instrCue;
   private String webGrading;

   /**
    * Builds a one-line dump that starts with the class name and the inherited m_primaryKey.
    * GparamDB.initBean never sets that key, so it shows whatever BaseBean holds. A null field
    * appends as the text null.
    */
   public String toString()
   {
      StringBuffer sb = new StringBuffer(getClass().getName() + "[ ");

      sb.append("primaryKey=").append(m_primaryKey).append(", ");
      sb.append("gparam=").append(gparam).append(", ");
      sb.append("grType=").append(grType).append(", ");
      sb.append("range=").append(range).append(", ");
      sb.append("wwwInstr=").append(wwwInstr).append(", ");
      sb.append("nameCue=").append(nameCue).append(", ");
      sb.append("instrCue=").append(instrCue).append(", ");
      sb.append("webGrading=").append(webGrading).append(" ]");

      return sb.toString();
   }

   public String getGparam()
   {
      return gparam;
   }

   public void setGparam(String gparam)
   {
      this.gparam = gparam;
   }

   public String getGrType()
   {
      return grType;
   }

   public void setGrType(String grType)
   {
      this.grType = grType;
   }

   public Integer getInstrCue()
   {
      return instrCue;
   }

   public void setInstrCue(Integer instrCue)
   {
      this.instrCue = instrCue;
   }

   public Integer getNameCue()
   {
      return nameCue;
   }

   public void setNameCue(Integer nameCue)
   {
      this.nameCue = nameCue;
   }

   public String getRange()
   {
      return range;
   }

   public void setRange(String range)
   {
      this.range = range;
   }

   public String getWebGrading()
   {
      return webGrading;
   }

   public void setWebGrading(String webGrading)
   {
      this.webGrading = webGrading;
   }

   public String getWwwInstr()
   {
      return wwwInstr;
   }

   public void setWwwInstr(String wwwInstr)
   {
      this.wwwInstr = wwwInstr;
   }
}
