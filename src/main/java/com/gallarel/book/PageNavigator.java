/*
 * Tracks a book view's position in the flattened list of a project's enabled pages and handles
 * clicks on the current page's link hotspots. load builds the page array and start index.
 * previous, next and goToPage only move the index, so updateCurrentPage must then be called to
 * rebuild objectList. objectList is the hit-test list read by the press, release, tooltip and type
 * lookups and by playPageMovies. In paired mode a left and a right view each own a navigator, step
 * two pages at a time, and the right view sits one index ahead. releaseAt dispatches by link type
 * to URLs, page jumps, audio, files or movies.
 */
package com.gallarel.book;

import com.gallarel.platform.MediaLauncher;
import com.gallarel.platform.UrlLauncher;
import com.gallarel.util.ErrorReporter;
import com.gallarel.util.FileNames;
import com.gallarel.util.Messages;

import java.awt.Point;
import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

import quicktime.util.QTUtils;

public class PageNavigator 
{

	private BookView view;
	
	/**
	 * Scratch list filled by collectPages during load, then copied into pages.
	 */
	private Vector pageList;
	private com.gallarel.model.ProjectComponent[] pages;
	
	private com.gallarel.model.Project project;
	/**
	 * In paired mode this may sit at -1 or pages.length, which updateCurrentPage treats as an
	 * empty page.
	 */
	private int index;
	
	public boolean noPages;
	private com.gallarel.model.ProjectComponent currentPage;
	/**
	 * Links in the order updateCurrentPage adds them: own links, links inside groups, then
	 * inherited ones.
	 */
	private List objectList;
	/**
	 * Object under the last press, which releaseAt checks against the release point.
	 */
	private com.gallarel.model.PageObject hoveredObject;

	public boolean pageChanged;
	
	private com.gallarel.model.ProjectUtils modelUtil;
	
	private Border border;
	public Boolean pairedPages;

	public PageNavigator(BookView view)
	{
		pageChanged = false;
		border = BorderFactory.createRaisedBevelBorder();
		pairedPages = false;
		this.view = view;
		pageList = new Vector();
	}
	
	public final void load(com.gallarel.model.Project project)
	{
		this.project = project;
		this.noPages = false;
		// Clearing first lets load run again for another project.
		pageList.clear();
		modelUtil = project.projUtils;
		collectPages((com.gallarel.model.ProjectComponent) project);
		
		// if there are no pages to be displayed, the function fails.
		if (pageList.isEmpty())
		{
			noPages = true;
			return;
		}
		
		pages = new com.gallarel.model.ProjectComponent[pageList.size()];
		pageList.copyInto(pages);
		currentPage = pages[0];
		// Climbs from the first page to the root of its ancestor chain.
		while (currentPage != null && currentPage.getParent() != null)
		{
			currentPage = currentPage.getParent(); 
		}
		
		// the right-hand view starts on the second page
		index = view.rightPage ? 1 : 0;
		updateCurrentPage();
	}
	
	/**
	 * Depth-first walk in document order: a disabled component hides its whole subtree, categories
	 * are descended into, and pages are appended.
	 */
	private void collectPages(com.gallarel.model.ProjectComponent parent)
	{
		for (com.gallarel.model.ProjectComponent page : parent.getSubComponents())
		{
			if (page.isEnabled())
			{
				if (page instanceof com.gallarel.model.Category)
				{
					collectPages(page);
				}

				if (page instanceof com.gallarel.model.Page)
				{
					pageList.add(page);
				}
			}
		}
	}
	
	/**
	 * Returns null when index is outside pages, as at the paired-mode ends.
	 */
	public final String getCurrentPageId()
	{
		String id = null;
		if (index < pages.length && index >= 0)
		{
			com.gallarel.model.ProjectComponent page = pages[index];
			id = page.getPropertyValue("id");
		}
		return(id);
	}
	
	/**
	 * Whether or not the music should be muted for this page 
	 * 
	 * @return true when music should not be played on this page
	 */
	public final boolean isMusicMuted()
	{
		// Rebuilds objectList as a side effect; an index out of range counts as not muted.
		com.gallarel.model.ProjectComponent page = updateCurrentPage();
		return(page != null && ((com.gallarel.model.Page)page)
				.getPropertyValueBoolean("muteMusic"));
	}
	
