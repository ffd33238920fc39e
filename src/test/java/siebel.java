import java.io.FileInputStream;
import java.io.IOException;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;

/**
 * The "siebel" resource bundle for tests: its keys come from the properties file named by the
 * system property siebel.bundle, written by the test. Without that property there is no bundle.
 */
public class siebel extends PropertyResourceBundle {
	public siebel() throws IOException {
		super(open());
	}

	private static FileInputStream open() throws IOException {
		String path = System.getProperty("siebel.bundle");
		if (path == null)
			throw new MissingResourceException("No siebel bundle", "siebel", "");
		return new FileInputStream(path);
	}
}
