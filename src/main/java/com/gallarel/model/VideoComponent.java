/*
 * Provides a Swing component that sits inside a host component at given bounds and shows a row of
 * transport buttons along its bottom edge. setFile sets a BorderLayout, strips old listeners from
 * six reused 16x16 buttons, gives each button one listener that calls the matching transport
 * method, and adds them to a toolbar that paints a stretched background image. addToComponent
 * records the host and must run before removeFromComponent. removeFromComponent closes the
 * component, detaches it from that host and clears the initialized flag so initPlayer can mark it
 * again. isPlaying reports the protected playing field.
 */
package com.gallarel.model;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JToolBar;

public class VideoComponent extends JComponent
{
	/**
	 * Set by initPlayer and cleared by removeFromComponent, so initPlayer does its work at most
	 * once per attachment.
	 */
	private boolean initialized;

	/**
	 * Recorded by addToComponent; removeFromComponent dereferences it, so calling that before any
	 * addToComponent throws NullPointerException.
	 */
	private JComponent host;
	
	/**
	 * Protected so subclasses can update it; isPlaying returns it as is.
	 */
	protected boolean playing = false;
	
    /**
     * The six buttons are created once per component and reused by every setFile call, which is
     * why listeners are stripped before new ones are attached.
     */
    private JButton beginButton = new JButton();
    private JButton rewindButton = new JButton();
    private JButton playButton = new JButton();
    private JButton pauseButton = new JButton();
    private JButton forwardButton = new JButton();
    private JButton endButton = new JButton();

    public VideoComponent()
    {
    }

    /**
     * Stops playback first, then removes every child, including the toolbar added by setFile.
     */
    public void close()
    {
        stop();
        this.removeAll();
    }

    public void addToComponent(JComponent jp, Rectangle rect)
    {
        host = jp;
        // rect is taken in the host's coordinate space; validate and repaint make the new child
        // lay out and show at once.
        setBounds(rect.x, rect.y, rect.width, rect.height);
        host.add(this);
        host.validate();
        host.repaint();
    }

    public void removeFromComponent()
    {
        // close runs before detaching so playback is stopped while the component is still in the
        // host; resetting initialized lets a later setFile mark it again.
        close();
        host.remove(this);
        host.validate();
        host.repaint();
        initialized = false;
    }

    private void removeButtonListeners()
    {
        // Removes every listener on each button, not only those added by setFile, so each button
        // ends up with exactly one after setFile.
        JButton[] buttons = { beginButton, rewindButton, playButton, pauseButton, forwardButton, endButton };
        for (JButton b : buttons)
            for (ActionListener l : b.getActionListeners())
                b.removeActionListener(l);
    }

