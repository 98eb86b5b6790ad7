// Stand-in for the ksoap2 library (not served by any registry), with only the members this app
// calls. A request's properties become child elements; a parsed answer keeps each child element
// as a property: a nested SoapObject when it has child elements, otherwise its text (null when nil).
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
	final String namespace;
	final String name;
	final List<String> propertyNames = new ArrayList<String>();
	final List<Object> propertyValues = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		propertyNames.add(name);
		propertyValues.add(value);
		return this;
	}

	/**
	 * As in ksoap2: the text of the first property of that name, "" for a nested object or a nil
	 * value; a name that is not there throws.
	 */
	public String getPrimitivePropertyAsString(String name) {
		int index = propertyNames.indexOf(name);
		if (index < 0) {
			throw new RuntimeException("illegal property: " + name);
		}
		Object value = propertyValues.get(index);
		return value == null || value instanceof SoapObject ? "" : value.toString();
	}
}
