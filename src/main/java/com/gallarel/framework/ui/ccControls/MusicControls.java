/*
 * Abstract Swing panel for a page's background music and narration. setCurrentPage loads the
 * page's properties into the checkboxes, labels and buttons, and actionPerformed writes each click
 * back as a property change or a commander call. A subclass builds the layout in jbInit, which the
 * constructor calls after resource injection. Each property change marks the project dirty, and
 * every event ends with a request to the commander to refresh the music panel.
 */
package com.gallarel.framework.ui.ccControls;

import com.gallarel.framework.Builder;
import com.gallarel.model.ProjectComponent;
import com.gallarel.ui.actions.ActionFactory;
import com.gallarel.ui.actions.AddMusicAction;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.Res;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

public abstract class MusicControls extends JPanel implements MusicEditInterface, ActionListener {
	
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
	 * Set by the constructor's injection before jbInit; also restores the music name colour after
	 * a gray inherited name.
	 */
	@InjectedResource(key="CCMusicEdit.panelTextColor") protected Color panelTextColor;
	@InjectedResource(key="CCMusicEdit.labelFont")  protected Font labelFont;

	/**
	 * Called from this constructor, so it runs before any subclass field initialisers.
	 */
	protected abstract void jbInit() throws Exception;

    public MusicControls () {
        ResourceInjector.get().inject(true, new Object[]{this});
  		try {
         jbInit();
  		} catch(Exception ex) {
  			ErrorHandler.handleError(ex);
  		}
    }

	public void setCurrentPage(ProjectComponent pc) {
		// Music
		boolean enabled = true;
	    // No page or a locked page disables all controls; the remove buttons start disabled and
	    // stay disabled on a locked page, because the re-enabling below also requires enabled.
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
	    		// A name from getBackgroundSoundName with no own backgroundSoundName property is
	    		// grayed and not removable, since removal deletes only this page's own properties.
	    		if (mp3!=null && originalProperty==null) {  // Clone should be gray
	    			musicName.setForeground(Color.GRAY);
	    			isOriginal = true;
	    		}
	    		else
	    			musicName.setForeground(panelTextColor);
	    			
	    		this.removeMusicBtn.setEnabled(enabled && !isOriginal && mp3!=null);
	    		this.musicName.setText(mp3);
	    		
	    		boolean muteMusic = pc.getPropertyValueBoolean("muteMusic");	    		
	    		this.muteCheckBox.setSelected(muteMusic);
 		    	this.loopCheckBox.setSelected(pc.getBackgroundSoundLoop());
 		    	
 		    	String narr = pc.getPropertyValue("originalFile");
 		    	if (narr!=null) {
 		    		this.removeNarrBtn.setEnabled(enabled);
 		    		// An empty originalFile is shown as the localized NarrTitle so the label is
 		    		// not blank.
 		    		if (narr.length()==0)
 		    			narr = Res.get("NarrTitle");
 		    		this.narrName.setText(narr);
	 		    }
 		    	
 		    	boolean narrationOff = pc.getPropertyValueBoolean("narrationOff");
 		    	this.muteNarrCheckBox.setSelected(narrationOff);
			    Double fadeLevel = pc.getPropertyValueDouble("fadeBkgndAudio");
			    // Any positive fade level checks the box, matching the 30% stored on click.
			    this.fadeNarrCheckBox.setSelected(fadeLevel>0.0);
 		    }
	}

	//Respond to action events on buttons
	public void actionPerformed(ActionEvent e) {
	    // pc is used without a null check in the branches below, which depends on setCurrentPage
	    // disabling the controls when no page is current.
	    ProjectComponent pc = Builder.mainDialog.getCanvas().getCurrentRendering();
	    Object source = e.getSource();
	    
	    if (source == this.addNarrBtn) {
		    	Builder.mainDialog.getCommander().doPageProperties();
	    }
	    else if (source == this.fadeNarrCheckBox) {
	    		// Unchecking removes the property instead of storing zero.
	    		if (this.fadeNarrCheckBox.isSelected())
	    			pc.setPropertyValueDouble("fadeBkgndAudio", 0.30000001192092896); // 30%
	    		else 
	    			pc.removeProperty("fadeBkgndAudio");
	    		
	    		Builder.mainDialog.setProjectDirty();
	    }
	    else if (source == this.muteNarrCheckBox) {
	    		// The mute flags are removed rather than set false; loop is the only setting
	    		// always written.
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
	    		// Sound and stored name are removed together; the button is disabled at once
	    		// because none of this page's own music remains.
	    		pc.removeProperty("backgroundSound");
	    		pc.removeProperty("backgroundSoundName");
	    		this.removeMusicBtn.setEnabled(false);
	    		Builder.mainDialog.setProjectDirty();
	    }
	    else if (source == this.removeNarrBtn) {
	    		// Narration removal also drops the fade setting, so the fade box reads unchecked
	    		// on the next refresh.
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
	    
	    // Runs after every event so the panel reflects the change.
	    Builder.mainDialog.getCommander().updateMusicPanel();
	}

}
