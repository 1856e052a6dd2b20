/*
 * Menu action named for altering a print image; execute does nothing and returns 0.
 */
package com.gallarel.actions;

public class AlterPrintImageAction extends AbstractAppAction
{
    public AlterPrintImageAction()
    {
        super("Alter a print image");
        putValue(SHORT_DESCRIPTION, "Modify a print image");
    }

    @Override
	public final int execute()
    {
    return 0;
    }
}
