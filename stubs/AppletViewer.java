/*
 Stand-in for the applet host (a browser's Java plug-in), which no machine here has.
 It does only the host's part: it creates DCTran, gives it an AppletStub whose document
 base and code base are the working directory, puts it in a frame and calls init() and start().
 Run from the repo root by Java's source-file launcher:
   java -cp target/classes stubs/AppletViewer.java
*/
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JFrame;

public class AppletViewer {
	@SuppressWarnings("removal")
	public static void main(String[] args) throws MalformedURLException {
		URL base = new File("").getAbsoluteFile().toURI().toURL();	// 作業ディレクトリ
		JFrame frame = new JFrame("DCTran (applet)");
		DCTran applet = new DCTran();
		applet.setStub(new AppletStub() {
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return base; }
			public URL getCodeBase() { return base; }
			public String getParameter(String name) { return null; }
			// Gives null, unlike a browser host, which hands the applet a context.
			public AppletContext getAppletContext() { return null; }
			public void appletResize(int width, int height) { }
		});
		frame.getContentPane().add(applet);
		frame.setSize(750,550);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		applet.init();
		applet.start();
		frame.setVisible(true);
	}
}
