/*
 * Checks that TypeFileFilter accepts folders and files with its extension in any case, and what
 * TypeFileView names known and unknown files.
 */
import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TypeFileFilterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void filterShowsFoldersAndFilesOfItsTypeOnly() throws Exception {
        TypeFileFilter filter = new TypeFileFilter("asw", "Action Story Writer File");
        assertTrue(filter.accept(tmp.newFolder("stories")));
        // Matching ignores case, so ".ASW" is accepted.
        assertTrue(filter.accept(new File("Story.ASW")));
        assertFalse(filter.accept(new File("story.pdf")));
        // A bare "asw" has no dot before the extension, so it is rejected.
        assertFalse(filter.accept(new File("asw")));
        assertEquals("PDF-files", new TypeFileView().getTypeDescription(new File("story.pdf")));
        assertNull(new TypeFileView().getTypeDescription(new File("notes.txt")));
    }
}
