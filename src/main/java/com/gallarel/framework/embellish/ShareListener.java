package com.gallarel.framework.embellish;

import com.gallarel.model.Page;

/**
 * Told when the current page changes, so a panel can update its controls for that page's
 * project.
 */
public interface ShareListener {

    /**
     * @param page the current page, or null when there is none
     */
    void updateForProject(Page page);
}
