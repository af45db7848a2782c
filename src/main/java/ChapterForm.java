/*
 * Modal dialog that edits a working copy of one chapter's title, content and links. The
 * constructor fills the fields from the chapter, copies its links into a private list, and shows
 * each link as a label in linksListModel. Add link and Remove link change that list and the model
 * together, so a list index means the same link in both. OK sets result and disposes the dialog;
 * Cancel or closing the window only disposes it. The caller then reads the getters, which hold
 * whatever the form contained when it closed.
 */
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.DefaultListModel;

/**
 * Modal form for the title, content and links of a chapter.
 * The chapter itself is not changed: when result is true the caller stores getTitle(),
 * getContent() and getLinks() in it.
 */
public class ChapterForm extends javax.swing.JDialog {
    
    /**
     * Set only by OK. Cancel and the window's close box (DISPOSE_ON_CLOSE) both leave it false.
     */
    public boolean result = false;
    
    /**
     * The story's own list, kept in its given order. linkLabel uses it to turn a link's target uid
     * into a title.
     */
    private ArrayList<Chapter> chapters;
    /**
     * Working copy of the links. Its positions match linksListModel one for one, so the selected
     * list row removes the same link from both.
     */
    private ArrayList<ChapterLink> links;
    /**
     * Created in the field initializer, which runs before the constructor body, so it already
     * exists when initComponents builds the JList on it.
     */
    private DefaultListModel linksListModel = new DefaultListModel();
    
