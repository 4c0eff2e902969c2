package org.pelrarix.demo;

/**
 * The message of one tag field button: the field of the tag that the button shows.
 */
public class ButtonMessage extends de.belvonia.uno.text.ButtonMessage {

	private FieldOfTag field;
	private ItsTag tag;

	public ButtonMessage(FieldOfTag field, ItsTag tag) {
		this.field = field;
		this.tag = tag;
	}

	public String getUrl() {
		return field.getUrlPath();
	}

	public String getKey() {
		return field.getFieldName();
	}

	public String getTagRemark() {
		return field.getFieldValue();
	}

	/**
	 * Writes the edited remark into every field of the tag with this field's name.
	 */
	public void updateTagRemark(String remark) {
		tag.updateTagRemark(field.getFieldName(), remark);
	}

	public ItsTag getTagConfiguration() {
		return tag;
	}
}
