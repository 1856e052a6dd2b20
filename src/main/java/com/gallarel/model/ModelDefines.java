package com.gallarel.model;

/**
 * Constants shared by the project model classes.
 */
public interface ModelDefines {
}
