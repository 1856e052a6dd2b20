package com.gallarel.event;

import java.util.EventListener;

/**
 * Receives the project events fired by the main frame.
 */
public interface ProjectListener extends EventListener
{
    public void projectAction(ProjectEvent evt);
}
