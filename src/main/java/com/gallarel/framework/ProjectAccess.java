package com.gallarel.framework;

import com.gallarel.book.FontCatalog;
import com.gallarel.book.Outline;
import com.gallarel.book.PageLookup;
import com.gallarel.model.Project;

/**
 * Views that provide access to the Project and its active sub-documents implement this interface.
 */
public interface ProjectAccess
{

    /**
     * Persist the project.
     */
    public abstract void flush();

    /**
     * Close the project.
     */
    public abstract void close();

    /**
     * Return true if the project supports a specific feature.
     * @param feature
     * @return True if feature present.
     */
    public abstract boolean hasOption(String feature);

    /**
     * Return the current project.
     * @return Project
     */
    public abstract Project getDocument();


    /**
     * Return the outline for the current project.
     * @return Outline
     */
    public abstract Outline getOutline();


    /**
     * Return the font catalog for the current project.
     * @return FontCatalog
     */
    public abstract FontCatalog getFonts();

    /**
     * Return the style set for the current project.
     * @return PageLookup
     */
    public abstract PageLookup getStyleSet();

}
