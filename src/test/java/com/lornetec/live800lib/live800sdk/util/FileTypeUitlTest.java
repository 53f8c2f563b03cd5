/*
 * Checks that FileTypeUitl maps each file name to a type code and takes the extension from the
 * last path segment.
 */
package com.lornetec.live800lib.live800sdk.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FileTypeUitlTest {

    /**
     * FileMessageLayout picks the icon by these codes and shortens the name around the extension.
     */
    @Test
    public void typeCodesAndExtensions() {
        String[] names = {"a.pdf", "b.XLSX", "c.xls", "d.txt", "e.doc", "f.docx", "g.ppt", "h.pptx",
                "i.zip", "j.rar", "k.7z", "l.mp3", "noext", "/dir.v2/noext"};
        // codes[i] is the expected code for names[i], so both arrays must keep the same length and
        // order; the cases include upper case and names with no dot.
        int[] codes = {24, 991, 991, 227, 469, 469, 11, 11, 620, 620, 620, 493, 493, 493};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], codes[i], FileTypeUitl.getType(names[i]));
        }
        assertEquals(".pdf", FileTypeUitl.getExtension("report.final.pdf"));
        assertEquals(".XLSX", FileTypeUitl.getExtension("/sd/b.XLSX"));
        // The dot in the directory "dir.v2" must not count, so a dotless last segment gives an
        // empty extension.
        assertEquals("", FileTypeUitl.getExtension("/dir.v2/noext"));
        assertEquals("", FileTypeUitl.getExtension("noext"));
    }
}
