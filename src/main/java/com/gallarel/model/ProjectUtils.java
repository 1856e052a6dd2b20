package com.gallarel.model;

import com.gallarel.framework.Builder;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileUtils;
import com.gallarel.util.OutputStreamCallback;
import com.gallarel.util.Res;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * Files and folders of a project. A project lives in a folder named like its project file; the
 * folder holds the project file (the project XML, zipped), the objects folder with the files of
 * the page objects, the "_tmp" folder with files being edited, the backgrounds and the
 * navigation folders. The static part reads and writes project and object files.
 */
public class ProjectUtils {

	static Logger logger = Logger.getLogger(ProjectUtils.class);

	/** Name of the XML entry inside a zipped project or object file. */
	private static final String XML_ENTRY = "project.xml";

	/** Source path of each background used, with the names of its local copies. */
	private static Map<String, String> usedBackgrounds = new HashMap<String, String>();

	private static BufferedImage fillerImage;

	private Project project;

	public ProjectUtils(Project project) {
		this.project = project;
	}

	/**
	 * The project that the component belongs to, found by going up its parents. A component
	 * not (yet) in a project tree, or none, gives the project open in the main window.
	 */
	public static Project getCurrentProject(ProjectComponent component) {
		while (component != null && !(component instanceof Project))
			component = component.getParent();
		if (component == null && Builder.mainDialog != null && Builder.mainDialog.getCommander() != null)
			return Builder.mainDialog.getCommander().getProject();
		return (Project) component;
	}

	/* folders */

	public String getProjectMainFolder() {
		return new File(project.getProjectFileName()).getParent();
	}

	private String folder(String name) {
		File folder = new File(getProjectMainFolder(), name);
		if (!folder.exists())
			folder.mkdirs();
		return folder.getAbsolutePath();
	}

	public String getProjectObjectFolder() {
		return folder(Res.get("Objects_low"));
	}

	public String getProjectTempFolder() {
		return folder("_tmp");
	}

	public String getProjectBackgroundsFolder() {
		return folder("backgrounds");
	}

	/** The folder of the navigation art; it is not created when missing. */
	public String getProjectNavigationFolder() {
		return new File(getProjectMainFolder(), "navigation").getAbsolutePath();
	}

	public boolean checkMainProjectFolderExists() {
		return project.getProjectFileName() != null && new File(getProjectMainFolder()).isDirectory();
	}

	/** Deletes the files left in the temp folder. */
	public void deleteTempFiles() {
		File[] files = new File(getProjectTempFolder()).listFiles();
		if (files == null)
			return;
		for (File file : files)
			if (file.isFile())
				file.delete();
	}

	/* page object files */

	private static final String[] FILE_PROPERTIES = { "fileName", "hiresFileName", "displayFile", "textImageFile", "pageimage" };

	private static void collectFileNames(List<PageObject> objects, Set<String> names) {
		for (PageObject object : objects) {
			for (String key : FILE_PROPERTIES) {
				String name = object.getPropertyValue(key);
				if (name != null)
					names.add(name);
			}
			if (object instanceof GroupObject)
				collectFileNames(((GroupObject) object).getGroupObjects(), names);
		}
	}

	private static void collectFileNames(ProjectComponent component, Set<String> names) {
		for (Object value : component.getProperties().values())
			names.add(value.toString());
		collectFileNames(component.getPageObjects(), names);
		for (ProjectComponent child : component.getSubComponents())
			collectFileNames(child, names);
	}

	/**
	 * Deletes the files of the objects folder that neither the project nor the clipboard
	 * objects name any more.
	 */
	public void deleteUnusedPageObjectFiles(List<PageObject> clipboard) {
		Set<String> used = new HashSet<String>();
		collectFileNames(project, used);
		if (clipboard != null)
			collectFileNames(clipboard, used);
		File[] files = new File(getProjectObjectFolder()).listFiles();
		if (files == null)
			return;
		for (File file : files)
			if (file.isFile() && !used.contains(file.getName())) {
				logger.debug("Deleting unused object file " + file.getName());
				file.delete();
			}
	}