	public final com.gallarel.model.ProjectComponent updateCurrentPage()
	{
		// Paired views get the bevel border while on a page; an out-of-range index removes it.
		if (this.pairedPages)
		{
			view.pagePanel.setBorder(border);
		}
		
		if (index < pages.length && index >= 0)
		{
			if(this.hoveredObject != null)
			{
				this.hoveredObject = null;
			}
			
			if(this.objectList != null)
			{
				this.objectList.clear();
			}

			objectList = null;
			objectList = new Vector();
			com.gallarel.model.ProjectComponent page = pages[index];
			for (com.gallarel.model.PageObject obj : page.getPageObjects())
			{
				if (obj instanceof com.gallarel.model.LinkObject)
				{
					objectList.add(obj);
				}
				else if (obj instanceof com.gallarel.model.GroupObject)
				{
					collectGroupObjects((com.gallarel.model.GroupObject)obj);
				}
			}
			
			// The page's own off flags decide whether master (project) and section (ancestor)
			// links are inherited.
			collectInheritedObjects(pages[index].getParent(), 
					!pages[index].getPropertyValueBoolean("masterObjectsOff"),
					!pages[index].getPropertyValueBoolean("sectionObjectsOff"));
			
			return(pages[index]);
		}
		else
		{
			view.pagePanel.setBorder(null);
			return(null);
		}
	}
	
	public final void previous()
	{
		// Paired stepping goes back two and wraps past the start: with 6 pages the left view goes
		// from -1 to -3 and wraps to 5, and the right view goes from 0 to -2 and wraps to 6. From
		// 1, the left view stops at -1.
		if (this.pairedPages)
		{
			index -= 2;
			if (index < 0)
			{
				if (pages.length%2 == 0)
				{
					if (view.rightPage)
					{
						index = pages.length;
						return;
					}
			
					if (index < -1)
					{
						index = pages.length - 1;
						return;
					}
				}
				else
				{
					// With 5 pages the right view wraps from -2 to 4 and the left view from -3 to
					// 3.
					if (view.rightPage)
					{
						index = pages.length - 1;
						return;
					}
				
					if (index < -1)
					{
						index = pages.length - 2;
						return;
					}
				}
			}
		}
		else
		{
			// Single-page stepping wraps from 0 to the last page.
			--index;
			if (index < 0)
			{
				index = pages.length - 1;
			}
		}
	}
	
	public final void next()
	{
		if (this.pairedPages)
		{
			// An index equal to pages.length is kept as an empty right page and only beyond it
			// wraps: with 6 pages the left view goes 5, 7, then -1 and the right view wraps to 0;
			// with 5 pages the left view wraps to 1.
			index += 2;
			if (index > pages.length)
			{
				if (pages.length%2 == 0)
				{
					if (view.rightPage)
					{
						index = 0;
						return;
					}
					
					index = -1;
					return;
				}
				else
				{
					if (view.rightPage)
					{
						index = 0;
						return;
					}
					
					index = 1;
					return;
				}
			}
		}
		else
		{
			// Single-page stepping wraps past the last page to 0.
			++index;
			if (index > pages.length - 1)
			{
				index = 0;
			}
		}
	}
	
	private boolean followLink(String id)
	{
		// Links are resolved through the left view's navigator, reached through the host from a
		// right view.
		PageNavigator navigator = this;
		
		// use the navigator of the left-hand page
		while(navigator.view.rightPage)
		{
			navigator = ((BookHost)navigator.view.host).getLeftView().navigator;
		}
		
		// push current page to the history stack
		navigator.view.history.push(navigator.getCurrentPageId());
		
		// The current id was pushed before this search, so history grows even when no page matches
		// and false is returned.
		for (int i = 0; i < navigator.pages.length; ++i)
		{
			com.gallarel.model.ProjectComponent page = navigator.pages[i];
			String pageId = page.getPropertyValue("id");
			if (pageId != null && pageId.equals(id))
			{
				navigator.goToPage(pageId);
				return(true);
			}
		}
		
		return(false);
	}
	
	/**
	 * Flattens nested groups, keeping only link objects.
	 */
	private void collectGroupObjects(com.gallarel.model.GroupObject group)
	{
		for (com.gallarel.model.PageObject obj : group.getGroupObjects())
		{
			if (obj instanceof com.gallarel.model.GroupObject)
			{
				collectGroupObjects((com.gallarel.model.GroupObject)obj);
			}
			else if (obj instanceof com.gallarel.model.LinkObject)
			{
				objectList.add(obj);
			}
		}
	}
	
