/*
 * Provides the main window of a story-board editor: a scroll pane shows the StoryBoard, a toolbar
 * picks the edit mode, and menus pass commands to the board. StoryBoard gets this frame in its
 * constructor and can read getEditMode, setEditMode and getVisibleRect back from it. Save and load
 * write and read one gzip-compressed, Java-serialized HashMap holding the packed chapters under
 * "CHAPTERS" and, when one is set, the start chapter's uid under "STARTCHAPTER". The three file
 * dialogs share workPath, so each one opens where the last approved one ended.
 */
import java.awt.Rectangle;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * Frame whose fields are all built in initComponents, which the constructor runs before the window
 * is shown.
 */
public class ActionStoryWriter extends javax.swing.JFrame {
    
    /**
     * Starts at the process's working directory and is replaced by the dialog's current directory
     * only when the user approves a file, so a cancelled dialog leaves it unchanged.
     */
    private java.io.File workPath = new java.io.File("."); 
    
    // Vars
    private StoryBoard storyBoard = new StoryBoard(this);  
    
    // Constants
    public static final int MODE_ARROW=1;
    /**
     * These values are what getEditMode returns and setEditMode accepts; -1 is returned when none
     * of the three toggles is selected.
     */
    public static final int MODE_ADD=2;
    public static final int MODE_LINK=3;
    
    
    /**
     * Creates new form ActionStoryWriter
     */
    public ActionStoryWriter() {
        // The look and feel is set before initComponents so that the components created there take
        // the system look; if it fails, the error is only printed and the default look stays.
        try {
            UIManager.setLookAndFeel(javax.swing.UIManager.getSystemLookAndFeelClassName());
        } catch (Exception exc) {
            System.out.println("Error loading L&F: "+exc);
        }
        initComponents();
        // Maximizing after pack() makes the frame fill the screen regardless of the packed size.
        setExtendedState(MAXIMIZED_BOTH);
        setVisible(true);
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        // Builds every component, wires each button and menu item to its handler, and lays out the
        // scroll pane in the center and the toolbar at the top.
        modeButtonGroup = new javax.swing.ButtonGroup();
        storyBoardScrollPane = new javax.swing.JScrollPane();
        jToolBar1 = new javax.swing.JToolBar();
        arrowButton = new javax.swing.JToggleButton();
        addButton = new javax.swing.JToggleButton();
        linkButton = new javax.swing.JToggleButton();
        delButton = new javax.swing.JButton();
        jMenuBar1 = new javax.swing.JMenuBar();
        fileMenu = new javax.swing.JMenu();
        newMenuItem = new javax.swing.JMenuItem();
        jSeparator1 = new javax.swing.JSeparator();
        loadMenuItem = new javax.swing.JMenuItem();
        saveMenuItem = new javax.swing.JMenuItem();
        jSeparator2 = new javax.swing.JSeparator();
        exportPDFMenuItem = new javax.swing.JMenuItem();
        jSeparator3 = new javax.swing.JSeparator();
        exitMenuItem = new javax.swing.JMenuItem();
        selectedMenu = new javax.swing.JMenu();
        firstChMenuItem = new javax.swing.JMenuItem();
        delMenuItem = new javax.swing.JMenuItem();

        setTitle("Action Story Writer 0.1");
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                exitForm(evt);
            }
        });

        // The board is the scroll pane's view, which is why getVisibleRect reads the viewport's
        // view rectangle.
        storyBoardScrollPane.setViewportView(storyBoard);

        getContentPane().add(storyBoardScrollPane, java.awt.BorderLayout.CENTER);

        jToolBar1.setFloatable(false);
        // Putting the three toggles in one ButtonGroup lets only one be selected at a time; the
        // arrow starts selected, so the first getEditMode call returns MODE_ARROW.
        modeButtonGroup.add(arrowButton);
        arrowButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/arrow.gif")));
        arrowButton.setSelected(true);
        jToolBar1.add(arrowButton);

        modeButtonGroup.add(addButton);
        addButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/new.gif")));
        jToolBar1.add(addButton);

        modeButtonGroup.add(linkButton);
        linkButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/link.gif")));
        jToolBar1.add(linkButton);

        // The delete button is a plain JButton outside the group, so pressing it runs a deletion
        // without changing the edit mode.
        delButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/del.gif")));
        delButton.setToolTipText("Delete selected");
        delButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                delButtonActionPerformed(evt);
            }
        });

        jToolBar1.add(delButton);

        getContentPane().add(jToolBar1, java.awt.BorderLayout.NORTH);

        fileMenu.setText("File");
        newMenuItem.setText("New");
        newMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                newMenuItemActionPerformed(evt);
            }
        });

        fileMenu.add(newMenuItem);

        fileMenu.add(jSeparator1);

        loadMenuItem.setText("Load story");
        loadMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                loadMenuItemActionPerformed(evt);
            }
        });

        fileMenu.add(loadMenuItem);

        saveMenuItem.setText("Save story");
        saveMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveMenuItemActionPerformed(evt);
            }
        });

        fileMenu.add(saveMenuItem);

        fileMenu.add(jSeparator2);

        exportPDFMenuItem.setText("Export PDF");
        exportPDFMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exportPDFMenuItemActionPerformed(evt);
            }
        });

        fileMenu.add(exportPDFMenuItem);

        fileMenu.add(jSeparator3);

        exitMenuItem.setText("Exit");
        exitMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exitMenuItemActionPerformed(evt);
            }
        });

        fileMenu.add(exitMenuItem);

        jMenuBar1.add(fileMenu);

        selectedMenu.setText("Selected");
        firstChMenuItem.setText("Set as first chapter");
        firstChMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                firstChMenuItemActionPerformed(evt);
            }
        });

        selectedMenu.add(firstChMenuItem);

        delMenuItem.setText("Delete selected objects");
        delMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                delMenuItemActionPerformed(evt);
            }
        });

        selectedMenu.add(delMenuItem);

        jMenuBar1.add(selectedMenu);

        setJMenuBar(jMenuBar1);

        pack();
    }//GEN-END:initComponents
    
    /**
     * Runs the same two deletions, in the same order, as delButtonActionPerformed, so the menu
     * item and the toolbar button act identically.
     */
    private void delMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        //GEN-FIRST:event_delMenuItemActionPerformed
        storyBoard.deleteScreenLinkPoints();
        storyBoard.deleteChapters();
    }//GEN-LAST:event_delMenuItemActionPerformed
    
    private void firstChMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        //GEN-FIRST:event_firstChMenuItemActionPerformed
        storyBoard.setStartChapter();
    }//GEN-LAST:event_firstChMenuItemActionPerformed
    
    private void exportPDFMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        //GEN-FIRST:event_exportPDFMenuItemActionPerformed
        exportPDF();
    }//GEN-LAST:event_exportPDFMenuItemActionPerformed
    
    /**
     * Deletes selected link points first and selected chapters second; delMenuItemActionPerformed
     * repeats this order.
     */
    private void delButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_delButtonActionPerformed
        storyBoard.deleteScreenLinkPoints();
        storyBoard.deleteChapters();
    }//GEN-LAST:event_delButtonActionPerformed
    
    private void newMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_newMenuItemActionPerformed
        storyBoard.newStory();
    }//GEN-LAST:event_newMenuItemActionPerformed
    
    private void loadMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_loadMenuItemActionPerformed
        load();
    }//GEN-LAST:event_loadMenuItemActionPerformed
    
    private void saveMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_saveMenuItemActionPerformed
        save();
    }//GEN-LAST:event_saveMenuItemActionPerformed
    
    private void exitMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_exitMenuItemActionPerformed
        // Ends the process at once with status 0; nothing is saved or confirmed first.
        System.exit(0);
    }//GEN-LAST:event_exitMenuItemActionPerformed
    
    /** Exit the Application */
    private void exitForm(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_exitForm
        // Closing the window takes the same path as the Exit menu item and ends the process.
        System.exit(0);
    }//GEN-LAST:event_exitForm
    
    
    /**
     * The PDF filter is added alongside the chooser's accept-all filter, and the selected file is
     * passed on exactly as chosen, with no extension appended.
     */
    private void exportPDF() {
        JFileChooser chooser = new JFileChooser();
        chooser.setCurrentDirectory(workPath); 
        chooser.setDialogType(JFileChooser.SAVE_DIALOG);
        
        // Tilføj et extension filter til brugeren
        
        TypeFileFilter pdfFilter = new TypeFileFilter("pdf","PDF-files");
        chooser.addChoosableFileFilter(pdfFilter);
        
        // Tilføj et view
        TypeFileView fileView = new TypeFileView();
        chooser.setFileView(fileView);         
        
        // Passing null as the button text keeps the dialog type set above; a non-null text would
        // switch the chooser to a custom dialog.
        int returnVal = chooser.showDialog(this , null);
        
                
        if(returnVal == JFileChooser.APPROVE_OPTION) {
            // Set work path
            workPath = chooser.getCurrentDirectory();
            doExport(chooser.getSelectedFile());
        }                        
    }
    
    private void doExport(java.io.File saveFile) {
        PDFExporter exp = new PDFExporter();
        // Passes the board's current chapters and start chapter to the exporter; no result is
        // returned or checked here.
        exp.buildDoc(saveFile,storyBoard.getChapters(),storyBoard.getStartChapter());                
    }
    
    /**
     * Follows the same dialog steps as exportPDF, but with the asw filter, and hands the chosen
     * file to doSave.
     */
    private void save() {
        JFileChooser chooser = new JFileChooser();
        chooser.setCurrentDirectory(workPath); 
        chooser.setDialogType(JFileChooser.SAVE_DIALOG);
        
        // Tilføj et extension filter til brugeren
        
        TypeFileFilter aswFilter = new TypeFileFilter("asw","Action Story Writer File");
        chooser.addChoosableFileFilter(aswFilter);
        
        // Tilføj et view
        TypeFileView fileView = new TypeFileView();
        chooser.setFileView(fileView);         
        
        int returnVal = chooser.showDialog(this , null);
        
                
        if(returnVal == JFileChooser.APPROVE_OPTION) {
            // Set work path
            workPath = chooser.getCurrentDirectory();
            doSave(chooser.getSelectedFile());
        }        
    }
    
    /**
     * Opens the chooser as an open dialog with the asw filter; on approval it records the
     * directory and hands the file to doLoad.
     */
    private void load() {
        java.io.File loadFile = null;
        JFileChooser chooser = new JFileChooser();
        chooser.setCurrentDirectory(workPath); 
        chooser.setDialogType(JFileChooser.OPEN_DIALOG);
        
        // Tilføj et extension filter til brugeren
        
        TypeFileFilter aswFilter = new TypeFileFilter("asw","Action Story Writer File");
        chooser.addChoosableFileFilter(aswFilter);
        
        // Tilføj et view
        TypeFileView fileView = new TypeFileView();
        chooser.setFileView(fileView);         
        
        int returnVal = chooser.showDialog(this, null );
        
                
        if(returnVal == JFileChooser.APPROVE_OPTION) {
            loadFile = chooser.getSelectedFile();
            
            // Set work path
            workPath = chooser.getCurrentDirectory();
            doLoad(loadFile);
        }  
    }
    
    
    
    
    
    /**
     * The raw HashMap is the whole file format: "CHAPTERS" holds whatever getPackedChapters
     * returns, and "STARTCHAPTER" holds the long uid autoboxed to Long, which is the type doLoad
     * casts it back to.
     */
    private void doSave(java.io.File saveFile) {
        HashMap data = new HashMap();
        data.put("CHAPTERS",storyBoard.getPackedChapters());                
        if(storyBoard.getStartChapter()!=null)
            data.put("STARTCHAPTER",storyBoard.getStartChapter().getUID());
        // out.close() must run so the GZIP stream writes its trailer before the try block closes
        // fos; without it the file would be truncated and unreadable by GZIPInputStream.
        try (FileOutputStream fos = new FileOutputStream(saveFile)) {
            GZIPOutputStream gzos = new GZIPOutputStream(fos);
            ObjectOutputStream out = new ObjectOutputStream(gzos);
            out.writeObject(data);
            out.flush();
            out.close();
        } catch(IOException e) {
             System.out.println(e.toString());
             // An I/O failure is printed and shown in a dialog; the board's content is not changed
             // by a failed save.
             JOptionPane.showMessageDialog(this, e.toString(), "Save story", JOptionPane.ERROR_MESSAGE);
        }         
    }
    
    private void doLoad(java.io.File loadFile) {
        HashMap data=null;
        // Catching Exception covers I/O errors, bad gzip data, unknown classes and filter
        // rejections alike; in each case data stays null and the method returns before touching
        // the board.
        try (FileInputStream fis = new FileInputStream(loadFile)) {
            GZIPInputStream gzis = new GZIPInputStream(fis);
            ObjectInputStream in = new ObjectInputStream(gzis);            
            // Only the classes a story file is made of are read
            in.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
                "java.util.HashMap;java.util.Map$Entry;java.util.ArrayList;java.lang.Object;java.lang.String;java.lang.Number;java.lang.Long;java.lang.Integer;java.awt.Point;!*"));
            // The filter checks every class met in the stream, and the trailing !* rejects
            // anything not listed, which makes readObject throw. Any new type put into the packed
            // chapter maps must therefore be added to the pattern, or files holding it will no
            // longer load.
            data =(HashMap) in.readObject();
            in.close();
        } catch(Exception e) {
             System.out.println(e.toString());
             JOptionPane.showMessageDialog(this, e.toString(), "Load story", JOptionPane.ERROR_MESSAGE);
        }
        
        // Error check
        if(data==null) return ;               
        
        // A file lacking "CHAPTERS" returns here, so the current story stays on the board instead
        // of being cleared.
        ArrayList<HashMap> cList = (ArrayList) data.get("CHAPTERS");
        if(cList==null) return ;
        storyBoard.setPackedChapters(cList);
        
        // Set start chapter
        Long chuid = (Long) data.get("STARTCHAPTER");
        // The start chapter is applied only after the chapter list has been replaced; a file saved
        // without a start chapter leaves the key absent, and this call is then skipped.
        if(chuid!=null) {
            storyBoard.setStartChapter(chuid.longValue());
        }
    }
   
    
    /**
     * Returns the part of the story board shown in the scroll pane, in the board's own
     * coordinates; for example, after scrolling 200 px down, the rectangle's y is 200.
     */
    public Rectangle getVisibleRect() {
        return storyBoardScrollPane.getViewport().getViewRect();
    }
    
    /**
     * Checks the toggles in a fixed order and returns the constant of the first selected one;
     * because the group allows only one selection, the order matters only if none is selected, in
     * which case -1 is returned.
     */
    public int getEditMode() {
        if ( arrowButton.isSelected() ) return MODE_ARROW;
        if ( addButton.isSelected() ) return MODE_ADD;
        if ( linkButton.isSelected() ) return MODE_LINK;
        return -1;
    }
    
    /**
     * Selecting one toggle through the ButtonGroup deselects the others; a value other than the
     * three constants is ignored and leaves the mode unchanged.
     */
    public void setEditMode(int mode) {
        switch (mode) {
            case MODE_ARROW: arrowButton.setSelected(true); break;
            case MODE_ADD: addButton.setSelected(true); break;
            case MODE_LINK: linkButton.setSelected(true); break;                
        }
    }
    
    // Main entry
    public static void main(String args[]) {
        // The constructor itself shows the window, so main only creates the frame; command-line
        // arguments are not used.
        new ActionStoryWriter();
    }
    
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JToggleButton addButton;
    private javax.swing.JToggleButton arrowButton;
    private javax.swing.JButton delButton;
    private javax.swing.JMenuItem delMenuItem;
    private javax.swing.JMenuItem exitMenuItem;
    private javax.swing.JMenuItem exportPDFMenuItem;
    private javax.swing.JMenu fileMenu;
    private javax.swing.JMenuItem firstChMenuItem;
    private javax.swing.JMenuBar jMenuBar1;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator2;
    private javax.swing.JSeparator jSeparator3;
    private javax.swing.JToolBar jToolBar1;
    private javax.swing.JToggleButton linkButton;
    private javax.swing.JMenuItem loadMenuItem;
    /**
     * Holds arrowButton, addButton and linkButton, so the edit modes exclude one another.
     */
    private javax.swing.ButtonGroup modeButtonGroup;
    private javax.swing.JMenuItem newMenuItem;
    private javax.swing.JMenuItem saveMenuItem;
    private javax.swing.JMenu selectedMenu;
    private javax.swing.JScrollPane storyBoardScrollPane;
    // End of variables declaration//GEN-END:variables
    
}