    /**
     * Creates new form ChapterForm
     */
    public ChapterForm(java.awt.Frame parent, Chapter ch, ArrayList<Chapter> chapters) {
        // true makes the dialog modal, so a caller's setVisible(true) does not return until OK,
        // Cancel or closing disposes it.
        super(parent, true);
        this.chapters = chapters;
        // Must come before the field setup below, because it creates the text fields, list and
        // combo box that those lines fill.
        initComponents();
        titleTextField.setText(ch.getTitle());
        contentTextArea.setText(ch.getContent());
        // A new list holding the same ChapterLink objects. Add and Remove change only this copy,
        // so after Cancel the list that ch.getLinks() returned still has its old entries.
        links = new ArrayList<ChapterLink>(ch.getLinks());
        for (ChapterLink link : links)
            linksListModel.addElement(linkLabel(link));
        // Sorted on a copy so the story's own list keeps its order. In the tests, Cellar sorts
        // before Hall, so the combo lists Cellar at index 0.
        ArrayList<Chapter> targets = new ArrayList<Chapter>(chapters);
        Collections.sort(targets);
        for (Chapter target : targets)
            targetComboBox.addItem(target);
        // Called after pack() in initComponents, so the dialog's size is known when it is centred
        // on the parent.
        setLocationRelativeTo(parent);
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        titlePanel = new javax.swing.JPanel();
        titleLabel = new javax.swing.JLabel();
        titleTextField = new javax.swing.JTextField();
        contentScrollPane = new javax.swing.JScrollPane();
        contentTextArea = new javax.swing.JTextArea();
        southPanel = new javax.swing.JPanel();
        linksPanel = new javax.swing.JPanel();
        linksScrollPane = new javax.swing.JScrollPane();
        // The list shows the model directly, so each addElement or remove on linksListModel
        // appears in it at once.
        linksList = new javax.swing.JList(linksListModel);
        removeLinkButton = new javax.swing.JButton();
        addLinkPanel = new javax.swing.JPanel();
        linkTextField = new javax.swing.JTextField();
        targetComboBox = new javax.swing.JComboBox();
        addLinkButton = new javax.swing.JButton();
        buttonPanel = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        titlePanel.setLayout(new java.awt.BorderLayout(5, 0));
        titleLabel.setText("Title");
        titlePanel.add(titleLabel, java.awt.BorderLayout.WEST);
        titlePanel.add(titleTextField, java.awt.BorderLayout.CENTER);

        getContentPane().add(titlePanel, java.awt.BorderLayout.NORTH);

        contentTextArea.setColumns(40);
        contentTextArea.setLineWrap(true);
        contentTextArea.setRows(10);
        contentTextArea.setWrapStyleWord(true);
        contentScrollPane.setViewportView(contentTextArea);

        getContentPane().add(contentScrollPane, java.awt.BorderLayout.CENTER);

        southPanel.setLayout(new java.awt.BorderLayout());

        linksPanel.setLayout(new java.awt.BorderLayout());
        linksPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Links"));
        linksList.setVisibleRowCount(4);
        linksScrollPane.setViewportView(linksList);
        linksPanel.add(linksScrollPane, java.awt.BorderLayout.CENTER);

        removeLinkButton.setText("Remove link");
        removeLinkButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                removeLinkButtonActionPerformed(evt);
            }
        });

        linksPanel.add(removeLinkButton, java.awt.BorderLayout.EAST);

        // One row of three equal cells: link text, target chapter and the Add link button.
        addLinkPanel.setLayout(new java.awt.GridLayout(1, 3, 5, 0));
        addLinkPanel.add(linkTextField);
        addLinkPanel.add(targetComboBox);
        addLinkButton.setText("Add link");
        addLinkButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addLinkButtonActionPerformed(evt);
            }
        });

        addLinkPanel.add(addLinkButton);

        linksPanel.add(addLinkPanel, java.awt.BorderLayout.SOUTH);

        southPanel.add(linksPanel, java.awt.BorderLayout.CENTER);

        buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));
        okButton.setText("OK");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(okButton);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(cancelButton);

        southPanel.add(buttonPanel, java.awt.BorderLayout.SOUTH);

        getContentPane().add(southPanel, java.awt.BorderLayout.SOUTH);

        // Sizes the dialog to its parts' preferred sizes, for example a content area of 40 columns
        // by 10 rows.
        pack();
    }//GEN-END:initComponents
    
    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed
        // Set before dispose(), so the value is already true when the modal wait in the caller
        // ends.
        result = true;
        dispose();
    }//GEN-LAST:event_okButtonActionPerformed
    
    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        dispose();
    }//GEN-LAST:event_cancelButtonActionPerformed
    
    private void addLinkButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_addLinkButtonActionPerformed
        Chapter target = (Chapter) targetComboBox.getSelectedItem();
        // The link stores the target's uid rather than the Chapter object. The text is taken as
        // typed, so it may be empty.
        ChapterLink link = new ChapterLink(linkTextField.getText(), target.getUID());
        links.add(link);
        // Appended at the end of both the list and the model, which keeps their indices aligned.
        linksListModel.addElement(linkLabel(link));
        // Clears the text for the next link; the chosen target stays selected.
        linkTextField.setText("");
    }//GEN-LAST:event_addLinkButtonActionPerformed
    
    private void removeLinkButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_removeLinkButtonActionPerformed
        int idx = linksList.getSelectedIndex();
        // getSelectedIndex gives -1 when no row is selected, so nothing is removed.
        if (idx < 0) return;
        // Removes by index (int overload), at the same position as in the model, so both stay
        // aligned.
        links.remove(idx);
        linksListModel.remove(idx);
    }//GEN-LAST:event_removeLinkButtonActionPerformed
    
    /**
     * Builds "text -> title", for example "down -> Cellar". The loop has no break, so if two
     * chapters share the uid the last one's title wins. If no chapter has the uid, the label ends
     * in "-> " with an empty title.
     */
    private String linkLabel(ChapterLink link) {
        String target = "";
        for (Chapter ch : chapters)
            if (ch.getUID() == link.getChapterUID()) target = ch.getTitle();
        return link.getText() + " -> " + target;
    }
    
    /**
     * Returns the title in the form. Dialog may call this before the fields exist.
     */
    public String getTitle() {
        // The field is null until initComponents has run; falling back to the dialog's own title
        // avoids a NullPointerException at that point.
        if (titleTextField == null) return super.getTitle();
        return titleTextField.getText();
    }
    
    public String getContent() {
        // Read by the caller after the dialog has closed; the text area still holds the typed text
        // then.
        return contentTextArea.getText();
    }
    
    public ArrayList<ChapterLink> getLinks() {
        // Returns the form's own list rather than a copy, so a chapter that stores it shares that
        // list with the form.
        return links;
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton addLinkButton;
    private javax.swing.JPanel addLinkPanel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton cancelButton;
    private javax.swing.JScrollPane contentScrollPane;
    private javax.swing.JTextArea contentTextArea;
    private javax.swing.JTextField linkTextField;
    private javax.swing.JList linksList;
    private javax.swing.JPanel linksPanel;
    private javax.swing.JScrollPane linksScrollPane;
    private javax.swing.JButton okButton;
    private javax.swing.JButton removeLinkButton;
    private javax.swing.JPanel southPanel;
    private javax.swing.JComboBox targetComboBox;
    private javax.swing.JLabel titleLabel;
    private javax.swing.JPanel titlePanel;
    private javax.swing.JTextField titleTextField;
    // End of variables declaration//GEN-END:variables
    
}
