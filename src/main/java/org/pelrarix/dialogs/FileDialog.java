package org.pelrarix.dialogs;

import com.sun.star.awt.PushButtonType;
import com.sun.star.awt.XControl;
import com.sun.star.awt.XDialog;
import com.sun.star.awt.XTextComponent;
import com.sun.star.awt.XTextListener;
import com.sun.star.awt.XWindow;
import com.sun.star.beans.PropertyVetoException;
import com.sun.star.beans.XMultiPropertySet;
import com.sun.star.beans.XPropertySet;
import com.sun.star.container.ElementExistException;
import com.sun.star.lang.WrappedTargetException;
import com.sun.star.lang.XMultiComponentFactory;
import com.sun.star.script.BasicErrorException;
import com.sun.star.ucb.XFileIdentifierConverter;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;

import de.belvonia.util.logging.SimpleLog;

import java.util.Arrays;

/**
 * Uno dialog with a file control and save/cancel buttons, created from Java.
 * 
 */
public class FileDialog extends BaseDialog
{

   /**
    * The listener is static, created on the first call and shared by all later calls; the dialog
    * is built anew for each call.
    */
   private static FileDialogListener fileListener;

   // -----------------------------------------------------------------------
   private static final Integer WIDTH= new Integer( 300 );
   private static final Integer POS_ON_SCREEN_Y= new Integer( 50 );
   private static final Integer POS_ON_SCREEN_X= new Integer( 50 );
   private static final int HEIGHT_ON_SCREEN= 60;
   private static final Integer STEP= new Integer( 0 );
   private static final Short TAB_INDEX= new Short( (short) 0 );
   // -----------------------------------------------------------------------
   // UI helpers
   // -----------------------------------------------------------------------

   private static FileDialog instance= null;

   // -----------------------------------------------------------------------
   /**
    * @param xContext the component context
    * @param xMCF the component factory
    */
   public FileDialog( XComponentContext xContext, XMultiComponentFactory xMCF )
   {
      m_xContext= xContext;
      m_xMCF= xMCF;
      initMembers( xContext, m_xMCF );
   }

   public static String openFileSaveDialog( XComponentContext xContext,
      XMultiComponentFactory xMCF )
   {
      SimpleLog.log( "FileDialog.openFileSaveDialog()" );

      try {
         // If creation throws, instance stays null. openFileDialog_intern then fails on it, logs,
         // and returns null.
         if( instance == null ) {
            SimpleLog.log(
               "FileDialog.openFileSaveDialog() create TagDialog instance " );
            instance= createFileDialog( xContext, xMCF );
         }
         if( fileListener == null ) {
            SimpleLog.log(
               "FileDialog.openFileSaveDialog() create tagUniversalListener instance " );
            fileListener= createFileDialogListener( xContext, xMCF );
         }
      } catch (BasicErrorException e) {
         SimpleLog.log(
            " openTagDialog() exception " + Arrays.toString( e.getStackTrace() ) );
      } catch (PropertyVetoException e) {
         SimpleLog.log(
            " openTagDialog() exception " + Arrays.toString( e.getStackTrace() ) );
      } catch (com.sun.star.lang.IllegalArgumentException e) {
         SimpleLog.log(
            " openTagDialog() exception " + Arrays.toString( e.getStackTrace() ) );
      } catch (WrappedTargetException e) {
         SimpleLog.log(
            " openTagDialog() exception " + Arrays.toString( e.getStackTrace() ) );
      } catch (ElementExistException e) {
         SimpleLog.log(
            " openTagDialog() exception " + Arrays.toString( e.getStackTrace() ) );
      } catch (com.sun.star.uno.Exception e) {
         SimpleLog.log(
            " openTagDialog() exception " + Arrays.toString( e.getStackTrace() ) );
      }

      return openFileDialog_intern( xContext, xMCF );
   }

   private static FileDialogListener createFileDialogListener(
      XComponentContext xContext, XMultiComponentFactory xMCF )
   {
      return new FileDialogListener( xContext, xMCF );
   }

   /**
    * @param xContext
    * @param xMCF
    * @throws com.sun.star.uno.Exception
    * @throws WrappedTargetException
    * @throws com.sun.star.lang.IllegalArgumentException
    * @throws ElementExistException
    * @throws PropertyVetoException
    * @throws BasicErrorException
    */
   private static FileDialog createFileDialog(
			   XComponentContext xContext, XMultiComponentFactory xMCF )
               throws BasicErrorException, com.sun.star.uno.Exception,
               PropertyVetoException, com.sun.star.lang.IllegalArgumentException,
               WrappedTargetException, ElementExistException
   {
      FileDialog fileDialog = new FileDialog( xContext, xMCF );
      SimpleLog.log(
         "oUnoDialogSample " + fileDialog );

      // Values are matched to names by position.
      fileDialog.initialize( new String[] { "Height", "Moveable", "Name",
         "PositionX", "PositionY", "Step", "TabIndex", "Title", "Width" },
         new Object[] { new Integer( HEIGHT_ON_SCREEN ), new Boolean(
         true ), "File dialog", POS_ON_SCREEN_X,
         POS_ON_SCREEN_Y, STEP, TAB_INDEX, "File dialog",
         WIDTH } );
      // Names in the model container must be unique; inserting an existing name throws
      // ElementExistException.
      Object oFTHeaderModel= fileDialog.m_xMSFDialogModel.createInstance(
         "com.sun.star.awt.UnoControlFixedTextModel" );
      SimpleLog.log(
         "oFTHeaderModel " + oFTHeaderModel );
      fileDialog.m_xDlgModelNameContainer.insertByName( "Headerlabel",
         oFTHeaderModel );
      return fileDialog;
   }

