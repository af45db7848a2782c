import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Writes a story as a PDF of numbered blocks, with the block layout, header and footer of PDFTest.
 */
public class PDFExporter extends PDFTest {

    /**
     * The start chapter is block 1 and the others follow in title order; each link becomes a line
     * "text: number" naming the block it leads to.
     */
    public void buildDoc(File file, ArrayList<Chapter> chapters, Chapter startChapter) {
    	ArrayList<Chapter> order = new ArrayList<Chapter>(chapters);
    	Collections.sort(order);
    	if(order.remove(startChapter))
    		order.add(0, startChapter);
    	HashMap<Long, Integer> numbers = new HashMap<Long, Integer>();
    	for(int i=0 ; i < order.size() ; i++)
    		numbers.put(order.get(i).getUID(), i+1);
    	Document document = new Document(PageSize.A4, 50, 50, 50, 50);
        try
        {
            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            writer.setPageEvent(this); // Add event listener for headers and footers
            document.open();
            for(Chapter ch : order)
            {
            	String links = "";
            	for(ChapterLink link : ch.getLinks())
            		links += link.getText()+": "+numbers.get(link.getChapterUID())+"\n";
            	addBlock(document, numbers.get(ch.getUID()), ch.getContent()+"\n", null, links);
            }
            // iText closes no document without pages, so an empty story gets one empty page.
            if(order.isEmpty())
            	writer.setPageEmpty(false);
        }
        catch (DocumentException de)
        {
            System.err.println(de.getMessage());
        }
        catch (IOException ioe)
        {
            System.err.println(ioe.getMessage());
        }
        document.close();
    }
}
