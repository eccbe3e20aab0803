/*
 * Holds one calib.cuelangs row: the cue id, l1, l2, the markup text and the linked recording. It
 * adds a toString that skips null fields and a helper that turns the custom image tags in the
 * markup into HTML img tags.
 */
package com.telnoria.common.calib;

import com.telnoria.common.beans.BaseBean;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * CueLangBean
 */
public final class CueLangBean extends BaseBean {

	private Integer cue;
	
	private String l1;
	private String l2;
	
	private String markup;
	// the recording linked to this cue language
	private RecordingBean recordingBean = new RecordingBean();
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("CueLangBean [");
		if (cue != null) {
			builder.append("cue=");
			builder.append(cue);
			builder.append(", ");
		}
		if (l1 != null) {
			builder.append("l1=");
			builder.append(l1);
			builder.append(", ");
		}
		if (l2 != null) {
			builder.append("l2=");
			builder.append(l2);
			builder.append(", ");
		}
		if (markup != null) {
			builder.append("markup=");
			builder.append(markup);
			builder.append(", ");
		}
		if (recordingBean != null) {
			builder.append("recordingBean=");
			builder.append(recordingBean);
			builder.append(", ");
		}
		if (m_primaryKey != null) {
			builder.append("m_primaryKey=");
			builder.append(m_primaryKey);
		}
		builder.append("]");
		return builder.toString();
	}

	// tries to extract all 'fmt.img' tags from the markup and converts them to 'img' tags
	public String[] getImgTagsFromMarkup(){
		if(this.markup == null)return new String[0];
		
		// The non-greedy group stops at the first "/>", so two tags in one markup give two matches
		// rather than one spanning both.
		Pattern r = Pattern.compile("<fmt\\.img(.*?)/>");
		Matcher m = r.matcher(this.markup);
		
		Vector<String> images = new Vector<String>();
		while (m.find()) {
			String tagContent = m.group(1).trim();
			// Attributes are split on single spaces, and the trim and empty-string branch absorb
			// extra spaces. For example, 'src="a.png" width=40' gives the pieces src="a.png" and
			// width=40.
			String[] attrList = tagContent.split(" ");
			String src=null, height=null, width=null;
			for(int i=0; i<attrList.length; i++){
				String attr = attrList[i].trim();
		
				if(attr.startsWith("src")){
					src = attr.split("=")[1];
					// get rid of the leading "
					src = src.substring(1);
				}else if(attr.startsWith("height")){
					height = attr.split("=")[1];
				}else if(attr.startsWith("width")){
					width = attr.split("=")[1];
				}else if(attr.equals("")){
					// ignore
				}
			}
			if(src != null){
				String img = "<img src=\"http://www.company.example/f/i/"+src;
				// Height and width are copied as written, quotes included, so the example yields
				// an img tag on the fixed base path ending in a.png" width=40 />.
				if(height != null)img += " height="+height;
				if(width != null)img += " width="+width;
				img += " />";
				
				images.add(img);
			}else{
				// A tag without src aborts the whole call and discards images already found; the
				// message carries the full markup.
				throw new RuntimeException("missing src attribute in fmt.img markup: "+this.markup);
			}
		
		}
		
		String[] retVal = images.toArray(new String[0]);
		
		return retVal;
	}

	public Integer getCue() {
		return cue;
	}
	public void setCue(Integer cue) {
		this.cue = cue;
	}
	public String getL1() {
		return l1;
	}
	public void setL1(String l1) {
		this.l1 = l1;
	}
	public String getL2() {
		return l2;
	}
	public void setL2(String l2) {
		this.l2 = l2;
	}
	public String getMarkup() {
		return markup;
	}
	public void setMarkup(String markup) {
		this.markup = markup;
	}
	public RecordingBean getRecordingBean() {
		return recordingBean;
	}
	public void setRecordingBean(RecordingBean recordingBean) {
		this.recordingBean = recordingBean;
	}
	
}
