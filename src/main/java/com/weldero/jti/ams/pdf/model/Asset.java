package com.weldero.jti.ams.pdf.model;

import java.util.List;

/**
 * Holds an asset's metadata, its metadata model id and its security policy list. The fields use
 * snake_case names, while the getters and setters use camelCase.
 */
public class Asset {

	private Metadata metadata;
	private String metadata_model_id;
	/**
	 * Stays null until it is set. Unlike Metadata's element list, no default list is created.
	 */
	private List<SecurityPolicyList> security_policy_list;
	
	
	/**
	 * @return the metadata
	 */
	public Metadata getMetadata() {
		return metadata;
	}
	/**
	 * @param metadata the metadata to set
	 */
	public void setMetadata(Metadata metadata) {
		this.metadata = metadata;
	}
	/**
	 * @return the metadata_model_id
	 */
	public String getMetadataModelId() {
		return metadata_model_id;
	}
	/**
	 * @param metadata_model_id the metadata_model_id to set
	 */
	public void setMetadataModelId(String metadata_model_id) {
		this.metadata_model_id = metadata_model_id;
	}

	/**
	 * @return the security_policy_list
	 */
	public List<SecurityPolicyList> getSecurityPolicyList() {
		return security_policy_list;
	}
	/**
	 * @param security_policy_list the security_policy_list to set
	 */
	public void setSecurityPolicyList(List<SecurityPolicyList> security_policy_list) {
		this.security_policy_list = security_policy_list;
	}	
}
