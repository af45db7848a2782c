/*
 * Builds an A4 PDF of numbered text blocks and, as its own page event listener, stamps each page
 * with the range of block numbers it holds and a page number. buildDoc registers this object with
 * the writer and then adds block pairs through addBlock. Each block title chunk carries a generic
 * tag, so onGenericTag fires as that block is laid out. onStartPage clears the page range, and
 * onEndPage draws it as a header. The three counters are shared state that only stays right if the
 * events arrive in this order.
 */
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfWriter;

import java.io.FileOutputStream;
import java.io.IOException;

public class PDFTest extends PdfPageEventHelper {

	/**
	 * Zero means no tagged block has been laid out on the current page yet; real block counts
	 * start at 1.
	 */
	private int startBlock = 0;
	private int endBlock = 0;
	/**
	 * Counts tag events across the whole document and is never reset, so it matches block numbers
	 * only because each block adds one tagged chunk in order.
	 */
	private int blockCount = 0;
	
    @Override
    public void onGenericTag(PdfWriter writer, Document document, Rectangle rect, String text) {    
    	blockCount++;
    	// The first tag on a page fixes the start; every later tag on the same page overwrites the
    	// end.
    	if(startBlock == 0)
    		startBlock = blockCount;
    	else
    		endBlock = blockCount;
    }
    
    @Override
    public void onStartPage(PdfWriter writer, Document document) {
    	// Resetting here keeps a page with one block from showing the previous page's end number.
    	startBlock = 0;
    	endBlock = 0;
    }
    
    @Override
    public void onEndPage(PdfWriter writer, Document document) {
    	try {
	    	PdfContentByte cb = writer.getDirectContent();
	    	BaseFont bfp = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1252, false);
	    	BaseFont bfb = BaseFont.createFont(BaseFont.HELVETICA_BOLD, BaseFont.CP1252, false);
	    	String start = "";
	    	String end = "";
	    	// Unset values leave their side blank: blocks 3 to 5 give "3 - 5", a lone block 7
	    	// gives "7 -", and a page with no block gives just "-".
	    	if(startBlock > 0)
	    		start = Integer.toString(startBlock)+" ";
	    	if(endBlock > 0)
	    		end = " "+Integer.toString(endBlock);
	    	String btext = start+"-"+end;
	    	float len = bfb.getWidthPoint(btext, 10);
			cb.beginText();
	        cb.setFontAndSize(bfb, 10);
	        // The measured width right-aligns the header so it ends at x 560, near the top edge of
	        // the 842-point-high A4 page.
	        cb.setTextMatrix(560-len,810);
	        cb.showText(btext);
	        cb.endText();
	        int pageN = writer.getPageNumber();
	        String text = "Page " + pageN;
	        cb.beginText();
	        cb.setFontAndSize(bfp, 8);
	        cb.setTextMatrix(280,  30);
	        cb.showText(text);
	        cb.endText();
    	}
    	catch(Exception de) 
    	{
    		// Any failure, such as font creation, is printed and the page is left without header
    		// or footer.
    		System.out.println("onEndPage : "+de);
    	}
    }
    
    protected void addBlock(Document doc, int nbr, String text, String actions, String links) throws DocumentException {
    	
    	// Add spacing line
    	Phrase spacing = new Phrase(10, "\n", new Font(Font.TIMES_ROMAN, 8, Font.NORMAL));
    	// Add block title
    	Chunk ch = new Chunk(Integer.toString(nbr)+"\n", new Font(Font.HELVETICA, 12, Font.BOLD));
    	// When this chunk is rendered, the writer calls onGenericTag, which updates the page's
    	// block range.
    	ch.setGenericTag("BLOCK"); // Tag this block as "BLOCK" for PdfEvent
    	Paragraph p = new Paragraph(12, ch);
    	p.add(spacing);
    	// Add block body
    	p.add(new Phrase(text, new Font(Font.TIMES_ROMAN, 10, Font.NORMAL)));
    	p.add(spacing);
    	// Add player actions
    	if(actions != null && actions.length() > 0)
    	{
        	p.add(new Phrase(actions, new Font(Font.TIMES_ROMAN, 10, Font.ITALIC)));
        	p.add(spacing);
    	}
    	// Add block footer 
    	p.add(new Phrase(links, new Font(Font.TIMES_ROMAN, 10, Font.BOLD)));
    	// Keep the whole block together on one page
    	p.setKeepTogether(true);
    	// setKeepTogether moves the whole block to the next page if it does not fit, so a block
    	// never straddles two headers.
    	doc.add(p); // Add block to document
    }

    public void buildDoc() {
    	Document document = new Document(PageSize.A4, 50, 50, 50, 50);
        try
        {
            // The file is written to the current working directory and is overwritten if it
            // exists.
            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream("MyPDFTest.pdf"));
            writer.setPageEvent(this); // Add event listener for headers and footers
            document.open();
            // Starting at 1 keeps the printed titles in step with blockCount in onGenericTag.
            int bl = 1;
            // Add a number of blocks (always occuring in pairs)
            for(int i=0 ; i < 10 ; i++)
            {
	            addBlock(document, bl++, "Plötsligt ser du hur en man som står på balkongen sliter upp ett pistolliknade föremål och riktar det mot ambasadören.\n",
	            		null, "Dra ditt vapen och skjut mot mannen: 103\nKasta dig över ambasadören: 86\nBegär förstärkning: 214\n");
	            addBlock(document, bl++, "Du handlar på ren instinkt och slänger dig över ambasadören. Flera gäster skriker. Glas krossas mot golvet. Ett pistolskott ekar genom salen.\n",
	            		"Slå ett slag med tärningen.\n", "Får du 1-3: 22\nFår du 4-6: 77\n" );
            }
        }
        catch (DocumentException de)
        {
            System.err.println(de.getMessage());
        }
        catch (IOException ioe)
        {
            System.err.println(ioe.getMessage());
        }
        // Runs even after an error so the document is closed and its output finished.
        document.close();
    }    
	
    public static void main(String[] args) {
        new PDFTest().buildDoc();
    }

}
