/*
 * Abstract Swing panel that shows the link attached to the selected page object, along with the
 * background music and narration settings of the current page, and writes the user's changes back
 * as page properties. A subclass lays out the shared widgets in jbInit, which the constructor
 * calls after resource injection. setCurrentPage resets the link area and refreshes the audio
 * controls from the page. setSelectedObject fills the link labels and remembers the link for the
 * edit button. actionPerformed turns each click into a commander call or a property change, marks
 * the project dirty whenever a property changes, and always ends by asking the commander to
 * refresh the music panel.
 */
package com.gallarel.framework.ui.ccControls;

import com.gallarel.framework.AppCommander;
import com.gallarel.framework.Builder;
import com.gallarel.model.Category;
import com.gallarel.model.LinkObject;
import com.gallarel.model.PageObject;
import com.gallarel.model.ProjectComponent;
import com.gallarel.ui.actions.ActionFactory;
import com.gallarel.ui.actions.AddMusicAction;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.Res;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

public abstract class LinksControls extends JPanel implements LinksEditInterface, ActionListener {
	protected JButton movieBtn  = new JButton();
	protected JButton audioBtn  = new JButton();
	protected JButton fileBtn   = new JButton();
	protected JButton webBtn    = new JButton();
	protected JButton pageBtn   = new JButton();

	protected JLabel  linkTypeLbl = new JLabel();
	protected JLabel  linkDataLbl = new JLabel();

	protected JButton editBtn   = new JButton();
	protected JButton removeLinkBtn = new JButton();

	protected JButton addMusicBtn = new JButton();
	protected JButton removeMusicBtn = new JButton();
	protected JCheckBox loopCheckBox = new JCheckBox();
	protected JCheckBox muteCheckBox = new JCheckBox();
	protected JLabel musicName = new JLabel();
	
	// Narration
	protected JButton addNarrBtn = new JButton();
	protected JButton removeNarrBtn = new JButton();
	protected JCheckBox fadeNarrCheckBox = new JCheckBox();
	protected JCheckBox muteNarrCheckBox = new JCheckBox();
	protected JLabel narrName = new JLabel();
	
	/**
	 * Last LinkObject passed to setSelectedObject; it is not cleared when a null or non-link
	 * object is selected, so the enabled state of the edit button, not this field, tells whether
	 * it is current.
	 */
	protected LinkObject currObj;

	/**
	 * Injected by the constructor before jbInit runs; setCurrentPage also uses it to restore the
	 * music name colour after a gray inherited name.
	 */
	@InjectedResource(key="CCLinksEdit.panelTextColor") protected Color panelTextColor;
	@InjectedResource(key="CCLinksEdit.labelFont")  protected Font labelFont;
	@InjectedResource(key="controlPanel.fieldBorder")  protected Color panelFieldBorder;

	/**
	 * Implemented by subclasses to build and arrange the widgets above; it is called from this
	 * constructor, so it runs before any subclass field initialisers.
	 */
	protected abstract void jbInit() throws Exception;

    public LinksControls () {
        // Injection must come first so the annotated colour and font fields are set when jbInit
        // uses them; a failure in jbInit is reported and the panel is still constructed.
        ResourceInjector.get().inject(true, new Object[]{this});
  		try {
         jbInit();
  		} catch(Exception ex) {
  			ErrorHandler.handleError(ex);
  		}

    }

