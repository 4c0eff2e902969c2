package de.belvonia.service;

import com.sun.star.beans.PropertyValue;
import com.sun.star.frame.XComponentLoader;
import com.sun.star.frame.XStorable;
import com.sun.star.io.XActiveDataSource;
import com.sun.star.io.XOutputStream;
import com.sun.star.lang.XMultiServiceFactory;
import com.sun.star.lang.XTypeProvider;
import com.sun.star.text.XTextDocument;
import com.sun.star.uno.AnyConverter;
import com.sun.star.uno.Type;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.xml.XExportFilter;
import com.sun.star.xml.sax.SAXException;
import com.sun.star.xml.sax.XAttributeList;
import com.sun.star.xml.sax.XDocumentHandler;
import com.sun.star.xml.sax.XExtendedDocumentHandler;
import com.sun.star.xml.sax.XLocator;

import de.belvonia.its.spi.ItsElementManager;
import de.belvonia.its.util.Util;
import de.belvonia.util.logging.SimpleLog;

import java.net.URI;

public class ItsOdtIOManager {
	
	private static ItsOdtIOManager ref;
	
	
	public static ItsOdtIOManager getIoManager(XComponentLoader loader) {
		return ref != null ? ref : (ref = new ItsOdtIOManager(loader));
	}
	
	private XComponentLoader loader;

	private ItsOdtIOManager(XComponentLoader loader) {
		this.loader = loader;
	}
	
	public XTextDocument importDocument(String resource) throws Exception {
		String target = Util.format("file://{}", resource);
		XTextDocument document = UnoRuntime.queryInterface(XTextDocument.class, loader.loadComponentFromURL(target, "_default", 0, new PropertyValue[0]));
		SimpleLog.log("successfully loaded xtextdocument? {}" , document);
		return document;
	}

	/**
	 * 
	 * @param resource The resource to export to, only its path is used
	 */
	public boolean exportDocument(URI resource, XTextDocument xDocument) throws Exception {
		try {
			XStorable xstoreable = UnoRuntime.queryInterface(XStorable.class, xDocument);
			
			// the raw path keeps the URL encoded, e.g. a space as %20
			String target = "file://"+resource.getRawPath();
			if(!target.endsWith("odt"))
				target = target + ".odt";
			xstoreable.storeAsURL(target, new PropertyValue[0]);
			ItsElementManager.getManager();
			
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
	}
	

	protected static class FlatXMLExportFilter implements XExportFilter, XDocumentHandler, XTypeProvider {

		private XMultiServiceFactory xMSF;
		private XExtendedDocumentHandler xDocumenthandler;


		public FlatXMLExportFilter(XMultiServiceFactory xMSF){
			this.xMSF = xMSF;
		}

		// XDocumentHandler

		/** 
		 * forwards a string of characters to the content handler.
		 */ 
		public void characters(String chars) throws SAXException
		{
			xDocumenthandler.characters(chars);
		}

		/** 
		 * forwards the end of a document to the document handler.
		 */ 
		public void endDocument() throws SAXException{
			xDocumenthandler.endDocument();
		}

		/** 
		 * forwards the end tag of an XML element to document handler.
		 */ 
		public void endElement(String name) throws SAXException{
			xDocumenthandler.endElement(name);
		}

		/** 
		 * forwards an ignorable whitespace to the document handler.
		 */ 
		public void ignorableWhitespace(String whitespaces) throws SAXException{
			xDocumenthandler.ignorableWhitespace(whitespaces);
		}

		/** 
		 * forwards a processing instruction to the document handler.
		 */ 
		public void processingInstruction(String target, String data) throws SAXException{
			xDocumenthandler.processingInstruction(target, data);
		}

		/** 
		 * forwards a document locator to the document handler.
		 * <p> The document locator specifies the location of a document event
		 * within a XML document.
		 */ 
		public void setDocumentLocator(XLocator locator) throws SAXException
		{
			xDocumenthandler.setDocumentLocator(locator);
		}

		/** 
		 * forwards a start of the document to the document handler.
		 */ 
		public void startDocument() throws SAXException
		{
			xDocumenthandler.startDocument();
		}

		/** 
		 * forwards a start tag of an element to the document handler.
		 */ 
		public void startElement(String name , XAttributeList attribs ) throws SAXException
		{
			xDocumenthandler.startElement(name, attribs);
		}

		// XExportFilter

		/** 
		 * connects a SAX writer to the output stream given in the
		 * <CODE>PropertyValue</CODE> data.
		 */
		public boolean exporter(PropertyValue[] aSourceData, String[] mUserData) throws com.sun.star.lang.IllegalArgumentException
		{
			try {
				String sURL = null;
				String sName = null;
				XOutputStream xos=null;
				for (int i=0; i < aSourceData.length; i++) {
					sName = aSourceData[i].Name;
					if (sName.equals("OutputStream"))
						xos = (XOutputStream)AnyConverter.toObject(
								XOutputStream.class,aSourceData[i].Value);
					if (sName.equals("URL"))
						sURL = (String)AnyConverter.toObject(
								String.class,aSourceData[i].Value);
				}
				Object tmpObj = null;
				if (xDocumenthandler == null) {
					tmpObj =  xMSF .createInstance("com.sun.star.xml.sax.Writer");
					if (tmpObj != null)
						xDocumenthandler = UnoRuntime.queryInterface(
								XExtendedDocumentHandler.class, tmpObj);
				}
				if (xDocumenthandler == null)
					return false;
				XActiveDataSource xADSource = UnoRuntime.queryInterface(XActiveDataSource.class, xDocumenthandler);
				if (xADSource==null || xos==null)
					return false;
				xADSource.setOutputStream(xos);
				return true;
			} catch( Exception e ) {
				SimpleLog.error( e.getStackTrace());
			}
			return false;
		}

		// XTypeProvider

		public byte[] getImplementationId()
		{
			return Integer.toString(hashCode()).getBytes();
		}


		@Override
		public Type[] getTypes()
		{
			Type[] aTypes = new Type[0];
			try {
				aTypes = new Type[3];
				aTypes[0] = new Type(XExportFilter.class);
				aTypes[1] = new Type(XTypeProvider.class);
				aTypes[2] = new Type(XDocumentHandler.class);
			}
			catch( Exception e )
			{}
			return aTypes;
		}

	}   


}
