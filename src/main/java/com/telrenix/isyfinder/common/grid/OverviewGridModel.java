package com.telrenix.isyfinder.common.grid;

/**
 * A grid model whose column titles are the first entries of columns.
 */
public class OverviewGridModel extends GridModel {

	private static final long serialVersionUID = 1L;

	public OverviewGridModel(String[][] columns) {
		for (String[] column : columns)
			addColumn(column[0]);
	}
}
