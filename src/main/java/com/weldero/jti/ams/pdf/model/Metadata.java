/*
 * Holds the list of MetadataField entries that make up an asset's metadata.
 */
package com.weldero.jti.ams.pdf.model;

import java.util.ArrayList;
import java.util.List;

public class Metadata {
	
	/**
	 * Starts as an empty ArrayList, so a new Metadata gives an empty list rather than null until
	 * the setter replaces it.
	 */
	private List<MetadataField> metadata_element_list = new ArrayList<MetadataField>();

	/**
	 * @return the metadata_element_list
	 */
	public List<MetadataField> getMetadataElementList() {
		return metadata_element_list;
	}

	/**
	 * @param metadata_element_list the metadata_element_list to set
	 */
	public void setMetadataElementList(List<MetadataField> metadata_element_list) {
		this.metadata_element_list = metadata_element_list;
	}
}
