/*
 * Shows how full a project is for the chosen disk type as a horizontal bar, with a popup button
 * for changing the type. The choice is stored in the project's "diskType" property, where an
 * absent value means CD-ROM. setGaugeProject reads that property, sets the scale fields (base,
 * critical, restrict and max) and calls calcProjectSize. calcProjectSize gets an estimate in MB,
 * or in minutes for DVD, and stores it through setGaugeLevel. paintComponent then draws the bar
 * from those shared fields. setGaugeProject must run before calcProjectSize, because that method
 * uses gaugeFile, projUtils and project.
 */
package com.gallarel.framework;

import com.gallarel.model.Category;
import com.gallarel.model.LinkObject;
import com.gallarel.model.Page;
import com.gallarel.model.PageObject;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.ProjectUtils;
import com.gallarel.model.VideoObject;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileUtils;
import com.gallarel.util.Prefs;
import com.gallarel.util.Res;
import com.gallarel.util.Utility;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

@SuppressWarnings("serial")
public class FillGauge extends JPanel implements FillGaugeInterface{
	/**
	 * These four scale fields are replaced by setGaugeProject for each disk type; the units are MB
	 * for the two ROM types and minutes for DVD.
	 */
	private int baseLevel = 40;//MB
	private int maxLevel = 680;//MB
	private int criticalLevel = 600;//MB
	private int currentLevel = 0;//MB
	private File gaugeFile;
	protected ProjectUtils projUtils;
	protected Project project;
	/**
	 * Both false means CD-ROM, and the two flags are never both true.
	 */
	private boolean isDvdRom = false;
	private boolean isDvd = false;
	private int restrictLevel = 640;
	private JButton diskButton;
	private JPopupMenu diskMenu;
	
	/**
	 * These fields are filled by ResourceInjector.inject in the constructor, so they are null
	 * until that call.
	 */
	@InjectedResource(key="FillGauge.textColor")
	private Color textColor;
	@InjectedResource(key="FillGauge.fillColor")
	private Color fillColor;
	@InjectedResource(key="FillGauge.font")
	private Font font;

	public FillGauge() {
		(ResourceInjector.get()).inject(new Object[] { this });
		
		// With a null layout nothing sizes or places the disk button; its size comes from the icon
		// and paintComponent places it at the right edge.
		this.setOpaque(false);
		this.setLayout(null);
		setFont(font);
		
		diskButton = new JButton();
		String iconName = "RG_popup";
		// If the icon fails to load, the button keeps a zero size and cannot be seen, although the
		// gauge still paints.
		try {
			ImageIcon icon = Utility.injectIcon(iconName);
			diskButton.setIcon(icon);
			diskButton.setSize(icon.getIconWidth(),  icon.getIconHeight());
		}
		catch ( Exception exc )  {
			ErrorHandler.handleError(exc, "Unable to load icon resource: " + iconName);
		}
		
		diskButton.setToolTipText("Change disk type/size");
		diskButton.setBorderPainted( false );
		diskButton.setContentAreaFilled( false );
		diskButton.setFocusPainted( false );
		diskButton.setMargin( new Insets( 2, 2, 2, 2 ) );
		diskButton.setRequestFocusEnabled( false );
		diskButton.setFocusable(false);
		diskButton.addMouseListener(new MouseAdapter(){
			public final void mousePressed( MouseEvent me ) {
				// Opens the menu just under the button, overlapping it by one pixel.
				diskMenu.show(FillGauge.this,  diskButton.getX(), diskButton.getY() + diskButton.getHeight() - 1);
			}
		});
		this.add(diskButton);
		
		ActionListener al = new ActionListener(){
			public final void actionPerformed( ActionEvent ae ) {
				// The disk type is read from the menu item's label, so the labels must match the
				// Res strings compared below.
				String type = ((JMenuItem)ae.getSource()).getText();
				if (project != null) {
					String oldType = project.getPropertyValue("diskType");
					// A project without the property counts as CD-ROM, so picking CD-ROM there
					// does not mark the project dirty.
					if (oldType == null)
						oldType = Res.get("Type_CDROM");
					if( !type.equals(oldType) ) {
						project.setPropertyValue("diskType", type);
						Builder.mainDialog.setProjectDirty();
					}
				}	
				if(type.equals(Res.get("Type_DVDROM"))){
					isDvdRom = true;
					isDvd = false;
				}
				else if(type.equals(Res.get("Type_CDROM"))){
					isDvdRom = false;
					isDvd = false;
					if (project != null) {
						// CD-ROM is stored by removing the property, so the value just set above
						// does not stay, and setPopMenu and setGaugeProject both treat a missing
						// property as CD-ROM.
						project.removeProperty("diskType");
					}
				}
				else if(type.equals(Res.get("Type_DVD"))){
					isDvdRom = false;
					isDvd = true;
				}
				// The estimate is recomputed only after setGaugeProject has given the gauge a
				// file, and the flags just set here are then derived again from the project
				// property.
				if(gaugeFile != null) 
					setGaugeProject(project, gaugeFile);
				FillGauge.this.repaint();
			}
		};
		
		ButtonGroup bg = new ButtonGroup();
		diskMenu = new JPopupMenu();
		// Items are added in the order CD-ROM, DVD, DVD-ROM, and setPopMenu selects them by index
		// 0, 1 and 2; the ButtonGroup keeps a single one checked.
		JMenuItem item = diskMenu.add(new JCheckBoxMenuItem(Res.get("Type_CDROM")));
		item.addActionListener(al);
		bg.add(item);
		item.setSelected(true);
		item = diskMenu.add(new JCheckBoxMenuItem(Res.get("Type_DVD")));
		item.addActionListener(al);
		bg.add(item);
		item = diskMenu.add(new JCheckBoxMenuItem(Res.get("Type_DVDROM")));
		item.addActionListener(al);
		bg.add(item);
	}
	
