/*
 * Builds and runs a modal UNO dialog for editing the tag remark held by a ButtonMessage.
 * openTagDialog creates a shared static dialog on demand, with its title taken from the message
 * URL and a fixed header label, plus a shared TagUniversalListener. openTagDialog_intern then adds
 * a label, an edit field preloaded with the current remark, a separator line and save/cancel
 * buttons, executes the dialog, and writes the edited text back only on save. The static instance
 * is disposed and cleared after every run, so the next call rebuilds the dialog, while the
 * listener object is kept and reused across calls.
 */
package org.pelrarix.dialogs;

import com.sun.star.awt.PushButtonType;
import com.sun.star.awt.XControl;
import com.sun.star.awt.XDialog;
import com.sun.star.awt.XFixedText;
import com.sun.star.awt.XFocusListener;
import com.sun.star.awt.XMouseListener;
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
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;

import de.belvonia.util.logging.SimpleLog;

import java.util.Arrays;

import org.pelrarix.demo.ButtonMessage;

/**
 * The insert methods work on inherited dialog-model fields; the constructor calls initMembers with
 * the same context and factory before any of them is used.
 */
public class TagDialog extends BaseDialog {

    private static final Integer WIDTH = new Integer(240);
    private static final Integer POS_ON_SCREEN_Y = new Integer(50);
    private static final Integer POS_ON_SCREEN_X = new Integer(50);
    /**
     * Dialog geometry passed to initialize: 240 wide, 90 high, placed at 50/50; the last body row
     * laid out later starts at y 60, so a height of 90 leaves room below it.
     */
    private static final int HEIGHT_ON_SCREEN = 90;
    private static final Integer STEP = new Integer(0);
    private static final Short TAB_INDEX = new Short( (short) 0);

    /**
     * Shared dialog built on demand by openTagDialog and set back to null in the finally block of
     * openTagDialog_intern after each run, so a non-null value means a dialog is built and not yet
     * finished.
     */
    private static TagDialog instance = null;
    
    /**
     * Single listener for every control in the dialog; it is created once and, unlike instance,
     * never reset here, so it survives between dialog runs.
     */
    private static TagUniversalListener tagUniversalListener;
    /**
     * Creates the dialog and initializes its members.
     */
    public TagDialog(XComponentContext xContext_, XMultiComponentFactory xMcf_) {
        m_xContext = xContext_;
        m_xMCF = xMcf_;
        initMembers(xContext_, xMcf_);
    }

    /**
     * Entry point: ensures the dialog and listener exist, then shows the dialog for
     * buttonMessage_. If the dialog could not be built, instance stays null and the method returns
     * early. The listener is created only after the dialog, so an exception in createTagDialog
     * also skips its creation for this call.
     */
    public static void openTagDialog(ButtonMessage buttonMessage_, XComponentContext xContext_,
            com.sun.star.lang.XMultiComponentFactory xMCF_) {
        SimpleLog.log("TagDialog.openTagDialog()");
        
        // A failure while building is only logged, and no dialog is shown then.
        try {
            if(instance == null) {
                SimpleLog.log("TagDialog.openTagDialog() create TagDialog instance ");

                // The message URL becomes the dialog title; because instance is cleared after
                // every run, each call builds a dialog titled with its own message.
                instance = createTagDialog(xContext_, xMCF_,buttonMessage_.getUrl());
            }
            
            if(tagUniversalListener == null) {
                SimpleLog.log("TagDialog.openTagDialog() create tagUniversalListener instance ");
                tagUniversalListener = createTagUniversalListener(xContext_, xMCF_);
            }
        } catch (com.sun.star.script.BasicErrorException e) {
            SimpleLog.log(" openTagDialog() exception " + Arrays.toString(e.getStackTrace()));
        } catch (com.sun.star.beans.PropertyVetoException e) {
            SimpleLog.log(" openTagDialog() exception " + Arrays.toString(e.getStackTrace()));
        } catch (com.sun.star.lang.IllegalArgumentException e) {
            SimpleLog.log(" openTagDialog() exception " + Arrays.toString(e.getStackTrace()));
        } catch (com.sun.star.lang.WrappedTargetException e) {
            SimpleLog.log(" openTagDialog() exception " + Arrays.toString(e.getStackTrace()));
        } catch (com.sun.star.container.ElementExistException e) {
            SimpleLog.log(" openTagDialog() exception " + Arrays.toString(e.getStackTrace()));
        } catch (com.sun.star.uno.Exception e) {
            SimpleLog.log(" openTagDialog() exception " + Arrays.toString(e.getStackTrace()));
        }     

        // The remark is read before the dialog runs, so the log keeps the value it had before a
        // possible save.
        String oldRemark = buttonMessage_.getTagRemark();
        SimpleLog.log("TagDialog.openTagDialog() oldRemark  " + oldRemark);
        if (instance == null) {
            return;
        }
        
        // If this is saved, the remark has been overwritten with the edit field's text.
        openTagDialog_intern(xContext_, xMCF_ ,buttonMessage_);
        
    }

