package de.belvonia.its.spi;

import de.belvonia.its.api.ds.IitsAttribute;
import de.belvonia.its.api.spi.IitsAttributeManager;
import de.belvonia.its.api.spi.ItsError;
import de.belvonia.its.ds.ItsAttribute;
import de.belvonia.its.ds.ItsAttributes;
import de.belvonia.its.exception.UnsupportedItsAttributeException;
import de.belvonia.its.util.Util;

import java.io.Serializable;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * ItsAttributeManager defines the ITS attributes relevant for your application<br>
 * per default the implementation uses all values provided by the <code>ItsAttributes</code> enum<br>
 * this is done by <code>ItsAttributeManager#getManager()</code> !
 */
public class ItsAttributeManager implements IitsAttributeManager, Serializable {

	private static final long serialVersionUID = 622513728701971754L;

	private static final String DEFAULT_ITS_CONFIG_FILE = "/itsconfig.xml";

	private static final String XPATH_ITS_CONFIG = "/config/itsconf/*";
	private static final String PREFIX = "its:";

	private static final transient ItsError NOERROR = new ItsError() {
		
		@Override
		public boolean hasErrors() {
			return false;
		}

		@Override
		public String getCause() {
			return "";
		}
	};

	
	
	// map holding the manager-'instances' with config-file as key
	private static Map<String, IitsAttributeManager> mgrs = new HashMap<String, IitsAttributeManager>();
	private Map<String, IitsAttribute> attributes = new HashMap<String, IitsAttribute>();

	/**
	 * Resolved on the classpath, so a leading "/" means the classpath root; the resource is read
	 * from its URL, in a folder or in a jar.
	 */
	private ItsAttributeManager(final String configFileName) {

		final URL configFile = ItsAttributeManager.class.getResource(configFileName);
		
		try {
			final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// do not resolve external DTDs, entities or schemas
			factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
			// A file that can't be parsed, or an entry without a name, fails getManager.
			final Document conf = factory.newDocumentBuilder().parse(configFile.openStream());
			final XPath path = XPathFactory.newInstance().newXPath();
			final XPathExpression expr = path.compile(XPATH_ITS_CONFIG);
			final NodeList nl = (NodeList)expr.evaluate(conf, XPathConstants.NODESET);
			
			for(int i = 0; i < nl.getLength(); i++) {
				final NamedNodeMap attr = nl.item(i).getAttributes();
				// Every child of itsconf needs a "name" attribute; configured attributes get a
				// null default value, and a repeated name replaces the earlier entry.
				attributes.put(attr.getNamedItem("name").getNodeValue(), new ItsAttribute(attr.getNamedItem("name").getNodeValue(),null));
			}
		}
		catch(final Exception e) {
			throw new IllegalArgumentException(Util.format("invalid ITS config file {}", configFileName), e);
		}
		
		
	}

	private ItsAttributeManager() {
		super();
		for (final ItsAttributes attribute : ItsAttributes.values()) {
			// The default manager offers every enum constant with its own default value.
			attributes.put(attribute.getAttributeName(), new ItsAttribute(attribute.getAttributeName(), attribute.getDefaultValue()));
		}
	}

	/**
	 * 
	 * @param configFileName
	 * @return appropriate manager of configFile or DefaultManager
	 */
	public static IitsAttributeManager getManager(final String configFileName) {

		IitsAttributeManager mgr = null;
		// Managers are cached per file name, including the default one built when the file is
		// missing, so a file added later is not picked up for that name.
		if((mgr = mgrs.get(configFileName)) == null) {
			if(!check(configFileName)) {
				mgr = new ItsAttributeManager();
				mgrs.put(configFileName, mgr);	
			} else {
				mgr = new ItsAttributeManager(configFileName);
				mgrs.put(configFileName, mgr);
			}
		}
		return mgr;
	}

	/**
	 * checks whether the config-file exists
	 * 
	 * @param configFileName
	 * @return true if file exists
	 */
	private static boolean check(final String configFileName) {
		
		final URL url = ItsAttributeManager.class.getResource(configFileName);
		
		if(url == null) {
			return false;
		}
		
		// a resource in a folder or in a jar of the class path
		return true;
	}

	/**
	 * 
	 * @return the manager based on the default configuration file
	 */
	private static IitsAttributeManager getManager() {
		return getManager(DEFAULT_ITS_CONFIG_FILE);
	}

	@Override
	public IitsAttribute getAttribute(final String itsAttributeName) throws UnsupportedItsAttributeException {
		/*
		 * remove prefix if present
		 */
		String unprefixedName = itsAttributeName;
		
		// "its:name" and "name" resolve to the same attribute; the prefix is stripped once.
		if (unprefixedName.startsWith(PREFIX)) {
			unprefixedName = unprefixedName.substring(PREFIX.length());
		}	
		
		final IitsAttribute attr = attributes.get(unprefixedName);
		
		if (attr == null) {
			throw new UnsupportedItsAttributeException();
		}
		// Callers get copy(), not the instance held in the map.
		return attr.copy();
	}

	@Override
	public IitsAttribute getAttribute(final ItsAttributes attribute) throws UnsupportedItsAttributeException {
		return getAttribute(attribute.getAttributeName());
	}

	@Override
	public Collection<IitsAttribute> getAllAvailableAttributes() {
		// This is the map's live values view, so removing from it removes attributes from this
		// manager.
		return attributes.values();
	}


	@Override
	public ItsError validate(final String itsAttributeName, final String itsAttributeValue) {

		ItsAttributes itsAt = null;
		// Validation checks the enum only, so a name defined just in the config file is reported
		// as undefined; no "its:" prefix is stripped here.
		for(final ItsAttributes candidate : ItsAttributes.values()) {
			if(candidate.getAttributeName().equals(itsAttributeName)) {
				itsAt = candidate;
				break;
			}
		}
		
		if(itsAt == null) {
			return new ItsError() {
				@Override
				public boolean hasErrors() { return true; }
				@Override
				public String getCause() { return Util.format("provided its attribute [{}] has not been defined and is therefore invalid!", itsAttributeName); }
			
			};
		}
		
		if(!itsAt.validate(itsAttributeValue)) {
			return new ItsError() {
				@Override
				public boolean hasErrors() { return true; }
				@Override
				public String getCause() {
					return Util.format("provided its argument [{}] for its data category is invalid!", itsAttributeValue, itsAttributeName);
				}
			
			};
		}
		// One shared instance serves every successful validation; its cause is empty.
		return NOERROR;
	}
}
