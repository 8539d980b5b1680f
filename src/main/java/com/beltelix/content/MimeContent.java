/*
 * Holds one MIME part's id, type, text and raw data, and prints the fields that are set in header
 * style after the default object string.
 */
package com.beltelix.content;

public class MimeContent {

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public Object getContentData() {
		return contentData;
	}

	public void setContentData(Object contentData) {
		this.contentData = contentData;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getContentText() {
		return contentText;
	}

	public void setContentText(String contentText) {
		this.contentText = contentText;
	}
	
	protected String contentId;
	protected String contentType;
	protected String contentText;
	protected Object contentData;

	@Override
	public String toString(){
		// Starts from the class name and hash code given by Object.toString.
		StringBuilder sb = new StringBuilder(super.toString());
		
		if (this.contentId != null){
			sb.append('\n').append("Content-ID: ").append(this.contentId);
		}
		if (this.contentType != null){
			sb.append('\n').append("Content-Type: ").append(this.contentType);
		}
		// The text form wins over the data object, and the Content-Data line is always written,
		// showing null when both are null.
		if (this.contentText != null){
			sb.append('\n').append("Content-Data: ").append(this.contentText);
		} else {			
			sb.append('\n').append("Content-Data: ").append(this.contentData);
		}
		
		return sb.toString();
	}
}