	/**
	 * Copies the files of a page object from the source project's object folder into this
	 * project's, under new names that the object then takes.
	 */
	public void importFiles(PageObject object, Project source) {
		String sourceFolder = source.projUtils.getProjectObjectFolder();
		String targetFolder = getProjectObjectFolder();
		if (sourceFolder.equals(targetFolder))
			return;
		for (String key : FILE_PROPERTIES) {
			String name = object.getPropertyValue(key);
			if (name == null)
				continue;
			File from = new File(sourceFolder, name);
			if (!from.exists())
				continue;
			try {
				File to = new File(FileUtils.generateFilename(targetFolder, FileUtils.getExtension(name)));
				FileUtils.copyFile(from, to, false);
				object.setPropertyValue(key, to.getName());
			} catch (Exception e) {
				ErrorHandler.logError(e);
			}
		}
	}

	public void importGroupFiles(GroupObject group, Project source) {
		for (PageObject member : group.getGroupObjects()) {
			if (member instanceof GroupObject)
				importGroupFiles((GroupObject) member, source);
			else
				importFiles(member, source);
		}
	}

	public void importPageObjectFilesToProject(Page page, Project source) {
		for (Object value : new ArrayList<Object>(page.getProperties().values())) {
			File from = new File(source.projUtils.getProjectObjectFolder(), value.toString());
			File to = new File(getProjectObjectFolder(), value.toString());
			if (from.isFile() && !to.exists()) {
				try {
					FileUtils.copyFile(from, to, false);
				} catch (Exception e) {
					ErrorHandler.logError(e);
				}
			}
		}
		for (PageObject object : page.getPageObjects()) {
			if (object instanceof GroupObject)
				importGroupFiles((GroupObject) object, source);
			else
				importFiles(object, source);
		}
	}

	/* used backgrounds */

	public static String getUsedBackground(String sourcePath) {
		return usedBackgrounds.get(sourcePath);
	}

	/** Records the local copies of a background; empty names are left out. */
	public static void putUsedBackground(String sourcePath, String fileName, String hiresFileName) {
		StringBuilder names = new StringBuilder();
		if (fileName != null && fileName.length() > 0)
			names.append(fileName);
		if (hiresFileName != null && hiresFileName.length() > 0) {
			if (names.length() > 0)
				names.append(',');
			names.append(hiresFileName);
		}
		usedBackgrounds.put(sourcePath, names.toString());
	}

	public static void removeUsedBackground(String sourcePath) {
		usedBackgrounds.remove(sourcePath);
	}

	public static void clearUsedBackgrounds() {
		usedBackgrounds.clear();
	}

	/* filler image drawn in empty photo frames */

	public static BufferedImage getFillerImage() {
		return fillerImage;
	}

	/** Loads the filler image from the given path; a missing file clears it. */
	public static void setFillerImage(String path) {
		fillerImage = null;
		if (path == null)
			return;
		try {
			File file = new File(path);
			if (file.exists())
				fillerImage = ImageIO.read(file);
		} catch (IOException e) {
			ErrorHandler.logError(e);
		}
	}

	/* project folders and files */

	public static String getDefaultProjectLocation() {
		File folder = new File(System.getProperty("user.home"), Res.get("ProjectsDir"));
		folder.mkdirs();
		return folder.getAbsolutePath();
	}

	private static boolean isProjectFile(File file) {
		String ext = Res.get("project_ext");
		return file.isFile() && (file.getName().endsWith(ext) || file.getName().endsWith(".st1"));
	}

	/** The project file inside a project folder, or null. */
	public static File getProjectPath(File folder) {
		if (folder == null)
			return null;
		if (folder.isFile())
			return folder;
		File named = new File(folder, folder.getName() + Res.get("project_ext"));
		if (named.exists())
			return named;
		File[] files = folder.listFiles();
		if (files != null)
			for (File file : files)
				if (isProjectFile(file))
					return file;
		return null;
	}

	/** A folder holding a project file and its objects folder. */
	public static boolean isProjectFolder(File folder) {
		return folder != null && folder.isDirectory() && getProjectPath(folder) != null
				&& new File(folder, Res.get("Objects_low")).isDirectory();
	}