    private static TagUniversalListener createTagUniversalListener(
            XComponentContext xContext_, XMultiComponentFactory xMCF_) {
        return new TagUniversalListener(xContext_, xMCF_);
    }
    /**
     * Creates the dialog model with its window properties and a fixed header label; the body
     * controls are added later by openTagDialog_intern. Any UNO failure propagates to
     * openTagDialog.
     */
    private static TagDialog createTagDialog(XComponentContext xContext_,
            XMultiComponentFactory xMCF_,String nameOfTag_) throws BasicErrorException, com.sun.star.uno.Exception, PropertyVetoException, com.sun.star.lang.IllegalArgumentException, WrappedTargetException, ElementExistException {
        TagDialog tagDialog = new TagDialog(xContext_, xMCF_);
        SimpleLog.log("oUnoDialogSample " + tagDialog);

        tagDialog.initialize(new String[] {"Height", "Moveable", "Name", "PositionX",
                                             "PositionY", "Step", "TabIndex", "Title",
                                             "Width"},
                             new Object[] {new Integer(HEIGHT_ON_SCREEN), Boolean.TRUE,
                                           "ITS tag dialog", POS_ON_SCREEN_X,
                                           POS_ON_SCREEN_Y, STEP,
                                           TAB_INDEX, nameOfTag_,
                                           WIDTH});

        Object oFTHeaderModel =
                tagDialog.m_xMSFDialogModel.createInstance("com.sun.star.awt.UnoControlFixedTextModel");
        SimpleLog.log("oFTHeaderModel " + oFTHeaderModel);
        XMultiPropertySet xFTHeaderModelMPSet = UnoRuntime.queryInterface(XMultiPropertySet.class, oFTHeaderModel);
        SimpleLog.log("xFTHeaderModelMPSet " + xFTHeaderModelMPSet);
        // The header sits at x 20, y 6, 200 wide and 8 high, above the first body row at y 20.
        xFTHeaderModelMPSet.setPropertyValues(new String[] {"Height", "Label", "Name",
                                                            "PositionX", "PositionY",
                                                            "Width"}, 
                                              new Object[] {new Integer(8), "Dialog for ITS-Tag", 
                                                            "HeaderLabel", new Integer(20),
                                                            new Integer(6), 
                                                            new Integer(200)});
        // It is registered under the key "Headerlabel", while its Name property is "HeaderLabel".
        tagDialog.m_xDlgModelNameContainer.insertByName("Headerlabel", oFTHeaderModel);

        return tagDialog;
    }
    