	private void collectInheritedObjects(com.gallarel.model.ProjectComponent page,
									boolean masterOn,
									boolean sectionOn)
	{
		// Walks up from the page's parent; reaching the project stops the walk unless master links
		// are on.
		while (page != null && (!(page instanceof com.gallarel.model.Project) || masterOn))
		{
			if (page instanceof com.gallarel.model.Project || sectionOn)
			{
				// Non-project ancestors contribute only when they have an overlay; the project
				// contributes whenever reached.
				if ((page.hasOverlay() || page instanceof com.gallarel.model.Project) && page.getPageObjects() != null)
				{
					for (com.gallarel.model.PageObject obj : page.getPageObjects())
					{
						if (obj instanceof com.gallarel.model.LinkObject)
						{
							objectList.add(obj);
						}
					}
				}
			}
			
			// An off flag at any level stays off for every level above it: a section with
			// masterObjectsOff hides the project's links from pages below it.
			sectionOn = sectionOn & !page.getPropertyValueBoolean("sectionObjectsOff");
			masterOn = masterOn & !page.getPropertyValueBoolean("masterObjectsOff");
			
			page = page.getParent();
		}
	}
	
	/**
	 * Lists audio links placed directly on the current page, not in groups or inherited; empty
	 * when index is out of range.
	 */
	public final List getRecordings()
	{
		List fields = new Vector();
		if (index < pages.length && index >= 0)
		{
			com.gallarel.model.ProjectComponent page = pages[index];
			for (Iterator iter = page.getPageObjects().iterator(); iter.hasNext();)
			{
				com.gallarel.model.PageObject obj = (com.gallarel.model.PageObject)iter.next();
				if (obj instanceof com.gallarel.model.LinkObject && obj.getPropertyValueInt("type") == com.gallarel.model.LinkObject.audioType)
				{
					fields.add((com.gallarel.model.LinkObject)obj);
				}
			}
		}
		return(fields);
	}
	
	
	public final int getObjectTypeAt(int x, int y)
	{
		Point p = new Point(x,y);
		// Scans from the end so the last-added object containing the point wins; 0 means no object
		// there.
		for (int i = objectList.size() - 1; i >= 0; --i)
		{
			com.gallarel.model.PageObject obj = (com.gallarel.model.PageObject)objectList.get(i);
			if (obj.containsPoint(p))
			{
				return(obj.getPropertyValueInt("type"));
			}
		}
		return(0);
	}
	
	private String getPageTitle(String id)
	{
		for (int i = 0; i < pages.length; ++i)
		{
			com.gallarel.model.ProjectComponent page = pages[i];
			String pageId = page.getPropertyValue("id");
			if (pageId != null && pageId.equals(id))
			{
				return(page.getName());
			}
		}
		
		return(null);
	}
	
	public final String getTooltipAt(int x, int y)
	{
		Point p = new Point(x,y);
		// Scans forward, unlike the press and type lookups; a hit with no tooltip and another link
		// type falls through to later objects.
		for (int i = 0; i < objectList.size(); ++i)
		{
			com.gallarel.model.PageObject obj = (com.gallarel.model.PageObject)objectList.get(i);
			if (obj.containsPoint(p))
			{
				if (obj instanceof com.gallarel.model.LinkObject)
				{
					String tip = obj.getPropertyValue("tooltip");
					if (tip != null)
					{
						return(tip);
					}
					
					int type = obj.getPropertyValueInt(HotspotKeys.LINK_TYPE);
					// Type 1 shows the link target itself; type 2 shows the page-link message and
					// the target page's name.
					if (type == 1)
					{
						String gotoPageId = obj.getPropertyValue(HotspotKeys.LINK_TARGET);
						return(gotoPageId);
					}
					
					else if (type == 2)
					{
						String pageId = obj.getPropertyValue(HotspotKeys.LINK_TARGET);
						return(Messages.getString("PageLinkTip") + " " + getPageTitle(pageId));
					}
				}
			}
		}
		return(null);
	}
	
	public final void pressAt(int x, int y)
	{
		Point p  = new Point(x,y);
		// Cleared first so a press outside every object cancels an earlier one.
		this.hoveredObject = null;

		for (int i = objectList.size() - 1; i >= 0; --i)
		{
			com.gallarel.model.PageObject obj = (com.gallarel.model.PageObject)objectList.get(i);
			if (obj.containsPoint(p))
			{
				hoveredObject = obj;
				
				break;
			}
		}
	}
	
