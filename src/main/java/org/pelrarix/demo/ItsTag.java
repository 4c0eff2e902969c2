/*
 * Holds a list of tag fields and sets a new value on the fields whose name matches.
 */
package org.pelrarix.demo;

import java.util.List;

public class ItsTag {
	
	private List<FieldOfTag> contentList;
	
	public List<FieldOfTag> getContentList() {
		
		return contentList;
		
	}


	public ItsTag(List<FieldOfTag> contentList) {
		this.contentList = contentList;
	}
		
	public void updateTagRemark(String fieldName, String changedTagRemark) {
	
		// Every matching field is updated, not just the first.
		for( FieldOfTag tddContent: contentList ){
			if (tddContent.getFieldName().equals(fieldName)) {
				tddContent.updateFieldValue(changedTagRemark);
			}
		}
		
	}

}
