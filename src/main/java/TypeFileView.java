import java.io.File;

import javax.swing.filechooser.FileView;

/**
 * File chooser view that names the file types the program writes; the rest is left to the look
 * and feel.
 */
public class TypeFileView extends FileView {

	public String getTypeDescription(File f) {
		String name = f.getName().toLowerCase();
		if (name.endsWith(".asw")) return "Action Story Writer File";
		if (name.endsWith(".pdf")) return "PDF-files";
		return null;
	}
}
