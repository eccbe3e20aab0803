/*
 * Holds a batch's own fields along with related beans for billing, test paper, reading, variant,
 * telnum set and language. Each related bean is created empty, so callers can set its key
 * directly. Construction sets default validity dates and an "ENG" language key. batchType drives
 * the two prefix checks, and subclasses reach every field through protected access.
 */
package com.telnoria.common.calib;

import com.telnoria.common.beans.BaseBean;
import com.telnoria.common.master.BillingBean;
import com.telnoria.common.master.LanguageBean;
import com.telnoria.common.master.TelnumSetBean;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

public class BaseBatchBean extends BaseBean
{
	protected String batchkey;
	protected String notes;
	protected Timestamp printed;
	protected Timestamp validStart;
	protected Timestamp validEnd;

	/**
	 * Each related bean starts non-null and carries only a key until a caller fills it or replaces
	 * it.
	 */
	protected BillingBean billingBean = new BillingBean();
	protected TestPaperBean testpaperBean= new TestPaperBean();
	protected ReadingBean readingBean = new ReadingBean();
	protected VariantBean variantBean = new VariantBean();
	protected TelnumSetBean telnumSetBean = new TelnumSetBean();
	protected LanguageBean l1Bean = new LanguageBean();

	/**
	 * Only the prefix of this type is inspected here.
	 */
	protected String batchType;

	/**
	 * Defaults the validity to start at today's local midnight and end one year later. The
	 * millisecond field is cleared too, so a bean built at 14:25:10.347 starts at 00:00:00.000.
	 */
	public BaseBatchBean()
	{
		Date date = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0 );
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		validStart = new Timestamp( cal.getTimeInMillis() );
		// Adding one to YEAR keeps the month and day, so validEnd is the same local midnight one
		// year later.
		cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) + 1);
		validEnd = new Timestamp( cal.getTimeInMillis() );
		// The language key defaults to "ENG" unless a caller replaces l1Bean or its key.
		l1Bean.setPrimaryKey( "ENG" );
	}

	@Override
	public String toString()
	{
		// Each field is printed only when it is non-null. The ", " after the last printed bean is
		// followed by the primary key only when one is set, so the output can end in ", ]".
		StringBuilder builder = new StringBuilder();
		builder.append("BaseBatchBean [");
		if (printed != null)
		{
			builder.append("printed=");
			builder.append(printed);
			builder.append(", ");
		}
		if (notes != null)
		{
			builder.append("notes=");
			builder.append(notes);
			builder.append(", ");
		}
		if (validStart != null)
		{
			builder.append("validStart=");
			builder.append(validStart);
			builder.append(", ");
		}
		if (validEnd != null)
		{
			builder.append("validEnd=");
			builder.append(validEnd);
			builder.append(", ");
		}
		if (batchkey != null)
		{
			builder.append("batchkey=");
			builder.append(batchkey);
			builder.append(", ");
		}
		// The related beans print unless a setter has replaced them with null.
		if (billingBean != null)
		{
			builder.append("billingBean=");
			builder.append(billingBean);
			builder.append(", ");
		}
		if (testpaperBean != null)
		{
			builder.append("testpaperBean=");
			builder.append(testpaperBean);
			builder.append(", ");
		}
		if (readingBean != null)
		{
			builder.append("readingBean=");
			builder.append(readingBean);
			builder.append(", ");
		}
		if (variantBean != null)
		{
			builder.append("variantBean=");
			builder.append(variantBean);
			builder.append(", ");
		}
		if (telnumSetBean != null)
		{
			builder.append("telnumSetBean=");
			builder.append(telnumSetBean);
			builder.append(", ");
		}
		if (l1Bean != null)
		{
			builder.append("l1Bean=");
			builder.append(l1Bean);
			builder.append(", ");
		}
		if (batchType != null)
		{
			builder.append("batchType=");
			builder.append(batchType);
			builder.append(", ");
		}
		if (m_primaryKey != null)
		{
			builder.append("m_primaryKey=");
			builder.append(m_primaryKey);
		}
		builder.append("]");
		return builder.toString();
	}


	/**
	 * Plt batches.
	 */
	public boolean isPltBatch()
	{
		// The prefix test is case-sensitive: "plt-x" matches, but "PLT-x" and "plt" do not, and a
		// null type gives false.
		return batchType != null && batchType.startsWith("plt-");
	}

	/**
	 * Cinop batches.
	 */
	public boolean isCinopBatch()
	{
		// Same rule as isPltBatch, using the "cinop-" prefix.
		return batchType != null && batchType.startsWith("cinop-");
	}

	public String getBatchkey()
	{
		return batchkey;
	}
	public void setBatchkey( String batchkey )
	{
		this.batchkey = batchkey;
	}

	public BillingBean getBillingBean()
	{
		return billingBean;
	}
	public void setBillingBean( BillingBean billing )
	{
		this.billingBean = billing;
	}

	public TestPaperBean getTestpaperBean()
	{
		return testpaperBean;
	}
	public void setTestpaperBean( TestPaperBean testpaper )
	{
		this.testpaperBean = testpaper;
	}

	public ReadingBean getReadingBean()
	{
		return readingBean;
	}
	public void setReadingBean( ReadingBean reading )
	{
		this.readingBean = reading;
	}

	public VariantBean getVariantBean()
	{
		return variantBean;
	}
	public void setVariantBean( VariantBean variant )
	{
		this.variantBean = variant;
	}

	public TelnumSetBean getTelnumSetBean()
	{
		return telnumSetBean;
	}
	public void setTelnumSetBean( TelnumSetBean telnumSet )
	{
		this.telnumSetBean = telnumSet;
	}

	public LanguageBean getL1Bean()
	{
		return l1Bean;
	}
	public void setL1Bean( LanguageBean l1Bean )
	{
		this.l1Bean = l1Bean;
	}

	public String getBatchType()
	{
		return batchType;
	}
	public void setBatchType( String batchType )
	{
		this.batchType = batchType;
	}
	public Timestamp getPrinted()
	{
		return printed;
	}
	public void setPrinted( Timestamp printed )
	{
		this.printed = printed;
	}

	public String getNotes()
	{
		return notes;
	}
	public void setNotes( String notes )
	{
		this.notes = notes;
	}

	public Timestamp getValidStart()
	{
		return validStart;
	}
	public void setValidStart( Timestamp validStart )
	{
		this.validStart = validStart;
	}

	public Timestamp getValidEnd()
	{
		return validEnd;
	}
	public void setValidEnd( Timestamp validEnd )
	{
		this.validEnd = validEnd;
	}
}
