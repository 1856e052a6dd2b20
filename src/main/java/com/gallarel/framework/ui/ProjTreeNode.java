package com.gallarel.framework.ui;

import com.gallarel.model.ProjectComponent;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/**
 * A transferable node that is currently shown on the project tree view.
 */

public final class ProjTreeNode implements Transferable {
	public static final DataFlavor PROJNODE_FLAVOR;

	static {
		// getTransferData returns the node itself, so the drop target receives the live
		// ProjTreeNode, not a copy.
		PROJNODE_FLAVOR = new DataFlavor(ProjTreeNode.class, "Proj Node Data");
	}

	private static DataFlavor[] FLAVORS = { PROJNODE_FLAVOR };

	private ProjectComponent component;

	/**
	 * Create and wrap a represetantion of a Project Component and related UI
	 * affordances to be a suitable Transferable object for using in UI drag and
	 * drop mechanisms.
	 * 
	 * @param comp
	 */
	public ProjTreeNode(ProjectComponent comp) {
		this.component = comp;
	}

	/**
	 * Proxy the node enabled flag to the wrapped component
	 * 
	 * @param enabled
	 */
	public final void enableNode(boolean enabled) {
		// Enabled state is held by the wrapped component, so nodes wrapping the same component
		// share it.
		this.component.setEnabled(enabled);
	}

	public final boolean isEnabled() {
		return this.component.isEnabled();
	}

	@Override
	public final String toString() {
		// The tree shows the component's name.
		return this.component.getName();
	}

	/**
	 * 
	 * @return The component node coupled to this UI structure
	 */
	public final ProjectComponent getNodeComponent() {
		return this.component;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean isDataFlavorSupported(DataFlavor flavor) {
		return flavor.equals(PROJNODE_FLAVOR);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final Object getTransferData(DataFlavor flavor)
			throws UnsupportedFlavorException, IOException {
		if (flavor.equals(PROJNODE_FLAVOR)) {
			return this;
		}
		throw new UnsupportedFlavorException(flavor);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final DataFlavor[] getTransferDataFlavors() {
		// The string flavor is advertised only on runtimes whose version starts with "1.4.1".
		if (System.getProperty("java.version").startsWith("1.4.1")) {
			DataFlavor[] localDataFlavor = { PROJNODE_FLAVOR,
					DataFlavor.stringFlavor };
			return localDataFlavor;
		} else {
			return FLAVORS;
		}
	}

}