	/**
	 * Only syncs the menu checkmarks with the project and leaves the gauge values alone; an
	 * unknown diskType changes nothing.
	 */
	public void setPopMenu(Project proj) {
		if(proj != null) {
			String diskType = proj.getPropertyValue("diskType");
			if(diskType == null || (diskType != null && diskType.equals(Res.get("Type_CDROM")))){
				((JCheckBoxMenuItem)diskMenu.getComponent(0)).setSelected(true);
			} else if(diskType.equals(Res.get("Type_DVD"))){
				((JCheckBoxMenuItem)diskMenu.getComponent(1)).setSelected(true);
			} else if(diskType.equals(Res.get("Type_DVDROM")))
				((JCheckBoxMenuItem)diskMenu.getComponent(2)).setSelected(true);
		}
	}		

	/**
	 * proj must be non-null, because project.projUtils is read unconditionally below.
	 */
	public void setGaugeProject(Project proj, File objectsFile) {
		isDvdRom = false;
		isDvd = false;
		String diskType = null;
		if (proj != null)
			diskType = proj.getPropertyValue("diskType");
		if(diskType != null) {
			if(diskType.equals(Res.get("Type_DVDROM"))){
				isDvdRom = true;
				isDvd = false;
			} else if(diskType.equals(Res.get("Type_DVD"))){
				isDvdRom = false;
				isDvd = true;
			}
		}
		
		// DVD-ROM scale: 4300 MB max with a warning at 4200; DVD measures minutes with no base;
		// CD-ROM is 680 MB max with a warning at 600.
		if(isDvdRom) {
			baseLevel = 40;//MB
			maxLevel = 4300;//MB
			criticalLevel = 4200;//MB
			restrictLevel = 4300;//MB
		} else if(isDvd) {
			baseLevel = 0;//MB
			maxLevel = 60;//min
			criticalLevel = 55;//min
			restrictLevel = 58;//min
		} else {
			baseLevel = 40;//MB
			maxLevel = 680;//MB
			criticalLevel = 600;//MB
			restrictLevel = 640;//MB
		}
		
		this.project = proj;
		gaugeFile = objectsFile;
		projUtils = project.projUtils;
		calcProjectSize();
	}
	
	/**
	 * Stored with baseLevel added and reported by getGaugeLevel with it taken away; on CD-ROM,
	 * size 100 is stored as 140 and read back as 100.
	 */
	public void setGaugeLevel( int size ) { 
		currentLevel = size + baseLevel;
		this.repaint();
	}
	
	public int getGaugeLevel() {
		return currentLevel - baseLevel; 
	}
	
	public int getRestrictLevel() {
		return this.restrictLevel;
	}
	
	public int getCriticalLevel() { return criticalLevel; }
	
