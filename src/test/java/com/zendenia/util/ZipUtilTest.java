/*
 * Drives ZipUtil against a temporary folder. It zips a folder through main, adds a file and then
 * the changed folder, and unzips to check contents. Separate cases check that unzip creates parent
 * folders for an entry without folder entries, and that it refuses an entry that would land
 * outside the target.
 */
package com.zendenia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static void write(File file, String text) throws IOException {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void zipUnzipAndAddToZipThroughMain() throws IOException {
		File dir = tmp.newFolder("reports");
		write(new File(dir, "a.txt"), "first");
		new File(dir, "sub").mkdir();
		write(new File(dir, "sub/b.txt"), "second");
		File zip = new File(tmp.getRoot(), "reports.zip");

		// The archive keeps the folder name, so entries come out under reports/ as the later
		// assertions expect.
		ZipUtil.main(new String[] { "zip", dir.getPath(), zip.getPath() });
		File extra = tmp.newFile("c.txt");
		write(extra, "third");
		// A single file added this way lands at the archive root as c.txt.
		ZipUtil.main(new String[] { "addToZip", zip.getPath(), extra.getPath() });
		write(new File(dir, "a.txt"), "changed");
		// Adding the folder again after a.txt changed must replace the stored entry, since the
		// extracted a.txt is expected to read "changed".
		ZipUtil.main(new String[] { "addToZip", zip.getPath(), dir.getPath() });
		File out = new File(tmp.getRoot(), "out");
		ZipUtil.main(new String[] { "unzip", zip.getPath(), out.getPath() });

		assertEquals("changed", read(new File(out, "reports/a.txt")));
		assertEquals("second", read(new File(out, "reports/sub/b.txt")));
		assertEquals("third", read(new File(out, "c.txt")));
	}

	@Test
	public void unzipCreatesTheFoldersOfAnEntryThatHasNoFolderEntries() throws IOException {
		File zip = tmp.newFile("plain.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// Only a file entry is written, with no entries for data/ or data/2026/, so unzip must
			// create those folders itself.
			out.putNextEntry(new ZipEntry("data/2026/d.txt"));
			out.write("fourth".getBytes(StandardCharsets.UTF_8));
		}
		File target = new File(tmp.getRoot(), "plain");
		ZipUtil.unzip(zip, target);
		assertEquals("fourth", read(new File(target, "data/2026/d.txt")));
	}

	@Test
	public void unzipRefusesAnEntryOutsideTheTarget() throws IOException {
		File zip = tmp.newFile("evil.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// The "../" prefix resolves the entry one level above the target folder.
			out.putNextEntry(new ZipEntry("../escaped.txt"));
			out.write(1);
		}
		File target = new File(tmp.getRoot(), "target");
		try {
			ZipUtil.unzip(zip, target);
			fail("an entry outside the target was written");
		} catch (IOException e) {
			assertTrue(e.getMessage().contains("outside"));
		}
		// The file must not exist beside the target even though unzip threw, so the check has to
		// happen before anything is written.
		assertTrue(!new File(tmp.getRoot(), "escaped.txt").exists());
	}
}