	/** A folder holding a project file this program can open. */
	public static boolean isSupportedProjectFolder(File folder) {
		return folder != null && folder.isDirectory() && getProjectPath(folder) != null;
	}

	/** The page preview images of a project, in page order. */
	public static File[] getProjectPageFiles(File projectFile) {
		List<File> files = new ArrayList<File>();
		if (projectFile == null)
			return new File[0];
		try {
			Element root = readXML(projectFile).getRootElement();
			File objects = new File(projectFile.getParentFile(), Res.get("Objects_low"));
			collectPageImages(root, objects, files);
		} catch (Exception e) {
			ErrorHandler.logError(e);
		}
		return files.toArray(new File[files.size()]);
	}

	private static void collectPageImages(Element element, File objects, List<File> files) {
		for (Object o : element.getChildren()) {
			Element child = (Element) o;
			if (child.getName().equalsIgnoreCase("page")) {
				if (child.getChild("pageimage") != null)
					files.add(new File(objects, child.getChildText("pageimage")));
			} else if (child.getName().equalsIgnoreCase("category")) {
				collectPageImages(child, objects, files);
			}
		}
	}

	/**
	 * Reads the project file and returns, for each of the given names found, the value of the
	 * project property (child element) of that name, or else of the project attribute.
	 */
	public static Map<String, Object> getProjectData(File projectFile, List<String> elementNames)
			throws JDOMException, IOException {
		Map<String, Object> map = new HashMap<String, Object>();
		Element root = readXML(projectFile).getRootElement();
		for (String name : elementNames) {
			if (root.getChild(name) != null)
				map.put(name, root.getChild(name).getText());
			if (!map.containsKey(name) && root.getAttributeValue(name) != null)
				map.put(name, root.getAttributeValue(name));
			// The project size is stored as the maximum output width and height.
			if (name.equals("projectSize"))
				for (String key : new String[] { "maxOutputWidth", "maxOutputHeight" })
					if (root.getChild(key) != null)
						map.put(key, root.getChild(key).getText());
		}
		return map;
	}

	/** Reads an XML file that may be stored zipped (its first entry) or plain. */
	static Document readXML(File file) throws JDOMException, IOException {
		InputStream in = new BufferedInputStream(new FileInputStream(file));
		try {
			in.mark(4);
			boolean zipped = in.read() == 'P' && in.read() == 'K';
			in.reset();
			if (zipped) {
				ZipInputStream zip = new ZipInputStream(in);
				zip.getNextEntry();
				return new SAXBuilder().build(zip);
			}
			return new SAXBuilder().build(in);
		} finally {
			in.close();
		}
	}

	/** Writes the element zipped into the file as its XML entry. */
	private static void writeXML(Element root, File file) throws IOException {
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
		try {
			zip.putNextEntry(new ZipEntry(XML_ENTRY));
			new XMLOutputter().output(new Document(root), zip);
			zip.closeEntry();
		} finally {
			zip.close();
		}
	}

	/** A new project with one category holding one page. */
	public static Project createEmptyProject() {
		Project project = new Project();
		project.resetProjUtils();
		Category category = new Category(project);
		category.setName(Res.get("NewSectionName"));
		project.addSubComponent(category);
		Page page = new Page(category);
		page.setName(Res.get("Page") + " 1");
		page.setPropertyValue("id", project.generateUniquePageId());
		project.addToPageIdTable(page.getPropertyValue("id"));
		category.addSubComponent(page);
		return project;
	}

	public static Project createProjectFromZipFile(File projectFile) throws JDOMException, IOException {
		Element root = readXML(projectFile).getRootElement();
		return Project.parseProject(root, projectFile);
	}

	public static void saveProjectToZipFile(Project project, File projectFile, boolean asFinal)
			throws JDOMException, IOException {
		File parent = projectFile.getParentFile();
		if (parent != null)
			parent.mkdirs();
		File temp = new File(projectFile.getAbsolutePath() + ".new");
		writeXML(project.exportToXML(asFinal), temp);
		if (projectFile.exists() && !projectFile.delete())
			throw new IOException("Cannot replace " + projectFile);
		if (!temp.renameTo(projectFile))
			throw new IOException("Cannot write " + projectFile);
	}

