/*
 * A tree node labelled by a folder name that is kept apart from its user object; toString returns
 * that name, so the tree shows it and the child lookups compare it. Both lookups assume every
 * child is a TreeFolderNode, ignore case and stop at the first match.
 */
package com.gallarel.framework.gallery;

import java.io.File;
import java.util.Iterator;

import javax.swing.tree.DefaultMutableTreeNode;

final class TreeFolderNode extends DefaultMutableTreeNode {

    private String folderName;

    public TreeFolderNode(Object p, String folderName,
            Object userObject) {

        super(userObject);
        this.folderName = folderName;
    }

    @Override
    public String toString() {
        return folderName;
    }

    public TreeFolderNode findChild(String name) {

        TreeFolderNode result = null;

        if (getChildCount() > 0) {

            for (Iterator i = children.iterator(); i.hasNext(); ) {

                TreeFolderNode child = (TreeFolderNode) i.next();
                String childName = child.toString();

                // "Photos" and "photos" compare as equal, so either one finds this child.
                if (childName.compareToIgnoreCase(name) == 0) {
                    result = child;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Only the last part of the path is compared, so a file at /a/b/Trips matches a child named
     * "trips".
     */
    public boolean hasChildNamed(File file) {

        boolean result = false;

        if (getChildCount() > 0) {

            for (Iterator i = children.iterator(); i.hasNext(); ) {

                TreeFolderNode child = (TreeFolderNode) i.next();
                String childName = child.toString();

                if (childName.compareToIgnoreCase(file.getName()) == 0) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }
}
