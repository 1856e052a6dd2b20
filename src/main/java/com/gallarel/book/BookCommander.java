package com.gallarel.book;

import com.gallarel.model.Category;
import com.gallarel.model.GroupObject;
import com.gallarel.model.LinkObject;
import com.gallarel.model.Page;
import com.gallarel.model.PageObject;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.VideoObject;
import com.gallarel.platform.MediaLauncher;
import com.gallarel.platform.UrlLauncher;
import com.gallarel.renderer.RichTextLaunch;
import com.gallarel.util.Res;

import java.awt.Point;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Walks the included pages of a project for one book viewer: the page order and the current page,
 * the page's sounds, transition and videos, and the links (hotspots) on it, which it finds under
 * the pointer and carries out when clicked. In a two-page spread each viewer has its own commander
 * and steps two pages at a time, the right one a page ahead of the left.
 */
public class BookCommander {

	private BookViewer viewer;
	private List<ProjectComponent> pages = new ArrayList<ProjectComponent>();
	private Project project;
	private int index;
	/**
	 * The links of the current page, its groups and the categories above it, in drawing order.
	 */
	private List<LinkObject> links = new ArrayList<LinkObject>();
	private LinkObject pressedLink;

	/**
	 * Set when the project has no included page; the viewer then shows nothing.
	 */
	public boolean noPages;
	public boolean doTwoPages;
	/**
	 * Set when a click changed the page; the viewer clears it and plays the transition.
	 */
	public boolean dirty;

	public BookCommander(BookViewer viewer) {
		this.viewer = viewer;
	}

	/**
	 * Collects the project's included pages in document order and goes to the first (in a spread
	 * the right viewer shows it beside a blank left page).
	 */
	public void processProject(Project p) {
		project = p;
		pages.clear();
		collectPages(p);
		noPages = pages.isEmpty();
		index = viewer.isRightViewer ? 0 : (doTwoPages ? -1 : 0);
		updateLinks();
	}

	private void collectPages(ProjectComponent parent) {
		for (ProjectComponent comp : parent.getSubComponents()) {
			if (!comp.isEnabled())
				continue;
			if (comp instanceof Page)
				pages.add(comp);
			else
				collectPages(comp);
		}
	}

	/**
	 * The current page, or null when the index stands for a blank side of a spread.
	 */
	public ProjectComponent getCurrentPage() {
		if (index >= 0 && index < pages.size())
			return pages.get(index);
		return null;
	}

	public String getCurrentPageID() {
		ProjectComponent page = getCurrentPage();
		return page != null ? page.getPropertyValue("id") : null;
	}

	/**
	 * Goes to the page with the given id; an unknown id leaves the page as it is. In a spread the
	 * left page is kept odd and the right viewer follows one page after it.
	 */
	public void setPageFromId(String id) {
		for (int i = 0; i < pages.size(); i++) {
			String pageId = pages.get(i).getPropertyValue("id");
			if (pageId != null && pageId.equals(id)) {
				index = i;
				break;
			}
		}
		if (doTwoPages) {
			if (!viewer.isRightViewer) {
				if (index % 2 == 0)
					index--;
				BookViewer right = ((FrameHolder) viewer.parent).getRightBV();
				if (right != null && right.bookCommander != null && right.bookCommander != this) {
					right.bookCommander.index = index + 1;
					right.bookCommander.updateLinks();
				}
			} else {
				index = ((FrameHolder) viewer.parent).getLeftBV().bookCommander.index + 1;
			}
		}
		updateLinks();
	}

	/**
	 * One page on, or two in a spread; after the last page it starts again at the first.
	 */
	public void nextPage() {
		if (pages.isEmpty())
			return;
		if (doTwoPages) {
			index += 2;
			// The index may equal the page count (a blank right page); past that it wraps.
			if (index > pages.size()) {
				if (viewer.isRightViewer)
					index = 0;
				else
					index = pages.size() % 2 == 0 ? -1 : 1;
			}
		} else {
			index++;
			if (index > pages.size() - 1)
				index = 0;
		}
		updateLinks();
	}

