package com.gallarel.util;

import static org.junit.Assert.*;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;

import com.gallarel.model.PageNumber;
import com.gallarel.util.ProjectDefines.ProjectType;

/** Texts looked up as the program does (Res.get / Res.format). */
public class ResTest {

	@Test
	public void uiBundleFirstThenFrameworkBundleThenMissingMark() {
		assertEquals("Gallarel", Res.get("AppName"));
		// only the framework bundle holds this key
		assertEquals("All pages", Res.get("AllPages"));
		assertEquals("[MISSING TEXT FOR KEY \"No.Such.Key\"]", Res.get("No.Such.Key"));
		assertEquals("Pb error title: Gallarel", Res.format("PBErrorTitle", Res.get("AppName")));
	}

	/** Values the code splits, parses or opens have the form it reads. */
	@Test
	public void valuesTheCodeParses() throws Exception {
		// PreferencesDialog and ChangeProjectSizeDlg select index 0 (pixels) to 2 (millimeters).
		assertEquals(3, Utility.toArray(Res.get("RulerUnits")).length);
		// PageNumberingDlog selects the entry at a PageNumberLocation's ordinal.
		assertEquals(PageNumber.PageNumberLocation.values().length, Utility.toArray(Res.get("PageNumberLocations")).length);
		// ZoomCanvasAction drops the "%" and reads the rest as a number.
		for (String z : new String[] { "75", "100", "125", "150", "200", "300", "400" })
			assertEquals(Double.parseDouble(z), Double.parseDouble(Res.get("Item_Zoom" + z).replace("%", "")), 0);
		// PreviewDialog reads entry i as i + 2 seconds.
		String[] durations = Utility.toArray(Res.get("DurationTimes"));
		for (int i = 0; i < durations.length; i++)
			assertTrue(durations[i], durations[i].startsWith((i + 2) + " "));
		assertTrue(Arrays.asList(Utility.toArray(Res.get("SpineFontSizes"))).contains(Res.get("SpineFontDefault")));
		for (String key : new String[] { "VersionURL", "WebStoreURL", "UsersGuide.online.url", "Tutorials.online.url", "Support.online.url", "MemoryMixerDownloads" })
			assertEquals(key, "localhost", new URI(Res.get(key)).getHost());
	}

	/** Every key the code names when it reads a text through Res, Messages or their format helpers has a text. */
	@Test
	public void everyKeyTheCodeReadsHasAText() throws Exception {
		Pattern read = Pattern.compile("\\b(?:(?:Res|Messages)\\s*\\.\\s*(?:get|format|getString|getMessage)|format(?:Res\\w*|Key))\\s*\\(\\s*\"([^\"]+)\"\\s*[,)]");
		List<String> missing = new ArrayList<String>();
		try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
			for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator) {
				Matcher m = read.matcher(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
				while (m.find())
					if (Res.get(m.group(1)).startsWith("[MISSING TEXT"))
						missing.add(file.getFileName() + ": " + m.group(1));
			}
		}
		// keys put together by the code: RipEdgeDlg's edges, ProjectDefines' type names
		for (String edge : new String[] { "Top", "Right", "Bottom", "Left" })
			if (Res.get("RipEdgeDlg." + edge).startsWith("[MISSING TEXT"))
				missing.add("RipEdgeDlg." + edge);
		for (ProjectType type : ProjectType.values())
			if (ProjectDefines.toTypeString(type).equals(Res.get("PresetsCustomItem")))
				missing.add(type.toString());
		assertEquals(Collections.emptyList(), missing);
	}
}
