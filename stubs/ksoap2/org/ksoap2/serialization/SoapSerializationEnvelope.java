// Stand-in for the ksoap2 library (not served by any registry), with only the members this app
// calls, plus write/parse used by HttpTransportSE: the SOAP 1.1 request built from the output
// SoapObject and the answer's body element read back into SoapObjects.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

public class SoapSerializationEnvelope extends SoapEnvelope {
	private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	boolean base64Registered;
	private SoapObject bodyOut;
	private SoapObject bodyIn;
	private String faultString;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(SoapObject soapObject) {
		bodyOut = soapObject;
	}

	/**
	 * As in ksoap2: a fault throws; otherwise the single child of the answer's body element (the
	 * operation's "return"), null when it has none, a list when it has several.
	 */
	public Object getResponse() throws IOException {
		if (faultString != null) {
			throw new IOException("SOAP fault: " + faultString);
		}
		if (bodyIn == null || bodyIn.propertyValues.isEmpty()) {
			return null;
		}
		if (bodyIn.propertyValues.size() == 1) {
			return bodyIn.propertyValues.get(0);
		}
		return new ArrayList<Object>(bodyIn.propertyValues);
	}

	public void write(Writer writer) throws IOException {
		writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?><v:Envelope xmlns:v=\"" + ENV + "\" xmlns:i=\"" + XSI
				+ "\"><v:Header /><v:Body>");
		writeObject(writer, bodyOut.name, bodyOut);
		writer.write("</v:Body></v:Envelope>");
		writer.flush();
	}

	private void writeObject(Writer writer, String tag, SoapObject object) throws IOException {
		writer.write("<n0:" + tag + " xmlns:n0=\"" + escape(object.namespace) + "\">");
		for (int i = 0; i < object.propertyNames.size(); i++) {
			String name = object.propertyNames.get(i);
			Object value = object.propertyValues.get(i);
			if (value == null) {
				writer.write("<" + name + " i:nil=\"true\" />");
			} else if (value instanceof SoapObject) {
				writeObject(writer, name, (SoapObject) value);
			} else if (value instanceof byte[]) {
				if (!base64Registered) {
					throw new RuntimeException("Cannot serialize: " + value);
				}
				writer.write("<" + name + ">" + Base64.getEncoder().encodeToString((byte[]) value) + "</" + name + ">");
			} else {
				writer.write("<" + name + ">" + escape(value.toString()) + "</" + name + ">");
			}
		}
		writer.write("</n0:" + tag + ">");
	}

	public void parse(InputStream in) throws IOException {
		Element envelope;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(new DefaultHandler()); // errors are thrown, not also printed
			envelope = builder.parse(in).getDocumentElement();
		} catch (Exception e) {
			throw new IOException("Unreadable SOAP answer: " + e.getMessage(), e);
		}
		Element body = firstChild(envelope, "Body");
		Element content = body == null ? null : firstChild(body, null);
		bodyIn = null;
		faultString = null;
		if (content == null) {
			throw new IOException("SOAP answer without a body element");
		} else if ("Fault".equals(content.getLocalName()) && ENV.equals(content.getNamespaceURI())) {
			Element text = firstChild(content, "faultstring");
			faultString = text != null ? text.getTextContent() : content.getTextContent();
		} else {
			bodyIn = read(content);
		}
	}

	private static SoapObject read(Element element) {
		SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				Element child = (Element) n;
				if (firstChild(child, null) != null) {
					object.addProperty(child.getLocalName(), read(child));
				} else if ("true".equals(child.getAttributeNS(XSI, "nil"))) {
					object.addProperty(child.getLocalName(), null);
				} else {
					object.addProperty(child.getLocalName(), child.getTextContent());
				}
			}
		}
		return object;
	}

	/** The first child element with that local name, or the first child element at all for null. */
	private static Element firstChild(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
