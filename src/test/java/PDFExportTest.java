/*
 * Tests PDF export by reading the written file back, page by page, with iText's text extractor.
 * Three cases are covered: a story exported through the editor's menu, the PDFTest sample program,
 * and an empty story.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PDFExportTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The text of each page. */
    private static ArrayList<String> pages(File pdf) throws Exception {
        PdfReader reader = new PdfReader(pdf.getPath());
        ArrayList<String> pages = new ArrayList<String>();
        // PdfReader numbers pages from 1 up to getNumberOfPages().
        for (int i = 1; i <= reader.getNumberOfPages(); i++)
            pages.add(new PdfTextExtractor(reader).getTextFromPage(i));
        reader.close();
        return pages;
    }

    @Test
    public void exportNumbersTheStartChapterFirstAndTheRestByTitle() throws Exception {
        Ui ui = new Ui();
        // The real editor window is closed in finally, even when an assertion fails.
        try {
            Chapter cellar = new Chapter(1, "Cellar", "It is dark.", 300, 100);
            Chapter hall = new Chapter(2, "Hall", "You enter the hall.", 100, 100);
            Chapter attic = new Chapter(3, "Attic", "Dust everywhere.", 100, 300);
            hall.addLink(new ChapterLink("Go down", 1));
            hall.addLink(new ChapterLink("Go up", 3));
            cellar.addLink(new ChapterLink("Climb", 2));
            ui.board.getChapters().add(cellar);
            ui.board.getChapters().add(hall);
            ui.board.getChapters().add(attic);
            // Hall becomes block 1 and the rest follow by title: Attic 2, Cellar 3. So "Go down"
            // (uid 1, Cellar) reads 3, "Go up" (uid 3, Attic) reads 2, and Climb (uid 2, Hall)
            // reads 1.
            ui.board.setStartChapter(hall);
            File pdf = tmp.newFile("story.pdf");
            ui.menuFile("Export PDF", pdf);
            ArrayList<String> pages = pages(pdf);
            assertEquals(1, pages.size());
            // Whitespace runs become one space, so the check does not depend on line breaks.
            String text = pages.get(0).replaceAll("\\s+", " ");
            assertTrue(text, text.contains("1 You enter the hall. Go down: 3 Go up: 2 2 Dust everywhere. 3 It is dark. Climb: 1"));
            // The header names the range of blocks on the page, here all three.
            assertTrue(text, text.contains("1 - 3"));
            assertTrue(text, text.contains("Page 1"));
        } finally {
            ui.close();
        }
    }

    @Test
    public void sampleProgramHeadsEachPageWithItsBlockRange() throws Exception {
        File pdf = new File("MyPDFTest.pdf");
        // Removes any file left by an earlier run, so only a file written by this run can pass.
        pdf.delete();
        PDFTest.main(new String[0]);
        int block = 1;
        ArrayList<String> pages = pages(pdf);
        for (int p = 0; p < pages.size(); p++) {
            int first = block;
            for (String line : pages.get(p).split("\n"))
                if (line.trim().equals(Integer.toString(block))) block++;
            String range = block - 1 > first ? first + " - " + (block - 1) : first + " -";
            assertTrue(pages.get(p), pages.get(p).contains(range));
            assertTrue(pages.get(p), pages.get(p).contains("Page " + (p + 1)));
        }
        // Twenty blocks in all, so the counter ends one past the last at 21.
        assertEquals(21, block);
        assertTrue(pages.size() > 1);
    }

    @Test
    public void emptyStoryExportsOneEmptyPage() throws Exception {
        File pdf = tmp.newFile("empty.pdf");
        new PDFExporter().buildDoc(pdf, new ArrayList<Chapter>(), null);
        ArrayList<String> pages = pages(pdf);
        assertEquals(1, pages.size());
        // The empty page carries only the header dash, with no block numbers, and the footer.
        assertEquals("- Page 1", pages.get(0).replaceAll("\\s+", " ").trim());
    }
}
