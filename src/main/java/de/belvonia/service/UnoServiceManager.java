/*
 * Keeps one lazily built instance holding a UNO component context and that context's service
 * manager, viewed as an XMultiServiceFactory. Later calls may omit the context. Helpers wrap
 * UnoRuntime.queryInterface and service creation by name.
 */
package de.belvonia.service;

import com.sun.star.lang.XMultiServiceFactory;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;
import com.sun.star.uno.XInterface;

public class UnoServiceManager {

	private static UnoServiceManager manager;

	private XComponentContext context;
	private XMultiServiceFactory servicefactory;


	private UnoServiceManager(XComponentContext context){
		
		this.context = context;
		this.servicefactory = query( XMultiServiceFactory.class, this.context.getServiceManager() );
	}

	/**
	 * The first call must pass a context. After that, arguments are ignored, so a later call with
	 * another context still returns the first instance.
	 */
	public static UnoServiceManager getServiceManager(XComponentContext...context) {
		// Called with no arguments, the varargs parameter is an empty array, not null.
		if((context == null || context.length == 0) && manager == null)
			throw new com.sun.star.uno.RuntimeException("Manager has not been initialized! Please provide a valid non-null context.");
		return manager != null ? manager : (manager = new UnoServiceManager(context[0]));
	}
	
	
	/**
	 * This queries the component context itself, not any service it provides.
	 */
	public final < T extends XInterface > T queryWithDefaultContext( Class< T > clazz ) {
		return( UnoRuntime.queryInterface( clazz, context ) );
	}

	/** Query the object for the passed interface type. */
	public final < T extends XInterface > T query( Class< T > clazz, Object object ) {
		return( UnoRuntime.queryInterface( clazz, object ) );
	}


	public final Object getService( String serviceName ) throws Exception
	{
		return( servicefactory.createInstance( serviceName ) );
	}  
	
	/**
	 * Creates the service from the given factory instead of the stored one.
	 */
	public final Object getService( String serviceName, XMultiServiceFactory serviceFactory ) throws Exception
	{
		return( serviceFactory.createInstance( serviceName ) );
	}  
}
