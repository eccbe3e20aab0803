/*
 * Links an instruction to one language code and derives its PDF file name.
 */
package com.telnoria.common.calib;

import com.telnoria.common.beans.BaseBean;

public class InstructLangBean extends BaseBean 
{
	//
	// Operations
	//

	public String getFileName()
	{
		// Asterisks are stripped from the code: instruction 12 with lcode fr* gives
		// instr.12.fr.pdf; a null lcode throws.
		return "instr." + instruction + "." + lcode.replace( "*", "" ) + ".pdf";
	}


	//
	// properties
	//

	private Integer instruction;
	public Integer getInstruction() 
	{
		return instruction;
	}
	public void setInstruction(Integer instruction) 
	{
		this.instruction = instruction;
	}

	private String lcode;
	public String getLcode() 
	{
		return lcode;
	}
	public void setLcode(String lcode) 
	{
		this.lcode = lcode;
	}


}
