/*
 * Receives the events of the tag dialog's controls through one object that implements the action,
 * mouse, text, focus and key listener interfaces. Most handlers only log. mouseEntered switches
 * the pointer of the hovered control to a hand, and textChanged reads the edited field's name and
 * text from its model. itemStateChanged and actionPerformed look up, or compare against, a control
 * named "CommandButton1". The context and factory from the constructor serve mouseEntered, while
 * the dialog container used by itemStateChanged comes only from setDialogContainer, so that call
 * has to precede any item event.
 */
package org.pelrarix.dialogs;

import com.sun.star.awt.ActionEvent;
import com.sun.star.awt.FocusEvent;
import com.sun.star.awt.ItemEvent;
import com.sun.star.awt.KeyEvent;
import com.sun.star.awt.MouseEvent;
import com.sun.star.awt.SystemPointer;
import com.sun.star.awt.TextEvent;
import com.sun.star.awt.XActionListener;
import com.sun.star.awt.XCheckBox;
import com.sun.star.awt.XControl;
import com.sun.star.awt.XControlContainer;
import com.sun.star.awt.XControlModel;
import com.sun.star.awt.XFocusListener;
import com.sun.star.awt.XKeyListener;
import com.sun.star.awt.XMouseListener;
import com.sun.star.awt.XPointer;
import com.sun.star.awt.XTextListener;
import com.sun.star.awt.XToolkit;
import com.sun.star.awt.XWindow;
import com.sun.star.awt.XWindowPeer;
import com.sun.star.beans.XPropertySet;
import com.sun.star.lang.EventObject;
import com.sun.star.lang.XMultiComponentFactory;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;

import de.belvonia.util.logging.SimpleLog;

import java.util.Arrays;

/**
 * Each handler works out its control from the event Source, so one instance can serve every
 * control of the dialog.
 */