	public static void savePageToFile(Page page, File file) throws JDOMException, IOException {
		writeXML(page.exportToXML(false), file);
	}

	/* zipped object files: the object's XML plus its files */

	/** Writes a group with the files its members name into one zip file. */
	public void createZippedObjectFile(File file, GroupObject group) throws JDOMException, IOException {
		Set<String> names = new HashSet<String>();
		List<PageObject> single = new ArrayList<PageObject>();
		single.add(group);
		collectFileNames(single, names);
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
		try {
			zip.putNextEntry(new ZipEntry(XML_ENTRY));
			new XMLOutputter().output(new Document(group.exportToXML(false)), zip);
			zip.closeEntry();
			for (String name : names) {
				File member = new File(getProjectObjectFolder(), name);
				if (!member.isFile())
					continue;
				zip.putNextEntry(new ZipEntry(name));
				FileInputStream in = new FileInputStream(member);
				try {
					streamOutToZip(in, zip);
				} finally {
					in.close();
				}
				zip.closeEntry();
			}
		} finally {
			zip.close();
		}
	}

	/** Reads the page object stored in a zipped object file. */
	public static PageObject createObjectFromZipFile(ProjectComponent parent, File file) throws JDOMException, IOException {
		Element root = readXML(file).getRootElement();
		return PageObject.parsePageObject(parent, root);
	}

	/**
	 * Copies the files stored beside the object in a zipped object file into the objects
	 * folder, under new names that the object (and its members) then take.
	 */
	public void importZippedFilesToObject(PageObject object, File file) throws IOException {
		Map<String, String> renamed = new HashMap<String, String>();
		ZipFile zip = new ZipFile(file);
		try {
			java.util.Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				if (entry.getName().equals(XML_ENTRY) || entry.isDirectory())
					continue;
				File to = new File(FileUtils.generateFilename(getProjectObjectFolder(), FileUtils.getExtension(entry.getName())));
				copy(zip.getInputStream(entry), new FileOutputStream(to));
				renamed.put(entry.getName(), to.getName());
			}
		} finally {
			zip.close();
		}
		List<PageObject> single = new ArrayList<PageObject>();
		single.add(object);
		rename(single, renamed);
	}

	private static void rename(List<PageObject> objects, Map<String, String> renamed) {
		for (PageObject object : objects) {
			for (String key : FILE_PROPERTIES) {
				String name = object.getPropertyValue(key);
				if (name != null && renamed.containsKey(name))
					object.setPropertyValue(key, renamed.get(name));
			}
			if (object instanceof GroupObject)
				rename(((GroupObject) object).getGroupObjects(), renamed);
		}
	}

	/** Extracts one entry of a zip file into the folder and returns the file written. */
	public static File extractZippedFileTo(File zipFile, String entryName, String folder) throws IOException {
		ZipFile zip = new ZipFile(zipFile);
		try {
			ZipEntry entry = zip.getEntry(entryName);
			if (entry == null)
				return null;
			File to = new File(folder, new File(entryName).getName());
			copy(zip.getInputStream(entry), new FileOutputStream(to));
			return to;
		} finally {
			zip.close();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) > 0)
				out.write(buffer, 0, count);
		} finally {
			in.close();
			out.close();
		}
	}

	/** Copies the stream into the current zip entry; the caller closes both. */
	public static void streamOutToZip(InputStream in, ZipOutputStream zip) throws IOException {
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) > 0)
			zip.write(buffer, 0, count);
	}

	public static void streamOutToZip(InputStream in, ZipOutputStream zip, OutputStreamCallback callback) throws IOException {
		streamOutToZip(in, zip);
	}

	/**
	 * The index in the component's sub-components of the page shown at the given place of the
	 * page list. The list shows only pages, so sub-categories and templates are skipped; -1
	 * when there is no such page.
	 */
	public static int pageIndexToSubComponentIndex(ProjectComponent component, int pageIndex) {
		if (pageIndex < 0)
			return -1;
		List<ProjectComponent> children = component.getSubComponents();
		int pages = -1;
		for (int i = 0; i < children.size(); i++) {
			if (children.get(i) instanceof Page && ++pages == pageIndex)
				return i;
		}
		return -1;
	}
}