	public final void releaseAt(int x, int y)
	{
		Point p = new Point(x,y);
		
		if(this.hoveredObject == null)
		{
			return;
		}
		// Acts only when the release lands inside the pressed object, so press and release
		// together make a click.
		if (this.hoveredObject.containsPoint(p))
		{
			if (this.hoveredObject instanceof com.gallarel.model.LinkObject)
			{
				com.gallarel.model.LinkObject back = (com.gallarel.model.LinkObject)this.hoveredObject;
				int type = back.getPropertyValueInt(HotspotKeys.LINK_TYPE);
				// Type 1 opens the target URL, then leaves full screen.
				if (type == 1)
				{
					String url = back.getPropertyValue(HotspotKeys.LINK_TARGET);
					
					UrlLauncher.open(url);
					
					if(view.fullScreen)
					{
						view.screenManager.leaveFullScreen();
					}
					
				}
				
				else if (type == 2)
				{
					// Type 2 jumps via followLink; when the page exists, a running page timer
					// restarts and pageChanged is set.
					String pageId = back.getPropertyValue(HotspotKeys.LINK_TARGET);
					if (this.followLink(pageId))
					{
						if(BookView.pageTimer != null && BookView.pageTimer.isRunning())
						{
							BookView.pageTimer.restart();
						}
						this.pageChanged =true;
					}
				}
				
				else if (type == 3)
				{
					// Type 3 toggles: if the current audio page is active, the click only stops
					// it. Otherwise it stops any movie, fades the previous audio page by
					// fadeBkgndAudio (0 when unset) and plays the file.
					if(BookView.pageTimer!=null)
					{
						BookView.pageTimer.stop();
					}
					String audioName = back.getPropertyValue("fileName");
					BookPage page = view.media.getCurrentAudio();
					if (page != null && page.active)
					{
						view.media.stopAudio();
						return;
					}
					
					float fadeOut = 0f; 
					
					// see if there's a fadeout for the background audio
					if (back.getPropertyValue("fadeBkgndAudio") != null)
					{
						fadeOut = (float)back.getPropertyValueDouble("fadeBkgndAudio");
					}
					
					// stop a running movie
					MoviePlayer moviePlayer = view.media.getCurrentMovie();
					if (moviePlayer != null && moviePlayer.playing)
					{
						this.view.media.stopMovie();
					}
					
					if (page != null)
					{
						page.fadeOut(fadeOut);
					}
					view.media.playAudio(audioName);
					return;
				}
				
				else if (type == 4)
				{
					String extUrl = back.getPropertyValue("fileName");
					MediaLauncher.openFile(this.modelUtil.getProjectObjectFolder() + File.separatorChar + extUrl);
					
					if(view.fullScreen)
					{
						view.screenManager.leaveFullScreen();
					}
				}
				else if (type == 5)
				{
					String movieName = back.getPropertyValue("fileName");
					
					// Music is faded first unless audio is closed, the page mutes music or no
					// music player exists; then audio, movie and page timer stop before the player
					// runs.
					float fadeOut = (float)back.getPropertyValueDouble("fadeBkgndAudio");
					Boolean mute = back.getPropertyValueBoolean("muteMovieAudio");
					
					boolean fCloseAudio = this.view.media.closeAudio;
					
					if (!fCloseAudio && !this.isMusicMuted() && view.media.getMusicPlayer() != null)
					{
						this.view.media.getMusicPlayer().fadeTo(fadeOut);
					}
					
					BookPage page = view.media.getCurrentAudio();
					if (page != null && page.active)
					{
						view.media.stopAudio();
					}
					
					// stop a running movie
					MoviePlayer moviePlayer = view.media.getCurrentMovie();
					if (moviePlayer != null && moviePlayer.playing)
					{
						this.view.media.stopMovie();
					}
					
					if(BookView.pageTimer != null)
					{
						BookView.pageTimer.stop();
					}
					MediaLauncher.playMovie(this.view.owner.getWindow(), this.modelUtil.getProjectObjectFolder() + File.separatorChar + movieName,
							false, mute.booleanValue());
					
					// restore the music after the player closes
					if (!fCloseAudio && !this.isMusicMuted())
					{
						this.view.resumeMusic();
					}
					// The page timer stopped above restarts after the movie.
					if(BookView.pageTimer != null)
					{
						BookView.pageTimer.start();
					}
					try
					{
						Thread.sleep(10L);
					}
					catch (Exception e) 
					{
					}
					
					QTUtils.reclaimMemory();
					
				}
			}
		}
	}
	
