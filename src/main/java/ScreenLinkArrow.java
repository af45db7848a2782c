/*
 * Holds a link, its on-screen bounds and a split index as one record.
 */
import java.awt.Rectangle;

public class ScreenLinkArrow {

	public ChapterLink link = null;
	public Rectangle bounds = null;
	public int splitIndex = 0;
	
	public ScreenLinkArrow(ChapterLink link, Rectangle bounds, int splitIndex) {
		this.link = link;
		this.bounds = bounds;
		this.splitIndex = splitIndex;
	}
}
