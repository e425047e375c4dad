package com.telrenix.isyfinder.common.grid;

import javax.swing.table.DefaultTableModel;

/**
 * A read-only table model; writing one row past the end appends a row.
 */
public class GridModel extends DefaultTableModel {

	private static final long serialVersionUID = 1L;

	@Override
	public void setValueAt(Object value, int row, int column) {
		if (row == getRowCount())
			addRow(new Object[getColumnCount()]);
		super.setValueAt(value, row, column);
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}
}
