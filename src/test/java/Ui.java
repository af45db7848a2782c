import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Drives the editor's real windows from the test thread, as a user would.
 */
class Ui {

    ActionStoryWriter app;
    StoryBoard board;

    Ui() throws Exception {
        edt(() -> app = new ActionStoryWriter());
        board = (StoryBoard) find(app, JScrollPane.class, 0).getViewport().getView();
    }

    static void edt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /** Runs r on the event thread; it opens modal dialogs, each answered. Returns when r has finished. */
    static void whileDialog(Runnable r, java.util.function.Consumer<Window> answer) throws Exception {
        FutureTask<Void> task = new FutureTask<Void>(r, null);
        SwingUtilities.invokeLater(task);
        boolean opened = false;
        for (int i = 0; i < 200 && !task.isDone(); i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    edt(() -> answer.accept(w));
                    opened = true;
                }
            }
            Thread.sleep(50);
        }
        task.get(10, TimeUnit.SECONDS);
        if (!opened) throw new AssertionError("no dialog opened");
    }

    /** The n-th component of the type in c, in tree order, or null. */
    static <T> T find(Container c, Class<T> type, int n) {
        for (Component comp : all(c))
            if (type.isInstance(comp) && n-- == 0) return type.cast(comp);
        return null;
    }

    /** The button with that text or tool tip. */
    static AbstractButton button(Container c, String text) {
        for (Component comp : all(c))
            if (comp instanceof AbstractButton && (text.equals(((AbstractButton) comp).getText())
                    || text.equals(((AbstractButton) comp).getToolTipText())))
                return (AbstractButton) comp;
        return null;
    }

    private static java.util.ArrayList<Component> all(Container c) {
        java.util.ArrayList<Component> all = new java.util.ArrayList<Component>();
        for (Component comp : c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents()) {
            all.add(comp);
            if (comp instanceof Container) all.addAll(all((Container) comp));
        }
        return all;
    }

    /** Clicks the menu item with that text. */
    void menu(String text) {
        button(app.getJMenuBar(), text).doClick();
    }

    /** Picks file f in the chooser that the menu item opens; returns the error message shown then, or null. */
    String menuFile(String text, File f) throws Exception {
        String[] error = new String[1];
        whileDialog(() -> menu(text), d -> {
            JFileChooser chooser = find((Container) d, JFileChooser.class, 0);
            if (chooser == null) {
                error[0] = String.valueOf(find((Container) d, JOptionPane.class, 0).getMessage());
                d.dispose();
                return;
            }
            chooser.setSelectedFile(f);
            chooser.approveSelection();
        });
        return error[0];
    }

    /** Fills the chapter form and presses the button. */
    static void form(Window w, String title, String content, String button) {
        find((Container) w, JTextField.class, 0).setText(title);
        find((Container) w, javax.swing.JTextArea.class, 0).setText(content);
        button((Container) w, button).doClick();
    }

    /** Adds a chapter in add mode with a press at (x, y) and OK in the form. */
    Chapter add(String title, String content, int x, int y) throws Exception {
        app.setEditMode(ActionStoryWriter.MODE_ADD);
        whileDialog(() -> mouse(MouseEvent.MOUSE_PRESSED, x, y, 1, 0), w -> form(w, title, content, "OK"));
        app.setEditMode(ActionStoryWriter.MODE_ARROW);
        return chapter(title);
    }

    /** Links two chapters in link mode, answering the link text dialog with text (null cancels). */
    void link(Chapter from, Chapter to, String text) throws Exception {
        app.setEditMode(ActionStoryWriter.MODE_LINK);
        paint();
        edt(() -> mouse(MouseEvent.MOUSE_PRESSED, from.getX(), from.getY(), 1, 0));
        whileDialog(() -> mouse(MouseEvent.MOUSE_RELEASED, to.getX(), to.getY(), 1, 0), d -> {
            find((Container) d, JTextField.class, 0).setText(text);
            button((Container) d, text == null ? "Cancel" : "OK").doClick();
        });
        app.setEditMode(ActionStoryWriter.MODE_ARROW);
    }

    Chapter chapter(String title) {
        for (Chapter ch : board.getChapters())
            if (ch.getTitle().equals(title)) return ch;
        return null;
    }

    /** Paints the board, which lays out chapter boxes and arrow heads as the screen does. */
    void paint() throws Exception {
        edt(() -> board.paint(new java.awt.image.BufferedImage(1000, 1000,
                java.awt.image.BufferedImage.TYPE_INT_RGB).createGraphics()));
    }

    /** Centre of the arrow head that the board draws from (fx, fy) towards (tx, ty). */
    static java.awt.Point head(int fx, int fy, int tx, int ty) {
        java.awt.Rectangle r = StoryBoard.drawArrow(new java.awt.image.BufferedImage(1, 1,
                java.awt.image.BufferedImage.TYPE_INT_RGB).createGraphics(), fx, fy, tx, ty, 2.0f, false);
        return new java.awt.Point(r.x + r.width / 2, r.y + r.height / 2);
    }

    /** Sends a left-button mouse event to the board; modifiers may hold Ctrl. */
    void mouse(int id, int x, int y, int clicks, int modifiers) {
        board.dispatchEvent(new MouseEvent(board, id, System.currentTimeMillis(),
                modifiers | InputEvent.BUTTON1_DOWN_MASK, x, y, clicks, false, MouseEvent.BUTTON1));
    }

    /** Presses at (x1, y1), drags to (x2, y2) and releases there. */
    void drag(int x1, int y1, int x2, int y2) throws Exception {
        drag(x1, y1, x2, y2, 0);
    }

    void drag(int x1, int y1, int x2, int y2, int modifiers) throws Exception {
        paint();
        edt(() -> {
            mouse(MouseEvent.MOUSE_PRESSED, x1, y1, 1, modifiers);
            mouse(MouseEvent.MOUSE_DRAGGED, x2, y2, 0, 0);
            mouse(MouseEvent.MOUSE_RELEASED, x2, y2, 1, 0);
        });
    }

    void doubleClick(java.awt.Point p) throws Exception {
        paint();
        edt(() -> mouse(MouseEvent.MOUSE_CLICKED, p.x, p.y, 2, 0));
    }

    void close() throws Exception {
        edt(() -> app.dispose());
    }
}
