// Stand-in for the host SDK (Media Manager): an asset's id, as the host hands it to a job.
package com.artesia.asset;

public class AssetIdentifier {
	private final String id;

	public AssetIdentifier(String id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return id;
	}
}
