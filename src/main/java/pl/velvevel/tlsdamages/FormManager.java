/*
 * Reads form definitions from XML files into Form objects, writes them back, and moves files into
 * the archive folder. readForm walks the root's direct field elements, drops question fields and
 * wraps image fields in ImageField. It passes each field to readField, which fills the attributes,
 * resolves "@" default tags against the current user and recurses into nested fields. saveForm
 * rebuilds the document through writeField, which writes every attribute back. The resolved value
 * is saved, so a form read again keeps that value and does not resolve the tag a second time.
 */
package pl.velvevel.tlsdamages;

import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.velvevel.tlsdamages.entity.SysUsr;

public class FormManager {

    public static Form readForm(File file, SysUsr currentUser) {

        Form form = new Form();
        form.setFileName( file.getName() );



        // Any failure, such as a missing root attribute or a non-numeric orderNr, is printed, and
        // the form is returned as filled so far; fields after the failing one are lost.
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(file);
            doc.getDocumentElement().normalize();
            form.setId( doc.getDocumentElement().getAttributes().getNamedItem(FormConst.XML_ATTRIBUTE_FORM_ID).getNodeValue() );
            form.setText( doc.getDocumentElement().getAttributes().getNamedItem(FormConst.XML_ATTRIBUTE_FORM_TEXT).getNodeValue() );
            form.setKeyFieldId( doc.getDocumentElement().getAttributes().getNamedItem(FormConst.XML_ATTRIBUTE_FORM_KEY_FIELD_ID).getNodeValue() );



            // Only direct children of the root are scanned; text nodes between elements fail the
            // name test and are passed over.
            NodeList nodeList= doc.getDocumentElement().getChildNodes();
            for(int i=0; i<nodeList.getLength(); i++)
            {
                Node node = nodeList.item(i);
                if (node.getNodeName().equals(FormConst.XML_TAG_FIELD))
                {

                    String fieldType = node.getAttributes().getNamedItem(FormConst.XML_ATTRIBUTE_FIELD_TYPE).getNodeValue();
                    // question fields are skipped
                    if (!fieldType.equals(FormConst.FIELD_TYPE_QUESTION_MULTIPLE_CHOICE) && !fieldType.equals(FormConst.FIELD_TYPE_QUESTION_SINGLE_CHOICE))
                    {
                        // ImageField copies the field's value into fileName and its valueText into
                        // filePath, so an image keeps the name and path stored in the XML.
                        if( fieldType.equals(FormConst.FIELD_TYPE_IMAGE) )
                        {
                            Field field = readField(node, currentUser);
                            ImageField imageField = new ImageField( field );
                            form.getImageFields().add( imageField );
                        }
                        else
                            form.getObjects().add( readField(node, currentUser) );
                    }

                }

            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }


        return form;
    }

