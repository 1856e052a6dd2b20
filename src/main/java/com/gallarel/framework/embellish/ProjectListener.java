package com.gallarel.framework.embellish;

import com.gallarel.model.Page;

/**
 * Told when the page being edited changes, so a panel can refresh which of its controls are
 * enabled.
 */
public interface ProjectListener {

    /**
     * @param page the page now edited, or null when there is none
     */
    void onProjectChanged(Page page);
}
