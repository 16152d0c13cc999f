/*
 * Checks FileLoader and ResourceNames.buildFileName against a JUnit temporary folder. One test
 * writes 100000 seeded random bytes and reads them back whole, then asks for a name that was never
 * written. The other feeds buildFileName requests that differ only in their boolean flag, a
 * trailing query or a path ending in a slash.
 */
package com.elvovia.a.a.fileload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elvovia.a.a.result.Result;
import com.elvovia.adview.core.ErrorCode;
import com.elvovia.adview.internal.model.AdRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

public class FileCacheTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void loadDataReadsTheWholeFileAndFailsOnAMissingOneWithTheIoCode() throws Exception {
        FileLoader loader = new FileLoader(folder.getRoot());
        byte[] bytes = new byte[100000];
        // Seed 1 makes the bytes the same on every run.
        new Random(1).nextBytes(bytes);
        Files.write(new File(folder.getRoot(), "big").toPath(), bytes);
        Result<CachedData> whole = loader.loadData("big");
        assertEquals(bytes.length, whole.value.length);
        assertArrayEquals(bytes, whole.value.data);

        // a missing file has length 0 but cannot be opened
        Result<CachedData> missing = loader.loadData("missing");
        // The failure message carries the path that was tried, so it ends with the separator and
        // the requested name.
        assertFalse(missing.success);
        assertEquals(ErrorCode.FIVE_DIRECTORY_LOAD_DATA_IO_EXCEPTION, missing.error.errorCode);
        assertTrue(missing.error.message.endsWith(File.separator + "missing"));
    }

    @Test
    public void fileNameKeepsTheKindsApartAndOnlyATrailingExtension() {
        String url = "http://host/img/banner.png";
        String res5 = ResourceNames.buildFileName(new AdRequest(url, true));
        String res6 = ResourceNames.buildFileName(new AdRequest(url, false));
        // The flag chooses the res-5 or res-6 prefix, the middle is 64 hex digits, and the .png
        // extension of the path is kept.
        assertTrue(res5, res5.matches("res-5\\.[0-9a-f]{64}\\.png"));
        // substring(6) drops the six-character prefix, so both kinds share the same digits and
        // extension.
        assertEquals(res5.substring(6), res6.substring(6));
        assertTrue(res6.startsWith("res-6."));
        // An extension followed by a query gives a name with no extension, as does a path ending
        // in a slash.
        assertTrue(ResourceNames.buildFileName(new AdRequest(url + "?v=2", false)).matches("res-6\\.[0-9a-f]{64}"));
        assertTrue(ResourceNames.buildFileName(new AdRequest("http://host/img/", false)).matches("res-6\\.[0-9a-f]{64}"));
    }
}