	/**
	 * One page back, or two in a spread; before the first page it goes to the last.
	 */
	public void prevPage() {
		if (pages.isEmpty())
			return;
		if (doTwoPages) {
			index -= 2;
			if (index < 0) {
				boolean even = pages.size() % 2 == 0;
				if (viewer.isRightViewer)
					index = even ? pages.size() : pages.size() - 1;
				else if (index < -1)
					index = even ? pages.size() - 1 : pages.size() - 2;
			}
		} else {
			index--;
			if (index < 0)
				index = pages.size() - 1;
		}
		updateLinks();
	}

	/**
	 * The narration file of the current page, null when it has none or it is switched off.
	 */
	public String getPageNaration() {
		ProjectComponent page = getCurrentPage();
		if (page == null || page.getPropertyValueBoolean("narrationOff"))
			return null;
		return page.getPropertyValue("pageNarration");
	}

	/**
	 * The background sound file of the current page or the nearest category above it.
	 */
	public String getAudioFile() {
		ProjectComponent page = getCurrentPage();
		return page != null ? page.getBackgroundSound() : null;
	}

	/**
	 * The name that tells one background sound from another; the file when it has no name.
	 */
	public String getAudioSoundFilename() {
		ProjectComponent page = getCurrentPage();
		if (page == null)
			return null;
		String name = page.getBackgroundSoundName();
		return name != null ? name : page.getBackgroundSound();
	}

	public boolean getBackgroundSoundLoop() {
		ProjectComponent page = getCurrentPage();
		return page != null && page.getBackgroundSoundLoop();
	}

	/**
	 * The transition of the category holding the current page, null when none is set.
	 */
	public String getParentTransitionType() {
		ProjectComponent page = getCurrentPage();
		if (page != null && page.getParent() instanceof Category)
			return ((Category) page.getParent()).getTransitionType();
		return null;
	}

	/**
	 * Whether the background music is muted on the current page.
	 */
	public boolean getPageAudioMuteSetting() {
		ProjectComponent page = getCurrentPage();
		return page != null && page.getPropertyValueBoolean("muteMusic");
	}

	public List<VideoObject> getVideoObjects() {
		List<VideoObject> videos = new ArrayList<VideoObject>();
		ProjectComponent page = getCurrentPage();
		if (page != null) {
			for (PageObject obj : page.getPageObjects()) {
				if (obj instanceof VideoObject)
					videos.add((VideoObject) obj);
			}
		}
		return videos;
	}

	/**
	 * Plays the movies that the current page's movie links name, one after the other.
	 */
	public void launchVideos() {
		for (LinkObject link : new ArrayList<LinkObject>(links)) {
			if (link.getPropertyValueInt("type") == LinkObject.movieType)
				playMovie(link);
		}
	}

	private void playMovie(LinkObject link) {
		String path = project.projUtils.getProjectObjectFolder() + File.separator + link.getPropertyValue("fileName");
		MediaLauncher.playMovie(viewer.parentFrame != null ? viewer.parentFrame.getParentFrame() : null, path, false,
				link.getPropertyValueBoolean("muteMovieAudio"));
	}

	/**
	 * The link type under the point (1 web, 2 page, 3 audio, 4 document, 5 movie), 0 for none.
	 * The topmost link wins.
	 */
	public int enteredEvent(int x, int y) {
		LinkObject link = getLinkAt(x, y);
		return link != null ? link.getPropertyValueInt("type") : 0;
	}

	/**
	 * The link's own tooltip; else the address of a web link or the title of a linked page.
	 */
	public String getToolTip(int x, int y) {
		LinkObject link = getLinkAt(x, y);
		if (link == null)
			return null;
		String tip = link.getPropertyValue("tooltip");
		if (tip != null)
			return tip;
		int type = link.getPropertyValueInt("type");
		if (type == LinkObject.webType)
			return link.getPropertyValue("link");
		if (type == LinkObject.pageType) {
			for (ProjectComponent page : pages) {
				if (link.getPropertyValue("link") != null && link.getPropertyValue("link").equals(page.getPropertyValue("id")))
					return Res.get("PageLinkTip") + " " + page.getName();
			}
		}
		return null;
	}

	public void mousePressedInEvent(int x, int y) {
		pressedLink = getLinkAt(x, y);
	}

