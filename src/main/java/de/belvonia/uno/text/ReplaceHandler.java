/*
 * Replaces every occurrence of a search string in a text document with an image. The first match
 * comes from findFirst, and each later match from findNext starting at the previous one. At each
 * match a graphic object is created, sized, wrapped and aligned as requested, then inserted over
 * the found text.
 */
package de.belvonia.uno.text;

import com.sun.star.beans.XPropertySet;
import com.sun.star.lang.XMultiServiceFactory;
import com.sun.star.text.HoriOrientation;
import com.sun.star.text.TextContentAnchorType;
import com.sun.star.text.WrapTextMode;
import com.sun.star.text.XText;
import com.sun.star.text.XTextContent;
import com.sun.star.text.XTextCursor;
import com.sun.star.text.XTextDocument;
import com.sun.star.text.XTextRange;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.util.XReplaceable;
import com.sun.star.util.XSearchDescriptor;
import com.sun.star.util.XSearchable;

public class ReplaceHandler {
	/**
	 * Selects wrapping and horizontal alignment for inserted images: LEFT and RIGHT use dynamic
	 * text wrap, while CENTER uses no wrap.
	 */
	public enum Orientation {
		LEFT, RIGHT, CENTER,
	}

	/**
	 * image_url becomes the graphic's GraphicURL, and width and height go directly into its Width
	 * and Height properties. The method returns without changes when the string does not occur.
	 */
	public void replaceTextWithImage(String searchString, String image_url, int width, int height,
			Orientation orientation, Object _document) throws Exception {
		XTextDocument _oTextDocument = UnoRuntime.queryInterface(XTextDocument.class, _document);

		XMultiServiceFactory _oMultiServiceFactory = UnoRuntime
				.queryInterface(XMultiServiceFactory.class, _oTextDocument);

		// XReplaceable extends XSearchable, which supplies the search descriptor and the findFirst
		// and findNext calls.
		XSearchable _oSearcheable = UnoRuntime.queryInterface(XReplaceable.class, _document);

		XSearchDescriptor _oSearchDescriptor = _oSearcheable.createSearchDescriptor();
		_oSearchDescriptor.setSearchString(searchString);

		XText _oText = _oTextDocument.getText();

		Object _founded = null;

		XTextRange _oTextRange = null;
		XTextCursor _oCursor = null;

		_founded = _oSearcheable.findFirst(_oSearchDescriptor);
		// nothing to replace when the string does not occur
		if (_founded == null)
			return;

		_oTextRange = UnoRuntime.queryInterface(XTextRange.class, _founded);
		_oCursor = _oText.createTextCursorByRange(_oTextRange);

		XPropertySet _oCursorProps = null;
		while (_founded != null) {
			Object _oGraphic;
			_oGraphic = _oMultiServiceFactory.createInstance("com.sun.star.text.TextGraphicObject");
			XTextContent _oTextContent = UnoRuntime.queryInterface(XTextContent.class, _oGraphic);
			XPropertySet xPropSet = UnoRuntime.queryInterface(XPropertySet.class, _oGraphic);

			// Anchoring at a character ties the image to the position of the found text.
			xPropSet.setPropertyValue("AnchorType", TextContentAnchorType.AT_CHARACTER);
			xPropSet.setPropertyValue("GraphicURL", image_url);
			xPropSet.setPropertyValue("Width", new Integer(width));
			xPropSet.setPropertyValue("Height", new Integer(height));
			// Add for "wrap-text" alignment
			switch (orientation) {
			case LEFT:
				xPropSet.setPropertyValue("TextWrap", WrapTextMode.DYNAMIC);
				xPropSet.setPropertyValue("HoriOrient", HoriOrientation.LEFT);
				break;
			case RIGHT:
				xPropSet.setPropertyValue("TextWrap", WrapTextMode.DYNAMIC);
				xPropSet.setPropertyValue("HoriOrient", HoriOrientation.RIGHT);
				break;
			case CENTER:
				xPropSet.setPropertyValue("TextWrap", WrapTextMode.NONE);
				xPropSet.setPropertyValue("HoriOrient", HoriOrientation.CENTER);
				break;

			default:
				break;
			}

			_oCursorProps = UnoRuntime.queryInterface(XPropertySet.class, _oCursor);
			// With absorb set to true, the found text is replaced by the graphic.
			_oText.insertTextContent(_oCursor, _oTextContent, true);

			// The search continues from the previous match and ends once findNext returns null.
			_founded = _oSearcheable.findNext(_founded, _oSearchDescriptor);

			if (_founded != null) {
				_oTextRange = UnoRuntime.queryInterface(XTextRange.class, _founded);
				_oCursor = _oText.createTextCursorByRange(_oTextRange);
			}
		}
	}
}
