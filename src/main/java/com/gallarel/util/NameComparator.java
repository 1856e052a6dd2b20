package com.gallarel.util;

import java.util.Comparator;

/**
 * Orders toString values so a trailing number compares by its value: "item2" sorts before
 * "item10".
 */
public class NameComparator implements Comparator {

	private Boolean ignoreCase;

  /**
	 * Empty constructor. Sets the comparison to be case sensitive. 
	 */
	public NameComparator() {
		this(false);
	}
  
  /**
   * 
   * @param ignoreCase If the comparison should ignore case.
   */
  public NameComparator( boolean ignoreCase ) {
    this.ignoreCase = ignoreCase;
  }

	public int compare(Object o1, Object o2) {
		if (ignoreCase) {
			byte[] b0 = o1.toString().toLowerCase().getBytes(), b1 = o2.toString().toLowerCase().getBytes();
			return compare( b0, b0.length, b1, b1.length);
		} else {
      byte[] b0 = o1.toString().getBytes(), b1 = o2.toString().getBytes();
      return compare( b0, b0.length, b1, b1.length);
    }
	}

	/**
	 * Compares two names so that a trailing number is ordered by its numeric value.
	 * 
	 * @param s0
	 *          the bytes of the first name.
	 * @param l0
	 *          the length of the first name.
	 * @param s1
	 *          the bytes of the second name.
	 * @param l1
	 *          the length of the second name.
	 * @return the result of the comparison.
	 */

	public static int compare( byte[] s0, int l0, byte[] s1, int l1 ) {
		byte c0, c1;

		// Find where the trailing digits start
		int i0 = l0;
		// Scans back over '0'..'9' (48..57). Afterwards i0 is the first index of the trailing
		// digit run, or l0 if there is none.
		while ( i0-- != 0 && ( c0 = s0[ i0 ] ) >= 48 && c0 <= 57 )
			;
		i0++;
		int i1 = l1;
		while ( i1-- != 0 && ( c1 = s1[ i1 ] ) >= 48 && c1 <= 57 )
			;
		i1++;

		int i = 0, end = i0 < i1 ? i0 : i1;
		while ( i != end && s0[ i ] == s1[ i ] )
			i++;
		
		// Differing prefixes compare by byte. If one prefix starts the other, the shorter prefix
		// comes first.
		int result = i == end ? i0 - i1 : s0[ i ] - s1[ i ];
		if ( result == 0 ) {

			// Fixed decimal compare on all digits, skipping leading zeros
			int n0 = i0, e0 = l0 - 1;
			// Stops at the last digit, so an all-zero number keeps one digit.
			while ( n0 < e0 && s0[ n0 ] == '0' )
				n0++;

			int n1 = i1, e1 = l1 - 1;
			while ( n1 < e1 && s1[ n1 ] == '0' )
				n1++;

			// We compare the digits after the leading zeros: first their count, then the first differing digit
			int u0 = l0 - n0, u1 = l1 - n1;
			if ( u0 == u1 ) {
				i = 0;
				while ( i != u0 && s0[ n0 + i ] == s1[ n1 + i ] )
					i++;
				if ( i != u0 ) {
					u0 = s0[ n0 + i ];
					u1 = s1[ n1 + i ];
				}
			}
			
			result = u0 - u1;
			
			// Last tie-break: "a7" sorts before "a007", which has two more leading zeros.
			if ( result == 0 ) return ( n0 - i0 ) - ( n1 - i1 ); // Finally compare the number of leading zeros
		}
		return result;
	}
}
