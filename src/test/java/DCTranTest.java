/*
 * Drives DCTran the way a user would. Each test launches the program through main(), then clicks
 * its radio buttons, combo box, check boxes and dialog buttons on the event thread. It then checks
 * the public fields the program fills (pxb, pxa, pxDCT, thVal, mb, nb), its labels, and snapshots
 * of its canvases. The shared Robot's waitForIdle acts as a barrier, so repaints and recomputation
 * queued by an action finish before any assert. start() and close() bracket every test so each one
 * gets a fresh frame, and the last few tests call DCT, IDCT, cutDCT, monoC and the YIQ conversions
 * directly.
 */
import static org.junit.Assert.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.AWTException;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JFileChooser;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/*

 The jobs of DCTran, driven through its own controls in a window made by main(),
 then the rules they rest on. Needs a display (xvfb-run -a mvn -B test).

*/
@SuppressWarnings("removal")
public class DCTranTest {
	/**
	 * Made once for the class because a Robot needs a real display; in a headless JVM its
	 * constructor throws AWTException.
	 */
	static Robot robot;
	JFrame frame;
	DCTran app;

	@BeforeClass
	public static void makeRobot() throws AWTException {
		robot = new Robot();
	}

	@Before
	public void start() throws Exception {
		DCTran.main(new String[0]);
		for (Frame f : Frame.getFrames()) {
			// Frame.getFrames can still return frames disposed by earlier tests, so only a showing
			// frame with this title is taken.
			if (f.isShowing() && f.getTitle().startsWith("離散コサイン変換")) frame = (JFrame)f;
		}
		// The content pane's first child must be the DCTran instance, or the cast fails.
		app = (DCTran)frame.getContentPane().getComponent(0);
		app.th.join();		// the start-up repaint
		robot.waitForIdle();
	}

