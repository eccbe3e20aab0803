/*
 * Holds one score description with its group parameter, two cue beans, revision numbers and an
 * ordered list of score ranges. The group parameter and cues are created with the bean, so a
 * loader can set their fields through the getters straight away, while the range list stays null
 * until the first range is added.
 */
package com.telnoria.common.calib;

import com.telnoria.common.beans.BaseBean;

import java.util.ArrayList;
import java.util.Collection;

public class ScoreDescrBean extends BaseBean
{
	private GrptParamBean 	grptParam  		= new GrptParamBean();
	private Integer 		maxRevision;
	private CueBean 		commonNameCue   = new CueBean();
	private CueBean 		descrCue        = new CueBean();
	private Integer 		swRevision;
	
	/**
	 * Null until addScoreDescrRange or setScoreDescrRanges runs, so getScoreDescrRanges returns
	 * null for a description that has no ranges.
	 */
	private java.util.Collection<ScoreDescrRangeBean> scoreDescrRanges;
	
	public void addScoreDescrRange(final ScoreDescrRangeBean bean)
	{
		if (scoreDescrRanges == null)
			scoreDescrRanges = new ArrayList<ScoreDescrRangeBean>();
		
		scoreDescrRanges.add(bean);
	}
	
	public GrptParamBean getGrptParam() {
		return grptParam;
	}
	public void setGrptParam(GrptParamBean grptParam) {
		this.grptParam = grptParam;
	}
	public CueBean getCommonNameCue() {
		return commonNameCue;
	}
	public void setCommonNameCue(CueBean commonNameCue) {
		this.commonNameCue = commonNameCue;
	}
	public CueBean getDescrCue() {
		return descrCue;
	}
	public void setDescrCue(CueBean descrCue) {
		this.descrCue = descrCue;
	}
	public Integer getSwRevision() {
		return swRevision;
	}
	public void setSwRevision(Integer swRevision) {
		this.swRevision = swRevision;
	}
	public Integer getMaxRevision() {
		return maxRevision;
	}
	public void setMaxRevision(Integer maxRevision) {
		this.maxRevision = maxRevision;
	}

	public Collection<ScoreDescrRangeBean> getScoreDescrRanges() {
		return scoreDescrRanges;
	}

	public void setScoreDescrRanges(
			Collection<ScoreDescrRangeBean> scoreDescrRanges) {
		this.scoreDescrRanges = scoreDescrRanges;
	}

	
}
