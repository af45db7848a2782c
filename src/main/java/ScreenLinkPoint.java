/*
 * Shows one split point of a ChapterLink as a small circle that can be selected, moved or removed.
 * The constructor takes the point at splitIndex from the link's list and builds a 6x6 hit box
 * around it. translateLocation moves the point and the box by the same offset so they stay
 * aligned.
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;

public class ScreenLinkPoint   {

	public ChapterLink link = null;
	public Rectangle bounds = null;
	public int splitIndex = 0;
	private Point point = null;
	private boolean selected = false;
	
	public ScreenLinkPoint(ChapterLink link, int splitIndex) {
		this.link = link;
		this.splitIndex = splitIndex;
		ArrayList<Point> points = link.getSplitPoints();
		point = points.get(splitIndex);
		// Centers the box on the point: (100,50) gives x 97, y 47, width 6, height 6.
		bounds = new Rectangle(point.x-3, point.y-3, 6, 6);
	}

	public void translateLocation(int dx, int dy)
	{
		point.translate(dx, dy);
		bounds.translate(dx, dy);
	}
	
    public void draw(Graphics2D g2) {
		// Selected points get a gray fill; the dark outline is drawn either way.
		if(selected)
			g2.setColor(Color.LIGHT_GRAY);
		else
			g2.setColor(Color.WHITE);
    	g2.fillOval(bounds.x, bounds.y, bounds.width, bounds.height);
		g2.setColor(Color.DARK_GRAY);
    	g2.drawOval(bounds.x, bounds.y, bounds.width, bounds.height);
	}
    
    public void setSelected(boolean sel)
    {
    	selected = sel;
    }
    
    public boolean isSelected() {
    	return selected;
    }
    
    public void remove()
    {
    	// Passes the point object held here, so the link must still hold that same object for it
    	// to be removed.
    	link.removeSplitPoint(point);
    }
}
