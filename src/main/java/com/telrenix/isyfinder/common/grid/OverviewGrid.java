/*
 * Wraps a GridModel in a JTable with the shared table formatting and, optionally, a listener for
 * selection changes.
 */
package com.telrenix.isyfinder.common.grid;

import com.telrenix.isyfinder.common.ui.GUISystem;

import javax.swing.JTable;
import javax.swing.event.ListSelectionListener;

public class OverviewGrid extends JTable {

	private static final long serialVersionUID = 1L;

	/**
	 * controller, when given, hears of selection changes.
	 */
	public OverviewGrid(GridModel model, ListSelectionListener controller) {
		super(model);
		GUISystem.setTableFormattingDefaults(this);
		if (controller != null)
			getSelectionModel().addListSelectionListener(controller);
	}

	/**
	 * row is a view index; converting it to the model index keeps the removal correct when the
	 * table is sorted or filtered.
	 */
	public void removeRow(int row) {
		((GridModel) getModel()).removeRow(convertRowIndexToModel(row));
	}

	public void selectRow(int row, int column) {
		// With toggle and extend both false, only this cell ends up selected.
		changeSelection(row, column, false, false);
	}
}
