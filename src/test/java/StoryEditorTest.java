/*
 * Drives the real editor window through Ui as a user would. @Before opens a fresh window for each
 * test and @After disposes it. The tests cover adding, editing and linking chapters, selecting and
 * dragging, split points on links, deleting, the start chapter, and saving and loading. Leaving
 * the program is tested in child JVMs that run this class's main. Many steps call ui.paint()
 * before pressing, because the board lays out chapter boxes and arrow heads while painting, and
 * presses at those positions rely on that layout.
 */
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StoryEditorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Ui ui;

    @Before
    public void start() throws Exception {
        ui = new Ui();
    }

    @After
    public void stop() throws Exception {
        ui.close();
    }

    @Test
    public void startShowsDiagramToolbarAndMenus() {
        assertTrue(ui.app.isShowing());
        assertTrue(ui.board.isShowing());
        JToolBar bar = Ui.find(ui.app, JToolBar.class, 0);
        // The toolbar holds exactly four buttons, and each must have an icon.
        assertEquals(4, bar.getComponentCount());
        for (Component button : bar.getComponents())
            assertNotNull(((AbstractButton) button).getIcon());
        assertNotNull(Ui.button(ui.app.getJMenuBar(), "File"));
        assertNotNull(Ui.button(ui.app.getJMenuBar(), "Selected"));
    }

    @Test
    public void exitAndClosingTheWindowEndTheProgram() throws Exception {
        for (String how : new String[] { "Exit", "close" }) {
            // Each way of leaving runs in its own JVM with the same classpath, executing this
            // class's main with "Exit" or "close". Output is discarded.
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                    System.getProperty("java.class.path"), "StoryEditorTest", how)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectErrorStream(true).start();
            try {
                // The child must end by itself within 60 seconds with exit code 0. destroyForcibly
                // in finally stops it if it hangs.
                assertTrue(how, p.waitFor(60, TimeUnit.SECONDS));
                assertEquals(0, p.exitValue());
            } finally {
                p.destroyForcibly();
            }
        }
    }

    /** Starts the editor and leaves it by the menu's Exit or by closing the window. */
    public static void main(String[] args) throws Exception {
        Ui ui = new Ui();
        Ui.edt(() -> {
            // Any argument other than "Exit" sends WINDOW_CLOSING, as the window's close box
            // would.
            if (args[0].equals("Exit")) ui.menu("Exit");
            else ui.app.dispatchEvent(new WindowEvent(ui.app, WindowEvent.WINDOW_CLOSING));
        });
    }

    @Test
    public void addedChaptersTakeTheFormsValuesAndTheFirstStarts() throws Exception {
        Chapter a = ui.add("Hall", "You enter.", 100, 80);
        Chapter b = ui.add("Cellar", "", 300, 200);
        assertEquals("You enter.", a.getContent());
        assertEquals(new Point(300, 200), new Point(b.getX(), b.getY()));
        // The first chapter added becomes the start chapter.
        assertSame(a, ui.board.getStartChapter());
        // newChapter opens the same form as a press in add mode; OK makes it the third chapter.
        Ui.whileDialog(() -> ui.board.newChapter(), w -> Ui.form(w, "Centre", "c", "OK"));
        assertEquals(3, ui.board.getChapters().size());
    }

    @Test
    public void cancelledFormAddsNoChapter() throws Exception {
        ui.app.setEditMode(ActionStoryWriter.MODE_ADD);
        // A press in add mode opens the form. Cancel must leave no chapter and no start chapter.
        Ui.whileDialog(() -> ui.mouse(MouseEvent.MOUSE_PRESSED, 50, 50, 1, 0), w -> Ui.form(w, "X", "x", "Cancel"));
        assertTrue(ui.board.getChapters().isEmpty());
        assertNull(ui.board.getStartChapter());
    }

    @Test
    public void editFormShowsChapterAndStoresOnlyOnOk() throws Exception {
        Chapter a = ui.add("Hall", "You enter.", 100, 80);
        Chapter b = ui.add("Cellar", "Dark.", 300, 200);
        ui.link(a, b, "down");
        // Cancel after changing everything keeps the chapter as it was.
        ui.paint();
        // A double click at a chapter's position opens its edit form.
        Ui.whileDialog(() -> ui.mouse(MouseEvent.MOUSE_CLICKED, 100, 80, 2, 0), w -> {
            assertEquals("Hall", Ui.find(w, JTextField.class, 0).getText());
            assertEquals("You enter.", Ui.find(w, JTextArea.class, 0).getText());
            assertEquals("down -> Cellar", Ui.find(w, JList.class, 0).getModel().getElementAt(0));
            Ui.find(w, JList.class, 0).setSelectedIndex(0);
            Ui.button(w, "Remove link").doClick();
            Ui.form(w, "Changed", "changed", "Cancel");
        });
        assertEquals("Hall", a.getTitle());
        // The removed link is still on the chapter, because the form worked on its own copy of the
        // links.
        assertEquals(1, a.getLinks().size());
        // OK stores title, content and links: the old link removed, a new one to the hall itself.
        Ui.whileDialog(() -> ui.mouse(MouseEvent.MOUSE_CLICKED, 100, 80, 2, 0), w -> {
            Ui.find(w, JList.class, 0).setSelectedIndex(0);
            Ui.button(w, "Remove link").doClick();
            JComboBox targets = Ui.find(w, JComboBox.class, 0);
            // The targets are sorted, so Cellar comes first and index 1 is the hall itself; the
            // new link then points from the hall to the hall.
            assertEquals("Cellar", targets.getItemAt(0).toString());
            targets.setSelectedIndex(1);
            // Text field 0 is the title, so field 1 is the link text.
            Ui.find(w, JTextField.class, 1).setText("wait");
            Ui.button(w, "Add link").doClick();
            Ui.form(w, "Great hall", "Big.", "OK");
        });
        assertEquals("Great hall", a.getTitle());
        assertEquals("Big.", a.getContent());
        assertEquals(1, a.getLinks().size());
        assertEquals("wait", a.getLinks().get(0).getText());
        assertEquals(a.getUID(), a.getLinks().get(0).getChapterUID());
    }

    @Test
    public void linkModeAddsALinkUnlessCancelled() throws Exception {
        Chapter a = ui.add("Hall", "You enter.", 100, 80);
        Chapter b = ui.add("Cellar", "Dark.", 300, 200);
        // A null text makes ui.link press Cancel in the link dialog, so no link is added.
        ui.link(a, b, null);
        assertTrue(a.getLinks().isEmpty());
        ui.link(a, b, "down");
        assertEquals("down", a.getLinks().get(0).getText());
        assertEquals(b.getUID(), a.getLinks().get(0).getChapterUID());
    }

    @Test
    public void selectionMovesAndBoxSelectsChaptersAndSplitPoints() throws Exception {
        Chapter a = ui.add("Hall", "You enter.", 100, 80);
        Chapter b = ui.add("Cellar", "Dark.", 300, 200);
        // Pressing on the hall and dragging moves it to the release point, (100,80) to (150,100).
        ui.drag(100, 80, 150, 100);
        assertEquals(new Point(150, 100), new Point(a.getX(), a.getY()));
        // The board grows to hold what is dragged far out.
        ui.drag(300, 200, 900, 700);
        ui.paint();
        assertTrue(ui.board.getPreferredSize().width > 900);
        ui.link(a, b, "down");
        // A double click on the arrow head of the straight hall to cellar link adds a split point
        // there.
        ui.doubleClick(Ui.head(150, 100, 900, 700));
        Point split = a.getLinks().get(0).getSplitPoints().get(0);
        // A copy of the old position; split itself is the live point that the later Ctrl-drag
        // moves.
        Point at = new Point(split);
        // A box around the hall and the split point selects both; a Ctrl-drag moves both.
        ui.drag(10, 10, at.x + 20, at.y + 20);
        // Pressing with Ctrl on the hall and dragging by (10,10) moves every selected item by the
        // same amount.
        ui.drag(150, 100, 160, 110, InputEvent.CTRL_DOWN_MASK);
        assertEquals(new Point(160, 110), new Point(a.getX(), a.getY()));
        assertEquals(new Point(at.x + 10, at.y + 10), split);
        assertEquals(new Point(900, 700), new Point(b.getX(), b.getY()));
        // Ctrl adds to the selection.
        ui.paint();
        // A Ctrl press on the cellar adds it while the hall stays selected.
        Ui.edt(() -> ui.mouse(MouseEvent.MOUSE_PRESSED, 900, 700, 1, InputEvent.CTRL_DOWN_MASK));
        assertTrue(a.isSelected() && b.isSelected());
    }

    @Test
    public void splitPointsAreInsertedInTheirSegmentAndDeleted() throws Exception {
        Chapter a = ui.add("Hall", "You enter.", 100, 100);
        Chapter b = ui.add("Cellar", "Dark.", 500, 100);
        ui.link(a, b, "down");
        // Holds the link's own list, so inserts and deletes done by the board show up in it.
        ArrayList<Point> points = a.getLinks().get(0).getSplitPoints();
        ui.doubleClick(Ui.head(100, 100, 500, 100));
        Point first = points.get(0);
        // Moves the first split point to (300,300), giving segments hall to (300,300) and
        // (300,300) to cellar.
        ui.drag(first.x, first.y, 300, 300);
        // The second segment, from the split point to the cellar, is split after the first point.
        ui.doubleClick(Ui.head(300, 300, 500, 100));
        assertEquals(2, points.size());
        assertEquals(new Point(300, 300), points.get(0));
        assertTrue(points.get(1).x > 300);
        // A double-click on the first segment inserts before it.
        ui.doubleClick(Ui.head(100, 100, 300, 300));
        assertEquals(3, points.size());
        assertEquals(new Point(300, 300), points.get(1));
        // Selecting the middle point and deleting it keeps the others.
        ui.drag(300, 300, 300, 300);
        ui.menu("Delete selected objects");
        assertEquals(2, points.size());
        assertFalse(points.contains(new Point(300, 300)));
    }

    @Test
    public void linkPopupSplitsAndUnsplitsTheLinkUnderTheMouse() throws Exception {
        Chapter a = ui.add("Hall", "You enter.", 100, 100);
        Chapter b = ui.add("Cellar", "Dark.", 500, 100);
        ui.link(a, b, "down");
        ArrayList<Point> points = a.getLinks().get(0).getSplitPoints();
        // Split link puts the new point exactly at the clicked arrow head.
        popup(Ui.head(100, 100, 500, 100), "Split link");
        assertEquals(Ui.head(100, 100, 500, 100), points.get(0));
        // Splits the segment from the hall to the first point, so the link has two points.
        popup(Ui.head(100, 100, points.get(0).x, points.get(0).y), "Split link");
        assertEquals(2, points.size());
        // Unsplit link removes every split point of the link at once, from two to none.
        popup(Ui.head(100, 100, points.get(0).x, points.get(0).y), "Unsplit link");
        assertTrue(a.getLinks().get(0).getSplitPoints().isEmpty());
        // A right press off any arrow head shows no menu.
        ui.paint();
        // A right press at (30,30), marked as popup trigger, hits no arrow head, so no menu may
        // show.
        Ui.edt(() -> ui.board.dispatchEvent(new MouseEvent(ui.board, MouseEvent.MOUSE_PRESSED, 0, 0, 30, 30, 1, true, MouseEvent.BUTTON3)));
        assertNull(popupMenu());
    }

    /**
     * Paints, sends a right press marked as popup trigger at p, then on the event thread finds the
     * showing popup, hides it and clicks the named item.
     */
    private void popup(Point p, String item) throws Exception {
        ui.paint();
        Ui.edt(() -> ui.board.dispatchEvent(new MouseEvent(ui.board, MouseEvent.MOUSE_PRESSED, 0, 0, p.x, p.y, 1, true, MouseEvent.BUTTON3)));
        Ui.edt(() -> {
            JPopupMenu menu = popupMenu();
            menu.setVisible(false);
            Ui.button(menu, item).doClick();
        });
    }

    private static JPopupMenu popupMenu() {
        // Checks every open window and returns the first popup menu that is showing, or null.
        for (Window w : Window.getWindows()) {
            JPopupMenu menu = Ui.find(w, JPopupMenu.class, 0);
            if (menu != null && menu.isShowing()) return menu;
        }
        return null;
    }

    @Test
    public void deletingAChapterDropsItsLinksAndTheirSplitPoints() throws Exception {
        Chapter a = ui.add("Hall", "You enter.", 100, 100);
        Chapter b = ui.add("Cellar", "Dark.", 500, 100);
        Chapter c = ui.add("Yard", "Sun.", 100, 300);
        ui.link(a, b, "down");
        ui.link(c, a, "in");
        ui.doubleClick(Ui.head(100, 100, 500, 100));
        Point split = a.getLinks().get(0).getSplitPoints().get(0);
        // This split point is moved out of the later box, to (800,600).
        ui.drag(split.x, split.y, 800, 600);
        ui.doubleClick(Ui.head(100, 300, 100, 100));
        Point other = c.getLinks().get(0).getSplitPoints().get(0);
        // The yard link's split point is moved into the later box, to (500,150).
        ui.drag(other.x, other.y, 500, 150);
        // A box around the cellar and the yard link's split point deletes both in one press.
        ui.drag(440, 70, 560, 170);
        Ui.button(ui.app, "Delete selected").doClick();
        assertNull(ui.chapter("Cellar"));
        // The hall's link to the deleted cellar is gone, together with its split point at
        // (800,600).
        assertTrue(a.getLinks().isEmpty());
        // The yard to hall link remains, but its selected split point is deleted.
        assertTrue(c.getLinks().get(0).getSplitPoints().isEmpty());
        // No split point circle is left to hold the board's size.
        assertTrue(ui.board.getPreferredSize().width < 700);
        // The deleted chapter is no longer selected.
        ui.menu("Set as first chapter");
        // With nothing selected, the menu item leaves the hall as start chapter.
        assertSame(a, ui.board.getStartChapter());
    }

    @Test
    public void setAsFirstChapterMovesTheStart() throws Exception {
        ui.add("Hall", "You enter.", 100, 100);
        Chapter b = ui.add("Cellar", "Dark.", 500, 100);
        // A press and release on the same spot selects the cellar without moving it.
        ui.drag(500, 100, 500, 100);
        ui.menu("Set as first chapter");
        assertSame(b, ui.board.getStartChapter());
    }

    @Test
    public void savedStoryLoadsBackAfterNew() throws Exception {
        Chapter a = ui.add("Hall", "You enter.", 100, 100);
        Chapter b = ui.add("Cellar", "Dark.", 500, 100);
        ui.link(a, b, "down");
        ui.link(b, a, "up");
        ui.doubleClick(Ui.head(100, 100, 500, 100));
        Point split = new Point(a.getLinks().get(0).getSplitPoints().get(0));
        ui.drag(500, 100, 500, 100);
        ui.menu("Set as first chapter");
        File file = tmp.newFile("story.asw");
        // null means no error dialog appeared, so the save succeeded.
        assertNull(ui.menuFile("Save story", file));
        // A file that can't be written is reported.
        assertNotNull(ui.menuFile("Save story", new File(file, "story.asw")));
        ui.menu("New");
        assertTrue(ui.board.getChapters().isEmpty());
        ui.menuFile("Load story", file);
        assertEquals(2, ui.board.getChapters().size());
        Chapter hall = ui.chapter("Hall");
        Chapter cellar = ui.chapter("Cellar");
        assertEquals("You enter.", hall.getContent());
        assertEquals(new Point(500, 100), new Point(cellar.getX(), cellar.getY()));
        assertSame(cellar, ui.board.getStartChapter());
        ChapterLink down = hall.getLinks().get(0);
        assertEquals("down", down.getText());
        assertEquals(cellar.getUID(), down.getChapterUID());
        // The split point is saved and restored with its coordinates.
        assertEquals(split, down.getSplitPoints().get(0));
        assertEquals(hall.getUID(), cellar.getLinks().get(0).getChapterUID());
        // The loaded split point is on the board again: it can be selected and dragged.
        ui.drag(split.x, split.y, split.x + 5, split.y);
        assertEquals(split.x + 5, down.getSplitPoints().get(0).x);
        // New clears the start: the next chapter added starts, and a story without a start saves.
        ui.menu("New");
        assertSame(ui.add("Lane", "Rain.", 100, 100), ui.board.getStartChapter());
        ui.menu("New");
        // After New no chapter is the start, and saving still reports no error.
        assertNull(ui.menuFile("Save story", file));
    }

    @Test
    public void loadingAFileThatIsNoStoryChangesNothing() throws Exception {
        ui.add("Hall", "You enter.", 100, 100);
        File file = tmp.newFile("notes.asw");
        // Plain text instead of a story file; loading it must leave the one chapter in place.
        Files.writeString(file.toPath(), "not a story");
        ui.menuFile("Load story", file);
        assertEquals(1, ui.board.getChapters().size());
        // A story map that holds a class no story is made of is not read.
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("CHAPTERS", new ArrayList<Object>());
        data.put("NOTE", new java.util.Date());
        // Written as a gzipped object stream of a map, the layout this test expects a story file
        // to have, with an extra entry whose class a story doesn't contain.
        try (ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(new FileOutputStream(file)))) {
            out.writeObject(data);
        }
        // This file is refused with an error message, and both the chapter and the start chapter
        // stay as they were.
        assertNotNull(ui.menuFile("Load story", file));
        assertEquals(1, ui.board.getChapters().size());
        assertSame(ui.chapter("Hall"), ui.board.getStartChapter());
    }
}
