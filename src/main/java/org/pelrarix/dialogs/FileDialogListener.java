package org.pelrarix.dialogs;

import com.sun.star.awt.ActionEvent;
import com.sun.star.awt.TextEvent;
import com.sun.star.awt.XActionListener;
import com.sun.star.awt.XControl;
import com.sun.star.awt.XControlContainer;
import com.sun.star.awt.XControlModel;
import com.sun.star.awt.XTextListener;
import com.sun.star.awt.XWindowPeer;
import com.sun.star.beans.XPropertySet;
import com.sun.star.lang.EventObject;
import com.sun.star.lang.XMultiComponentFactory;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;

import de.belvonia.util.logging.SimpleLog;

/**
 * Listener for FileControl.
 * 
 */
public class FileDialogListener implements XTextListener, XActionListener
{
   /** UNO factory */
   private XMultiComponentFactory m_xMCF;
   /** Window peer to attach listener to */
   private XWindowPeer m_xWindowPeer;
   /** UNO component context */
   private XComponentContext m_xContext;
   /** container element */
   private XControlContainer m_xDlgContainer;

   /**
    * Only context and factory are set here; the dialog container comes only through
    * setDialogContainer, and the window peer is never assigned in this class.
    */
   public FileDialogListener( XComponentContext xContext,
      XMultiComponentFactory xMCF )
   {
      SimpleLog.log(
         "FileDialogListener.FileDialogListener()" );
      m_xContext= xContext;
      m_xMCF= xMCF;
   }

   /**
    * Listener interface method
    * <p>
    * Nothing to be done here
    * 
    * @param event The event
    */
   public void disposing( EventObject event )
   {
      // Nothing is held that needs releasing.
      SimpleLog.log(
         "FileDialogListener.disposing()" );
   }

   /**
    * Is called when the text property of the action model changes.
    * <p>
    * If You have several text controls in Your dialog then You can verify the
    * sender of the event getting <code>event.Source</code>
    * ((XSomethingControl)UnoRuntime.queryInterface(XControllInterface.class,
    * event.Source))
    * 
    * @param event TextEvent
    */
   public void textChanged( TextEvent event )
   {
      SimpleLog.log(
         "FileDialogListener.textChanged() event:  " +
         event.Source.toString() );

      // ------------------------------------------
      try {
         // get the new text
         // -- first get the source of the event
         // (it is the XControl from which we can get its
         // model, a PropertySet from which we can get its
         // name)
         XControl xControl=
            UnoRuntime.queryInterface(
               XControl.class, event.Source );
         XControlModel xControlModel= xControl.getModel();
         XPropertySet xPSet=
            UnoRuntime.queryInterface(
               XPropertySet.class, xControlModel );
         String sName= (String) xPSet.getPropertyValue( "Name" );
         // The text is read from the model, not from the event.
         String sText= (String) xPSet.getPropertyValue( "Text" );
         SimpleLog.log(
				"text : " + sText );
      } catch ( com.sun.star.uno.Exception ex) {
			SimpleLog.log(
				"exception " + ex );
      }      
   }

   /**
    * Listener interface method
    * <code>
    * <p> if ( OwnControl.xInterface() == event.ActionCommand () )
    * <p> 	doOwnAction();
    * </code> <p> Your own control would have to implement a method xInterface() ,
    * returning an XInterface() to compare it with the event-issueing *
    * component.
    * <p>
    * @param event The actionEvent that may used for further identification like
    *           OwnControl.xInterface() == event.ActionCommand ()
    */
   public void actionPerformed( ActionEvent event )
   {
      // Only logs; the buttons close the dialog through their push-button type, not through this
      // listener.
      SimpleLog.log(
         "FileDialogListener.actionPerformed()" );
   }

   /**
    * @param xDlgContainer
    *           the dialog container to set
    */
   public void setDialogContainer( XControlContainer xDlgContainer )
   {
      // Only stored; this class never reads it.
      m_xDlgContainer= xDlgContainer;
   }
}
