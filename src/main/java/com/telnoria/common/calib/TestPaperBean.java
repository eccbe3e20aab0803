package com.telnoria.common.calib;

import com.telnoria.common.beans.BaseBean;

/**
 * Bean with an instruction, notes and a paper type. toString prints every field, with unset ones
 * as "null".
 */
public final class TestPaperBean extends BaseBean
{
	/**
	 * instruction and paperType are Integer, not int, so an unset value stays null.
	 */
	private Integer	instruction;
	private String	notes;
	private Integer	paperType;

	public String toString()
	{
		final StringBuffer	sb	=	new StringBuffer();

		sb.append(this.getClass().getName() + "[ ")
		  .append("primaryKey=")	.append(m_primaryKey)	.append(", ")
		  .append("instruction=")	.append(instruction)	.append(", ")
		  .append("notes=")			.append(notes)			.append(", ")
		  .append("paperType=")		.append(paperType)		.append(" ]");

		return sb.toString();
	}

	/**
	 * Getter for property instruction.
	 * @return Value of property instruction.
	 */
	public Integer getInstruction()
	{
		return instruction;
	}

	/**
	 * Setter for property instruction.
	 * @param instruction New value of property instruction.
	 */
	public void setInstruction( Integer instruction )
	{
		this.instruction = instruction;
	}

	/**
	 * Getter for property notes.
	 * @return Value of property notes.
	 */
	public String getNotes()
	{
		return this.notes;
	}

	/**
	 * Setter for property notes.
	 * @param notes New value of property notes.
	 */
	public void setNotes( String notes )
	{
		this.notes = notes;
	}

	/**
	 * Getter for property paperType.
	 * @return Value of property paperType.
	 */
	public Integer getPaperType()
	{
		return paperType;
	}

	/**
	 * Setter for property paperType.
	 * @param paperType New value of property paperType.
	 */
	public void setPaperType( Integer paperType )
	{
		this.paperType = paperType;
	}
}