   /**
    * Open dialog with file path text box and resolve path.
    * 
    * @param xContext
    * @param xMCF
    * @return path to file or null
    */
   private static String openFileDialog_intern( XComponentContext xContext,
      XMultiComponentFactory xMCF )
   {
      String pathToFile= null;
      try {
         SimpleLog.log(
            "openTagDialog() xContext " + xContext );

         // insert controls
         final int xLeft= 20, xRight= 120;
         int posX= xLeft;
         int posY= 20;
         final int yDiff= 20;
         int width= 200;
         final int widthMax= 200;
         final int widthOfButton= 40;

         int step= 0;

         XTextComponent xTextComponent=
            instance.insertFileControl( fileListener, posX, posY, width );

         // insert a button
         posY+= yDiff;
         instance.insertButton( fileListener, xLeft, posY, widthOfButton,
            "save", (short) PushButtonType.OK_value );
         // cancel ends the dialog as cancelled, and no path is read then
         instance.insertButton( fileListener, xRight, posY, widthOfButton,
            "cancel", (short) PushButtonType.CANCEL_value );
         instance.createWindowPeer();

         // query the dialog interface of the dialog control
         instance.xDialog= UnoRuntime.queryInterface( XDialog.class,
            instance.m_xDialogControl );
         SimpleLog.log(
            "oUnoDialogSample.xDialog " + instance.xDialog );

         SimpleLog.log(
            "instance.executeDialog() a " );
         // execute
         short result= instance.executeDialog();
         SimpleLog.log(
            "instance.executeDialog() b " );

         // read result
         if( result == 1 ) {
            pathToFile= xTextComponent.getText();
         }
      } catch (Exception e) {
         SimpleLog.log(
            " exception " + Arrays.toString( e.getStackTrace() ) );
      } finally {
         // the next call builds a fresh dialog; this one's controls keep their names
         if( instance != null ) {
            if( instance.m_xComponent != null ) {
               instance.m_xComponent.dispose();
            }
            instance= null;
         }
      }
      return pathToFile;
   }

   /**
    * Create and insert file control.
    * <p>
    * It will create the control, query for the text component and add the
    * given TextListener.
    * 
    * @param _xTextListener the TextListener handling events.
    * @param _nPosX the x position of the control within the dialog.
    * @param _nPosY the y position of the control within the dialog.
    * @param _nWidth the width of the control.
    * @return XTextComponent interface of created control.
    */
   public XTextComponent insertFileControl( XTextListener _xTextListener,
      int _nPosX, int _nPosY, int _nWidth )
   {
      SimpleLog.log(
         "FileDialog.insertFileControl()" );
      XTextComponent xTextComponent= null;
      try {
         String sName= "FileControlDialog";
         // get system path from work url
         Object oPathSettings=
            m_xMCF.createInstanceWithContext( "com.sun.star.util.PathSettings",
               m_xContext );
         XPropertySet xPropertySet=
            UnoRuntime.queryInterface( XPropertySet.class,
               oPathSettings );
         // Work is a file URL; it is converted to a system path so the control shows a native
         // path.
         String sWorkUrl= (String) xPropertySet.getPropertyValue( "Work" );
         Object oFCProvider = 
            m_xMCF.createInstanceWithContext(
					   "com.sun.star.ucb.FileContentProvider", m_xContext );
         XFileIdentifierConverter xFileIdentifierConverter=
            UnoRuntime.queryInterface(
               XFileIdentifierConverter.class, oFCProvider );
         String sSystemWorkPath=
            xFileIdentifierConverter.getSystemPathFromFileURL( sWorkUrl );

         Object oFCModel=
            m_xMSFDialogModel.createInstance( "com.sun.star.awt.UnoControlFileControlModel" );

         XMultiPropertySet xFCModelMPSet=
            UnoRuntime.queryInterface(
               XMultiPropertySet.class, oFCModel );
         // XMultiPropertySet expects the names in sorted order, with values matched by position;
         // keep both arrays aligned when adding a property.
         xFCModelMPSet.setPropertyValues( new String[] { "Height", "Name",
            "PositionX", "PositionY", "Text", "Width" }, new Object[] {
            new Integer( 14 ), sName, new Integer( _nPosX ),
            new Integer( _nPosY ), sSystemWorkPath,
            new Integer( _nWidth ) } );

         // The control exists only after its model is inserted; getControl below looks it up by
         // the same name.
         m_xDlgModelNameContainer.insertByName( sName, oFCModel );
         
         XPropertySet xFCModelPSet=
            UnoRuntime.queryInterface( XPropertySet.class,
               oFCModel );
         
         XControl xFCControl= m_xDlgContainer.getControl( sName );
   
         xTextComponent=
            UnoRuntime.queryInterface( XTextComponent.class,
               xFCControl );
         XWindow xFCWindow=
            UnoRuntime.queryInterface( XWindow.class, xFCControl );
         // Registering here makes textChanged fire on every edit in the control.
         xTextComponent.addTextListener( _xTextListener );
      } catch ( com.sun.star.uno.Exception ex) {
			// On failure null is returned, and the caller's getText then throws.
			SimpleLog.log(
				"exception " + ex );
      }
      return xTextComponent;
   }

}
