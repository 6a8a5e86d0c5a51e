package logging;

import java.io.File;
import java.io.IOException;

public class LogFiles {
	/** Creates the file and its missing parent folders; returns the file. */
	public static File create(File file) throws IOException {
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists() && !parent.mkdirs())
			throw new IOException("Cannot create folder " + parent);
		if (!file.exists() && !file.createNewFile())
			throw new IOException("Cannot create file " + file);
		return file;
	}
}
