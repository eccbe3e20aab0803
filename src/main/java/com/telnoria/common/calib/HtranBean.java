/*
 * Holds one calib.htrans row as HtranDB.initBean maps it, plus the text of its two phrase keys and
 * the ResponseBean looked up from its response key. Every property is a plain field behind a
 * getter and setter with no checks, so null is accepted anywhere, and toString dumps all of them
 * on one line for logging.
 */
package com.telnoria.common.calib;

import com.telnoria.common.beans.BaseBean;

public final  class HtranBean extends BaseBean
{
	// fields
	private Integer grader;
	/**
	 * Key of the linked response; HtranDB.initBean passes it to ResponseDB.findByPrimaryKey to
	 * fill responseBean, so the two are set together only when the bean is loaded through HtranDB.
	 */
	private Integer response;
	/**
	 * Compared against whole-day bounds by HtranDB.findCountByGrader.
	 */
	private java.sql.Timestamp time;
	private String gparam;
	/**
	 * Key into calib.phrases that HtranDB joins as an outer join, so it may have no matching text
	 * in phraseValue.
	 */
	private Integer phrase;
	/**
	 * Key into calib.phrases that HtranDB joins as an inner join, so a row only loads when this
	 * key matches a phrase.
	 */
	private Integer cphrase;
	/**
	 * These flag columns are kept as the raw strings JDBC returns, with no conversion to boolean.
	 */
	private String negated;
	private String backnoise;
	private String backspeech;
	private String poorsig;
	private String unusual;
	private String foraccent;
	private String regaccent;

	// references
	private ResponseBean responseBean;
	/**
	 * Joined text filled from the p.value and c.value aliases of the HtranDB query rather than
	 * from columns of calib.htrans.
	 */
	private String phraseValue;
	private String cphraseValue;


	@Override
    public String toString() 
	{
	    // m_primaryKey comes from BaseBean; responseBean is appended through its own toString, so
	    // its fields nest inside this output.
	    return new StringBuffer()
	        .append( getClass().getName() + "[ " )
	        .append( "primaryKey=" ).append( m_primaryKey ).append( ", " )
	        .append( "grader=" ).append( grader ).append( ", " )
	        .append( "response=" ).append( response ).append( ", " )
	        .append( "time=" ).append( time ).append( ", " )
	        .append( "gparam=" ).append( gparam ).append( ", " )
	        .append( "phrase=" ).append( phrase ).append( ", " )
	        .append( "cphrase=" ).append( cphrase ).append( ", " )
	        .append( "negated=" ).append( negated ).append( ", " )
	        .append( "backnoise=" ).append( backnoise ).append( ", " )
	        .append( "backspeech=" ).append( backspeech ).append( ", " )
	        .append( "poorsig=" ).append( poorsig ).append( ", " )
	        .append( "unusual=" ).append( unusual ).append( ", " )
	        .append( "foraccent=" ).append( foraccent ).append( ", " )
	        .append( "regaccent=" ).append( regaccent ).append( ", " )
	        .append( "responseBean=" ).append( responseBean ).append( ", " )
	        .append( "phraseValue=" ).append( phraseValue ).append( ", " )
	        .append( "cphraseValue=" ).append( cphraseValue ).append( " ]" )
	    .toString();
	}


	// setters/getters
	
	public String getBacknoise() 
	{
		return backnoise;
	}

	public void setBacknoise(String backnoise) 
	{
		this.backnoise = backnoise;
	}

	public String getBackspeech() 
	{
		return backspeech;
	}

	public void setBackspeech(String backspeech) 
	{
		this.backspeech = backspeech;
	}

	public Integer getCphrase() 
	{
		return cphrase;
	}

	public void setCphrase(Integer cphrase) 
	{
		this.cphrase = cphrase;
	}

	public String getCphraseValue() 
	{
		return cphraseValue;
	}

	public void setCphraseValue(String cphraseValue) 
	{
		this.cphraseValue = cphraseValue;
	}

	public String getForaccent() 
	{
		return foraccent;
	}
	public void setForaccent(String foraccent) 
	{
		this.foraccent = foraccent;
	}

	public String getGparam() 
	{
		return gparam;
	}

	public void setGparam(String gparam) 
	{
		this.gparam = gparam;
	}

	public Integer getGrader() 
	{
		return grader;
	}

	public void setGrader(Integer grader) 
	{
		this.grader = grader;
	}

	public String getNegated() 
	{
		return negated;
	}

	public void setNegated(String negated) 
	{
		this.negated = negated;
	}

	public Integer getPhrase() 
	{
		return phrase;
	}

	public void setPhrase(Integer phrase) 
	{
		this.phrase = phrase;
	}

	public String getPhraseValue() 
	{
		return phraseValue;
	}

	public void setPhraseValue(String phraseValue) 
	{
		this.phraseValue = phraseValue;
	}

	public String getPoorsig() 
	{
		return poorsig;
	}

	public void setPoorsig(String poorsig) 
	{
		this.poorsig = poorsig;
	}

	public String getRegaccent() 
	{
		return regaccent;
	}

	public void setRegaccent(String regaccent) 
	{
		this.regaccent = regaccent;
	}

	public Integer getResponse() 
	{
		return response;
	}

	public void setResponse(Integer response) 
	{
		this.response = response;
	}

	public ResponseBean getResponseBean() 
	{
		return responseBean;
	}

	public void setResponseBean(ResponseBean responseBean) 
	{
		this.responseBean = responseBean;
	}

	public java.sql.Timestamp getTime() 
	{
		return time;
	}

	public void setTime(java.sql.Timestamp time) 
	{
		this.time = time;
	}

	public String getUnusual() 
	{
		return unusual;
	}

	public void setUnusual(String unusual) 
	{
		this.unusual = unusual;
	}


}
