import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 
 * @clazz: Chapter
 * @comment: Kapitel
 * @project: ASW
 * 
 */
public class Chapter
    // Implementations
    implements Comparable, Serializable

{
    // Vars
    private int x, y;
    private transient Rectangle rect = null;

    private long uid = 0;
    private String title = "";
    private String content = "";
    private String imagePath = "";
    private String extraInformation = "";

    private ArrayList<ChapterLink> links = new ArrayList<ChapterLink>();
    private transient boolean selected = false;

    /**
     * Make chapter
     * 
     * @param title
     * @param content
     * @param x
     * @param y
     */
    public Chapter(String title, String content, int x, int y)
    {
        // Get unique ID
        uid = System.currentTimeMillis();

        this.title = title;
        this.content = content;
        this.x = x;
        this.y = y;
    }
    /**
     * Make chapter
     * 
     * @param uid
     * @param title
     * @param content
     * @param x
     * @param y
     */
    public Chapter(long uid, String title, String content, int x, int y)
    {
        this.uid = uid;
        this.title = title;
        this.content = content;
        this.x = x;
        this.y = y;
    }

    /**
     * Set selected flag
     * 
     * @param selected
     */
    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    /**
     * Is selected?
     * 
     * @return
     */
    public boolean isSelected()
    {
        return selected;
    }

    /**
     * Get content of the chapter
     * 
     * @return
     */
    public String getContent()
    {
        return content;
    }

    /**
     * Set content of the chapter
     * 
     * @param content
     */
    public void setContent(String content)
    {
        this.content = content;
    }

    /**
     * Get links
     * 
     * @return
     */
    public ArrayList<ChapterLink> getLinks()
    {
        return links;
    }
    
    public void setLinks(ArrayList<ChapterLink> links)
    {
        this.links=links;
    }

    /**
     * Add link
     * 
     * 
     * @param link
     */
    public void addLink(ChapterLink link)
    {
        links.add(link);
    }

    /**
     * Get title of chapter
     * 
     * @return
     */
    public String getTitle()
    {
        return title;
    }

    /**
     * Set title of chapter
     * 
     * @param title
     */
    public void setTitle(String title)
    {
        this.title = title;
    }

    /**
     * Get unique ID
     * 
     * 
     * @return
     */
    public long getUID()
    {
        return uid;
    }

    /**
     * To string
     */
    public String toString()
    {
        return title;
    }

    private Font fnt = new Font(
        "Arial", Font.PLAIN, 11
    );

    /**
     * Contains x y
     * 
     * @param x
     * @param y
     * @return
     */
    public boolean contains(int x, int y)
    {
        return rect.contains(
            x, y
        );
    }

    /**
     * Set location x y px
     * 
     * @param x
     * @param y
     */
    public void setLocation(int x, int y)
    {
        if (x < 0) x = 0;
        if (y < 0) y = 0;
        this.x = x;
        this.y = y;
    }

    /**
     * Translate location
     * 
     * @param dx
     * @param dy
     */
    public void translateLocation(int dx, int dy)
    {
        setLocation(
            x + dx, y + dy
        );
    }

    /**
     * Get x
     * 
     * @return
     */
    public int getX()
    {
        return x;
    }

    /**
     * Get y
     * 
     * @return
     */
    public int getY()
    {
        return y;
    }

    /**
     * Get location x y px
     * 
     * @return
     */
    public Point2D getLocation()
    {
        return new Point2D.Double(x,y);
    }
    /**
     * Get coverage area
     * 
     * @return
     */
    public Rectangle getRect()
    {
        if (rect == null) rect = new Rectangle(0,0,0,0);
        return rect;
    }
    /**
     * PreDraw
     * 
     * (calculate coverage area)
     * 
     * @param g2
     */
    public void preDraw(Graphics2D g2)
    {
        g2.setFont(fnt);
        Rectangle2D bounds = fnt.getStringBounds(
            title, g2.getFontRenderContext()
        );
        rect = bounds.getBounds();
        rect.width += 10;
        rect.height += 4;
        rect.x = x - rect.width / 2;
        rect.y = y - rect.height / 2;
    }

    private Stroke normalStroke = new BasicStroke();
    private Stroke startStroke = new BasicStroke(2.0f);

    /**
     * Draw
     * 
     * 
     * @param g2
     * @param isStart
     */
    public void draw(Graphics2D g2, boolean isStart)
    {
        g2.setFont(fnt);
        if (selected)
            g2.setColor(Color.LIGHT_GRAY);
        else
            g2.setColor(Color.WHITE);
        g2.fill(rect);
        if (content.length() == 0)
            g2.setColor(Color.RED);
        else
            g2.setColor(Color.BLACK);
        // Start stroke?
        if (isStart)
            g2.setStroke(startStroke);
        else
            g2.setStroke(normalStroke);
        g2.draw(rect);
        g2.setStroke(normalStroke);
        g2.drawString(
            title, rect.x + 5,
            rect.y + 13
        );
    }
    /**
     * Compare to
     */
    public int compareTo(Object obj)
    {
        Chapter c = (Chapter) obj;
        return getTitle().compareTo(c.getTitle());
    }
}