    /**
     * Adds the body controls to the existing instance, shows it modally and disposes it
     * afterwards. Layout trace: row 1 puts the label at (20, 25) and the edit field at (120, 20),
     * each 100 wide; a 200-wide line follows at y 40; the save and cancel buttons, 40 wide, sit at
     * x 20 and x 120 on y 60.
     */
    static private void openTagDialog_intern(
            com.sun.star.uno.XComponentContext xContext_,
            com.sun.star.lang.XMultiComponentFactory xMCF_,ButtonMessage buttonMessage_) {

        try {
            SimpleLog.log("openTagDialog() xContext " + xContext_);
            int xLeft = 20;
            int xRight = 120; 
            int posX=xLeft;
            int posY=20;
            int yDiff=20;
            int width=100;
            int widthMax=200;
            int widthOfButton=40;
            int step=0;
            // A null remark becomes an empty string, so the edit field starts empty instead of
            // receiving null.
            String text = buttonMessage_.getTagRemark();
            if(text==null) {
                text = "";
            } 
            // The message key is the label text shown in front of the edit field.
            String label = buttonMessage_.getKey();
            
            XTextComponent editField;

            editField = addLineWithLabelAndTextEditField(xLeft, xRight, posY, width, step, text, label);
            
            posY+=yDiff;
            instance.insertHorizontalFixedLine(xLeft, posY, widthMax, "") ;
            
            posY+=yDiff;
            // OK_value and CANCEL_value make these buttons end the modal run with the OK or cancel
            // result, which the result check below relies on.
            instance.insertButton(tagUniversalListener,xLeft,posY,widthOfButton,"save",(short) PushButtonType.OK_value) ;
            instance.insertButton(tagUniversalListener,xRight,posY,widthOfButton,"cancel",(short) PushButtonType.CANCEL_value) ;



            // Creates the window peer first, then queries XDialog from the dialog control so the
            // dialog can be executed.
            instance.createWindowPeer();
            instance.xDialog = UnoRuntime.queryInterface(XDialog.class, instance.m_xDialogControl);

            SimpleLog.log("oUnoDialogSample.xDialog " + instance.xDialog);

            SimpleLog.log("instance.executeDialog() a ");
            // Blocks until the dialog is closed.
            short result = instance.executeDialog();
            SimpleLog.log("instance.executeDialog() b ");
           
            // The text is read only after executeDialog returns, and written back only when save
            // (an OK button) closed the dialog.
            SimpleLog.log(" editField.getText() " + editField.getText());
            if (result == 1) {
                buttonMessage_.updateTagRemark(editField.getText());
            }
        } catch (Exception e) {
            // Any exception, including runtime ones, is logged, and the finally block still cleans
            // up.
            SimpleLog.log(" exception " + Arrays.toString(e.getStackTrace()));
        }
        finally {
            sleep(2000); // pause before disposing the dialog

            // Runs after success or failure: it disposes the dialog component and clears instance,
            // so the next openTagDialog builds a new dialog and header from scratch.
            if(instance != null) {
                if (instance.m_xComponent != null) {
                    instance.m_xComponent.dispose();
                }
                SimpleLog.log("instance.executeDialog() c destroying instance of dialog");
                instance = null;
            }
        }
        
    }

