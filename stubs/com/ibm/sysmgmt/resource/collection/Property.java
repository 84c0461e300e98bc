// Stand-in for the management server's endpoint property.
package com.ibm.sysmgmt.resource.collection;

public class Property {

	private final Object value;

	public Property(Object value) {
		this.value = value;
	}

	public Object getValueObject() {
		return value;
	}
}