    private static Field readField(Node node, SysUsr currentUser) {

        Field field = new Field();
        field.setId( node.getAttributes().getNamedItem(FormConst.XML_ATTRIBUTE_FIELD_ID).getNodeValue() );
        field.setText( node.getAttributes().getNamedItem(FormConst.XML_ATTRIBUTE_FIELD_TEXT).getNodeValue() );
        field.setType( node.getAttributes().getNamedItem(FormConst.XML_ATTRIBUTE_FIELD_TYPE).getNodeValue() );
        Node defaultValueNode = node.getAttributes().getNamedItem(FormConst.XML_ATTRIBUTE_FIELD_DEFAULT_VALUE);
        // A missing defaultValue or value attribute becomes an empty string, so neither of them is
        // ever null on the field.
        field.setDefaultValue("");
        if (defaultValueNode!=null)
            field.setDefaultValue( defaultValueNode.getNodeValue() );

        field.setValue("");
        Node valueNode = node.getAttributes().getNamedItem(FormConst.XML_ATTRIBUTE_FIELD_VALUE);
        if (valueNode!=null)
            field.setValue( valueNode.getNodeValue() );

        field.setValueText("");
        // resolve "@..." default value tags when no value is set
        if (TextUtils.isEmpty(field.getValue()) && !TextUtils.isEmpty(field.getDefaultValue()) )
        {
            // "@now" stores the current local time as yyyy-MM-dd HH:mm. "@curUsr" stores the
            // user's tlsId as text, with toString() as the display text. "@curOsb" does the same
            // for the user's osb, but only when one is set. Any other default leaves the value
            // empty. currentUser is read only for the user tags.
            if (field.getDefaultValue().equals(FormConst.FIELD_EFAULT_VALUE_TAG_PREFIX + FormConst.FIELD_EFAULT_VALUE_TAG_DATETIME_NOW) )
            {
                field.setValue(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
                field.setValueText("");
            }
            else
            {
                if (field.getDefaultValue().equals(FormConst.FIELD_EFAULT_VALUE_TAG_PREFIX + FormConst.FIELD_EFAULT_VALUE_TAG_USR_CUR) )
                {
                    field.setValue(""+currentUser.getTlsId());
                    field.setValueText(currentUser.toString());
                }
                else
                if (field.getDefaultValue().equals(FormConst.FIELD_EFAULT_VALUE_TAG_PREFIX + FormConst.FIELD_EFAULT_VALUE_TAG_OSB_CUR) && currentUser.getOsb()!=null)
                {
                    field.setValue(""+currentUser.getOsb().getTlsId());
                    field.setValueText(currentUser.getOsb().toString());
                }
            }

        }

        Node valueTextNode = node.getAttributes().getNamedItem(FormConst.XML_ATTRIBUTE_FIELD_VALUE_TEXT);
        // && binds tighter than ||, so valueText is applied only when the attribute exists and
        // either the XML value is non-empty or the field is an image. A valueText next to an empty
        // value is ignored, which keeps any text set by a resolved tag.
        if (valueTextNode!=null && (valueNode!=null && !valueNode.getNodeValue().isEmpty()  || field.getType().equals(FormConst.FIELD_TYPE_IMAGE)) )
            field.setValueText( valueTextNode.getNodeValue() );

        // Boolean.valueOf gives true only for "true" in any case. These three attributes must be
        // present, and Integer.valueOf throws on a non-number; either failure ends readForm's
        // parse.
        field.setRequired( Boolean.valueOf( node.getAttributes().getNamedItem(FormConst.XML_ATTRIBUTE_FIELD_REQUIRED).getNodeValue() ) );
        field.setVisible( Boolean.valueOf( node.getAttributes().getNamedItem(FormConst.XML_ATTRIBUTE_FIELD_VISIBLE).getNodeValue() ) );
        field.setOrderNr( Integer.valueOf( node.getAttributes().getNamedItem(FormConst.XML_ATTRIBUTE_FIELD_ORDER_NR).getNodeValue() ) );

        // Nested fields are read whatever their type, so the question filter applies only at the
        // top level.
        NodeList nodeList= node.getChildNodes();
        for(int i=0; i<nodeList.getLength(); i++)
        {
            Node subNode = nodeList.item(i);
            if (subNode.getNodeName().equals(FormConst.XML_TAG_FIELD))
                field.addSubfield( readField(subNode, currentUser));
        }

        return field;
    }

    public static void saveForm(String pathFileName, Form form) {


        try {

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.newDocument();

            Element root = doc.createElement(FormConst.XML_TAG_FORM);
            doc.appendChild(root);

            root.setAttribute(FormConst.XML_ATTRIBUTE_FORM_ID, form.getId());
            root.setAttribute(FormConst.XML_ATTRIBUTE_FORM_TEXT, form.getText());
            root.setAttribute(FormConst.XML_ATTRIBUTE_FORM_KEY_FIELD_ID, form.getKeyFieldId());



            // Plain fields are written before image fields, so a saved file lists its images last;
            // question fields dropped while reading are not written back.
            for (Field field : form.getObjects()) {
                root.appendChild(writeField(field, doc));
            }
            for (ImageField imgField : form.getImageFields()) {
                root.appendChild(writeField(imgField.getField(), doc));
            }


            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();

            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // Sets a two-space indent through the Apache xslt output property, which has no
            // OutputKeys constant.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");

            DOMSource source = new DOMSource(doc);
            // The writer encodes UTF-8 to match the declared encoding and is closed in finally, so
            // the file handle is released even when transform throws.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(pathFileName), "UTF-8"));
            try {
                StreamResult result = new StreamResult( writer );
                transformer.transform(source, result);
            } finally {
                writer.close();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes every attribute, including defaultValue and valueText, and nests subfields
     * recursively in list order.
     */
    private static Node writeField(Field field, Document doc) {
        Element subElement = doc.createElement(FormConst.XML_TAG_FIELD);
        subElement.setAttribute(FormConst.XML_ATTRIBUTE_FIELD_ID, field.getId());
        subElement.setAttribute(FormConst.XML_ATTRIBUTE_FIELD_TEXT, field.getText());
        subElement.setAttribute(FormConst.XML_ATTRIBUTE_FIELD_TYPE, field.getType());
        subElement.setAttribute(FormConst.XML_ATTRIBUTE_FIELD_DEFAULT_VALUE, field.getDefaultValue());
        subElement.setAttribute(FormConst.XML_ATTRIBUTE_FIELD_VALUE, field.getValue());
        subElement.setAttribute(FormConst.XML_ATTRIBUTE_FIELD_VALUE_TEXT, field.getValueText());
        subElement.setAttribute(FormConst.XML_ATTRIBUTE_FIELD_REQUIRED, String.valueOf(field.isRequired()));
        subElement.setAttribute(FormConst.XML_ATTRIBUTE_FIELD_VISIBLE, String.valueOf(field.isVisible()));
        subElement.setAttribute(FormConst.XML_ATTRIBUTE_FIELD_ORDER_NR, String.valueOf(field.getOrderNr()));
        for (Field subfield : field.getSubfields()) {
            subElement.appendChild(writeField(subfield, doc));
        }

        return subElement;
    }

    public static void archive(File file)
    {
        // Moves the file by renaming it, keeping its name inside the archive folder, which
        // getTlsDamagesArchDir creates if it is missing.
        File archFile = new File( FormConst.getTlsDamagesArchDir() + file.getName() );
        file.renameTo(archFile);
    }

    public static void clearArchive() {
        File archFiles = new File( FormConst.getTlsDamagesArchDir() );
        File[] files = archFiles.listFiles();
        // Deletes each entry directly inside the archive folder and does not go down into
        // subfolders.
        for (File file : files)
        {
            file.delete();
        }
    }

}