    /**
     * Pauses the calling thread; an interruption ends the wait early and is only logged.
     */
    private static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            SimpleLog.log(" exception " + Arrays.toString(e.getStackTrace()));           
        }       
    }

    /**
     * Builds one row: the 8-high label goes at posY + 5 beside the 12-high edit field, e.g. 25
     * against 20. The returned component is what openTagDialog_intern reads after the run.
     */
    private static XTextComponent addLineWithLabelAndTextEditField(int xLeft, int xRight,
            int posY, int width, int step, String text, String label) {
        instance.insertFixedText(tagUniversalListener,xLeft, posY+5,width,step, label);
        return instance.insertEditField(tagUniversalListener,tagUniversalListener,xRight,posY,width,text);
    }

    /**
     * inserts a horizontal fixed line with a given label
     * 
     * @param _nPosX
     * @param _nPosY
     * @param _nWidth
     * @param _sLabel
     */
    public void insertHorizontalFixedLine(
        int _nPosX
        , int _nPosY
        , int _nWidth
        , String _sLabel)
    {
        try
        {

            // The generated name is used both as the Name property and as the container key.
            String sName = createUniqueName(m_xDlgModelNameContainer, "FixedLine");
            Object  oFLModel = m_xMSFDialogModel.createInstance("com.sun.star.awt.UnoControlFixedLineModel");

            XMultiPropertySet xFLModelMPSet = UnoRuntime.queryInterface(XMultiPropertySet.class, oFLModel);
            // Orientation 0 is the horizontal setting of the fixed line model; the line spans
            // _nWidth from (_nPosX, _nPosY).
            xFLModelMPSet.setPropertyValues(
                new String[]{"Height","Name","Orientation","PositionX","PositionY","Width"},
                new Object[]{8, sName, new Integer(0), new Integer(_nPosX), new Integer(_nPosY), new Integer(_nWidth)} );
            
            m_xDlgModelNameContainer.insertByName(sName, oFLModel);

            // The label is set after insertion through the single-property interface;
            // openTagDialog_intern passes an empty label.
            XPropertySet xFLPSet = UnoRuntime.queryInterface(XPropertySet.class, oFLModel);
            xFLPSet.setPropertyValue("Label", _sLabel);
        }
        catch(com.sun.star.uno.Exception ex)
        {
            // Failures are only logged, and the dialog then simply lacks the line.
            SimpleLog.log("exception " +ex);
      
        }     
    }
    
    /**
     * inserts a new fixedtext label with a given xmouselistener
     * 
     * @param _xMouseListener
     * @param _nPosX
     * @param _nPosY
     * @param _nWidth
     * @param _sLabel
     * 
     * @return
     */
    public XFixedText insertFixedText(XMouseListener _xMouseListener, int _nPosX, int _nPosY, int _nWidth,int _nStep, String _sLabel)
    {
        // Stays null if a UNO call fails before the control is queried.
        XFixedText xFixedText = null;
        try
        {   
            String sName = createUniqueName(m_xDlgModelNameContainer, "Label");
            Object  oFTModel = m_xMSFDialogModel.createInstance("com.sun.star.awt.UnoControlFixedTextModel");

            XMultiPropertySet xFTModelMPSet = UnoRuntime.queryInterface(XMultiPropertySet.class, oFTModel);
            // _nStep is written to the model's Step property; openTagDialog_intern passes 0.
            xFTModelMPSet.setPropertyValues(
                new String[]{"Height","Name","PositionX","PositionY","Step","Width"},
                new Object[]
                       {8, 
                        sName, 
                        new Integer(_nPosX), 
                        new Integer(_nPosY),
                        new Integer(_nStep),
                        new Integer(_nWidth)} );
        
            m_xDlgModelNameContainer.insertByName(sName, oFTModel);

            XPropertySet xFTPSet = UnoRuntime.queryInterface(XPropertySet.class, oFTModel);
            xFTPSet.setPropertyValue("Label", _sLabel);

            //query the control
            XControl xFTControl = m_xDlgContainer.getControl(sName);
            // The live control can be fetched from m_xDlgContainer only after its model was
            // inserted above, so this lookup has to follow insertByName.
            xFixedText = UnoRuntime.queryInterface(XFixedText.class, xFTControl);
            
            XWindow xWindow = UnoRuntime.queryInterface(XWindow.class, xFTControl);
            // With TagUniversalListener as the mouse listener, entering the label changes the
            // pointer.
            xWindow.addMouseListener(_xMouseListener);
        }
        catch(com.sun.star.uno.Exception ex)
        {
            SimpleLog.log("exception " +ex);
        }

        return xFixedText;
    }

    /**
     * Add a edit field with a given text listener
     * 
     * @param _xTextListener a text listener to react on the changes of the edit field
     * @param _nPosX
     * @param _nPosY
     * @param _nWidth
     * @return textComponent of the edit field
     */
    public XTextComponent insertEditField(XTextListener _xTextListener,XFocusListener _xFocusListener, int _nPosX, int _nPosY, int _nWidth,String aText)
    {
        // Stays null if a UNO call fails before the control is queried.
        XTextComponent xTextComponent = null;
        try
        {   
        
            String sName = createUniqueName(m_xDlgModelNameContainer, "TextField");
            Object  oTFModel = m_xMSFDialogModel.createInstance("com.sun.star.awt.UnoControlEditModel");

            XMultiPropertySet xTFModelMPSet = UnoRuntime.queryInterface(XMultiPropertySet.class, oTFModel);
            // The edit field is 12 high and is preloaded with aText.
            xTFModelMPSet.setPropertyValues(
                    new String[]{"Height", "Name", "PositionX",  "PositionY",
                                "Text","Width"},
                                new Object[]{new Integer(12), sName, new Integer(_nPosX), 
                                             new Integer(_nPosY), aText, 
                                             new Integer(_nWidth)} );
        
            m_xDlgModelNameContainer.insertByName(sName, oTFModel);

            XPropertySet xTFModelPSet = UnoRuntime.queryInterface(XPropertySet.class, oTFModel);

            //query the control
            XControl xTFControl = m_xDlgContainer.getControl(sName);
            xTextComponent = UnoRuntime.queryInterface(XTextComponent.class, xTFControl);
            
            XWindow xTFWindow = UnoRuntime.queryInterface(XWindow.class, xTFControl);
            // Focus and text events go to the listeners passed in, while the key listener is
            // always the static tagUniversalListener, whatever the arguments.
            xTFWindow.addFocusListener(_xFocusListener);
            xTextComponent.addTextListener(_xTextListener);
            
            xTFWindow.addKeyListener(tagUniversalListener);
        }
        catch(com.sun.star.uno.Exception ex)
        {
            SimpleLog.log("exception " +ex);
        }
        return xTextComponent;
    }
}
