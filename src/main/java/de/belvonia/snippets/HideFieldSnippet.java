package de.belvonia.snippets;

import com.sun.star.beans.PropertyVetoException;
import com.sun.star.beans.UnknownPropertyException;
import com.sun.star.beans.XPropertySet;
import com.sun.star.container.NoSuchElementException;
import com.sun.star.container.XEnumeration;
import com.sun.star.container.XEnumerationAccess;
import com.sun.star.container.XNameAccess;
import com.sun.star.lang.WrappedTargetException;
import com.sun.star.lang.XComponent;
import com.sun.star.lang.XMultiServiceFactory;
import com.sun.star.text.XDependentTextField;
import com.sun.star.text.XTextFieldsSupplier;
import com.sun.star.uno.UnoRuntime;

/**
 * A simple snippet to hide a specific field.
 * 
 */
public class HideFieldSnippet {

    /**
     * Hides the first field whose field master is named fieldName. With no match the document is
     * left unchanged and nothing is thrown.
     */
    public void hideField(XComponent xComp, String fieldName)
            throws NoSuchElementException,
            WrappedTargetException,
            UnknownPropertyException,
            PropertyVetoException,
            com.sun.star.lang.IllegalArgumentException {

        // Finde alle Textfelder
        XTextFieldsSupplier xTextFieldsSupplier = UnoRuntime
                .queryInterface(XTextFieldsSupplier.class, xComp);
        // Fields are walked by enumeration, not by name, so every text field in the document is
        // visited until the first match.
        XEnumerationAccess xEnumeratedFields = xTextFieldsSupplier
                .getTextFields();
        XEnumeration enumeration = xEnumeratedFields.createEnumeration();

        // Durchlaufe alle Textfelder
        boolean changed = false;
        // The changed flag ends the loop after the first hit, so only the first matching field is
        // hidden, even if several share the name.
        while (enumeration.hasMoreElements() && !changed) {
            // Hole das nächste Textfeld aus dem Enumerator
            Object field = enumeration.nextElement();

            // Erfrage das Interface XDependentTextField
            XDependentTextField dependentTextField = UnoRuntime
                    .queryInterface(XDependentTextField.class, field);

            // Hole PropertyHolder
            XPropertySet propertySet = dependentTextField
                    .getTextFieldMaster();

            // Parameter "Name" besitzt Fieldname
            String name = (String) propertySet.getPropertyValue("Name");

            // Vergleich des Namens
            if (name.equals(fieldName)) {

                // Erfrage die PropertySet für das Textfeld
                XPropertySet fieldProperties = UnoRuntime
                        .queryInterface(XPropertySet.class, field);

                // Einfach "Unsichtbar" setzen
                fieldProperties.setPropertyValue("IsVisible", Boolean.FALSE);

                // Dann Abbruch nach dem ersten Treffer
                changed = true;
            }
        }
    }

    /**
     * Erzeugt ein Benutzer-Textfeld und haengt einen FieldMaster mit Namen und Wert an.
     * 
     * @param xMSF Die Service-Factory des Dokuments
     * 
     */
    public void createField(XMultiServiceFactory xMSF)
            throws com.sun.star.uno.Exception {
        // Erfrage XDependentTextField vom TextField User, da dieser einfach
        // verwendet werden kann
        XDependentTextField myField = UnoRuntime
                .queryInterface(XDependentTextField.class, xMSF
                        .createInstance("com.sun.star.text.TextField.User"));

        // Erfrage XPropertySet für den FieldMaster des TextFields
        // Die Werte werden direkt hier vergeben
        XPropertySet xPropertySet = UnoRuntime.queryInterface(
                XPropertySet.class, xMSF
                        .createInstance("com.sun.star.text.FieldMaster.User"));
        // "myField" is the master name that hideField compares against, so a field created here
        // can be hidden by passing that name.
        xPropertySet.setPropertyValue("Name", "myField");
        // The user field's value is set on the master, not on the field, so every field attached
        // to this master shows the same value.
        xPropertySet.setPropertyValue("Value", new Integer(1));

        // Jetzt den FieldMaster an das Feld anhängen
        myField.attachTextFieldMaster(xPropertySet);
    }

    /**
     * Disposes the field master with the given name. This does nothing if the object offers no
     * XTextFieldsSupplier or no master of that name exists.
     */
    public void removeField(String yourFieldName, Object yourTextDocument) {
        XTextFieldsSupplier xTFS = UnoRuntime
                .queryInterface(XTextFieldsSupplier.class, yourTextDocument);
        if (xTFS != null) {
            XNameAccess xEA = xTFS.getTextFieldMasters();
            // Checking hasByName first keeps an unknown name from reaching getByName.
            if (xEA.hasByName(yourFieldName)) {
                try {
                    Object xTFL = xEA.getByName(yourFieldName);
                    XComponent xC = UnoRuntime.queryInterface(
                            XComponent.class, xTFL);
                    // The argument must match the key used by getTextFieldMasters; a bare field
                    // name that differs from that key is not found.
                    xC.dispose();
                } catch (Exception ex) {
                    // Failures are only printed, so the caller cannot tell whether the master was
                    // removed.
                    ex.printStackTrace();
                }
            }
        }
    }

}
