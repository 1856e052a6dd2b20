package com.gallarel.framework;

import com.gallarel.model.Project;
import com.gallarel.model.ProjectComponent;

import java.io.File;

/**
 * The gauge that shows how full the project is; FillGauge implements it.
 */
public interface FillGaugeInterface {

	public void setPopMenu(Project proj);

	public void setGaugeProject(Project proj, File objectsFile);

	public void setGaugeLevel(int size);

	public int getGaugeLevel();

	public int getRestrictLevel();

	public int getCriticalLevel();

	public void calcProjectSize();

	public int calcVideoSize();

	public int countActivePages(ProjectComponent comp);
}
