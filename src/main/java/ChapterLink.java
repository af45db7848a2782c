import java.awt.Point;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A link from one chapter to another: the link text, the uid of the chapter it leads to and the
 * split points the arrow is bent at, in order from the source chapter.
 */
public class ChapterLink implements Serializable {

	private String text = "";
	private long chapterUID = 0;
	private ArrayList<Point> splitPoints = new ArrayList<Point>();

	public ChapterLink(String text, long chapterUID) {
		this.text = text;
		this.chapterUID = chapterUID;
	}

	public String getText() {
		return text;
	}

	public long getChapterUID() {
		return chapterUID;
	}

	public ArrayList<Point> getSplitPoints() {
		return splitPoints;
	}

	public void setSplitPoints(ArrayList<Point> splitPoints) {
		this.splitPoints = splitPoints;
	}

	/**
	 * Inserts a split point at idx, so it splits segment idx of the link in two.
	 */
	public void insertSplitPoint(int idx, int x, int y) {
		splitPoints.add(idx, new Point(x, y));
	}

	public void removeSplitPoint(Point p) {
		splitPoints.remove(p);
	}
}
