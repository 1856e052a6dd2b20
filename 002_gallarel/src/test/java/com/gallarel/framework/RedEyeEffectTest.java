package com.gallarel.framework;

import static org.junit.Assert.assertEquals;

import com.gallarel.dlog.RedEyeDialog;
import com.gallarel.model.ImageObject;
import com.gallarel.model.PageObject;
import com.gallarel.model.Project;
import com.gallarel.model.image.ImageEffects;
import com.gallarel.renderer.ProjectCanvas;
import com.gallarel.ui.undo.Undo_PropertyEditTest;
import com.gallarel.util.Res;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.Timer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The photo tab's Red Eye, OK, on a photo given Sepia: its high-resolution file is sepia once. */
public class RedEyeEffectTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void noMainWindow() {
		Builder.mainDialog = null;
	}

	@Test
	public void redEyeAfterSepiaLeavesTheHighResolutionFileSepiaOnce() throws Exception {
		Builder.mainDialog = new Undo_PropertyEditTest.Main() {
			ProjectCanvas canvas = new ProjectCanvas();
			public ProjectCanvas getCanvas() { return canvas; }
		};
		Project album = new Project(new File(tmp.getRoot(), "Album" + File.separator + "Album.st1"));
		File objects = new File(album.projUtils.getProjectObjectFolder());
		BufferedImage skin = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = skin.createGraphics();
		g.setColor(new Color(225, 190, 160));
		g.fillRect(0, 0, 40, 30);
		ImageIO.write(skin, "png", new File(objects, "hires.png"));
		ImageObject photo = new ImageObject(album);
		photo.setPropertyValue("hiresFileName", "hires.png");
		photo.modifyHiresImage = photo.new ModifyHiresImageThread();
		photo.setCurrentImage(ImageEffects.applyEffect(skin, 15, 0));
		photo.addEffect(15);
		List<PageObject> edit = new ArrayList<PageObject>();
		edit.add(photo);
		ImageEditor.INSTANCE.setEdit(edit);
		Timer ok = new Timer(100, e -> {
			for (Window w : Window.getWindows())
				if (w instanceof RedEyeDialog && w.isShowing())
					((RedEyeDialog) w).actionPerformed(new ActionEvent(w, 0, Res.get("OK")));
		});
		ok.start();

		ImageEditor.INSTANCE.actionPerformed(new ActionEvent(this, 0, "Redeye"));
		ok.stop();
		photo.modifyHiresImage.join();

		BufferedImage saved = ImageIO.read(new File(objects, photo.getPropertyValue("hiresFileName")));
		assertEquals(ImageEffects.applyEffect(ImageIO.read(new File(objects, "hires.png")), 15, 0).getRGB(5, 5), saved.getRGB(5, 5));
	}
}
