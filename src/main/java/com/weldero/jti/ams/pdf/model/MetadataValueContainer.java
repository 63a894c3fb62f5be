/*
 * Wraps one MetadataValue in a package-visible field with accessors.
 */
package com.weldero.jti.ams.pdf.model;

public class MetadataValueContainer {
	MetadataValue value;

	public MetadataValue getMetadataValue() {
		return value;
	}

	public void setMetadataValue(MetadataValue value) {
		this.value = value;
	}
	
}