    /*MEDIA TOOLS*/
	public void setFile(String fileLoc)
	{		
		// Any exception, such as a missing icon resource (getResource returns null and ImageIcon
		// then throws), skips the rest of the setup.
		try
		{
			initPlayer();
			removeButtonListeners();

			// A final local lets the anonymous listeners capture the instance; calls through it
			// dispatch to subclass overrides.
			final VideoComponent component = this;
			
			component.setLayout(new BorderLayout());
			
        	beginButton.setBorder(BorderFactory.createRaisedBevelBorder());
            // Pinning maximum, minimum and preferred size to 16x16 keeps the toolbar's box layout
            // from stretching the button.
            beginButton.setMaximumSize(new Dimension(16, 16));
            beginButton.setMinimumSize(new Dimension(16, 16));
            beginButton.setPreferredSize(new Dimension(16, 16));
            beginButton.setIcon(new ImageIcon(component.getClass().getResource("/images/model/begin.png")));
            beginButton.addActionListener(new ActionListener()
            {

                public void actionPerformed(ActionEvent e)
                {
                    component.backToBegin();
                }

            });

            rewindButton.setBorder(BorderFactory.createRaisedBevelBorder());
            rewindButton.setMaximumSize(new Dimension(16, 16));
            rewindButton.setMinimumSize(new Dimension(16, 16));
            rewindButton.setPreferredSize(new Dimension(16, 16));
            rewindButton.setIcon(new ImageIcon(component.getClass().getResource("/images/model/rewind.png")));
            rewindButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    component.rewind();
                }
            });

            playButton.setBorder(BorderFactory.createRaisedBevelBorder());
            playButton.setMaximumSize(new Dimension(16, 16));
            playButton.setMinimumSize(new Dimension(16, 16));
            playButton.setPreferredSize(new Dimension(16, 16));
            playButton.setIcon(new ImageIcon(component.getClass().getResource("/images/model/play.png")));
            playButton.addActionListener(new ActionListener()
            {

                public void actionPerformed(ActionEvent e)
                {
                    component.play();

                }
            });

            pauseButton.setBorder(BorderFactory.createRaisedBevelBorder());
            pauseButton.setMaximumSize(new Dimension(16, 16));
            pauseButton.setMinimumSize(new Dimension(16, 16));
            pauseButton.setPreferredSize(new Dimension(16, 16));
            pauseButton.setIcon(new ImageIcon(component.getClass().getResource("/images/model/pause.png")));
            pauseButton.addActionListener(new ActionListener()
            {

                public void actionPerformed(ActionEvent e)
                {
                    component.pause();

                }
            });

            forwardButton.setBorder(BorderFactory.createRaisedBevelBorder());
            forwardButton.setMaximumSize(new Dimension(16, 16));
            forwardButton.setMinimumSize(new Dimension(16, 16));
            forwardButton.setPreferredSize(new Dimension(16, 16));
            forwardButton.setIcon(new ImageIcon(component.getClass().getResource("/images/model/forward.png")));
            forwardButton.addActionListener(new ActionListener()
            {

                public void actionPerformed(ActionEvent e)
                {
                    component.fastForward();
                }
            });

            endButton.setBorder(BorderFactory.createRaisedBevelBorder());
            endButton.setMaximumSize(new Dimension(16, 16));
            endButton.setMinimumSize(new Dimension(16, 16));
            endButton.setPreferredSize(new Dimension(16, 16));
            endButton.setIcon(new ImageIcon(component.getClass().getResource("/images/model/end.png")));
            endButton.addActionListener(new ActionListener()
            {

                public void actionPerformed(ActionEvent e)
                {
                    component.forwardToEnd();
                }
            });

            this.setOpaque(false);
            
            // Glue at both ends centres the group, 4-pixel struts separate neighbours, and the
            // 12-pixel strut sets the play/pause pair apart from the four seek buttons;
            // setFloatable(false) stops it being dragged out.
            ImageToolBar toolBar = new ImageToolBar();
            toolBar.setBackground(SystemColor.control);
            toolBar.setEnabled(true);
            toolBar.setOpaque(true);
            toolBar.setFloatable(false);
            toolBar.add(Box.createHorizontalGlue(), null);
            toolBar.add(playButton, null);
            toolBar.add(Box.createHorizontalStrut(4), null);
            toolBar.add(pauseButton, null);
            toolBar.add(Box.createHorizontalStrut(12), null);
            toolBar.add(beginButton, null);
            toolBar.add(Box.createHorizontalStrut(4), null);
            toolBar.add(rewindButton, null);
            toolBar.add(Box.createHorizontalStrut(4), null);
            toolBar.add(forwardButton, null);
            toolBar.add(Box.createHorizontalStrut(4), null);
            toolBar.add(endButton, null);
            toolBar.add(Box.createHorizontalGlue(), null);
            
            // SOUTH makes the toolbar span the bottom edge, while setOpaque(false) above lets the
            // host show through the rest of the area.
            this.add(toolBar, BorderLayout.SOUTH);
		}
		catch (Exception e)
		{
			// The failure is only printed; the caller gets no signal and the component may be left
			// partly built.
			e.printStackTrace();
		}
	}

	public class ImageToolBar extends JToolBar
	{
		private Image backgroundImage = null;
		public void paintComponent(Graphics g)
		{
			if (backgroundImage == null)
			{
				// Loaded lazily on the first paint and cached for later paints.
				backgroundImage = new ImageIcon(this.getClass().getResource("/images/model/base.png")).getImage();
			}
	        // super.paintComponent is not called, so the image, scaled to the toolbar's current
	        // size, forms the whole background.
	        g.drawImage(backgroundImage, 0, 0, this.getWidth(), this.getHeight(), null);	       
	    }

	}


	public void initPlayer()
	{
		if (initialized)
			return;		
		// Only flips the flag; repeated calls return early until removeFromComponent resets it.
		initialized = true;
		return;
	}


	
	public void play()
	{	
	}

	public void pause()
	{
	}

	public void stop()
	{
	}

	public void rewind()
	{
	}

	public void fastForward()
	{
	}

	public void forwardToEnd()
	{
	}

	public void backToBegin()
	{
	}

	public boolean isPlaying()
	{
		return playing;
	}
	

}
