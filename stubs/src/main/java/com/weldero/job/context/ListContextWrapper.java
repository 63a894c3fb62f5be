// Stand-in for the host's job framework: a list kept as one job context value.
package com.weldero.job.context;

import java.util.List;

public class ListContextWrapper<T> {
	private final List<T> listData;

	public ListContextWrapper(List<T> listData) {
		this.listData = listData;
	}

	public List<T> getListData() {
		return listData;
	}
}
