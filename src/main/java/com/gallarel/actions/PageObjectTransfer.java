package com.gallarel.actions;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * Clipboard contents that offer no data. Put on the system clipboard, it takes the place of the
 * page objects of a closed project.
 *
**/

final class PageObjectTransfer implements Transferable
{
	private CloseProjectAction owner;

	PageObjectTransfer(CloseProjectAction owner)
	{
		this.owner = owner;
	}

	public final DataFlavor[] getTransferDataFlavors()
	{
		return new DataFlavor[0];
	}

	public final boolean isDataFlavorSupported(DataFlavor flavor)
	{
		return false;
	}

	public final Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
	{
		throw new UnsupportedFlavorException(flavor);
	}
}