	public void calcProjectSize() {
		// Seconds are turned into whole minutes with a floor of 1, so 59 seconds still shows as 1
		// min.
		if(isDvd) {
			int videoSize = calcVideoSize();
			int durationMin = Math.max(1, videoSize/60);
			setGaugeLevel(durationMin);
			return;
		}
		long length = gaugeFile.length();
		String folderName = projUtils.getProjectObjectFolder();
		String[] exts = Utility.toArray("au,wav,mp3,aif,aiff,mid,midi,m4a,aac,3gp,mov,mpg,mpeg,avi,swf,mp4,dv");
		// binarySearch below requires the extension array to be sorted first.
		Arrays.sort(exts);
		File dir = new File(folderName);
		File[] files;
		if((files = dir.listFiles()) != null){
			for(int i = 0; i<files.length; i++){
				String ext = FileUtils.getExtensionOnly(files[i].getName()).toLowerCase();
				// Counts only media files by extension and skips names starting with flatmovie.,
				// objects. or formatmovie.
				if(Arrays.binarySearch(exts, ext) >= 0 && !files[i].getName().startsWith("flatmovie.") && !files[i].getName().startsWith("objects.") && !files[i].getName().startsWith("formatmovie.")){
					length += files[i].length();
				}
			}
		}
		String quality = Prefs.getInstance().getProperty("imagequality");
		// A missing preference counts as "best", and any other value counts as normal.
		int qLevel = 1;
		if(quality != null)
			qLevel = quality.equals("best") ? 1 : 0;
		// Folder size in bytes + count of pages * estimated_image_size(average 350kb for normal quality)
		int pageCount = countActivePages(project);
		long size ;
		// For example, 20,000,000 bytes and 10 pages at best quality give 27,000,000, which
		// divides to 25 MB, so currentLevel is 65 on CD-ROM.
		int multiplier = (qLevel == 0) ? 350000 : 700000;
		size = length + (pageCount * multiplier);
        setGaugeLevel((int)(size/1048576));
	}
	
	public int calcVideoSize() {
		int duration = 0;
		if(project != null) {
			// With the default 5000 ms and 10 pages: 50 s of slides, plus 9 s of transitions, plus
			// media.
			int slideDuration = 5000; // ms
			if (project.getPropertyValue("preview.SlideDuration") != null)
				slideDuration = project.getPropertyValueInt("preview.SlideDuration");
			int pageCount = countActivePages(project);
			int slidesLength = (slideDuration * pageCount) / 1000; // sec
			int durationInSeconds = slidesLength + (pageCount - 1);// 1sec per transition
			durationInSeconds += scanMediaFiles(project);
			duration = durationInSeconds;
		}
		return duration;
	}
		
	/**
	 * Recurses through non-page components and counts each enabled Page; the children of a Page
	 * are not searched.
	 */
	public int countActivePages(ProjectComponent comp) {
		int pages = 0;
		for (ProjectComponent comp2 : comp.subComponents) {
			if (comp2 instanceof Page) {
				if (comp2.isEnabled())
					pages++;
			} else
				pages += countActivePages(comp2);
		}
		return pages;
	}

	/**
	 * Categories are searched recursively, and every other component is scanned for narration,
	 * video objects and movie-type links.
	 */
	private int scanMediaFiles(ProjectComponent comp) {
		int total = 0;
		for (ProjectComponent comp2 : comp.subComponents) {
			if (comp2 instanceof Category)
				total += scanMediaFiles(comp2);
			else {
				String snd = comp2.getPropertyValue("pageNarration");
				if(snd != null)
					total+= checkMediaFile(snd)/1000; 
				List<PageObject> objs = comp2.getPageObjects();
				if(objs != null) {
					for(PageObject obj: objs){
						if (obj instanceof VideoObject)
							total += checkMediaFile(obj.getPropertyValue("fileName"));
						else if (obj instanceof LinkObject) {
							int linkType = obj.getPropertyValueInt("type");
							if (linkType == LinkObject.movieType) 
								total += checkMediaFile(obj.getPropertyValue("fileName"));
						}
					}
				}
			}
		}
		return total;
	}
	
