/*
 * Wraps a single AssetResource in one field, read and written only through its getter and setter.
 */
package com.weldero.jti.ams.pdf.model;

public class AssetResourceContainer {
	
	private AssetResource asset_resource;

	public AssetResource getAssetResource() {
		return asset_resource;
	}

	public void setAssetResource(AssetResource asset_resource) {
		this.asset_resource = asset_resource;
	}
}
