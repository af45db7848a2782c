/*
 * Shows a story as a graph of chapters joined by link arrows, and lets the user edit it with the
 * mouse according to the parent's edit mode. Chapters are kept in one list whose order is also the
 * paint order, and every hit test keeps the last match, so the topmost chapter wins. Each paint
 * rebuilds screenLinkArrows, which the double-click and popup handlers then hit-test. Any change
 * to links or split points must be followed by createScreenLinkPoints so the draggable points
 * match the links. Stories move in and out as lists of HashMaps through the packed-chapter
 * methods.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * The story diagram component.
 * It contains the chapters and all links.
 */
public class StoryBoard extends JPanel
{
  /**
   * Null when there is no start chapter; it is cleared when that chapter is deleted, and painted
   * with the start flag.
   */
  private Chapter startChapter                               = null;
  /**
   * Order matters: chapters later in the list are drawn over earlier ones, and pressing a chapter
   * in arrow mode moves it to the end.
   */
  private ArrayList<Chapter> chapters                        = new ArrayList<Chapter>();
  /**
   * Non-null only from an arrow-mode press on empty space until the release, while the rubber-band
   * rectangle is dragged.
   */
  private Rectangle selectionBox                             = null;
  private ArrayList<Chapter> selectedChapters                = new ArrayList<Chapter>();
  /**
   * Holds the last mouse position during drags, so moves apply only the change since the previous
   * event; during a link drag it is the loose end of the arrow.
   */
  private int mouseTx                                        = 0;
  private int mouseTy                                        = 0;
  /**
   * Non-null only while a link is being dragged out in link mode; the release handler consumes it
   * and resets it to null.
   */
  private Chapter linkFromChapter                            = null;
  /**
   * Cleared and refilled on every paint, so it always matches the arrow heads as last drawn.
   */
  private ArrayList<ScreenLinkArrow> screenLinkArrows        = new ArrayList<ScreenLinkArrow>();
  /**
   * One entry per split point of every link, rebuilt by createScreenLinkPoints; the objects are
   * replaced on each rebuild, so any reference to an old point goes stale.
   */
  private ArrayList<ScreenLinkPoint> screenLinkPoints        = new ArrayList<ScreenLinkPoint>();
  private ArrayList<ScreenLinkPoint> selectedScreenLinkPoints
                                                             = new ArrayList<ScreenLinkPoint>();
  private ActionStoryWriter parent                           = null;
  /**
   * A single dash length is used for both the drawn and the blank part, giving 5 pixels on and 5
   * pixels off for the selection box outline.
   */
  private static float[] dash                                = { 5.0f };
  private static BasicStroke dashedLine
    = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
          5.0f, dash, 0.0f);
  private JPopupMenu linkPopupMenu;
  private JMenuItem splitLinkMenuItem;
  private JMenuItem unsplitMenuItem;
  /**
   * Set when the link popup is shown, so the menu actions know which arrow segment they act on.
   */
  private ScreenLinkArrow popupArrow                         = null;

  // ---------------------------------------------------------------------------
  /**
   * Creates a new instance of StoryBoard
   */
  public StoryBoard(ActionStoryWriter parent) {
    initComponents();
    this.parent = parent;
  }

  // ---------------------------------------------------------------------------
  /**
   * Returns the chapter with specified uid
   *
   * @param uid the unique identifier of a chapter
   * @return the chapter with specified uid, or null if no such chapter
   */
  public Chapter getChapter(long uid) {
    // Linear search by uid; drawing, link validation and setStartChapter(long) all depend on it
    // returning null for uids that no longer exist.
    for (Chapter ch : chapters)
      if (ch.getUID() == uid) return ch;
    return null;
  }
  // ---------------------------------------------------------------------------
  /**
   * Returns the list of chapters
   *
   * @return the list of chapters
   */
  public ArrayList<Chapter> getChapters() {
    // The live list is returned, not a copy, so callers that change it change the board directly.
    return chapters;
  }

  // ---------------------------------------------------------------------------
  /**
   * Sets a new list of chapters, replacing the old one
   *
   * @param ch the new list of chapters
   */
  public void setChapters(ArrayList<Chapter> ch) {
    // The given list is kept by reference; the start chapter and the screen link points are left
    // as they were.
    chapters = ch;
    updateDisplay();
  }

  // ---------------------------------------------------------------------------
  private HashMap packChapter(Chapter ch) {
    // Raw map with fixed, case-sensitive keys; unpackChapter reads exactly the same keys and casts
    // UID to Long and X and Y to Integer, so the boxed types of the getters must match.
    HashMap map = new HashMap();
    map.put("UID", ch.getUID());
    map.put("TITLE", ch.getTitle());
    map.put("CONTENT", ch.getContent());
    map.put("X", ch.getX());
    map.put("Y", ch.getY());
    ArrayList<HashMap> linklist = new ArrayList<HashMap>();
    for (ChapterLink link : ch.getLinks()) {
      HashMap onelink = new HashMap();
      onelink.put("Text", link.getText());
      onelink.put("ChapterUID", link.getChapterUID());
      onelink.put("SplitPoints", link.getSplitPoints());
      linklist.add(onelink);
    }
    map.put("LINKS", linklist);
    return map;
  }

  // ---------------------------------------------------------------------------
  /**
   * Returns a list of packed chapters <br>
   * Each packed chapter is a hash map that can be serialized
   *
   * @return a list of packed chapters
   */
  public ArrayList<HashMap> getPackedChapters() {
    ArrayList<HashMap> data = new ArrayList<HashMap>();
    for (Chapter ch : chapters)
      data.add(packChapter(ch));
    return data;
  }

  // ---------------------------------------------------------------------------
  private Chapter unpackChapter(HashMap map) {
    // Each cast throws ClassCastException if the map holds another type, for example an Integer
    // under UID; LINKS must be present and must not be null, or the loop below fails.
    long uid = (Long) map.get("UID");
    String title = (String) map.get("TITLE");
    String content = (String) map.get("CONTENT");
    int xpos = (Integer) map.get("X");
    int ypos = (Integer) map.get("Y");
    ArrayList<HashMap> linklist = (ArrayList<HashMap>) map.get("LINKS");
    ArrayList<ChapterLink> links = new ArrayList<ChapterLink>();
    for (HashMap onelink : linklist) {
      Long chuid = (Long) onelink.get("ChapterUID");
      String text = (String) onelink.get("Text");
      ArrayList<Point> points = (ArrayList<Point>) onelink.get("SplitPoints");
      ChapterLink lnk = new ChapterLink(text, chuid);
      // A missing SplitPoints entry leaves the link with whatever split points its constructor
      // gives it.
      if (points != null) lnk.setSplitPoints(points);
      links.add(lnk);
    }
    Chapter ch = new Chapter(uid, title, content, xpos, ypos);
    ch.setLinks(links);
    return ch;
  }

  // ---------------------------------------------------------------------------
  /**
   * Sets a list of chapters from a list of packed chapters
   *
   * @param data a list of packed chapters
   */
  public void setPackedChapters(ArrayList<HashMap> data) {
    // newStory clears every list and the start chapter first, so after this call the start chapter
    // is null until it is set again, for example by uid.
    newStory();
    for (HashMap map : data)
      chapters.add(unpackChapter(map));
    // Needed because the unpacked links bring their own split points, which otherwise would have
    // no draggable screen points.
    createScreenLinkPoints();
  }

  // ---------------------------------------------------------------------------
  /**
   * Creates a new story. <br>
   * Removes all chapters and links
   */
  public void newStory() {
    chapters.clear();
    startChapter = null;
    selectedChapters.clear();
    screenLinkArrows.clear();
    screenLinkPoints.clear();
    selectedScreenLinkPoints.clear();
    updateDisplay();
  }

  // ---------------------------------------------------------------------------
  private void updateDisplay() {
    // revalidate is needed because getPreferredSize depends on chapter and link point positions,
    // so a scroll pane around the board can resize.
    revalidate();
    repaint(0L);
  }
  // ---------------------------------------------------------------------------
  /**
   * Creates a new chapter at specified screen location
   *
   * @param x the screen x-location of the chapter
   * @param y the screen y-location of the chapter
   */
  public void newChapter(int x, int y) {
    Chapter ch = new Chapter("", "", x, y);
    // The chapter is added before the form opens so that the form sees it in the chapter list; it
    // is taken out again if the form is cancelled.
    chapters.add(ch);
    // The result is read as soon as setVisible returns, so the form has to block until it is
    // closed.
    ChapterForm chf = new ChapterForm(parent, ch, chapters);
    chf.setVisible(true);
    if (chf.result) {
      ch.setTitle(chf.getTitle());
      ch.setContent(chf.getContent());
      ch.setLinks(chf.getLinks());
      // Only the first accepted chapter of an empty story becomes the start chapter automatically.
      if (startChapter == null) startChapter = ch;
    }
    else chapters.remove(ch);
    repaint();
  }

  // ---------------------------------------------------------------------------
  /**
   * Creates a new chapter near the center screen location
   */
  public void newChapter() {
    // Uses the parent's visible rectangle, so a rectangle at (0,0) with size 400 by 300 places the
    // chapter at (200,150).
    Rectangle rect = parent.getVisibleRect();
    newChapter(rect.x + rect.width/2, rect.y + rect.height/2);
  }

  // ---------------------------------------------------------------------------
  /**
   * Returns the start chapter
   *
   * @return the start chapter.
   */
  public Chapter getStartChapter() {
    return startChapter;
  }

  // ---------------------------------------------------------------------------
  /**
   * Sets the start chapter
   *
   * @param ch the chapter to be the new start chapter
   */
  public void setStartChapter(Chapter ch) {
    startChapter = ch;
    updateDisplay();
  }

  // ---------------------------------------------------------------------------
  /**
   * Sets the start chapter
   *
   * @param uid the uid of the chapter to be the start chapter
   */
  public void setStartChapter(long uid) {
    // An unknown uid makes getChapter return null, which clears the start chapter.
    startChapter = getChapter(uid);
    updateDisplay();
  }

  // ---------------------------------------------------------------------------
  /**
   * Sets the first selected chapter as starting chapter
   */
  public void setStartChapter() {
    if (selectedChapters.size() == 0) return;
    // Index 0 is the chapter selected first, because selections are appended in the order they are
    // made.
    setStartChapter(selectedChapters.get(0));
    updateDisplay();
  }

  // ---------------------------------------------------------------------------
  private void validateLinks(Chapter ch) {
    // Keeps only the links whose target uid still resolves to a chapter, so drawLinks never looks
    // up a deleted chapter.
    ArrayList<ChapterLink> links = ch.getLinks();
    ArrayList<ChapterLink> vlinks = new ArrayList<ChapterLink>();
    for (ChapterLink link : links)
      if (getChapter(link.getChapterUID()) != null) vlinks.add(link);
    ch.setLinks(vlinks);
  }

  // ---------------------------------------------------------------------------
  /**
   * Removes all selected chapters
   */
  public void deleteChapters() {
    // Deleting a chapter does not remove links to it from other chapters, so the pruning pass
    // below is required.
    if (selectedChapters.size() == 0) return;
    for (Chapter ch : selectedChapters)
      chapters.remove(ch);
    selectedChapters.clear();
    // The start chapter is dropped if it was among the deleted chapters.
    if (chapters.indexOf(startChapter) == -1) startChapter = null;
    for (Chapter ch : chapters)
      validateLinks(ch);
    // Rebuilt because pruned links take their split points with them.
    createScreenLinkPoints();
    updateDisplay();
  }

  // ---------------------------------------------------------------------------
  /**
   * Removes all selected screen link points
   */
  public void deleteScreenLinkPoints() {
    if (selectedScreenLinkPoints.size() == 0) return;
    // Each ScreenLinkPoint is built from a link and an index into its split points, so the points
    // are rebuilt from the links after removal.
    for (ScreenLinkPoint slp : selectedScreenLinkPoints)
      slp.remove();
    createScreenLinkPoints();
    updateDisplay();
  }

  // ---------------------------------------------------------------------------
  private void initComponents() {//GEN-BEGIN:initComponents
    linkPopupMenu = new javax.swing.JPopupMenu();
    splitLinkMenuItem = new javax.swing.JMenuItem();
    unsplitMenuItem = new javax.swing.JMenuItem();

    // Both menu items act on popupArrow, which showLinkPopup sets just before it shows the menu.
    splitLinkMenuItem.setText("Split link");
    splitLinkMenuItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        splitLinkMenuItemActionPerformed(evt);
      }
    });
    linkPopupMenu.add(splitLinkMenuItem);

    unsplitMenuItem.setText("Unsplit link");
    unsplitMenuItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        unsplitMenuItemActionPerformed(evt);
      }
    });
    linkPopupMenu.add(unsplitMenuItem);

    setLayout(new java.awt.BorderLayout());

    // Dragging, clicks, presses and releases are all routed to the handlers below, which branch on
    // the parent's edit mode.
    addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
      public void mouseDragged(java.awt.event.MouseEvent evt) {
        formMouseDragged(evt);
      }
    });

    addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseClicked(java.awt.event.MouseEvent evt) {
        formMouseClicked(evt);
      }

      public void mousePressed(java.awt.event.MouseEvent evt) {
        formMousePressed(evt);
      }

      public void mouseReleased(java.awt.event.MouseEvent evt) {
        formMouseReleased(evt);
      }
    });

  }//GEN-END:initComponents

  // ---------------------------------------------------------------------------
  private void createScreenLinkPoints() {
    // Clearing the selected list too is required, since the old point objects are thrown away and
    // could no longer be found in screenLinkPoints.
    selectedScreenLinkPoints.clear();
    screenLinkPoints.clear();
    int idx = 0;
    for (Chapter ch : chapters) {
      for (ChapterLink link : ch.getLinks()) {
        // The index restarts for every link, so each point records its position inside its own
        // link's split point list.
        idx = 0;
        for (Point p : link.getSplitPoints()) {
          screenLinkPoints.add(new ScreenLinkPoint(link, idx++));
        }
      }
    }
  }
  // ---------------------------------------------------------------------------
  private void formMouseClicked(MouseEvent evt) {//GEN-FIRST:event_formMouseClicked
    int mx        = evt.getX();
    int my        = evt.getY();
    int button    = evt.getButton();
    int mode      = parent.getEditMode();
    // Only a left double click in arrow mode does anything here; the press handler has already run
    // for the same clicks.
    if ((mode == ActionStoryWriter.MODE_ARROW) && (button == MouseEvent.BUTTON1)) {
      if (evt.getClickCount() == 2) {
        // An arrow head has priority over a chapter: double-clicking one inserts a split point
        // there instead of opening a form.
        for (ScreenLinkArrow sla : screenLinkArrows) {
          if (sla.bounds.contains(mx, my)) {
            splitLink(sla);
            return;
          }
        }
        // The last containing chapter in the list is the one drawn on top, so that is the one
        // edited.
        Chapter selch       = null;
        for (Chapter ch : chapters) {
          if (ch.contains(mx, my)) selch = ch;
        }
        if (selch != null) {
          ChapterForm chf     = new ChapterForm(parent, selch, chapters);
          chf.setVisible(true);
          if (chf.result) {
            selch.setTitle(chf.getTitle());
            selch.setContent(chf.getContent());
            selch.setLinks(chf.getLinks());
            // Rebuilt because the form may return links with different split points.
            createScreenLinkPoints();
          }
        }
        repaint(0L);
      }
      return;
    }
  }//GEN-LAST:event_formMouseClicked

  // ---------------------------------------------------------------------------
  private void splitLink(ScreenLinkArrow sla) {
    // splitIndex is the segment's position along the link. With one split point P, the segment
    // from P to the target has index 1, so the new point is inserted after P.
    int idx = sla.splitIndex;
    Rectangle rect = sla.bounds;
    // The new point is the center of the arrow head's bounds, which lies a little past the
    // segment's midpoint, toward its end.
    sla.link.insertSplitPoint(idx, rect.x + rect.width/2,
      rect.y + rect.height/2);
    createScreenLinkPoints();
    repaint(0L);
  }

  // ---------------------------------------------------------------------------
  private void splitLinkMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_splitLinkMenuItemActionPerformed
    splitLink(popupArrow);
  }//GEN-LAST:event_splitLinkMenuItemActionPerformed

  // ---------------------------------------------------------------------------
  private void unsplitMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_unsplitMenuItemActionPerformed
    // An empty list makes drawLinks take the straight single-arrow path for this link.
    popupArrow.link.setSplitPoints(new ArrayList<Point>());
    createScreenLinkPoints();
    repaint(0L);
  }//GEN-LAST:event_unsplitMenuItemActionPerformed

  // ---------------------------------------------------------------------------
  /**
   * Shows the link popup menu for the arrow head under a popup trigger in select mode.
   *
   * @return true if the menu was shown
   */
  private boolean showLinkPopup(MouseEvent evt) {
    // Swing reports the popup trigger on press on some platforms and on release on others, which
    // is why both handlers call this.
    if ((parent.getEditMode() != ActionStoryWriter.MODE_ARROW) || (! evt.isPopupTrigger())) return false;
    for (ScreenLinkArrow sla : screenLinkArrows) {
      if (sla.bounds.contains(evt.getX(), evt.getY())) {
        popupArrow = sla;
        linkPopupMenu.show(this, evt.getX(), evt.getY());
        return true;
      }
    }
    return false;
  }

  // ---------------------------------------------------------------------------
  private void formMousePressed(MouseEvent evt) {//GEN-FIRST:event_formMousePressed
    // When the popup was shown, the press is consumed and no selection changes happen.
    if (showLinkPopup(evt)) return;
    int mx        = evt.getX();
    int my        = evt.getY();
    int button    = evt.getButton();
    int mode      = parent.getEditMode();
    // Any mode other than arrow, or any button but the left, drops the whole selection first; this
    // is why link mode later finds no chapter selected.
    if ((mode != ActionStoryWriter.MODE_ARROW) || (button != MouseEvent.BUTTON1)) {
      if (selectedChapters.size() > 0) {
        for (Chapter ch : selectedChapters)
          ch.setSelected(false);
        selectedChapters.clear();
      }
      if (selectedScreenLinkPoints.size() > 0) {
        for (ScreenLinkPoint slp : selectedScreenLinkPoints)
          slp.setSelected(false);
        selectedScreenLinkPoints.clear();
      }
    }
    // In add mode a press at (120,80) opens the chapter form for a new chapter placed at (120,80).
    if (mode == ActionStoryWriter.MODE_ADD) {
      newChapter(mx, my);
      return;
    }
    if (mode == ActionStoryWriter.MODE_LINK) {
      // Picks the last unselected chapter under the press; the link arrow then starts at that
      // chapter's position instead of at the mouse.
      Chapter selch     = null;
      for (Chapter ch : chapters) {
        if (ch.contains(mx, my) && (! ch.isSelected())) selch = ch;
      }
      if (selch != null) {
        linkFromChapter = selch;
        mouseTx = linkFromChapter.getX();
        mouseTy = linkFromChapter.getY();
      }
      repaint(0L);
    }
    else if (mode == ActionStoryWriter.MODE_ARROW) {
      // Stored so the first drag event computes its move from the press point.
      mouseTx = mx;
      mouseTy = my;
      // Holding Ctrl keeps the current selection, so the press adds to it.
      if (! evt.isControlDown()) {
        if (selectedChapters.size() > 0) {
          for (Chapter ch : selectedChapters)
            ch.setSelected(false);
          selectedChapters.clear();
        }
        if (selectedScreenLinkPoints.size() > 0) {
          for (ScreenLinkPoint slp : selectedScreenLinkPoints)
            slp.setSelected(false);
          selectedScreenLinkPoints.clear();
        }
      }
      // Already selected chapters are skipped, so a press over a selected chapter can select one
      // that lies below it.
      Chapter selch     = null;
      for (Chapter ch : chapters) {
        if (ch.contains(mx, my) && (! ch.isSelected())) selch = ch;
      }
      if (selch != null) {
        selch.setSelected(true);
        selectedChapters.add(selch);
        // Moving the chapter to the end draws it on top and makes it the one found by later hit
        // tests.
        chapters.remove(selch);
        chapters.add(selch);
      }
      // Picks the last link point under the press that is not already selected.
      ScreenLinkPoint selslp = null;
      for (ScreenLinkPoint slp : screenLinkPoints) {
        if (slp.bounds.contains(mx, my) &&
            (selectedScreenLinkPoints.indexOf(slp) == -1))
          selslp = slp;
      }
      if (selslp != null) {
        selslp.setSelected(true);
        selectedScreenLinkPoints.add(selslp);
      }
      // A selection box starts only when nothing is selected; with Ctrl and an existing selection,
      // a drag moves that selection instead.
      if ((selectedChapters.size() == 0) &&
          (selectedScreenLinkPoints.size() == 0)) {
        selectionBox = new Rectangle(mx, my, 0, 0);
      }
      repaint(0L);
    }
  }//GEN-LAST:event_formMousePressed

  // ---------------------------------------------------------------------------
  private void formMouseReleased(MouseEvent evt) {//GEN-FIRST:event_formMouseReleased
    // The return value is ignored, so a release that shows the popup still finishes any link drag
    // or box selection.
    showLinkPopup(evt);
    int mx        = evt.getX();
    int my        = evt.getY();
    if (linkFromChapter != null) {
      Chapter selch     = null;
      for (Chapter ch : chapters) {
        // The source chapter itself can be the target, which creates a link from a chapter to
        // itself.
        if (ch.contains(mx, my) && (! ch.isSelected())) selch = ch;
      }
      if (selch != null) {
        // Cancelling the dialog returns null and adds no link; an empty text still adds one.
        String text = JOptionPane.showInputDialog(this, "Enter link text");
        if (text != null) {
          linkFromChapter.addLink(new ChapterLink(text, selch.getUID()));
        }
      }
      linkFromChapter = null;
      repaint(0L);
    }
    // The box only exists when nothing was selected at the press, so the chapters and points added
    // here cannot be duplicates.
    if (selectionBox != null) {
      for (Chapter ch : chapters) {
        // A chapter or point is selected only when it lies wholly inside the box; partial overlap
        // is not enough.
        if (selectionBox.contains(ch.getRect())) {
          ch.setSelected(true);
          selectedChapters.add(ch);
        }
      }
      for (ScreenLinkPoint slp : screenLinkPoints) {
        if (selectionBox.contains(slp.bounds)) {
          slp.setSelected(true);
          selectedScreenLinkPoints.add(slp);
        }
      }
      selectionBox = null;
      repaint(0L);
    }
  }//GEN-LAST:event_formMouseReleased

  // ---------------------------------------------------------------------------
  private void formMouseDragged(MouseEvent evt) {//GEN-FIRST:event_formMouseDragged
    int mx        = evt.getX();
    int my        = evt.getY();
    if (linkFromChapter != null) {
      mouseTx = mx;
      mouseTy = my;
      repaint(0L);
    }
    else if (selectionBox != null) {
      // The press point stays as one corner, so the box works in any drag direction.
      int width   = mx - mouseTx;
      int height  = my - mouseTy;
      int xpos    = mouseTx;
      int ypos    = mouseTy;
      // Normalizes a negative size: pressing at (100,100) and dragging to (60,130) gives width
      // -40, so the box becomes x 60, y 100, width 40, height 30.
      if (width < 0)  xpos += width;
      if (height < 0) ypos += height;
      selectionBox.x = xpos;
      selectionBox.y = ypos;
      selectionBox.width = Math.abs(width);
      selectionBox.height = Math.abs(height);
      repaint(0L);
      return;
    }
    // Nothing is selected, so there is nothing to move; this happens, for example, in link mode
    // when the press hit no chapter.
    if ((selectedChapters.size() == 0) &&
        (selectedScreenLinkPoints.size() == 0)) return;
    // Incremental move: with the last position at (50,50) and the mouse at (53,48), every selected
    // item moves by (3,-2).
    int dx        = mx - mouseTx;
    int dy        = my - mouseTy;
    if (selectedChapters.size() > 0) {
      for (Chapter ch : selectedChapters)
        ch.translateLocation(dx, dy);
    }
    if (selectedScreenLinkPoints.size() > 0) {
      for (ScreenLinkPoint slp : selectedScreenLinkPoints)
        slp.translateLocation(dx, dy);
    }
    // The reference point is updated so the next event applies only its own change, not the total
    // since the press.
    mouseTx = mx;
    mouseTy = my;
    // Positions changed, so the preferred size may have changed as well, which repaint alone would
    // not pick up.
    updateDisplay();
  }//GEN-LAST:event_formMouseDragged

  // ---------------------------------------------------------------------------
  /**
   * Returns the preferred size of this component
   *
   * @return the preferred size
   */
  public Dimension getPreferredSize() {
    // Only the width and height of super's size are replaced; an empty board yields 0 by 0.
    Dimension size = (Dimension) super.getPreferredSize().clone();
    int w = 0;
    int h = 0;
    for (Chapter ch : chapters) {
      Rectangle r = ch.getRect();
      int x = r.x + r.width;
      int y = r.y + r.height;
      // The result reaches every right edge, with up to 10 pixels of margin: edges 100 then 115
      // give 110 and then 125, but edges 100 then 108 stay at 110.
      if (x > w) w = x + 10;
      if (y > h) h = y + 10;
    }
    for (ScreenLinkPoint slp : screenLinkPoints) {
      Rectangle r = slp.bounds;
      int x = r.x + r.width;
      int y = r.y + r.height;
      if (x > w) w = x + 10;
      if (y > h) h = y + 10;
    }
    size.width = w;
    size.height = h;
    return size;
  }

  // ---------------------------------------------------------------------------
  /**
   * Draws an arrow on Graphics2D device.
   *
   * @param g2d the Graphics2D device
   * @param xCenter the x of arrow head
   * @param yCenter the y of arrow head
   * @param x the x of arrow tail
   * @param y the y of arrow tail
   * @param stroke the arrow line width
   * @param selected whether or not the arrow is in selected state
   * @return the bounds matching the arrow head
   */
  public static Rectangle drawArrow(Graphics2D g2d, int xCenter, int yCenter,
      int x, int y, float stroke, boolean selected) {
    // The line runs from (x,y) to (xCenter,yCenter), and the head points toward (x,y); drawLinks
    // passes the source chapter as the center, so arrows point at the target.
    int dx = xCenter - x;
    int dy = yCenter - y;
    double len = Math.sqrt(dx * dx + dy * dy);
    // The arguments of atan2 are dx then dy, the reverse of the usual order, so sin gives the x
    // share of the direction and cos gives the y share in xCor and yCor.
    double angle = Math.atan2(xCenter - x, yCenter - y);

    if (selected) {
      g2d.setColor(Color.BLUE);
    }
    else {
      g2d.setColor(Color.DARK_GRAY);
    }
    g2d.drawLine(x, y, xCenter, yCenter);
    // The line above is drawn with whatever stroke the graphics already had; the stroke argument
    // only sets the barb length, and the stroke stays at width 1 afterwards.
    g2d.setStroke(new BasicStroke(1));

    Polygon arrowHead = new Polygon();
    // With the stroke of 2.0 that drawLinks uses, the barbs are 16 pixels long.
    int barbLength = 12 + (int) (stroke * 2);

    // calculate the x and y point where the arrow head is to be added - it is
    // the rotation of the arrow;
    x = xCenter - xCor((int) len/2 + 10, angle);
    y = yCenter - yCor((int) len/2 + 10, angle);

    // From center (100,0) to tail (0,0): len is 100, so the tip is at (40,0), and the 16 pixel
    // barbs end near (55,-4) and (55,4). When both ends are the same point, atan2(0,0) is 0 and
    // the tip is 10 pixels above it.
    arrowHead.addPoint(x, y); // arrow tip
    arrowHead.addPoint(x + xCor(barbLength, angle + .3), y + yCor(barbLength, angle + .3));
    arrowHead.addPoint(x + xCor(barbLength, angle - .3), y + yCor(barbLength, angle - .3));
    arrowHead.addPoint(x, y); // arrow tip

    if (selected) {
      g2d.setColor(Color.YELLOW);
    }
    else {
      g2d.setColor(Color.WHITE);
    }

    g2d.fillPolygon(arrowHead); // remove this line to leave arrow head unpainted
    if (selected) {
      g2d.setColor(Color.BLUE);
    }
    else {
      g2d.setColor(Color.DARK_GRAY);
    }
    g2d.drawPolygon(arrowHead); // remove this line to leave the arrow head unpainted

    // The bounds are the hit area that the click and popup handlers test against.
    return arrowHead.getBounds();
  }

  /**
   * For a direction given by atan2(dx, dy), this returns the y part of a vector of length len;
   * xCor below gives the x part.
   */
  private static int yCor(int len, double dir) {
    return (int) (len * Math.cos(dir));
  }

  private static int xCor(int len, double dir) {
    return (int) (len * Math.sin(dir));
  }

  // ---------------------------------------------------------------------------
  private void drawLinks(Graphics2D g2, Chapter ch) {
    Chapter from = ch;
    ArrayList<Point> splitPoints = null;
    Rectangle rect;
    boolean selected = ch.isSelected();
    for (ChapterLink link : ch.getLinks()) {
      // Every link target must resolve here; validateLinks keeps this true after chapters are
      // deleted.
      Chapter to      = getChapter(link.getChapterUID());
      splitPoints = link.getSplitPoints();
      // A straight link becomes one arrow with split index 0, so splitting it inserts the first
      // point.
      if (splitPoints.size() == 0) {
        rect = drawArrow(g2, from.getX(), from.getY(), to.getX(), to.getY(),
            2.0f, selected);
        screenLinkArrows.add(new ScreenLinkArrow(link, rect, 0));
        continue;
      }
      // The segment to split point i gets index i, and the final segment gets the number of split
      // points, matching the insert position that splitLink uses.
      int idx = 0;
      int fx  = from.getX();
      int fy  = from.getY();
      for (Point p : splitPoints) {
        int tx = p.x;
        int ty = p.y;
        rect = drawArrow(g2, fx, fy, tx, ty, 2.0f, selected);
        screenLinkArrows.add(new ScreenLinkArrow(link, rect, idx));
        fx = tx;
        fy = ty;
        ++idx;
      }
      rect = drawArrow(g2, fx, fy, to.getX(), to.getY(), 2.0f, selected);
      screenLinkArrows.add(new ScreenLinkArrow(link, rect, idx));
    }
  }

  // ---------------------------------------------------------------------------
  /**
   * Paints this component
   *
   * @param g the graphics device
   */
  public void paint(Graphics g) {
    super.paint(g);
    Graphics2D g2 = (Graphics2D) g;
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    // The arrows are rebuilt during this paint, so hit tests always use the geometry from the
    // latest paint.
    screenLinkArrows.clear();
    for (Chapter ch : chapters) {
      // All links are painted in this first pass, so in the second pass every chapter covers the
      // lines under it.
      ch.preDraw(g2);
      drawLinks(g2, ch);
    }
    // The loose end follows the mouse, so the head of this arrow points at the cursor.
    if (linkFromChapter != null)
      drawArrow(g2, linkFromChapter.getX(), linkFromChapter.getY(), mouseTx, mouseTy, 2.0f, true);
    // Link points are painted after the links but before the chapters, so a chapter drawn over a
    // point hides it.
    for (ScreenLinkPoint slp : screenLinkPoints)
      slp.draw(g2);
    // The start chapter is the one drawn with the flag set to true.
    for (Chapter ch : chapters) {
      if (ch == startChapter) ch.draw(g2, true);
      else ch.draw(g2, false);
    }
    if (selectionBox != null) {
      g2.setStroke(dashedLine);
      g2.setColor(Color.black);
      g2.draw(selectionBox);
    }
  }
}