	/**
	 * Carries out the pressed link when the release lands on it too: opens the web address,
	 * follows the page link (setting dirty), plays or stops the sound, opens the document or
	 * plays the movie.
	 */
	public void mouseReleaseEvent(int x, int y) {
		LinkObject link = pressedLink;
		pressedLink = null;
		if (link == null || !link.containsPoint(new Point(x, y)))
			return;
		String objectFolder = project.projUtils.getProjectObjectFolder();
		switch (link.getPropertyValueInt("type")) {
		case LinkObject.webType:
			UrlLauncher.open(link.getPropertyValue("link"));
			break;
		case LinkObject.pageType:
			followLink(link.getPropertyValue("link"));
			break;
		case LinkObject.audioType:
			MediaCommander media = viewer.mediaCommander;
			if (media.getForeground() != null && media.getForeground().isPlaying()) {
				media.stopForeground();
				return;
			}
			if (link.getPropertyValue("fadeBkgndAudio") != null && media.getForeground() != null)
				media.getForeground().setBkgndSoundLevel((float) link.getPropertyValueDouble("fadeBkgndAudio"));
			media.startFrontAudio(link.getPropertyValue("fileName"));
			break;
		case LinkObject.rtfType:
			RichTextLaunch.launchRichTextPage(objectFolder + File.separator + link.getPropertyValue("fileName"));
			break;
		case LinkObject.movieType:
			if (BookViewer.timer != null)
				BookViewer.timer.stop();
			playMovie(link);
			if (BookViewer.timer != null && viewer.autoRun)
				BookViewer.timer.start();
			break;
		}
	}

	/**
	 * Follows a page link through the left viewer, keeping the current page in its history.
	 */
	private void followLink(String id) {
		BookViewer left = viewer;
		if (viewer.isRightViewer)
			left = ((FrameHolder) viewer.parent).getLeftBV();
		BookCommander commander = left.bookCommander;
		for (ProjectComponent page : commander.pages) {
			if (id != null && id.equals(page.getPropertyValue("id"))) {
				left.backHistory.push(commander.getCurrentPageID());
				commander.setPageFromId(id);
				if (BookViewer.timer != null && BookViewer.timer.isRunning())
					BookViewer.timer.restart();
				dirty = true;
				return;
			}
		}
	}

	private LinkObject getLinkAt(int x, int y) {
		Point p = new Point(x, y);
		for (int i = links.size() - 1; i >= 0; i--) {
			if (links.get(i).containsPoint(p))
				return links.get(i);
		}
		return null;
	}

	/**
	 * Gathers the links of the current page, those inside its groups, and those of the categories
	 * and project above it that the page shows (see masterObjectsOff and sectionObjectsOff).
	 */
	private void updateLinks() {
		links.clear();
		pressedLink = null;
		ProjectComponent page = getCurrentPage();
		if (page == null)
			return;
		addParentLinks(page.getParent(), !page.getPropertyValueBoolean("masterObjectsOff"),
				!page.getPropertyValueBoolean("sectionObjectsOff"));
		addLinks(page.getPageObjects());
	}

	private void addParentLinks(ProjectComponent parent, boolean masterVisible, boolean sectionVisible) {
		if (parent == null || (parent instanceof Project && !masterVisible))
			return;
		addParentLinks(parent.getParent(), masterVisible & !parent.getPropertyValueBoolean("masterObjectsOff"),
				sectionVisible & !parent.getPropertyValueBoolean("sectionObjectsOff"));
		if ((parent.hasOverlay() || parent instanceof Project) && (sectionVisible || parent instanceof Project))
			addLinks(parent.getPageObjects());
	}

	private void addLinks(List<PageObject> objects) {
		if (objects == null)
			return;
		for (PageObject obj : objects) {
			if (obj instanceof LinkObject)
				links.add((LinkObject) obj);
			else if (obj instanceof GroupObject)
				addLinks(((GroupObject) obj).getGroupObjects());
		}
	}

	/**
	 * The objects of the current page, one a line (shown by the viewer on Shift+F3).
	 */
	public String listObjects() {
		StringBuilder list = new StringBuilder();
		ProjectComponent page = getCurrentPage();
		if (page != null) {
			list.append(page.getName()).append('\n');
			for (PageObject obj : page.getPageObjects())
				list.append(obj.getClass().getSimpleName()).append(": ").append(obj.getPropertyValue("fileName")).append('\n');
		}
		return list.toString();
	}

	/**
	 * The commander cannot be used after this call.
	 */
	public void cleanUp() {
		links.clear();
		pages.clear();
		pressedLink = null;
		project = null;
		viewer = null;
	}
}