  //Respond to action events on buttons
	public void actionPerformed(ActionEvent e) {
		AppCommander commander = Builder.mainDialog.getCommander();
	    Object source = e.getSource();

	    // The link buttons act on currObj, which setSelectedObject keeps in step with the enabled
	    // state of these buttons.
	    if (source == editBtn) {
	         commander.doEditLinkObject(currObj);
	    }
	    else if (source == removeLinkBtn) {
	         commander.deleteSelectedObject();
	    }

	    // pc is dereferenced below without a null check, so the audio controls must only be
	    // enabled while a page is current, as setCurrentPage arranges.
	    ProjectComponent pc = Builder.mainDialog.getCanvas().getCurrentRendering();
	    if (source == this.addNarrBtn) {
		    	Builder.mainDialog.getCommander().doPageProperties();
	    }
	    else if (source == this.fadeNarrCheckBox) {
	    		// The fade level is stored as 30%; unchecking removes the property rather than
	    		// storing zero, and setCurrentPage checks the box for any positive level.
	    		if (this.fadeNarrCheckBox.isSelected())
	    			pc.setPropertyValueDouble("fadeBkgndAudio", 0.30000001192092896); // 30%
	    		else 
	    			pc.removeProperty("fadeBkgndAudio");
	    		
	    		Builder.mainDialog.setProjectDirty();
	    }
	    else if (source == this.muteNarrCheckBox) {
	    		// Flags are removed instead of set false, so an unmuted page carries no property;
	    		// loop below is the exception and is always written.
	    		if (this.muteNarrCheckBox.isSelected()) 
	    			pc.setPropertyValueBoolean("narrationOff",true);
	    		else 
	    			pc.removeProperty("narrationOff");

	    		Builder.mainDialog.setProjectDirty();
	    }
	    else if (source == this.muteCheckBox) {
	    		if (this.muteCheckBox.isSelected()) 
	    			pc.setPropertyValueBoolean("muteMusic",true);
	    		else 
	    			pc.removeProperty("muteMusic");

	    		Builder.mainDialog.setProjectDirty();
	    }
	    else if (source == this.addMusicBtn) {
	    		ActionFactory.getAction(AddMusicAction.class).doAction();
	    }
	    else if (source == this.removeMusicBtn) {
	    		// The sound and its stored name are dropped together; the button is disabled at
	    		// once since this page has nothing left to remove.
	    		pc.removeProperty("backgroundSound");
	    		pc.removeProperty("backgroundSoundName");
	    		this.removeMusicBtn.setEnabled(false);
	    		Builder.mainDialog.setProjectDirty();
	    }
	    else if (source == this.removeNarrBtn) {
	    		// Removing narration also drops fadeBkgndAudio, so the fade box reads unchecked at
	    		// the next refresh.
	    		pc.removeProperty("pageNarration");
	    		pc.removeProperty("originalFile");
	    		pc.removeProperty("fadeBkgndAudio");
	    		this.removeNarrBtn.setEnabled(false);
	    		Builder.mainDialog.setProjectDirty();
	    }
	    else if (source == this.loopCheckBox) {
	    		pc.setPropertyValueBoolean("loop", this.loopCheckBox.isSelected());
	    		Builder.mainDialog.setProjectDirty();
	    }
	    
	    // Runs after every event, including the link buttons, so the audio widgets are refreshed
	    // whatever was clicked.
	    Builder.mainDialog.getCommander().updateMusicPanel();
	}

	/**
	 * Returns true only for a LinkObject on an unlocked current page, the same value that enables
	 * the edit and remove buttons.
	 */
	public boolean setSelectedObject(PageObject pgo) {
		// Without a current page the link buttons stay disabled
		boolean pageLocked = true;
	    if (Builder.mainDialog.getCanvas().getCurrentRendering()!=null)
           pageLocked = Builder.mainDialog.getCanvas().getCurrentRendering().isLocked();

	    boolean enable = (pgo!=null && pgo instanceof LinkObject) && !pageLocked;

	    if (pgo!=null && pgo instanceof LinkObject) {
	    	   currObj = (LinkObject)pgo;
	    }

	    editBtn.setEnabled(enable);
	    removeLinkBtn.setEnabled(enable);

	    if (pgo==null) {
	    		this.linkTypeLbl.setText(Res.get("mixpanel.links.label.link"));
	    		this.linkDataLbl.setText("");
	    }
	    else {
	    		// Page names are looked up from one level above the object's parent component when
	    		// that level exists, otherwise from the parent itself.
	    		ProjectComponent pc = pgo.getParentComponent();
	    	    if (pc!=null && pc.getParent()!=null) 
	    	    		pc = pc.getParent();

	    		String linkVal = pgo.getPropertyValue("link");
	    		// Types 2 to 5 pick the page, audio, file and video labels; any other value falls
	    		// through to the web label. Only page links turn the stored id into a name: type 2
	    		// with link "7" shows the name of the sub-component whose id is "7", or no text if
	    		// none matches.
	    		int linkType = pgo.getPropertyValueInt("type");

	    		if (linkType==2) { // Page
	    			this.linkTypeLbl.setText(Res.get("mixpanel.links.label.page"));
	    			this.linkDataLbl.setText(this.findNameById(pc, linkVal));
	    		}
	    		else if (linkType==3) { // Audio
	    			this.linkTypeLbl.setText(Res.get("mixpanel.links.label.audio"));
	    			this.linkDataLbl.setText(linkVal);
	    		}
	    		else if (linkType==4) { // File
	    			this.linkTypeLbl.setText(Res.get("mixpanel.links.label.file"));
	    			this.linkDataLbl.setText(linkVal);
	    		}
	    		else if (linkType==5) { // Video
	    			this.linkTypeLbl.setText(Res.get("mixpanel.links.label.video"));
	    			this.linkDataLbl.setText(linkVal);
	    		}
	    		else { // Internet
	    			this.linkTypeLbl.setText(Res.get("mixpanel.links.label.web"));
	    			this.linkDataLbl.setText(linkVal);
	    		}
	    }	    
	    
	    return enable;
	}

