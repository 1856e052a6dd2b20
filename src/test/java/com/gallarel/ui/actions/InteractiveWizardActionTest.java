/*
 * Exports a BOOK album with InteractiveWizardAction.writeDiscFolder and checks the disc folder.
 * The files of the object folder are copied, and the viewer's navigation images are written. The
 * book file is not plain text, yet it reads back through DecryptProjectFile with the album's type,
 * section, background and its own path.
 */
package com.gallarel.ui.actions;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.gallarel.model.Category;
import com.gallarel.model.Project;
import com.gallarel.security.DecryptProjectFile;

public class InteractiveWizardActionTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void discFolderHoldsBookFileTheViewerDecryptsAndTheObjects() throws Exception {
		File projectFile = new File(tmp.newFolder("album"), "album.st1");
		Project project = new Project(projectFile);
		project.setPropertyValue("projectType", "BOOK");
		File objects = new File(project.projUtils.getProjectObjectFolder());
		// Three bytes are enough here, because the copy is only compared byte for byte and never
		// read as an image.
		Files.write(new File(objects, "page1.png").toPath(), new byte[] { 1, 2, 3 });
		// a section without pages: pages draw through the canvas, which needs a display
		Category section = new Category("Summer", project, false);
		section.setPropertyValue("background", "page1.png");
		project.addSubComponent(section);

		File disc = new File(tmp.getRoot(), "disc");
		InteractiveWizardAction.writeDiscFolder(project, disc, "album");

		File copied = new File(new File(disc, objects.getName()), "page1.png");
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(copied.toPath()));
		// the viewer's navigation buttons, from the default set of Components
		for (String name : new String[] { "base", "back1", "fwd1", "play1b" })
			assertNotNull(name, ImageIO.read(new File(disc, "navigation/" + name + ".png")));
		File book = new File(disc, "album.st1");
		assertTrue(book.isFile());
		// ISO-8859-1 maps each byte to one character, so the file name written plainly in the file
		// would show up in this string.
		assertFalse("book file is not plain XML", new String(Files.readAllBytes(book.toPath()), "ISO-8859-1").contains("page1.png"));

		Project back = DecryptProjectFile.decryptProjectFile(book);
		assertEquals("BOOK", back.getPropertyValue("projectType"));
		assertEquals(1, back.getSubComponents().size());
		assertTrue(back.getSubComponents().get(0) instanceof Category);
		assertEquals("page1.png", back.getSubComponents().get(0).getPropertyValue("background"));
		// The read-back project names the book file it was read from, not the album it was
		// exported from.
		assertEquals(book.getAbsolutePath(), back.getProjectFileName());
	}
}