	public final void goToPage(String pageId)
	{
		// An id that matches no page leaves index unchanged.
		for (int i = 0; i < pages.length; ++i)
		{
			com.gallarel.model.ProjectComponent page = pages[i];
			String id = page.getPropertyValue("id");
			if (id != null && id.equals(pageId))
			{
				index = i;
				break;
			}
		}
		
		if(this.pairedPages)
		{
			if(!this.view.rightPage)
			{
				// The left view keeps odd indices: a target at 4 or 3 puts the left navigator at 3
				// and the right one at 4.
				if(index%2 == 0)
					--index;
				if(this.view.host != null && ((BookHost)this.view.host).getRightView()!=null
						&& ((BookHost)this.view.host).getRightView().navigator!=null)
				{
					((BookHost)this.view.host).getRightView().navigator.index = index+1;
					return;
				}
			}
			else if(this.view.host != null)
			{
				// A right view ignores the found index and sits one past the left navigator's
				// index.
				this.index = ((BookHost)this.view.host).getLeftView().navigator.index+1;
			}
				
		}
	}
	
	// plays the movies of the current page's hotspots
	public final void playPageMovies()
	{
		
		// Plays each type 5 link from last to first, fading and resuming music around each as
		// releaseAt does.
		for(int i = (objectList.size() -1); i>=0; --i)
		{
			com.gallarel.model.PageObject obj = (com.gallarel.model.PageObject)objectList.get(i);
			if (obj instanceof com.gallarel.model.LinkObject)
			{
				int type = obj.getPropertyValueInt("type");
				if(type == 5)
				{
					String movieName = obj.getPropertyValue("fileName");
					boolean fCloseAudio = this.view.media.closeAudio;
					
					if (!fCloseAudio && !this.isMusicMuted())
					{
						float fadeOut = (float)obj.getPropertyValueDouble("fadeBkgndAudio");
						if((this.view.media.getMusicPlayer() != null))
							this.view.media.getMusicPlayer().fadeTo(fadeOut);
					}
					MediaLauncher.playMovie(this.view.owner.getWindow(), this.modelUtil.getProjectObjectFolder() + File.separatorChar + movieName,
							this.view.fullScreen, obj.getPropertyValueBoolean("muteMovieAudio"));
					
					// restore the music after the player closes
					if (!fCloseAudio && !this.isMusicMuted())
					{
						this.view.resumeMusic();
					}
					
					try
					{
						Thread.sleep(10L);
					}
					catch (Exception e) 
					{
					}
					
					QTUtils.reclaimMemory();
					
				}
			}
		}
		

	}
	
	public final String getAudioFileNames()
	{
		// Each name is followed by a newline, so links named a and b give "a\nb\n"; only the
		// page's own links are read.
		StringBuffer audioFileNames = new StringBuffer("");
		com.gallarel.model.ProjectComponent page = pages[index];
		

		for (Iterator iter = page.getPageObjects().iterator(); iter.hasNext();)
		{
			com.gallarel.model.PageObject obj = (com.gallarel.model.PageObject)iter.next();
			
			if(obj instanceof com.gallarel.model.LinkObject && obj.getPropertyValueInt("type") == com.gallarel.model.LinkObject.audioType)
			{
				String audio = obj.getPropertyValue("fileName");
				audioFileNames.append(audio+"\n");
			}
		}

		return(audioFileNames.toString());
	}
	
	public final void dispose()
	{
		// Drops references to view, pages and model; the navigator cannot be used afterwards.
		objectList = null;
		
		pages = null;
		view = null;
		pageList = null;
		project = null;
		
		modelUtil = null;
		currentPage = null;
	}

	/**
	 * Leaves every field at its default, including a null view, page list and pairedPages.
	 */
	public PageNavigator() {}

	//	Use Navigation Template Set of Components [Static Utility Method]
	public static void installNavigationSet(com.gallarel.model.Project project, String navSet)
	{
		String currentNavDir = project.projUtils.getProjectNavigationFolder();
		
		try
		{
			File dir = new File(currentNavDir);
			// Deletes each entry directly inside the navigation folder; File.delete removes a
			// subfolder only when it is empty.
			File[] content = dir.listFiles();
			if (content != null)
			{
				for (int i = 0; i < content.length; ++i)
				{
					File f = content[i];
					f.delete();
				}
			}
		}
		catch (Throwable t)
		{
			// Any failure while clearing falls back to the default navigation set.
			ErrorReporter.logThrowable(t);
			navSet = null;
		}

		// A null set also selects the default set under the components folder's Navigation
		// directory.
		if (navSet == null)
		{
			navSet = Messages.getString("ComponentsDir")
						+ File.separator
						+ "Navigation"
						+ File.separator
						+ Messages.getString("NavDefaultSetDir");
		}
		FileNames.copyDirectory(navSet, currentNavDir);
	}
}
