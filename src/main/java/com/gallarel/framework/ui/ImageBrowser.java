package com.gallarel.framework.ui;

import javax.swing.Icon;

/**
 * What shows the thumbnails of ThumbLabels: it gives each label the icon to show for its image.
 */
public interface ImageBrowser {

    Icon getIcon(ThumbLabel label);
}
