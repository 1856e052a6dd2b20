/*
 * A mouse adapter that overrides no event methods and discards its popup argument.
 */
package com.gallarel.framework.gallery;

import java.awt.event.MouseAdapter;

final class PopupMouseHandler
extends MouseAdapter
{
 
 PopupMouseHandler(GalleryPopup parent)
 {
  super();
 }
}