	/**
	 * Resolves the name against the project object folder, and any exception goes to ErrorHandler
	 * instead of propagating.
	 */
	private int checkMediaFile(String mediaFile) {
		int length = 0;
		try{
			String folderName = projUtils.getProjectObjectFolder();
			File fin = new File(folderName, mediaFile);
			if(fin.exists()){
				Utility.isQuickTimeInstalled();
			}
		}
		catch(Exception exc){
			ErrorHandler.handleError(exc);
		}
		return length;
	}
	
	/**
	 * Scales units to pixels with x1 and leaves 65 px on the right for the label and button. It
	 * paints white up to criticalLevel, then fillColor over the base portion and the current level
	 * capped at critical, then red beyond critical, capped at maxLevel.
	 */
	@Override
	public void paintComponent(Graphics gra){
		super.paintComponent(gra);
		Rectangle r = getBounds();
		r.setBounds(0, 0, r.width, r.height);
		int barMultiplier = 50;
		int barAdd = 15;
		int sx = r.width - diskButton.getWidth() - 2;
		diskButton.setLocation(sx, 1);
		boolean isCritical = false;
		// For example, a 400 px width on CD-ROM gives x1 = 335/680 ≈ 0.49, which puts the critical
		// mark at about 295 px.
		double x1 = (double)(r.width - barMultiplier - barAdd)/(double)maxLevel;
		
		int sx2 = r.x;
		int sy2 = r.y + 1;
		int ex2 = r.height - 1;
		int bx2 = (int)((double)baseLevel * x1);
		gra.setColor(Color.WHITE);
		gra.fillRect(0, 0, (int)((double)criticalLevel * x1), r.height);
		gra.setColor(fillColor);
		gra.fillRect(sx2, sy2, bx2, ex2);

		if(currentLevel > baseLevel){
			int cx1 = currentLevel;
		
			if(cx1 > criticalLevel){
				cx1 = criticalLevel;
				isCritical = true;
			}
			int cx2 = (int)((double)(cx1 - baseLevel) * x1);
			gra.fillRect(sx2 + bx2, sy2, cx2, ex2);
			
			if(isCritical){
				gra.setColor(Color.red);
				int rx2 = (int)((double)(currentLevel - criticalLevel) * x1);
				if(currentLevel > maxLevel)
					rx2 = (int)((double)(maxLevel - criticalLevel) * x1);
				gra.fillRect(sx2 + bx2 + cx2, sy2, rx2, ex2);
			}
		}
		
		gra.setColor(textColor);

		int p = 4;
		
		// Tick marks sit at a quarter, a half and three quarters of the way to critical, with the
		// half tick taller, followed by a full-height line at critical.
		int bx = (int)((double)criticalLevel * x1);
		int x4 = r.x + (bx/p);
		gra.drawLine(x4, sy2 + 7, x4, ex2);
		x4 = r.x + ((bx/(p/2)));
		gra.drawLine(x4, sy2 + 4, x4, ex2);
		x4 = r.x + ((bx/p) * 3);
		gra.drawLine(x4, sy2 + 7, x4, ex2);
		
		x4 = r.x + (int)((double)criticalLevel * x1);
		gra.drawLine(x4, sy2, x4, ex2);
		
		FontMetrics fm = gra.getFontMetrics();
		String diskLabel = Res.get("Type_CDROM");
		int len;
		if(isDvdRom){
			// Integer division drops the last two digits, so 4200 becomes 42 and then 4.2, shown
			// as "4.2GB".
			int mbval = criticalLevel/100;
			float mbTen = (float)mbval/(float)10;
			String val = mbTen + "GB";
			len = fm.stringWidth(val);
			gra.drawString(val, x4 - len - 1, ex2 - 1);
			diskLabel = Res.get("Type_DVDROM");
		}
		else if(isDvd){
			int mbval = criticalLevel;
			String val = mbval + "min";
			len = fm.stringWidth(val);
			gra.drawString(val, x4 - len - 1, ex2 - 1);
			diskLabel = Res.get("Type_DVD");
		}
		else {
			String val = criticalLevel + "MB";
			len = fm.stringWidth(val);
			// The CD-ROM label sits 6 px higher than the DVD labels and is not shifted the extra
			// pixel left.
			gra.drawString(val, x4 - len, ex2 - 7);
		}
		len = fm.stringWidth(diskLabel);
		// The disk-type name is right-aligned just left of the button position worked out at the
		// top of this method.
		gra.drawString(diskLabel, sx - len - 1, ex2 - 1);
	}
		
}
