package com.gallarel.book;

/**
 * Declaration order fixes ordinal() and the order of values().
 */
public enum TurnMode
{
	 AUTO_TURN,
	 AUTO_DROP_GO_BACK,
	 AUTO_DROP_BUT_TURN;
	 
	 // prevents the return array being affected by changes
	 public static TurnMode[] valuesCopy()
	 {
		 return (TurnMode.values().clone());
	 }

}
