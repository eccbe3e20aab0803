/*
 * Holds an instruction's notes and stylesheet plus its per-language InstructLangBean children,
 * which InstructionDB.initBean adds one at a time through addInstructLang.
 */
package com.telnoria.common.calib;

import com.telnoria.common.beans.BaseBean;
import com.telnoria.common.util.Functions;

import java.util.ArrayList;
import java.util.Collection;

public class InstructionBean extends BaseBean 
{
	//
	// Object Overrides 
	// 
	
	@Override
    public String toString() 
	{
	    return new StringBuffer()
	        .append( getClass().getName() + "[ " )
	        .append( "primaryKey=" ).append( m_primaryKey ).append( ", " )
	        .append( "notes=" ).append( notes ).append( ", " )
	        .append( "stylesheet=" ).append( stylesheet ).append( ", " )
	        .append( "instructLangs=" ).append( instructLangs ).append( " ]" )
	    .toString();
	}

	//
	// Operations
	//

	public InstructLangBean getInstructLang( String lcode )
	{
		// Linear scan comparing codes case-insensitively; the first match wins, and null comes
		// back when there are no children or no match. A null lcode throws as soon as a child is
		// reached.
		if( !Functions.empty( instructLangs ))
		{
			for( InstructLangBean l : instructLangs )
			{
				if( lcode.equalsIgnoreCase( l.getLcode() ))
				{
					return l;
				}
			}
		}
		
		return null;
	}

	public void addInstructLang( InstructLangBean l )
	{
		// Created lazily, so an instruction with no languages keeps a null collection and
		// getInstructLangs can return null.
		if( instructLangs == null )
		{
			instructLangs = new ArrayList<InstructLangBean>();
		}
		
		instructLangs.add( l );
	}


	//
	// Properties
	//

	// columns 
	
	private String notes;
	public String getNotes() 
	{
		return notes;
	}
	public void setNotes(String notes) 
	{
		this.notes = notes;
	}

	private String stylesheet;
	public String getStylesheet() 
	{
		return stylesheet;
	}
	public void setStylesheet(String stylesheet) 
	{
		this.stylesheet = stylesheet;
	}


	// references
	private Collection<InstructLangBean> instructLangs;

	public Collection<InstructLangBean> getInstructLangs() 
	{
		return instructLangs;
	}
	public void setInstructLangs(Collection<InstructLangBean> langs) 
	{
		this.instructLangs = langs;
	}

}
