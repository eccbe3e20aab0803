package com.telnoria.common.calib;

import com.telnoria.common.beans.BaseBean;

/**
 * One calib.scoredescrranges row: a band from rangeMin to rangeMax within one ScoreDescr, with a
 * descr cue and a range text cue.
 */
public class ScoreDescrRangeBean extends BaseBean
{

	private Double 		rangeMax;
	private Double 		rangeMin;
	/**
	 * Key of the owning ScoreDescr, not a bean.
	 */
	private Integer 	scoreDescr;
	/**
	 * Both cue beans start non-null so loaders can set their keys directly. The setters may
	 * replace them with null.
	 */
	private CueBean 	descrCueBean 		= new CueBean();
	private CueBean 	rangeTextCueBean 	= new CueBean();
	
	/**
	 * @return Returns the scoreDescr.
	 */
	public Integer getScoreDescr()
	{
		return scoreDescr;
	}
	/**
	 * @param scoreDescr The scoreDescr to set.
	 */
	public void setScoreDescr(final Integer scoreDescr)
	{
		this.scoreDescr = scoreDescr;
	}
	/**
	 * @return Returns the rangeMin.
	 */
	public Double getRangeMin()
	{
		return rangeMin;
	}
	/**
	 * @param rangeMin The rangeMin to set.
	 */
	public void setRangeMin(final Double rangeMin)
	{
		this.rangeMin = rangeMin;
	}
	/**
	 * @return Returns the rangeMax.
	 */
	public Double getRangeMax()
	{
		return rangeMax;
	}
	/**
	 * @param rangeMax The rangeMax to set.
	 */
	public void setRangeMax(final Double rangeMax)
	{
		this.rangeMax = rangeMax;
	}
	public CueBean getDescrCueBean() {
		return descrCueBean;
	}
	public void setDescrCueBean(CueBean descrCueBean) {
		this.descrCueBean = descrCueBean;
	}
	public CueBean getRangeTextCueBean() {
		return rangeTextCueBean;
	}
	public void setRangeTextCueBean(CueBean rangeTextCueBean) {
		this.rangeTextCueBean = rangeTextCueBean;
	}
	
}
