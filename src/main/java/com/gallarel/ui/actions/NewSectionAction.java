package com.gallarel.ui.actions;

import com.gallarel.framework.Builder;
import com.gallarel.framework.MainDialog;
import com.gallarel.framework.ui.ProjTreeNode;
import com.gallarel.model.Category;
import com.gallarel.model.Project;
import com.gallarel.util.Res;

/**
 * Adds a new, empty section at the end of the project and shows it in the project tree.
 */
@SuppressWarnings("serial")
public class NewSectionAction extends ApplicationAction {

    public NewSectionAction() {
        super(Res.get("Item_NewSection"));
    }

    @Override
    public int doAction() {
        MainDialog mainDialog = Builder.mainDialog;
        Project project = mainDialog.getCommander().project;
        if (project == null) {
            return 0;
        }
        Category section = new Category(Res.get("NewSectionName"));
        project.addSubComponent(section);
        // A null parent node puts the section under the tree's root, the project.
        mainDialog.getProjTree().buildNode(null, new ProjTreeNode(section), true);
        mainDialog.setProjectDirty();
        return 0;
    }
}
