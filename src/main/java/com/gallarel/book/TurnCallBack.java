package com.gallarel.book;

import quicktime.std.clocks.ExtremesCallBack;
import quicktime.std.clocks.TimeBase;

final class TurnCallBack extends ExtremesCallBack {
	private BookPage page;
	
	/**
	 * Create a new TurnCallBack
	 *
	 * @param temp The page to notify
	 * @param c The TimeBase
	 * @param s Not used
	 * @see TimeBase
	 */
	public TurnCallBack(BookPage temp, TimeBase c, int s) {
		// The third argument is ignored, and the callback is always registered with flag 2.
		super(c, 2);
		page = temp;
	}
	
	/**
	 * Called when the time base reaches an extreme
	 */
	public final void execute() {
		
		// Cancelled first, so each arming fires once.
		cancel();
		
		BookPage nextPage;
			
			if(page.active && !page.finished){
				page.finish();
				// In full screen, finishing an active page only repaints the view and never starts
				// the next page.
				if(page.book.view.fullScreen)
				{ 
					
					page.book.view.repaintPages();
					return;
				}
				
				
			}
			if ( ((nextPage = page.book.getNextPage()) != null) && nextPage.flipPending && (!page.book.dragging))
			{
				if(!page.book.view.navigator.isMusicMuted())
				{
					nextPage.start();
				}
			} 

	}
}