	@After
	public void close() throws Exception {
		// Disposal runs on the event thread and is awaited, so no window of this test is still
		// open when the next start() searches for its frame.
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) w.dispose();
		});
	}

	// Runs r on the event thread and waits for the repaint (and compression) it asks for.
	void on(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
		// waitForIdle returns only once the event queue is empty, so repaints queued by r have run
		// before the caller reads any field.
		robot.waitForIdle();
	}

	// Puts a picture of the test's own in, sets the cut order and compresses by method m.
	void compress(int m, int order) throws Exception {
		on(() -> {
			// A 16 by 16 picture makes two by two blocks of 8, so in pxb and pxa pixel (x,y) sits
			// at x + y*16.
			app.img = picture(16, 16);
			app.cbTh.setSelectedIndex(order);
			// The image and the order are set first, so the click on the method button compresses
			// with both.
			app.rbc[m].doClick();
		});
	}

	// A smooth colour picture: red grows to the right, green downwards, blue along the diagonal.
	static BufferedImage picture(int pw, int ph) {
		BufferedImage b = new BufferedImage(pw, ph, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < ph; y++) {
			// Pixel (3,5) becomes red 36, green 60, blue 68; the largest values, at (15,15), are
			// 180, 180 and 200, so no channel spills into its neighbour.
			for (int x = 0; x < pw; x++) b.setRGB(x, y, x*12 << 16 | y*12 << 8 | (x+y)*6 + 20);
		}
		return b;
	}

	static BufferedImage snap(JComponent c) throws Exception {
		// TYPE_INT_RGB makes getRGB report alpha 0xff, so snapshots compare equal to opaque colour
		// words.
		BufferedImage b = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> c.paint(b.getGraphics()));
		return b;
	}

	// Each of R, G and B of a and b differ by at most tol.
	static void assertNear(int a, int b, int tol) {
		for (int sh = 0; sh < 24; sh += 8) {
			// The ints widen to doubles, so this is the delta form of assertEquals; sh 0, 8 and 16
			// select blue, green and red, and alpha is never compared.
			assertEquals(Integer.toHexString(a)+" vs "+Integer.toHexString(b), a >> sh & 0xff, b >> sh & 0xff, tol);
		}
	}

	// Clicks b, which opens a modal window, and returns that window once it shows.
	static JDialog open(AbstractButton b) throws Exception {
		// invokeLater is used because a click that opens a modal dialog does not return until the
		// dialog closes; invokeAndWait would hang here.
		SwingUtilities.invokeLater(b::doClick);
		// Polls every 100 ms for about ten seconds and returns the first showing dialog it finds.
		for (int t = 0; t < 100; t++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) return (JDialog)w;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog opened");
	}

	boolean green(BufferedImage b, int x) {
		// Samples two pixels below the middle row and needs exact green.
		return b.getRGB(x, b.getHeight()/2+2) == Color.GREEN.getRGB();
	}

	@Test
	public void job1_startsAsApplication() {
		assertEquals("離散コサイン変換(DCT)による画像の圧縮 [Ver 1.2]", frame.getTitle());
		assertSame(app.p0, app.rb7.getParent());
		for (Image i : new Image[] { app.imgS, app.imgC, app.imgG, app.imgB, app.imgGr }) {
			assertEquals(64, i.getWidth(null));
		}
		assertTrue(app.rb1.isSelected());
		assertSame(app.imgS, app.img);
		assertEquals("圧縮前画像　[サイズ：64 x 64 ]", app.lab11.getText());
	}

	@Test
	public void job2_startsAsAppletFromDocumentBase() throws Exception {
		// The document base is the directory two levels above the working directory, and the five
		// 64-wide images checked below must load from there.
		URL base = new File("../..").getCanonicalFile().toURI().toURL();
		DCTran.appletMode = 1;
		DCTran applet = new DCTran();
		applet.setStub(new AppletStub() {
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return base; }
			public URL getCodeBase() { return base; }
			public String getParameter(String name) { return null; }
			public AppletContext getAppletContext() { return null; }
			public void appletResize(int width, int height) { }
		});
		applet.init();
		applet.start();
		// In applet mode the file button is never added to any panel, while the test-data button
		// still sits on p0.
		assertNull(applet.rb7.getParent());
		assertSame(applet.p0, applet.rb6.getParent());
		for (Image i : new Image[] { applet.imgS, applet.imgC, applet.imgG, applet.imgB, applet.imgGr }) {
			assertEquals(64, i.getWidth(null));
		}
		assertSame(applet.imgS, applet.img);
	}

	@Test
	public void job3_sampleImageShownFramedAndRecomputed() throws Exception {
		// The RGB method is chosen first so that pxb holds full colour words, which can be
		// compared with getRGB.
		on(() -> app.rbc[0].doClick());
		JRadioButton[] rb = { app.rb1, app.rb2, app.rb3, app.rb4, app.rb5 };
		Image[] im = { app.imgS, app.imgC, app.imgG, app.imgB, app.imgGr };
		for (int i = 0; i < rb.length; i++) {
			JRadioButton b = rb[i];
			on(() -> b.doClick());
			assertSame(im[i], app.img);
			assertEquals("圧縮前画像　[サイズ：64 x 64 ]", app.lab11.getText());
			assertEquals(((BufferedImage)im[i]).getRGB(5, 5), app.pxb[5 + 5*64]);
			assertNear(app.pxb[5 + 5*64], app.pxa[5 + 5*64], 1);
		}
		BufferedImage left = snap(app.p11c);
		// The red frame's right edge lies dx pixels in from the canvas's right edge.
		assertEquals(Color.RED.getRGB(), left.getRGB(left.getWidth()-app.dx, left.getHeight()/2));
	}

	@Test
	public void job4_filePickedOrCancelled() throws Exception {
		File f = File.createTempFile("dctran", ".png");
		f.deleteOnExit();
		// Neither 20 nor 12 is a multiple of 8, so only part of the picture is whole blocks.
		ImageIO.write(picture(20, 12), "png", f);

		JDialog d = open(app.rb7);
		on(() -> ((JFileChooser)d.getContentPane().getComponent(0)).cancelSelection());
		assertSame(app.imgS, app.img);

		JDialog d2 = open(app.rb7);
		on(() -> {
			JFileChooser fc = (JFileChooser)d2.getContentPane().getComponent(0);
			fc.setSelectedFile(f);
			fc.approveSelection();
		});
		assertEquals(20, app.img.getWidth(null));
		assertEquals("圧縮前画像　[サイズ：20 x 12 ]", app.lab11.getText());
		// the red frame covers the whole blocks only: 16 of 20 columns
		BufferedImage left = snap(app.p11c);
		int w = left.getWidth() - 2*app.dx;
		// w is the drawn picture's width, so w*16/20 is the x offset of column 16; for example, w
		// = 320 puts the probe at dx + 256.
		assertEquals(Color.RED.getRGB(), left.getRGB(app.dx + w*16/20, left.getHeight()/3));
	}

	@Test
	public void job5_testDataTransformedPrintedAndDrawn() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// The program's table output is captured with auto-flush on, and the finally block
		// restores the real stream even if an assert fails.
		System.setOut(new PrintStream(buf, true));
		try {
			on(() -> {
				app.cbTh.setSelectedIndex(2);
				app.rb6.doClick();
			});
		} finally {
			System.setOut(out);
		}
		// (?s) lets . cross line breaks, so the three sections may span many lines.
		assertTrue(buf.toString().matches("(?s).* before\\s+149 151 .* DCT\\s+-?\\d+ .* after\\s+\\d+ .*"));
		assertEquals(8*16, app.pxb.length);
		assertFalse(java.util.Arrays.equals(app.pxb, app.pxa));		// cut at order 2
		for (int k = 0; k < 64; k++) {
			// The second 64 values repeat the first 64, both before and after compression.
			assertEquals(app.pxb[k], app.pxb[k+64]);
			assertEquals(app.pxa[k], app.pxa[k+64]);
			assertEquals(app.pxb[k], app.pxa[k], 48);		// rebuilt close to the block
		}
		// The test data is gray, so the blue byte alone gives the drawn level.
		int g = snap(app.p11c).getRGB(app.dx+1, app.dy+1) & 0xff;
		assertEquals(app.pxb[0], g);
		g = snap(app.p12c).getRGB(app.dx+1, app.dy+1) & 0xff;
		assertEquals(app.pxa[0], g);
	}

	@Test
	public void job6_rgbCompressedPerChannelAndKeptOnCanvas() throws Exception {
		compress(0, 0);
		// order 0 keeps only the DC term: each block becomes its mean, channel by channel
		for (int sh = 0; sh < 24; sh += 8) {
			int sum = 0;
			// Block (0,0) of the 16-wide picture. Its red mean is (0+12+…+84)/8 = 42, green is
			// also 42, and blue is 7*6+20 = 62.
			for (int y = 0; y < 8; y++) for (int x = 0; x < 8; x++) sum += app.pxb[x + y*16] >> sh & 0xff;
			for (int y = 0; y < 8; y++) for (int x = 0; x < 8; x++) {
				assertEquals(sum/64.0, app.pxa[x + y*16] >> sh & 0xff, 1);
			}
		}
		// Order 0 keeps 1 of 64 coefficients: 100/64 = 1.56, shown as 2.
		assertEquals("圧縮後画像　[ 圧縮率：2 / 100 ]", app.lab12.getText());
		// a later repaint of the right canvas still shows the result
		on(() -> app.p12c.repaint());
		assertEquals(app.pxa[0], snap(app.p12c).getRGB(app.dx+1, app.dy+1));
	}

	@Test
	public void job7_monoShownGrayAndCompressedAsGray() throws Exception {
		// Order 14 keeps every coefficient, because u+v never exceeds 14.
		compress(1, 14);
		int p = picture(16, 16).getRGB(3, 5);
		// For (3,5): 36*0.299 + 60*0.587 + 68*0.114 = 53.7, and adding 0.5 before truncation gives
		// 54.
		int gray = (int)((p>>16 & 0xff)*0.299 + (p>>8 & 0xff)*0.587 + (p & 0xff)*0.114 + 0.5);
		// In mono mode pxb holds the bare gray level, while pxa holds an opaque gray word.
		assertEquals(gray, app.pxb[3 + 5*16]);
		assertNear(0xff000000 | gray*0x010101, app.pxa[3 + 5*16], 1);
		int left = snap(app.p11c).getRGB(app.dx+1, app.dy+1);
		assertEquals(left & 0xff, left >> 8 & 0xff);
		assertEquals(left & 0xff, left >> 16 & 0xff);
	}

	@Test
	public void job8_yiqCompressedAndBackToRgb() throws Exception {
		compress(2, 14);
		BufferedImage p = picture(16, 16);
		for (int k = 0; k < 256; k++) {
			// Every output word is opaque after the trip back from YIQ.
			assertEquals(0xff, app.pxa[k] >>> 24);
			assertNear(p.getRGB(k%16, k/16), app.pxa[k], 2);
		}
		// black beside white: Y rings below 0 at order 4, and the pixel stays black
		on(() -> {
			BufferedImage e = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
			// Columns 0 to 2 of each 8-pixel block are black and the rest white.
			for (int k = 0; k < 256; k++) e.setRGB(k%16, k/16, k%8 < 3 ? 0 : 0xffffff);
			app.img = e;
			// Only the order changes here; that alone recomputes with the new image under the YIQ
			// method already chosen.
			app.cbTh.setSelectedIndex(4);
		});
		assertEquals(0xff000000, app.pxa[1]);
	}

	@Test
	public void job9_cutOrderRecomputesAndMovesBar() throws Exception {
		compress(0, 8);
		assertNotEquals(app.pxa[0], app.pxa[7]);
		on(() -> app.cbTh.setSelectedIndex(0));
		assertEquals(0, app.thVal);
		assertEquals(app.pxa[0], app.pxa[7]);		// the block is flat at order 0
		assertEquals("圧縮後画像　[ 圧縮率：2 / 100 ]", app.lab12.getText());
		BufferedImage bar = snap(app.labTh3);
		// The bar has 15 cells, one per order from 0 to 14; at order 0 with low pass only the
		// first cell is green, probed 3 pixels on either side of its right edge.
		int wg = bar.getWidth()/15;
		assertTrue(green(bar, wg-3));
		assertFalse(green(bar, wg+3));
	}

	@Test
	public void job10_wheelMovesCutOrderWithinRange() throws Exception {
		compress(0, 8);
		// Each pair is a wheel rotation and the order expected after it: 8+3 = 11, then −20 stops
		// at 0, then +20 stops at 14.
		int[][] steps = { { 3, 11 }, { -20, 0 }, { 20, 14 } };
		for (int[] s : steps) {
			on(() -> app.p12c.dispatchEvent(new MouseWheelEvent(app.p12c, MouseEvent.MOUSE_WHEEL,
					0, 0, 10, 10, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, s[0])));
			assertEquals(s[1], app.cbTh.getSelectedIndex());
			assertEquals(s[1], app.thVal);
		}
		assertEquals("圧縮後画像　[ 圧縮率：100 / 100 ]", app.lab12.getText());
	}

	@Test
	public void job11_highPassCutsLowOrders() throws Exception {
		on(() -> app.rbc[0].doClick());
		on(() -> app.chkH.doClick());
		assertEquals("これ未満の低周波成分をカット", app.labTh2.getText());
		// the flat sample keeps only its DC term, which the high pass cuts
		assertEquals(0xff000000, app.pxa[100]);
		BufferedImage bar = snap(app.labTh3);
		// The green part is expected to start at cell 8 of 15.
		int wg = bar.getWidth()*8/15;
		assertFalse(green(bar, wg-3));
		assertTrue(green(bar, wg+3));
	}

	@Test
	public void job12_checkPixelClipsIdctOutput() throws Exception {
		on(() -> {
			app.chkH.doClick();
			app.chkP.doClick();
			app.rb6.doClick();
			app.rbc[1].doClick();
		});
		int min = 0;
		// min starts at 0, so only a negative output value lowers it.
		for (int v : app.pxa) min = Math.min(min, v);
		// After the first click on chkP the mono output is left unclipped and goes below 0; the
		// second click brings back clipping to 0..255.
		assertTrue(min < 0);
		snap(app.p12c);		// draws values below 0 without throwing

		on(() -> app.chkP.doClick());
		for (int v : app.pxa) assertTrue(v >= 0 && v <= 255);
	}

	@Test
	public void job13_blockTablesStepAndPick() throws Exception {
		compress(0, 8);
		JDialog d = open(app.btn0);
		assertEquals("pixel(before) < Blue成分 >", d.getTitle());
		DCTran.MyDialog t = (DCTran.MyDialog)d;
		assertTrue(t.ta.getText().startsWith(" X方向block No. = 1    Y方向block No. = 1\n"));
		assertTrue(t.ta.getText().contains(String.format("   0: %4d%4d", app.pxb[0] & 0xff, app.pxb[1] & 0xff)));
		// Next steps through X first, then Y, and wraps from (2,2) back to (1,1); Prev wraps the
		// other way.
		int[][] next = { { 2, 1 }, { 1, 2 }, { 2, 2 }, { 1, 1 } };
		for (int[] b : next) {
			on(t.btnNext::doClick);
			assertEquals(b[0], app.mb);
			assertEquals(b[1], app.nb);
		}
		on(t.btnPrev::doClick);
		assertEquals(2, app.mb);
		assertEquals(2, app.nb);
		// a click on the right half of the top row picks block (2,1)
		JComponent pp = (JComponent)((JComponent)d.getContentPane().getComponent(1)).getComponent(1);
		on(() -> pp.dispatchEvent(new MouseEvent(pp, MouseEvent.MOUSE_CLICKED, 0, 0,
				app.dx + t.wh*3/4, app.dy + 2, 1, false)));
		assertEquals(2, app.mb);
		assertEquals(1, app.nb);
		// One table is appended per block shown: the first, four Next, one Prev and one click make
		// 7.
		assertEquals(7, t.ta.getText().split("X方向block No.", -1).length - 1);
		on(d::dispose);

		String[] row = {
			String.format("   0: %6d%6d", app.pxDCT[0], app.pxDCT[1]),
			String.format("   0: %4d%4d", app.pxa[0] & 0xff, app.pxa[1] & 0xff),
			String.format("%4d%6d", app.pxb[7] & 0xff, app.pxDCT[0]) };
		JButton[] btn = { app.btn1, app.btn2, app.btn3 };
		// Each dialog is disposed before the next opens, because open returns the first showing
		// dialog.
		for (int i = 0; i < 3; i++) {
			JDialog e = open(btn[i]);
			assertTrue(((DCTran.MyDialog)e).ta.getText().contains(row[i]));
			on(e::dispose);
		}
	}

	@Test
	public void rateFollowsCutOrderAndFilter() throws Exception {
		on(() -> app.rbc[0].doClick());
		// Each pair is an order and its rate. Low pass keeps the terms with u+v ≤ order: 6, 36 and
		// 43 terms give 600/64 → 9, 56 and 67. High pass keeps u+v ≥ order: 58 and 21 terms give
		// 91 and 33.
		int[][] low = { { 2, 9 }, { 7, 56 }, { 8, 67 } }, high = { { 3, 91 }, { 9, 33 } };
		for (int[] r : low) {
			on(() -> app.cbTh.setSelectedIndex(r[0]));
			assertEquals("圧縮後画像　[ 圧縮率："+r[1]+" / 100 ]", app.lab12.getText());
		}
		on(() -> app.chkH.doClick());
		for (int[] r : high) {
			on(() -> app.cbTh.setSelectedIndex(r[0]));
			assertEquals("圧縮後画像　[ 圧縮率："+r[1]+" / 100 ]", app.lab12.getText());
		}
	}

	@Test
	public void dctDcTermIsThirtyTwoTimesMean() {
		int[] flat = new int[64], f = new int[64];
		java.util.Arrays.fill(flat, 127);
		app.DCT(flat, f, 0, 0, 8, 8);
		// For a flat block the DC term is 32 times the level: 32*127 = 4064.
		assertEquals(4064, f[0]);
		for (int k = 1; k < 64; k++) assertEquals(0, f[k]);
		app.IDCT(flat, f, 0, 0, 8, 8);
		for (int v : flat) assertEquals(127, v);
	}

	@Test
	public void cutDctKeepsOrderBoundaryOnLowPassOnly() {
		app.thVal = 3;
		for (boolean high : new boolean[] { false, true }) {
			app.chkH.setSelected(high);
			int[] f = new int[64];
			java.util.Arrays.fill(f, 1);
			app.cutDCT(f, 0, 0, 8, 8);
			for (int u = 0; u < 8; u++) for (int v = 0; v < 8; v++) {
				// The term on the boundary, u+v = 3, is kept under both low pass and high pass.
				boolean kept = high ? u+v >= 3 : u+v <= 3;
				assertEquals("u="+u+" v="+v+" high="+high, kept ? 1 : 0, f[u + v*8]);
			}
		}
	}

	@Test
	public void monoAndYiqConversionsKeepTheirFields() {
		// Alpha 0x80, red 255, green 128, blue 64.
		int[] px = { 0x80ff8040 };
		app.monoC(1, px);
		assertEquals(159, px[0]);		// 0.299*255 + 0.587*128 + 0.114*64, rounded
		px[0] = 0x80ff8040;
		app.monoC(0, px);
		// Mode 0 keeps the alpha byte and writes the gray level into all three channels.
		assertEquals(0x80000000 | 159*0x010101, px[0]);

		int[] yiq = { 0xff2080e0 };
		app.RGBtoYIQ(yiq);
		int[] back = { yiq[0], 0 };
		app.YIQtoRGB(back);
		assertNear(0xff2080e0, back[0], 1);
		assertEquals(0, back[1]);		// a word no block filled stays as it is
	}
}
