package dk.sybemex.s52.pure.presentation;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.junit.rules.TemporaryFolder;

/** A temporary folder that is user.home while a test runs, so ~/openmap.properties lands there. */
public class TemporaryHome extends TemporaryFolder {
	private String userHome;

	@Override
	protected void before() throws Throwable {
		super.before();
		userHome = System.getProperty("user.home");
		System.setProperty("user.home", getRoot().getPath());
	}

	@Override
	protected void after() {
		System.setProperty("user.home", userHome);
		super.after();
	}

	/** The properties saved to ~/openmap.properties; none when it was not written. */
	public Properties saved() throws Exception {
		Properties p = new Properties();
		File f = new File(getRoot(), "openmap.properties");
		if (f.exists())
			try (FileInputStream in = new FileInputStream(f)) {
				p.load(in);
			}
		return p;
	}
}