public class TagUniversalListener implements XActionListener,XMouseListener,
                                             XTextListener,XFocusListener,
                                             XKeyListener
{
    /**
     * The factory and context create the toolkit and pointer services in mouseEntered.
     */
    private  XMultiComponentFactory    m_xMCF;
    private  XWindowPeer               m_xWindowPeer;
    private  XComponentContext         m_xContext;
    /**
     * Set through setDialogContainer; itemStateChanged looks up controls by name here.
     */
    private  XControlContainer         m_xDlgContainer;



    public  TagUniversalListener(com.sun.star.uno.XComponentContext xContext_,
                                 com.sun.star.lang.XMultiComponentFactory xMCF_)
    {
        m_xContext = xContext_;
        m_xMCF = xMCF_;
    }

    public void setDialogContainer(XControlContainer xDlgContainer_)
    {
        m_xDlgContainer = xDlgContainer_;
    }
    public void focusLost(com.sun.star.awt.FocusEvent _focusEvent)
    {
        SimpleLog.log("TagUniversalListener.focusLost()") ;
        XWindow xWindow;

        // Only the lowest bit of FocusFlags is tested; when it is set, the window taking focus is
        // taken from NextFocus.
        short nFocusFlags = _focusEvent.FocusFlags;
        int nFocusChangeReason = nFocusFlags & (short)0x1;
        if(nFocusChangeReason == 0x1)
            xWindow = UnoRuntime.queryInterface(XWindow.class, _focusEvent.NextFocus);
     }

    public void focusGained(com.sun.star.awt.FocusEvent Source)
    {
        SimpleLog.log("TagUniversalListener.focusGained()") ;

     }

    public void mouseReleased(com.sun.star.awt.MouseEvent e) 
    {
        SimpleLog.log("TagUniversalListener.mouseReleased()") ;
    }

    public void mousePressed(com.sun.star.awt.MouseEvent e) 
    {
        SimpleLog.log("TagUniversalListener.mousePressed()") ;
    }

    public void mouseExited(com.sun.star.awt.MouseEvent e) 
    {
       
    }


    /**
     * Turns the pointer into a hand while it is over a control. The event source is queried as
     * XControl, a peer is created with a new toolkit, and a REFHAND pointer is set on that peer. A
     * fresh toolkit and pointer service are created on every enter event.
     */
    public void mouseEntered(com.sun.star.awt.MouseEvent e) 
    {
        SimpleLog.log("TagUniversalListener.mouseEntered()") ;

        try {
            // The Label is available as a MouseEvent.Source

            // there after doing a cast via UnoRuntime an XControl to work with
            XControl xControl = UnoRuntime.queryInterface(XControl.class,e.Source);

            Object tk = m_xMCF.createInstanceWithContext(
                                    "com.sun.star.awt.Toolkit", m_xContext);

            XToolkit xToolkit = UnoRuntime.queryInterface(XToolkit.class, tk );

            xControl.createPeer(xToolkit, m_xWindowPeer);

            Object oPointer = m_xMCF.createInstanceWithContext(
                                    "com.sun.star.awt.Pointer", m_xContext);

            XPointer xPointer= UnoRuntime.queryInterface(XPointer.class, oPointer);
            xPointer.setType(SystemPointer.REFHAND);

            xControl.getPeer().setPointer(xPointer);

        } catch (com.sun.star.uno.Exception ex) {
            SimpleLog.log(" exception " + Arrays.toString(ex.getStackTrace())) ;
        }
    }

    /**
     * Enables or disables the control named "CommandButton1" from the check box state: 1 enables
     * it, 0 and 2 disable it, and any other value keeps the initial true.
     */
    public void itemStateChanged(com.sun.star.awt.ItemEvent e) 
    {
        SimpleLog.log("TagUniversalListener.itemStateChanged()") ;
        try {

            XCheckBox xCheckBox = UnoRuntime.queryInterface(XCheckBox.class, e.Source);
            XControl xControl = UnoRuntime.queryInterface(XControl.class, m_xDlgContainer.getControl("CommandButton1"));
            XPropertySet xModelPropertySet = UnoRuntime.queryInterface(XPropertySet.class, xControl.getModel());
            
            short nState = xCheckBox.getState();

            boolean bdoEnable = true;
            switch(nState)
            {
                case 0:
                    bdoEnable = false;
                    break;

                case 1:
                    bdoEnable = true;
                    break;

                case 2:
                    bdoEnable = false;
                    break;

            }

            xModelPropertySet.setPropertyValue("Enabled",new Boolean(bdoEnable));
        }
       
      catch (com.sun.star.uno.Exception ex) 
      {
          SimpleLog.log("exception " +ex);
      }
    }

    public void disposing(com.sun.star.lang.EventObject rEventObject) 
    {
        // Only logs the disposed event source.
        SimpleLog.log("TagUniversalListener.disposing() "+ rEventObject ) ;
        SimpleLog.log("TagUniversalListener.disposing() "+ rEventObject.Source.toString() ) ;
    }

    public void keyReleased(com.sun.star.awt.KeyEvent keyEvent)
    {
        SimpleLog.log("TagUniversalListener.keyReleased()") ;

        int nKeyChar = keyEvent.KeyChar;
        int nKeyCode = keyEvent.KeyCode;
        int nKeyFunc = keyEvent.KeyFunc;
    }

    public void keyPressed(com.sun.star.awt.KeyEvent keyEvent)
    {
        SimpleLog.log("TagUniversalListener.keyPressed()") ;
    }        


    public void textChanged(com.sun.star.awt.TextEvent e) 
    {
          SimpleLog.log("TagUniversalListener.textChanged()") ;

     // The changed field is read back through its model rather than from the event: its Name and
     // Text properties are fetched, and only the text is logged; nothing is stored.
     try {
              //initialize the XControl that functions as our EventSource
              // so we are able to access the ControlModel of the TextField
          XControl xControl = UnoRuntime.queryInterface(XControl.class, e.Source);
          XControlModel xControlModel = xControl.getModel();
              // get the PropertySet of the outsourced TextField
          XPropertySet xPSet = UnoRuntime.queryInterface(XPropertySet.class, xControlModel);
              // read name and text of the TextField
          String sName = (String)xPSet.getPropertyValue("Name");
          String sText = (String)xPSet.getPropertyValue("Text");


          SimpleLog.log("text : " + sText) ;
           }
      catch (com.sun.star.uno.Exception ex) 
      {
                      SimpleLog.log("exception " +ex);
      }
    }
    
    
        public void actionPerformed(com.sun.star.awt.ActionEvent rEvent)
    {
            SimpleLog.log("TagUniversalListener.actionPerformed()") ;
            SimpleLog.log("TagUniversalListener.actionPerformed()" + rEvent.Source) ;


         // Identifies the source by its model's Name property and logs it; only the name
         // "CommandButton1" is singled out.
         try {
            // initialize the XControl that functions as our EventSource
            // so we are able to access the ControlModel of the Button
         XControl xControl = 
             UnoRuntime.queryInterface(XControl.class,
                                                  rEvent.Source);
         XControlModel xControlModel = xControl.getModel();
            // get the PropertySet of the outsourced Button
         XPropertySet xPSet = UnoRuntime.queryInterface(XPropertySet.class, 
                                                                       xControlModel);
            // from this PropertySet of the Button
            // we request the property Name to determine whether the event source is CommandButton1
         String sName = (String) xPSet.getPropertyValue("Name");
         SimpleLog.log("TagUniversalListener.actionPerformed() sName" + sName);
         if (sName.equals("CommandButton1")) 
         {
         }
        } catch (com.sun.star.uno.Exception ex) {
            SimpleLog.log("exception " + ex) ;
        }       
    }      

}