	public void setCurrentPage(ProjectComponent pc) {
		// Clears the link area first: a null selection resets the labels and disables the link
		// buttons.
		this.setSelectedObject(null);
		
		// Music
		boolean enabled = true;
	    // A missing or locked page disables the add and checkbox controls; both remove buttons
	    // always start disabled and are re-enabled below only when there is something to remove.
	    if (pc==null || (pc!=null && pc.isLocked()))
	    		enabled=false;
	    
 		this.addMusicBtn.setEnabled(enabled);
 		this.muteCheckBox.setEnabled(enabled);
 		this.loopCheckBox.setEnabled(enabled);
 		this.removeMusicBtn.setEnabled(false);
 		
 		// Narration
 		this.addNarrBtn.setEnabled(enabled);
 		this.fadeNarrCheckBox.setEnabled(enabled);
 		this.muteNarrCheckBox.setEnabled(enabled);
 		this.removeNarrBtn.setEnabled(false);
 		
 		this.musicName.setText("");
 		this.narrName.setText("");
	    	    
 		if (pc!=null) {
 			boolean isOriginal = false;
	    		String mp3 = pc.getBackgroundSoundName();
	    		String originalProperty = pc.getPropertyValue("backgroundSoundName");
	    		// A name reported by getBackgroundSoundName without this page's own
	    		// backgroundSoundName property is shown gray and cannot be removed, because
	    		// removing music only deletes this page's own properties.
	    		if (mp3!=null && originalProperty==null) {  // Clone should be gray
	    			musicName.setForeground(Color.GRAY);
	    			isOriginal = true;
	    		}
	    		else
	    			musicName.setForeground(panelTextColor);
	    			
	    		this.removeMusicBtn.setEnabled(!isOriginal && mp3!=null);
	    		this.musicName.setText(mp3);
	    		
	    		boolean muteMusic = pc.getPropertyValueBoolean("muteMusic");	    		
	    		this.muteCheckBox.setSelected(muteMusic);
 		    	this.loopCheckBox.setSelected(pc.getBackgroundSoundLoop());
 		    	
 		    	// A present originalFile enables narration removal; an empty value is shown as the
 		    	// localized NarrTitle so the label is not blank.
 		    	String narr = pc.getPropertyValue("originalFile");
 		    	if (narr!=null) {
 		    		this.removeNarrBtn.setEnabled(true);
 		    		if (narr.length()==0)
 		    			narr = Res.get("NarrTitle");
 		    		this.narrName.setText(narr);
	 		    }
 		    	
 		    	boolean narrationOff = pc.getPropertyValueBoolean("narrationOff");
 		    	this.muteNarrCheckBox.setSelected(narrationOff);
			    Double fadeLevel = pc.getPropertyValueDouble("fadeBkgndAudio");
			    // Any positive stored fade level checks the box, matching the 30% written by
			    // actionPerformed.
			    this.fadeNarrCheckBox.setSelected(fadeLevel>0.0);
 		    }
	}

	/**
	 * Depth-first search of base's sub-components for the first whose id property equals
	 * propertyId, descending into Category children; the loop stops as soon as a name is found and
	 * returns null when none matches. Example: with children [page A id "1", category C holding
	 * page B id "7"], searching "7" skips A, finds no match on C itself, recurses into C and
	 * returns B's name.
	 */
	private String findNameById(ProjectComponent base, String propertyId) {
	     String retName = null;
	     Iterator iter = base.getSubComponents().iterator();
	     while (iter.hasNext() && retName==null) {
	         ProjectComponent pgo = (ProjectComponent)iter.next();
	         String dbID = pgo.getPropertyValue("id");
	         if (dbID!=null && dbID.equals(propertyId)) {
	              retName = pgo.getName();
	         }
	         else if (pgo instanceof Category) { // try finding in child cats
	              retName = findNameById((Category)pgo, propertyId);
	         }
	     }

	    return retName;
	}

}
