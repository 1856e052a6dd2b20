package com.gallarel.dlog.wizard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;
import org.netbeans.spi.wizard.WizardPage;

/**
 * A wizard page that can paint a background color behind its content and
 * make the surrounding components transparent.
 */
public class StyledWizardPage extends SRWizardPage
{
	/**
	 * Static and never cleared, so an exemption applies to every page for the life of the
	 * application.
	 */
	private static final Set opaqueComponents = new HashSet();

	private boolean transparentParent;
	private boolean opaqueHeader;
	
	//The background color to paint underneath all components
	private Color background;
	
	//Font styled for the title in the page header
	@InjectedResource(key="WizardPage.headerFont") 
	protected Font headerFont;
	
	public StyledWizardPage()
	{ 
		this( true, true);	
	}
	
	public StyledWizardPage( boolean transparentPanel, boolean opaqueHeader)
	{		
		this.transparentParent = transparentPanel;
		this.opaqueHeader = opaqueHeader;

		//Inject resources:
		ResourceInjector.get().inject( true, this);
	}
	
	/**
	 * Sets the background color painted behind the page's components.
	 */
	public final void setPanelColor( Color c)
	{
		background = c;
	}
	
	/**
	 * Exempts a component from transparency
	 */
	public static void exemptFromTransparency( JComponent c)
	{
		opaqueComponents.add( c);
	}
	
	protected void renderingPage()
	{
		// With no colour set, the page and its parent keep their default painting.
		if( background != null)
		{
			// Non-opaque so the parent's background colour shows through the page.
			setOpaque( false);
			
			//The parent pane of this page
			JComponent p = (JComponent) getParent();
			p.setBackground( background);
			
			if( transparentParent)
				makeTransparent( p);
				
			// The parent is expected to use BorderLayout with the header pane in NORTH.
			JComponent headerPane = (JComponent) 
				((BorderLayout)p.getLayout()).getLayoutComponent( BorderLayout.NORTH);
			headerPane.setOpaque( !opaqueHeader);
			if( opaqueHeader)
				makeTransparent( headerPane);
		}
	}
			
	private void makeTransparent( JComponent p)
	{
		Component[] c = p.getComponents();
		
		//Set opaque to false on all components, unless the component was exempted
		//from transparency:
		int max = c.length;
		for( int i = 0; i < max; i++)
		{
			Component comp = c[i];
			if( comp instanceof JComponent)
			{
				JComponent child = (JComponent) comp;
				// Text components always stay opaque. Exempted components still get their children
				// made transparent below.
				if( ! opaqueComponents.contains( child) && !(child instanceof JTextComponent))
                {
                    child.setOpaque( false);
                }
                
                //Don't descend into the file chooser's file pane
                if( child.getClass().getName().equals( "sun.swing.FilePane"))
                    continue;
                
				makeTransparent( child);
			}
		}
	}
}
