/*
 * Demonstrates JPEG-style compression: the image is split into 8x8 blocks, each block is
 * DCT-transformed, coefficients whose order u+v falls outside a chosen band are zeroed, and the
 * inverse DCT rebuilds the block for display beside the original. The user picks a source image, a
 * colour mode (separate R/G/B channels, grayscale, or packed YIQ) and a cut order. The listeners
 * update thVal and set calcFlag, and the applet's paint then calls henkan(1), which grabs pixels,
 * runs the routine for the chosen mode and draws the result straight onto the right canvas. The
 * fields pgw, pgh, mb0, nb0, pxb, pxDCT and pxa carry the image size and the before, coefficient
 * and after data between henkan, both canvases and the modal MyDialog tables. Nothing is computed
 * until a compression-mode button has set startFlag.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/*

 JPEG圧縮の仕組みの例示

*/

public class DCTran extends JApplet implements Runnable {
	static String version = "[Ver 1.2]";	// Appletバージョン
	/**
	 * main sets this to 0 before constructing the instance, so init adds the file-input button and
	 * loads the bundled images from relative files instead of from the document base URL.
	 */
	static int appletMode = 1;		// (0/1)=(Java Application/Applet)モード

	/**
	 * Outer instance, used as the Runnable for the redraw thread and to centre the dialogs.
	 */
	DCTran pf = this;

	/**
	 * Never shown; it serves only as the owner frame of the modal MyDialog windows.
	 */
	JFrame jfr = new JFrame();

	Thread th;
	/**
	 * Written by the paint of both canvases and read by henkan and dispPercent to place the
	 * progress bar, the busy text and the result, so they hold the size of whichever canvas
	 * painted last.
	 */
	int w, h;				// 描画部のサイズ (Width/Height)

	int dx = 10, dy = 10;	// 描画部のgap量（x/y)
	/**
	 * DCT, IDCT, cutDCT and every block loop rely on these; with 8x8 the order u+v runs from 0 to
	 * 14, which matches the 15 combo entries.
	 */
	final int M = 8, N = 8;		// ブロックのサイズ
	Image img = null;		// imageインスタンス（取り込み画像原画像）
	Image imgM = null;		// imageインスタンス（モノクロ画像）
	Image img2 = null;		// imageインスタンス（圧縮後画像）
	Image imgS, imgC, imgG, imgB, imgGr;	// imageインスタンス（拡大図　JApplet用イメージファイル）
	String curDir = ".";	// カレントディレクトリ

	double rval = 0.299, gval = 0.587, bval = 0.114;	// RGB->Y 変換係数
	/**
	 * Combo index 0..14. Low-pass keeps the coefficients with u+v <= thVal; high-pass (chkH) keeps
	 * those with u+v >= thVal.
	 */
	int thVal = 0;			// カットする周波数の次数閾値
	/**
	 * Reassigned by the pixel grab, by the left canvas and dialog paint, and by setTestData, so it
	 * always describes the most recent source.
	 */
	int pgw, pgh;			// 画像サイズ (Width/Height)
	/**
	 * Integer division, so the pgw%M columns and pgh%N rows at the right and bottom edges never
	 * enter a block and stay 0 in pxa.
	 */
	int mb0, nb0;			// マクロブロック最大No. (Width/Height)
	/**
	 * 1-based block coordinates of the block currently shown in MyDialog.
	 */
	int mb, nb;				// マクロブロックNo.
	/**
	 * Holds ARGB for the RGB and YIQ modes, the plain gray 0..255 in mono mode after henkan2, and
	 * plain gray for the test data.
	 */
	int[] pxb;				// 圧縮前データ pxb[x + y*pgw]
	int[] pxa;				// 圧縮後データ pxa[x + y*pgw]
	/**
	 * Coefficients before cutting: the blue channel in RGB mode, gray in mono mode, and Y in YIQ
	 * mode.
	 */
	int[] pxDCT;			// DCT係数      pxDCT[x + y*pgw] (表示用）
	/**
	 * Set to 1 by the first press of a compression-mode button; until then chkH and chkP presses
	 * are ignored and dispPercent draws nothing.
	 */
	int startFlag = 0;		// 圧縮計算開始フラグ
	/**
	 * Tells the applet's paint to run henkan(1); henkan clears it only after a completed
	 * computation.
	 */
	int calcFlag = 0;		// 再計算フラグ

	// [1] 全体パネル
	JPanel p0 = new JPanel();

	// [2] 画像表示パネル
	JPanel p1 = new JPanel();		// 画像表示部パネル
	JPanel p11 = new JPanel();		// 画像表示部パネル(圧縮前)
	JPanel p12 = new JPanel();		// 画像表示部パネル(圧縮後)
	/**
	 * The left canvas paints the source (or its gray version) and the right canvas paints img2,
	 * the rebuilt image.
	 */
	JPanel p11c = new JPanel11c();	// 圧縮前画像表示キャンバス
	JPanel p12c = new JPanel12c();	// 圧縮後画像表示キャンバス

	// [3] 制御パネル（下部）
	JPanel p2 = new JPanel();
	/**
	 * None is selected at start; henkan(1) skips the computation until one is.
	 */
	JRadioButton[] rbc;					// 圧縮方式ラジオボタン（通常の画像圧縮)
	JPanel p21 = new JPanel();
	JPanel p22 = new JPanel();
	JPanel p23 = new JPanel();

	// [1] 画像選択パネル
	JRadioButton rb1 = new JRadioButton("ひまわり", true);
	JRadioButton rb2 = new JRadioButton("クロッカス");
	JRadioButton rb3 = new JRadioButton("ギター");
	JRadioButton rb4 = new JRadioButton("広島ビッグアーチ");
	JRadioButton rb5 = new JRadioButton("格子パターン");
	JRadioButton rb6 = new JRadioButton("DCT test data");
	JRadioButton rb7 = new JRadioButton("画像file入力");

	// [2] 画像表示パネル
	JLabel lab11 = new JLabel("圧縮前画像", JLabel.CENTER);
	JLabel lab12 = new JLabel("圧縮後画像", JLabel.CENTER);

	// [3] 制御パネル（下部）
	JCheckBox chkH = new JCheckBox("High pass filter");	// チェックボタン
	JCheckBox chkP = new JCheckBox("Check Pixel(IDCT後)", true);
	JLabel labTh = new JLabel("カットする次数：", JLabel.RIGHT);			// ラベル
	JLabel labTh2 = new JLabel();	// ラベル

	/**
	 * The index of each entry equals the cut order, so getSelectedIndex is used directly as thVal.
	 */
	Object item[] = { "０次", "１次", "２次", "３次", "４次", "５次", "６次", "７次", "８次",
						"９次","１０次","１１次","１２次","１３次","１４次" };

	JComboBox<Object> cbTh = new JComboBox<Object>(item);
	JLabel labTh3;			// 周波数範囲表示ラベル
	JButton btn0 = new JButton("pixel(before)表示");
	JButton btn1 = new JButton("DCT係数表示");
	JButton btn2 = new JButton("pixel(after)表示");
	JButton btn3 = new JButton("pixel(before/after)&DCT表示");

/**************************************************************************/
/*                                                                        */
/*              mainメソッド（アプリケーション実行時に使用）              */
/*                                                                        */
/**************************************************************************/
	public static void main(String args[]){
		appletMode = 0;
		// JFrameの定義
		JFrame frame = new JFrame("離散コサイン変換(DCT)による画像の圧縮 "+version);

		// JAppletのインスタンスを生成
		frame.getContentPane().add( new DCTran("Win") );

		frame.setSize(750,550);
		frame.setVisible(true);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}

/**************************************************************************/
/*                                                                        */
/*                              コンストラクタ                            */
/*                                                                        */
/**************************************************************************/
	public DCTran(){}

	public DCTran(String OS){
		// Called here because in application mode no applet container calls init.
		init();
	}

/**************************************************************************/
/*                                                                        */
/*                              initメソッド                              */
/*                                                                        */
/**************************************************************************/
	public void init() {

		// ＬａｙＯｕｔ時のデフォルト(Border Layout）
		Container contentPane = getContentPane() ;
		contentPane.setLayout(new BorderLayout()) ;

		// [1] 全体パネル
		// FlowLayout

		// 原画像選択ボタン部
		p0.setLayout(new FlowLayout());
		p0.setBorder(BorderFactory.createLineBorder(Color.GREEN, 1)) ;

		ButtonGroup bg1 = new ButtonGroup();
		bg1.add(rb1);
		p0.add(rb1);
		bg1.add(rb2);
		p0.add(rb2);
		bg1.add(rb3);
		p0.add(rb3);
		bg1.add(rb4);
		p0.add(rb4);
		bg1.add(rb5);
		p0.add(rb5);
		bg1.add(rb6);
		p0.add(rb6);
		// File input needs the local file system, so it is offered only when started through main.
		if ( appletMode == 0 ) {
			bg1.add(rb7);
			p0.add(rb7);
		}
		contentPane.add(p0,BorderLayout.NORTH);

		// [2] 画像表示パネル
		app2();

		// [3] 制御パネル
		app3();
	}

/**************************************************************************/
/*                                                                        */
/*                              app2メソッド                              */
/*                                                                        */
/**************************************************************************/
	private void app2() {
		// Component
		Container contentPane = getContentPane() ;

		// [2] 画像表示パネル
		// GridLayout
		p1.setLayout(new GridLayout(1,2));
		// 圧縮前後の画像パネル
		// 圧縮前
		p11.setLayout(new BorderLayout());
		p11.setBorder(BorderFactory.createLineBorder(Color.GREEN, 1)) ;
		lab11.setOpaque(true);
		lab11.setForeground(Color.BLUE);
		lab11.setBackground(new Color(204,204,255) ) ;

		p11.add(lab11,BorderLayout.NORTH);
		// 画像表示キャンバス
		p11.add(p11c);
		p1.add(p11);

		// 圧縮後
		p12.setLayout(new BorderLayout());
		p12.setBorder(BorderFactory.createLineBorder(Color.GREEN, 1)) ;
		lab12.setOpaque(true);
		lab12.setBackground(Color.GRAY);

		p12.add(lab12,BorderLayout.NORTH);
		// 画像表示キャンバス
		p12.add(p12c);
		// Wheel rotation over the result canvas steps the cut-order combo, which reruns the
		// computation through cbTh's item listener.
		p12c.addMouseWheelListener(new WheelListener((JPanel12c)p12c, this));	// ホイールで次数を変更
		p1.add(p12);

		contentPane.add(p1);
	}

/**************************************************************************/
/*                                                                        */
/*                              app3メソッド                              */
/*                                                                        */
/**************************************************************************/
	private void app3(){
		// Component
		Container contentPane = getContentPane() ;

		// [3] 制御パネル（下部）
		// 圧縮方式選択ラジオボタンの生成
		rbc = new JRadioButton[] {	new JRadioButton("RGB画像のまま圧縮"),
									new JRadioButton("モノクロ化して圧縮"),
									new JRadioButton("YIQに変換して圧縮")  };

		// GridLayout
		p2.setLayout(new GridLayout(3,1));
		p2.setBorder(BorderFactory.createLineBorder(Color.GREEN, 1)) ;

		p21.setLayout(new GridLayout(1,5));
		p21.setBorder(BorderFactory.createLineBorder(Color.GREEN, 1)) ;
		ButtonGroup bgc = new ButtonGroup();
		// クリアカラー設定
		rbc[0].setBackground(Color.YELLOW);		// 黄
		rbc[1].setBackground(new Color(204,204,238) );		// 薄青
		rbc[2].setBackground(new Color(255,170,238) );		// 薄赤

		for (int i=0;i<3;i++) {
			bgc.add(rbc[i]);
			p21.add(rbc[i]);
		}

		p21.add(chkH);
		p21.add(chkP);

		p2.add(p21);

		// 周波数カット部の設定
		p22.setLayout(new GridLayout(1, 4));
		p22.add(labTh);
		p22.add(labTh2);
		p22.add(cbTh);

		// 周波数カット部(JLabel:paintをOverrideして直接書き込む）
		labTh3 = new JLabel() {
			public void paint(Graphics g){
				super.paint(g);
				dispFreqRange(g);
			}
		};
		p22.add(labTh3);
		p2.add(p22);

		// 機能部
		p23.setLayout(new FlowLayout(FlowLayout.LEFT));
		p23.add(btn0);
		p23.add(btn1);
		p23.add(btn2);
		p23.add(btn3);

		p2.add(p23);

		contentPane.add(p2,BorderLayout.SOUTH);

		// Listenerの設定（原画像ラジオボタン，表示ボタン，圧縮方式，チェックボタン)
		ActionListener listener2 = new ActionListener() {
			// Every action first copies the combo into thVal. The table buttons only open a
			// dialog; the other sources change an input and then request a recomputation.
			public void actionPerformed(ActionEvent e) {
				// 周波数帯域のカット数を設定
				setThreshold();
				// The dialogs are modal, so this call returns only after the window is closed.
				if (e.getSource()==btn0) {
					new MyDialog(0,"pixel(before)");
				} else if (e.getSource()==btn1) {
					new MyDialog(1,"DCT係数");
				} else if (e.getSource()==btn2) {
					new MyDialog(2,"pixel(after)");
				} else if (e.getSource()==btn3) {
					new MyDialog(3,"pixel(before/after) & DCT");
				} else {
					// Choosing an image only swaps img; the computation reruns only once startFlag
					// is set.
					if (e.getSource()==rb1) {		// ひまわり(*.jpg)
						img = imgS;
					} else if (e.getSource()==rb2) {	// クロッカス(*.gif)
						img = imgC;
					} else if (e.getSource()==rb3) {	// ギター (*.jpg)
						img = imgG;
					} else if (e.getSource()==rb4) {	// 広島ビッグアーチ
						img = imgB;
					} else if (e.getSource()==rb5) {	// 格子パターン
						img = imgGr;
					} else if (e.getSource()==rb6) {	// DCTデータ
						// The test data is computed at once, and later henkan calls detect rb6 and
						// redo it instead of grabbing pixels.
						img = null;
						setTestData();
					} else if (e.getSource()==rb7) {	// 画像file入力
						imageIN();

					} else if (e.getSource()==chkH) {
						setThreshold();
						if ( startFlag==0 ) return;
					} else if (e.getSource()==chkP) {
						if ( startFlag==0 ) return;
					} else {
						startFlag = 1;		// 圧縮処理開始
					}

					if (startFlag == 1) {
						// henkan(0) refreshes pxb and the array sizes, and builds imgM in mono
						// mode, before paint runs the full computation.
						henkan(0);	// 画素データ取得
					}
					// The actual DCT work happens in paint through henkan(1), after repaint.
					calcFlag = 1;	// 再計算
					repaint();
				}
			}
		};
		rb1.addActionListener(listener2);
		rb2.addActionListener(listener2);
		rb3.addActionListener(listener2);
		rb4.addActionListener(listener2);
		rb5.addActionListener(listener2);
		rb6.addActionListener(listener2);
		rb7.addActionListener(listener2);

		btn0.addActionListener(listener2);
		btn1.addActionListener(listener2);
		btn2.addActionListener(listener2);
		btn3.addActionListener(listener2);
		for (int i=0; i<rbc.length; i++) {
			rbc[i].addActionListener(listener2);
		}

		chkH.addActionListener(listener2);		// チェックボタン
		chkP.addActionListener(listener2);

		ItemListener listener1 = new ItemListener() {
			public void itemStateChanged(ItemEvent e2) {

				// A combo change reruns the compression through the same calcFlag and paint path.
				if ( e2.getSource()==cbTh ) {
					// 周波数帯域のカット数を設定
					setThreshold();
					calcFlag = 1;		// 再計算
				}
				repaint();
			}
		};
	 	cbTh.addItemListener(listener1);

	 	// デフォルト設定
	 	cbTh.setSelectedIndex(8);			// 周波数帯域の初期値（８次）

		// 画像ファイルを読み込む
		// URLクラスを利用した相対パスの指定
		try {
			// An IOException skips the remaining reads in this block, so those image fields stay
			// null.
			if( appletMode==1 ) {
				imgS = ImageIO.read( new URL(getDocumentBase(), "img/sunflower.jpg") );
				imgC = ImageIO.read( new URL(getDocumentBase(), "img/crocus.gif") );
				imgG = ImageIO.read( new URL(getDocumentBase(), "img/guitar.jpg") );
				imgB = ImageIO.read( new URL(getDocumentBase(), "img/bigarch.jpg") );
				imgGr = ImageIO.read( new URL(getDocumentBase(), "img/grid.gif") );
			} else {
				imgS = ImageIO.read( new File("../../img/sunflower.jpg") );
				imgC = ImageIO.read( new File("../../img/crocus.gif") );
				imgG = ImageIO.read( new File("../../img/guitar.jpg") );
				imgB = ImageIO.read( new File("../../img/bigarch.jpg") );
				imgGr = ImageIO.read( new File("../../img/grid.gif") );
			}
		} catch ( IOException e ) { e.printStackTrace(); }
		// Sunflower is the default source, matching rb1's initial selection.
		img = imgS;			// デフォルト画像データ

		repaint();

		// ボタン類にツールチップの設定
		setToolTip();

 		// 周波数帯域のカット数を表示
		setThreshold();

		// 再描画スレッドの起動
		th = new Thread(pf);
		th.start();

	}

/**************************************************************************/
/*                                                                        */
/*                               setThresholdメソッド                     */
/*                                                                        */
/**************************************************************************/
	public void setThreshold() {
		// カットする周波数範囲の設定
		thVal = cbTh.getSelectedIndex();

		// thVal has just changed, so the band bar must be redrawn.
		labTh3.repaint();

		labTh.setForeground(Color.BLUE);
		if ( !(chkH.isSelected()) ) {
			labTh2.setText("これを超える高周波成分をカット");
		} else {
			labTh2.setText("これ未満の低周波成分をカット");
		}
	}

/**************************************************************************/
/*                                                                        */
/*                               dispFreqRangeメソッド                    */
/*                                                                        */
/**************************************************************************/
	public void dispFreqRange(Graphics g) {
		// Width is split into 15 equal slots, one for each order 0..14.
		int w = labTh3.getWidth();
		int h = labTh3.getHeight();

		int max_order = 14;
		// 背景色
		g.setColor(new Color(255,221,221));
		g.fillRect(0,h/2,w,h/2);

		g.setColor(Color.GREEN);

		int wg;
		if ( !(chkH.isSelected()) ) {			// 通過範囲表示
			// Low-pass fills slots 0..thVal; with w 150 and thVal 8 the green part is 150*9/15 =
			// 90 pixels wide.
			wg = (w*(thVal+1))/(max_order+1) ;
			g.fillRect(0,h/2,wg,h/2);
		} else {
			// High-pass starts green at slot thVal; with w 150 and thVal 3 that is x = 30, up to
			// the right edge.
			wg = (w*(thVal))/(max_order+1) ;
			g.fillRect(wg,h/2,w-wg,h/2);
		}

		// 枠
		g.setColor(Color.BLUE);
		g.drawString("通過させる周波数(緑色)", w/10, h/2-2);
		g.drawRect(0, h/2, w, h/2-1);

		// 次数表示
		for(int i=0; i<=max_order; i++) {
			g.setColor(Color.BLUE);
			// A tick sits at the left edge of each slot, and the order number is printed just
			// right of it.
			g.drawLine( (w*i)/(max_order+1), h/2, (w*i)/(max_order+1), h);
			g.setColor(Color.RED);
			g.drawString(""+i, (w*i)/(max_order+1)+1, h-2);
		}
	}

/**************************************************************************/
/*                                                                        */
/*                                 setToolTipメソッド                     */
/*                                                                        */
/**************************************************************************/
	public void setToolTip() {
		rbc[0].setToolTipText("カラー画像のまま、R/G/B毎に圧縮する");
		rbc[1].setToolTipText("モノクロ画像に変換後に圧縮する");
		rbc[2].setToolTipText("YIQ信号に変換後に圧縮する");
		chkH.setToolTipText("ハイパスフィルタ(通常はローパスフィルタ)");
		chkP.setToolTipText("IDCT後のpixel値が０～255を外れるとき、０または255とする");
		btn0.setToolTipText("圧縮前画像のpixel値を表示");
		btn1.setToolTipText("DCT処理後の値を表示");
		btn2.setToolTipText("圧縮後画像のpixel値を表示");
		btn3.setToolTipText("圧縮前後のpixel値とDCT処理後の値を表示");
		lab12.setToolTipText("圧縮前画像 -> DCT -> 高周波(or 低周波)成分カット -> IDCT 後の画像");
	}

/**************************************************************************/
/*                                                                        */
/*                              setTestDataメソッド                       */
/*                                                                        */
/**************************************************************************/
	public void setTestData() {
		int i, j;
		System.out.println("+++ setTestData +++");

		// テストデータは8x8ブロックを縦に２つ並べたもの (8x16)
		pgw = M; pgh = 2*N;

		mb0 = pgw/M;
		nb0 = pgh/N;

		// 画像データの設定 pxb[pgw*pgh]

		int[] pxLena = {
					149, 151, 156, 152, 145, 150, 153, 142,
					152, 156, 152, 147, 156, 164, 152, 132,
					147, 147, 139, 147, 165, 149, 117, 107,
					142, 145, 143, 159, 164, 113,  76,  94,
					130, 155, 156, 147, 131,  85,  64,  91,
					112, 146, 140, 100,  79,  70,  65,  70,
					139, 138, 118,  92,  87,  93,  81,  61,
					199, 150, 122, 134, 148, 140, 111,  81	};

		// Arrays are rebuilt at the test size, replacing any image data held before.
		pxb = new int[pgw*pgh];
		pxDCT = new int[pgw*pgh];
		pxa = new int[pgw*pgh];			//IDCT操作後データ
		// IDCT reads coefficients from one array and writes pixels to another, so the coefficients
		// are copied here; otherwise the first pixels written would overwrite coefficients still
		// needed.
		int[] pxa2 = new int[pgw*pgh];	//IDCT操作用データ

		// テストデータ
		for(j=0; j<N; j++) {
			for(i=0; i<M; i++) {
				// The same sample is written into rows 0..7 and rows 8..15.
				pxb[ 0 + i + (0+j)*pgw] = pxLena[i+j*M];
				pxb[ 0 + i + (N+j)*pgw] = pxLena[i+j*M];

			}
		}

		// The coefficients go into pxa at the block origin (0,0), indexed as u + v*pgw.
		DCT(pxb,pxa,0,0,pgw,pgh);		// 変換
		for(j=0; j<N; j++) {
			for(i=0; i<M; i++) {
				pxDCT[ 0 + i + (0+j)*pgw] = pxa[ 0 + i + (0+j)*pgw];
			}
		}
		// Cutting happens after the copy, so pxDCT keeps the full coefficient set for the tables.
		cutDCT(pxa,0,0,pgw,pgh);			// 周波数成分カット

		// The second block starts at row N, so its coefficients land in rows 8..15 of pxa.
		DCT(pxb,pxa,0,N,pgw,pgh);		// 変換
		for(j=0; j<N; j++) {
			for(i=0; i<M; i++) {
				pxDCT[ 0 + i + (N+j)*pgw] = pxa[ 0 + i + (N+j)*pgw];
			}
		}
		cutDCT(pxa,0,N,pgw,pgh);			// 周波数成分カット
		for(i=0; i<pgw*pgh; i++) pxa2[i] = pxa[i];
		// Rebuilds pixels into pxa from the cut coefficients in pxa2, one block per call.
		IDCT(pxa,pxa2,0,0,pgw,pgh);	// 逆変換
		IDCT(pxa,pxa2,0,N,pgw,pgh);	// 逆変換

		// コンソールに出力
		System.out.println("\n before");
		// Prints 8 values per row, the block width.
		for(int k=0; k<pgw*pgh; k++) {
			if ( k%M == 0 ) System.out.println();
			System.out.print(" "+pxb[k]);
		}
		System.out.println("\n DCT");
		for(int k=0; k<pgw*pgh; k++) {
			if ( k%M == 0 ) System.out.println();
			System.out.print(" "+pxDCT[k]);
		}
		System.out.println("\n after");
		for(int k=0; k<pgw*pgh; k++) {
			if ( k%M == 0 ) System.out.println();
			System.out.print(" "+pxa[k]);
		}

		// Only the right canvas repaints; it draws pxa as gray cells through paint6.
		p12c.repaint();

	}

/**************************************************************************/
/*                                                                        */
/*                                 imageINメソッド                        */
/*                                                                        */
/**************************************************************************/
	public void imageIN() {
		// Opens in the last used directory and remembers the chosen file's parent for the next
		// call.
		JFileChooser fc = new JFileChooser(curDir);
		int ans = fc.showOpenDialog(this);
		File fl = fc.getSelectedFile();

		// Cancel or no selection leaves img unchanged.
		if ( ans!=JFileChooser.APPROVE_OPTION || fl==null ) return;

		curDir = fl.getParent();
		try {
			// A read failure only prints the trace; img keeps its previous value.
			img = ImageIO.read(fl);
		} catch ( IOException e ) { e.printStackTrace(); }

	}

/**************************************************************************/
/*                                                                        */
/*                                 henkanメソッド                         */
/*                                                                        */
/**************************************************************************/
	public void henkan(int sw) {
		// Filled by the grab; the per-mode routines change it in place.
		int[] pxs = null;				// 原画像ピクセルデータ pxs[w*i+j]

		// 画像処理（ピクセルデータ取り出し）
		// Image -> pixels
		// テストデータは別処理
		if ( rb6.isSelected() ) {			// DCT test data
			setTestData();
			return;
		}

		if (img == null) return;
			// forceRGB true yields default ARGB ints, one per pixel, row by row.
			PixelGrabber pg = new PixelGrabber(img, 0, 0, img.getWidth(this), img.getHeight(this), true);
		try  {
			pg.grabPixels();
		} catch ( InterruptedException e1 )  { }
 		pxs = (int[])pg.getPixels() ;		// RGB データをpxsに取り込み
		pgw = pg.getWidth();
		pgh = pg.getHeight();
		// pxb is copied before any mono conversion, so after henkan(0) it still holds the original
		// colours.
		pxb = new int[pgw*pgh];					// 圧縮前データ
		System.arraycopy(pxs,0,pxb,0,pxs.length);
		pxDCT = new int[pgw*pgh];				// DCT係数(cutDCT前の値)
		pxa = new int[pgw*pgh];					// 圧縮後データ

		// マクロブロック総数を求める
		mb0 = pgw/M;
		nb0 = pgh/N;

		// sw 0 only refreshes the arrays and, in mono mode, builds imgM for the left canvas; it
		// does no DCT work.
		if ( sw == 0 ) {
			// モノクロ化（グレースケール化）
			if (rbc[1].isSelected()) {			// モノクロ画像圧縮方式
				monoC(sw,pxs);
			}
			return;
		}

		// Drawing goes straight onto the canvas Graphics from outside paint, so the progress bar
		// and result show during the long computation; JPanel12c.paint redraws img2 afterwards.
		Graphics g = p12c.getGraphics();

		// The busy text is drawn through the same direct Graphics before the long loops begin.
		if ( startFlag==1 ) {
			g.drawString( "計算しています", w/3, h/2);	//計算中の表示
		}

		// 圧縮方式別画像データへの変換 (k = x + pgw*y}
		if (rbc[0].isSelected()) {			// RGB画像圧縮方式
			henkan1(pxs,pxa);
		} else if (rbc[1].isSelected()) {		// モノクロ画像圧縮方式
			henkan2(pxs,pxa);
		} else if (rbc[2].isSelected()) {		// YIQ信号圧縮方式
			henkan3(pxs,pxa);
		} else {
			g.dispose();
			return;
		}

		// 圧縮後画像表示
		img2 = createImage(new MemoryImageSource( pgw, pgh, pxa, 0, pgw)) ;

   		g.drawImage(img2, dx, dy, w-2*dx, h-2*dy, this);			// 圧縮後画像表示描画
		g.dispose();

		// 圧縮率（8x8ブロック中で保存するDCT係数の割合）の計算
		double rate1, rate;
		if ( !(chkH.isSelected()) ) {				// 高周波カット(通常のローパスフィルタ)
			// Cells with u+v <= t number (t+1)(t+2)/2; for thVal 3 that is 10 kept, 10*100/64 =
			// 15.6, shown as 16.
			rate1 = Math.round((thVal+1)*(thVal+2)/2.0);		// 保存部数
			rate = Math.round(rate1*100/M/N);			// 保存率(整数)
			// From order 8 on the triangle passes the block corner, so the count is 64 minus the
			// cut triangle. Example: thVal 8 cuts (16-9)(16-10)/2 = 21, keeping 43, about 67%.
			if (thVal >= M) {
				// At thVal 14 nothing is cut: 64 - (1*0)/2 = 64 kept, 100 percent.
				rate1 = Math.round( (M*N -(M*2-thVal-1)*(M*2-thVal-2)/2 ) ) ;	// 保存部数
				rate = Math.round(rate1*100/M/N);			// 保存率(整数)
			}
		} else {									// 低周波カット(通常のハイパスフィルタ)
			// Cells with u+v < thVal are cut; for thVal 1 that is 1 cut, 1.56 rounds to 2, so 98
			// is shown.
			rate1 = Math.round( (thVal-1+1)*(thVal-1+2)/2.0);		// カット部数
			rate = Math.round(rate1*100/M/N);			// カット率(整数)
			// From thVal 9 the cut triangle passes the block corner; for thVal 14, 64 - (2*1)/2 =
			// 63 are cut, 98 percent, so 2 is shown.
			if (thVal-1 >= M) {
				rate1 = Math.round( (M*N -(M*2-thVal+1-1)*(M*2-thVal+1-2)/2 ) );	// カット部数
				rate = Math.round(rate1*100/M/N);		// カット率(整数)
			}
			// Turns the cut share into the kept share, so both filter modes report the same
			// measure.
			rate = 100 - rate;
		}

		// Cleared only here, so a repaint does not rerun the compression once it has finished.
		calcFlag=0;
		lab12.setText("圧縮後画像　[ 圧縮率："+(int)rate+" / 100 ]");

	}

/**************************************************************************/
/*                                                                        */
/*                               henkan1メソッド                          */
/*                                                                        */
/**************************************************************************/
	public void henkan1(int[] pxs,int[] pxa) {
		// Compresses each colour byte separately, each through an 8x8 temporary pair, and
		// reassembles the ARGB word in pxa.
		int xp, yp;
		int[] pxsTmp = new int[M*N];			// 圧縮用配列
		int[] pxsTmp2 = new int[M*N];
		int mnb = 0;				// マクロブロック間処理数

		// x steps in the outer loop and y in the inner loop, covering whole blocks only; each
		// block counts once toward progress.
		for(xp=0; xp<(pgw/M)*M; xp+=M) {
			for(yp=0; yp<(pgh/N)*N; yp+=N) {
				// The shift selects blue at 0, green at 8 and red at 16.
				for(int no=0; no<3*8; no+=8) {
					//----------------------------------------
					int i, j;
					for(i=0; i<M; i++) {
						for(j=0; j<N; j++) {
							// The block is copied out as a dense 8x8 array, so DCT and IDCT run
							// with origin (0,0) and row width M.
							pxsTmp[i + j*M] = ( pxs[xp+i+(yp+j)*pgw] >> no ) & 0x000000ff ;
						}
					}

					DCT(pxsTmp,pxsTmp2,0,0,M,N);		// 変換

					// Only the blue coefficients are kept for the tables.
					if ( no == 0 ) {		// for DCT係数表示
						for(i=0; i<M; i++) {
							for(j=0; j<N; j++) {
								pxDCT[xp+i+(yp+j)*pgw] = pxsTmp2[i+j*M];
							}
						}
					}

					cutDCT(pxsTmp2,0,0,M,N);			// 周波数成分カット
					// Pixels are written back into pxsTmp; pxsTmp2 keeps the cut coefficients
					// until the channel is done.
					IDCT(pxsTmp,pxsTmp2,0,0,M,N);	// 逆変換
					for(i=0; i<M; i++) {
						for(j=0; j<N; j++) {
							int k = pxsTmp[i + j*M] << no;
							// Blue, done first, starts the word with full alpha; green and red are
							// then ORed in at their byte positions.
							if (no==0) {
								pxa[xp+i+(yp+j)*pgw] = 0xff000000 | k;
							} else {
								pxa[xp+i+(yp+j)*pgw] = pxa[xp+i+(yp+j)*pgw] | k;
							}
						}
					}
					//----------------------------------------
				}
				mnb++;				// マクロブロック間処理数
				dispPercent(mnb);		// 進捗表示
			}
		}
	}

/**************************************************************************/
/*                                                                        */
/*                               henkan2メソッド                          */
/*                                                                        */
/**************************************************************************/
	public void henkan2(int[] pxs,int[] pxa) {
		// Works on a single gray plane held in pxs, using pxa first for coefficients and then for
		// the final ARGB output.
		int i;
		int mnb = 0;		// マクロブロック間処理数

		// sw 1 leaves a plain 0..255 gray value in each entry, with no alpha, as input for the
		// DCT.
		monoC(1,pxs);		// モノクロ化(グレースケール化)

		// pxb now holds gray values, so the before tables show gray.
		System.arraycopy(pxs,0,pxb,0,pxs.length);		// モノクロ化データ

		for(int xp=0; xp<(pgw/M)*M; xp+=M) {
			for(int yp=0; yp<(pgh/N)*N; yp+=N) {

				// The DCT works in place on the full-size arrays, using the block origin and row
				// width pgw.
				DCT(pxs,pxa,xp,yp,pgw,pgh);		// 変換
				for(i=0; i<M; i++) for(int j=0; j<N; j++) pxDCT[xp+i+(yp+j)*pgw] = pxa[xp+i+(yp+j)*pgw];

				cutDCT(pxa,xp,yp,pgw,pgh);		// 周波数成分カット
				// Pixels are rebuilt into pxs over this block's own region; those inputs are no
				// longer needed once the block's coefficients exist.
				IDCT(pxs,pxa,xp,yp,pgw,pgh);	// 逆変換

				// The gray value is spread to R, G and B with full alpha; with chkP on, IDCT has
				// already held it to 0..255.
				for(i=0; i<M; i++) for(int j=0; j<N; j++) pxa[xp+i+(yp+j)*pgw] = 0xff000000 | pxs[xp+i+(yp+j)*pgw]<<16 | pxs[xp+i+(yp+j)*pgw]<<8 | pxs[xp+i+(yp+j)*pgw];

				mnb++;				// マクロブロック間処理数
				dispPercent(mnb);		// 進捗表示
			}
		}
	}

/**************************************************************************/
/*                                                                        */
/*                               henkan3メソッド                          */
/*                                                                        */
/**************************************************************************/
	public void henkan3(int pxs[],int[] pxa) {

		// 中間作業配列
		int[] pxsTmp = new int[M*N];
		// Same block layout as henkan1, but each channel is a 10-bit field of the packed YIQ word.
		int[] pxsTmp2 = new int[M*N];
		int mnb = 0;							// マクロブロック間処理数

		RGBtoYIQ(pxs);		// 色空間変換　RGB(8bit各)-> Y(10bit)|I+256(10bit)|Q+256(10bit)

		for(int xp=0; xp<(pgw/M)*M; xp+=M) {
			for(int yp=0; yp<(pgh/N)*N; yp+=N) {
				for(int no=0; no<30; no+=10) {
					//----------------------------------------
					int i, j;
					for(i=0; i<M; i++) {
						for(j=0; j<N; j++) {
							pxsTmp[i + j*M] = ( pxs[xp+i+(yp+j)*pgw] >> no ) & 0x000003ff ;
						}
					}

					DCT(pxsTmp,pxsTmp2,0,0,M,N);		// 変換

					// The Y coefficients are kept for the tables; they play the role that gray has
					// in mono mode.
					if ( no == 20 ) {		// for DCT係数表示
						for(i=0; i<M; i++) {
							for(j=0; j<N; j++) {
								pxDCT[xp+i+(yp+j)*pgw] = pxsTmp2[i+j*M];
							}
						}
					}

					cutDCT(pxsTmp2,0,0,M,N);			// 周波数成分カット
					IDCT(pxsTmp,pxsTmp2,0,0,M,N);	// 逆変換
					for(i=0; i<M; i++) {
						for(j=0; j<N; j++) {
							// Holding the value to 0..1023 keeps each IDCT result inside its own
							// 10-bit field.
							int k = Math.max(0, Math.min(0x3ff, pxsTmp[i + j*M])) << no;
							if (no==0) {
								// The Q pass runs first and replaces the word, leaving alpha 0.
								// YIQtoRGB adds alpha later. IDCT does not clip in YIQ mode, so
								// each field is held to its 10 bits here before it is ORed.
								pxa[xp+i+(yp+j)*pgw] = k;
							} else {
								pxa[xp+i+(yp+j)*pgw] = pxa[xp+i+(yp+j)*pgw] | k;
							}
						}
					}
					//----------------------------------------
				}
				mnb++;				// マクロブロック間処理数
				dispPercent(mnb);		// 進捗表示
			}
		}

		// Converts pxa in place back to ARGB, adding the alpha.
		YIQtoRGB(pxa);		// 色空間変換　Y(10bit)|I+256(10bit)|Q+256(10bit) -> RGB(8bit各)
	}

/**************************************************************************/
/*                                                                        */
/*                                 monoCメソッド                          */
/*                                                                        */
/**************************************************************************/
	public void monoC(int sw, int[] pxs) {
		// sw 0 keeps the alpha and writes gray into R, G and B for display; any other sw stores
		// the plain gray value.
		System.out.println("+++ monoC +++" + " sw ="+sw);

		int i;

		for(i=0; i<pxs.length; i++) {
			int r = pxs[i] >> 16 & 0x000000ff;
			int g = pxs[i] >>8 & 0x000000ff;
			int b = pxs[i] & 0x000000ff;
			// Weighted sum plus 0.5 rounds: r 200, g 100, b 50 gives 59.8+58.7+5.7+0.5 = 124.7, so
			// 124.
			int gray = (int)(r*rval + g*gval + b*bval +0.5) ;

			// 255を越えるデータはすべて255にする
			if( gray > 255 ) gray=255;

			if( sw == 0) {
				pxs[i] = pxs[i] & ~0x00ffffff | gray<<16 | gray<<8 | gray;
			} else {
				pxs[i] = gray;
			}
		}

		// Only the display form builds imgM; the plain gray values feed the DCT.
		if( sw != 0 ) return;
		imgM = createImage(new MemoryImageSource( pgw, pgh, pxs, 0, pgw)) ;
	}

/**************************************************************************/
/*                                                                        */
/*                               RGBtoYIQメソッド                         */
/*                                                                        */
/**************************************************************************/
	public void RGBtoYIQ(int[] pxs) {
		// Packs each pixel as Y in bits 20..29, I+256 in bits 10..19 and Q+256 in bits 0..9, in
		// place.
		System.out.println("+++ RGBtoYIQ +++");

		int ry, iy, qy;

		for(int i=0; i<pxs.length; i++) {
			int r = pxs[i] >> 16 & 0x000000ff;
			int g = pxs[i] >>8 & 0x000000ff;
			int b = pxs[i] & 0x000000ff;
			ry = (int)Math.round( r*rval + g*gval + b*bval );
			iy = (int)Math.round( r*0.596 - g*0.274 - b*0.322 ) + 256;	// IとQは０が中心
			qy = (int)Math.round( r*0.211 - g*0.523 + b*0.312 ) + 256;

			if( ry > 255 ) ry=255;		// 255を越えるデータはすべて255にする
			pxs[i] = ry<<20 | iy<<10 | qy;
		}

	}

/**************************************************************************/
/*                                                                        */
/*                               YIQtoRGBメソッド                         */
/*                                                                        */
/**************************************************************************/
	public void YIQtoRGB(int[] pxs) {
		System.out.println("+++ YIQtoRGB +++");

		int r, g, b;
		for(int i=0; i<pxs.length; i++) {
			int y = pxs[i] >> 20 & 0x000003ff;
			int I = (pxs[i] >> 10 & 0x000003ff) -256;	// IとQは０が中心
			int q = (pxs[i] & 0x000003ff) -256;

			// 未処理領域（I,Qの格納値が０）はそのまま
			if( I==-256 && q==-256 ) continue;

			// The + 0.5 with the int cast rounds; I = q = 0 and y 255 gives r = g = b = 255.
			r=  (int)(y + I*0.956 + q*0.621 + 0.5);
			g = (int)(y - I*0.272 - q*0.647 + 0.5);
			b = (int)(y - I*1.105 + q*1.702 + 0.5);

			// With chkP off, out-of-range results are packed unclipped and can spill into the
			// neighbouring bytes.
			if (chkP.isSelected()) {
				if ( r < 0 ) r=0;			// 下限
				else
				if ( r > 255 ) r=255;		// 上限
				if ( g < 0 ) g=0;			// 下限
				else
				if ( g > 255 ) g=255;		// 上限
				if ( b < 0 ) b=0;			// 下限
				else
				if ( b > 255 ) b=255;		// 上限
			}

			// Full alpha is set here; henkan3 left it 0 in the Q pass.
			pxs[i] = 0xff000000 | r<<16 | g<<8 | b;

		}

	}


/**************************************************************************/
/*                                                                        */
/*                                  DCTメソッド                           */
/*                                                                        */
/**************************************************************************/
	// ２次元DCT（係数 4/MN はIDCT側で掛ける）
	//
	// Cu = 1/√2 (u=0)
	//    = 1 (u≠0)
	//
	// F(u,v) = Cu * Cv *
	//    Σx[0→M-1] Σy[0→N-1] f(x,y) cos((2x+1)uπ / 2M) cos((2y+1)vπ / 2N)
	//
	//                   (M = N = 8の場合)
	//
	//
	// F(u,v) = Cu * Cv *
	//    Σx[0→7] Σy[0→7] f(x,y) cos((2x+1)u * π / 16) cos((2y+1)v * π / 16)
	//

	public void DCT(int[] sApx, int[] dApx, int xp, int yp, int xs, int ys) {
		// Scale factor for the u = 0 and v = 0 terms.
		double a = 1 / Math.sqrt(2);
		double cu, cv;

		// Each of the 64 coefficients sums over all 64 pixels, so one block takes 4096 products.
		for(int u=0; u<M; u++) {
			if ( u==0 ) { cu = a; } else { cu = 1; }
			for(int v=0; v<N; v++) {
				if ( v==0 ) { cv = a; } else { cv = 1; }
				double s = 0;
				for(int x=0; x<M; x++) {
					for(int y=0; y<N; y++) {
						// Block origin (xp,yp) is in a row-major array of row width xs; ys is
						// unused.
						s += sApx[x+xp  + (y+yp)*xs ]
							 * Math.cos( (2*x+1)*u * Math.PI / 2 / M)
							 * Math.cos( (2*y+1)*v * Math.PI / 2 / N);
					}
				}
				// Coefficients are rounded to int, so a DCT/IDCT round trip without cutting can
				// still differ by a unit. The DC term is 32 times the block mean, e.g. 4064 for a
				// flat block of 127 (4/MN is applied in IDCT).
				dApx[u+xp + (v+yp)*xs] = (int)Math.round(s * cu * cv) ;
			}
		}
	}

/**************************************************************************/
/*                                                                        */
/*                               cutDCTメソッド                           */
/*                                                                        */
/**************************************************************************/
	// thVal < (u+v) の要素を０にする（ハイパス時は (u+v) < thVal の要素）
	public void cutDCT(int[] sApx, int xp, int yp, int xs, int ys) {
		// Zeroes the coefficients outside the band in place, in the block at (xp,yp) of an array
		// with row width xs.
		for(int u=0; u<M; u++) {
			for(int v=0; v<M; v++) {
				// 高周波成分をカットする場合
				if ( !(chkH.isSelected()) && u+v > thVal  ) {
					// Low-pass: thVal 8 zeroes the 21 cells with u+v from 9 to 14, and thVal 14
					// zeroes none.
					sApx[u+xp + (v+yp)*xs] = 0;
				}
				// 低周波成分をカットする場合（カットする次数 thVal未満)
				if ( chkH.isSelected() && u+v < thVal )  {
					// High-pass: thVal 0 zeroes none, and thVal 1 zeroes only the DC term.
					sApx[u+xp + (v+yp)*xs] = 0;
				}
			}
		}
	}

/**************************************************************************/
/*                                                                        */
/*                               IDCTメソッド                             */
/*                                                                        */
/**************************************************************************/
	// ２次元逆DCT
	//
	// Cu = 1/√2 (u=0)
	//    = 1 (u≠0)
	//
	// f(x,y)= (4 /MN) * Σu[0→M-1] Σv[0→N-1] Cu * Cv * F(u,v)
	//                  * cos((2x+1)uπ / 2M) * cos((2y+1)vπ / 2N)
	//
	//                   (M = N = 8の場合)
	//
	//
	// f(x,y)= (1/16) * Σu[0→7] Σv[0→7] Cu * Cv * F(u,v)
	//                 * cos((2x+1)u * π / 16) cos((2y+1)v * π / 16)
	//

	public void IDCT(int[] dApx, int[] sApx, int xp, int yp, int xs, int ys) {
		// Rebuilds pixels into dApx from the coefficients in sApx; the two must differ where a
		// block's coefficients are still needed.
		double a = 1 / Math.sqrt(2);
		double cu, cv;

		for(int x=0; x<M; x++) {
			for(int y=0; y<N; y++) {
				double s = 0;
				for(int u=0; u<M; u++) {
					if ( u==0 ) { cu = a; } else { cu = 1; }
					for(int v=0; v<N; v++) {
						if ( v==0 ) { cv = a; } else { cv = 1; }
						// The coefficient at (u,v) is read as u + v*xs, the same layout DCT
						// writes.
						s += cu * cv * sApx[u+xp + (v+yp)*xs]
							 * Math.cos( (2*x+1)*u * Math.PI / 2 / M)
							 * Math.cos( (2*y+1)*v * Math.PI / 2 / N);
					}
				}
				// 4/(M*N) is 1/16; a block holding only DC 4064 gives 0.707*0.707*4064/16, about
				// 127, for every pixel.
				int w = (int)Math.round(s *4/M/N);
				// YIQ方式以外では 0～255 に制限する
				if ( chkP.isSelected() && !rbc[2].isSelected() ) {
					// Clipping applies only with chkP on and outside YIQ mode, where henkan3
					// clamps to 10 bits itself.
					if ( w < 0 ) w=0;			// 下限
					if ( w > 255 ) w=255;		// 上限
				}
				dApx[x+xp + (y+yp)*xs] = w;
			}
		}
	}

/**************************************************************************/
/*                                                                        */
/*                              dispPercentメソッド                       */
/*                                                                        */
/**************************************************************************/
	// ％表示
	public void dispPercent(int n) {
		// The progress bar shows only after a compression mode was chosen; the test data path
		// passes through here as well.
		if ( startFlag==0 ) return;
		Graphics g = p12c.getGraphics();

		// Turns the block count into a percentage of mb0*nb0; 40 of 80 blocks gives 50.
		n = n*100/mb0/nb0;
		g.setColor(Color.GREEN);
		// The green bar grows to half the canvas width at 100 percent.
		g.fillRect(w/4, h/2+dy, w/2*n/100, dy);

		// Clears the previous percentage text before the new value is drawn.
		g.setColor(p12c.getBackground());
		g.fillRect(w*3/4+dx, h/2, w/8, 2*dy);

		g.setColor(Color.BLACK);
		g.drawString(n+"%", w*3/4+dx, h/2+2*dy);

		g.drawRect(w/4, h/2+dy, w/2, dy);
		g.dispose();
	}

/**************************************************************************/
/*                                                                        */
/*                               runメソッド                              */
/*                                                                        */
/**************************************************************************/
	public void run() {
		try {
    		// Runs on th, so th.sleep pauses this thread, not the UI, before the single repaint.
    		th.sleep(100);
   		} catch (InterruptedException e) { }
		repaint();
   	}

/**************************************************************************/
/*                                                                        */
/*                               paintメソッド                            */
/*                                                                        */
/**************************************************************************/
	// AWTがこのメソッドを呼び出す
	public void paint(Graphics g) {
		// The components paint first, so a recomputation draws on top of a fresh canvas.
		super.paint(g);

		// henkan(1) runs on the paint call, so the UI waits until the whole image is processed.
		if (calcFlag==1) {
			henkan(1);		// 圧縮計算と表示
		}
	}

/**************************************************************************/
/*                                                                        */
/*                                 JPanel11cクラス                       */
/*                                                                        */
/**************************************************************************/
	class JPanel11c extends JPanel {
		public JPanel11c() {
		}

		/**
		 * Also sets the shared w and h and, from the image, pgw and pgh.
		 */
		public void paint(Graphics g) {
			super.paint(g);

			w = getWidth();
			h = getHeight();

			// The test data is drawn as enlarged gray cells rather than as an image.
			if(rb6.isSelected()) {			// DCT test data
				lab11.setText("圧縮前画像　[サイズ："+pgw+" x "+pgh+" ]");
				paint6(g);
				return;
			}

			if (img==null) return;

			// 圧縮前画像表示
			if (!rbc[1].isSelected()) {
		   		// In mono mode the gray imgM built by henkan(0) is shown instead.
		   		g.drawImage(img, dx, dy, w-2*dx, h-2*dy, this);
			} else {
		   		g.drawImage(imgM, dx, dy, w-2*dx, h-2*dy, this);
			}

			// 原画像（サイズの取得）
			pgw = img.getWidth(this);
			pgh = img.getHeight(this);
			lab11.setText("圧縮前画像　[サイズ："+pgw+" x "+pgh+" ]");		// 原画像表示

			// 変換の対象となるブロック領域を枠で示す
			int PM = pgw%M;
			int PN = pgh%N;
			g.setColor(Color.RED);
			g.drawRect(dx, dy, (w-2*dx)*(pgw-PM)/pgw, (h-2*dy)*(pgh-PN)/pgh );

		}

		// テストデータ表示
		public void paint6(Graphics g) {
			// Each sample becomes one cell, scaled so that pgw by pgh samples fill the canvas
			// inside the gaps.
			for(int j=0; j<pgh; j++) {
				for(int i=0; i<pgw; i++) {
					int k = pxb[ i + j*pgw];
					g.setColor( new Color(k,k,k) );
					// The +1 hides the gaps that integer scaling leaves between neighbouring
					// cells.
					g.fillRect(dx+i*(w-2*dx)/pgw, dy+j*(h-2*dy)/pgh, (w-2*dx)/pgw+1, (h-2*dy)/pgh+1);
				}
			}

			// 枠
			g.setColor(Color.RED);
			g.drawRect(dx, dy, w-2*dx, h-2*dy);

			return;
		}

	}

/**************************************************************************/
/*                                                                        */
/*                                 JPanel12cクラス                       */
/*                                                                        */
/**************************************************************************/
	class JPanel12c extends JPanel {
		public JPanel12c() {
		}

		/**
		 * Shows the result already computed; the computation itself happens in henkan, which
		 * paints here directly.
		 */
		public void paint(Graphics g) {
			super.paint(g);
			w = getWidth();
			h = getHeight();

			if(rb6.isSelected()) {			// DCT test data
				paint6(g);
			} else if (img2 != null) {		// 圧縮後画像表示
				g.drawImage(img2, dx, dy, w-2*dx, h-2*dy, this);
			}

			return;

		}

		// テストデータ表示
		public void paint6(Graphics g) {
			// Draws the rebuilt test blocks, one gray cell per sample.
			for(int j=0; j<pgh; j++) {
				for(int i=0; i<pgw; i++) {
					// pxa holds the IDCT output, which may leave 0-255 when chkP is off; only the
					// gray drawn is held to 0-255, pxa stays as computed for the console and tables.
					int k = Math.max(0, Math.min(255, pxa[ i + j*pgw]));
					g.setColor( new Color(k,k,k) );
					g.fillRect(dx+i*(w-2*dx)/pgw, dy+j*(h-2*dy)/pgh, (w-2*dx)/pgw+1, (h-2*dy)/pgh+1);
				}
			}

			return;
		}

	}

/**************************************************************************/
/*                                                                        */
/*                                 MyDialogクラス                         */
/*                                                                        */
/**************************************************************************/
	class MyDialog extends JDialog {
		/**
		 * wd and hd are the image panel size set in its paint, wh is the side of the square drawn
		 * area, and kind selects the table.
		 */
		int wd, hd, wh;
		int kind;
		JTextArea ta;

		JLabel labBx, labBy, labBx0, labBy0;
		JTextField tfBx, tfBy, tfBx0, tfBy0;
		JButton btnNext, btnPrev;

		public MyDialog(int n, String title) {
			// Modal, with the hidden jfr as owner.
			super(jfr, title, true);	// モーダル

			if ( rbc[0].isSelected() ) {
				setTitle(getTitle()+" < Blue成分 >");
			}
			if ( rbc[2].isSelected() ) {
				setTitle(getTitle()+" < Blue/Y/Blue成分 >");
			}

			// The combined table (kind 3) holds three 8-column tables side by side, so it needs a
			// wider window.
			if (n<3) {
				this.setSize(500, 600);
			} else {
				this.setSize(800, 620);
			}

			setLocationRelativeTo(pf);

			setLayout(new GridLayout(2,1));

			// JTextArea(正規8x8)
			ta = new JTextArea(10,30) {
				// For the combined table, vertical lines separate the before, DCT and after
				// columns.
				public void paint(Graphics g) {
					super.paint(g);
					if ( kind != 3 ) return;
					FontMetrics fm = getFontMetrics(ta.getFont());
					int fontWidth = fm.stringWidth("a");

					g.setColor(Color.BLUE);
					// Each row starts with a 6-character index, then 8 columns of 4 characters (to
					// 38) and 8 columns of 6 (to 86), in a monospaced font.
					g.drawLine(38*fontWidth, 20, 38*fontWidth, 100000);
					g.drawLine(86*fontWidth, 20, 86*fontWidth, 100000);
				}

			};

			// Font(monospaced)
			Font font=new Font(Font.MONOSPACED,Font.PLAIN, 15);
			ta.setFont(font);

			// add to JScrollPane
			JScrollPane jsp = new JScrollPane(ta);
			add(jsp);

			// ブロック情報表示部
			JPanel p0 = new JPanel();
			// Left side: navigation buttons and block counters; right side: the clickable image
			// with the block grid.
			p0.setLayout(new GridLayout(1,2));

			JPanel p1 = new JPanel();
			// Five rows of two: Prev/Next, then a label and field each for the current block and
			// the block totals.
			p1.setLayout(new GridLayout(5,2));

			btnNext = new JButton("Next");
			p1.add(btnNext);

			btnPrev = new JButton("Prev");
			p1.add(btnPrev);

			labBx = new JLabel("X方向block No.",JLabel.RIGHT);
			p1.add(labBx);
			labBx.setBorder(BorderFactory.createLineBorder(Color.GREEN, 1)) ;
			tfBx = new JTextField("");				// 現在のブロックx座標（ｘ方向 始まりから）
			p1.add(tfBx);

			labBy = new JLabel("Y方向block No.",JLabel.RIGHT);
			p1.add(labBy);
			labBy.setBorder(BorderFactory.createLineBorder(Color.GREEN, 1)) ;
			tfBy = new JTextField("");				// 現在のブロックy座標（ｙ方向 始まりから）
			p1.add(tfBy);

			labBx0 = new JLabel("X方向block総数",JLabel.RIGHT);
			p1.add(labBx0);
			labBx0.setBorder(BorderFactory.createLineBorder(Color.GREEN, 1)) ;
			tfBx0 = new JTextField("");				// ブロックｘ最大数mb0
			p1.add(tfBx0);

			labBy0 = new JLabel("Y方向block総数",JLabel.RIGHT);
			p1.add(labBy0);
			labBy0.setBorder(BorderFactory.createLineBorder(Color.GREEN, 1)) ;
			tfBy0 = new JTextField("");				// ブロックｙ最大数nb0
			p1.add(tfBy0);

			p0.add(p1);

			// 解析画像
			JPanel pp = new JPanel() {
				// Records the panel size before each draw, because paintD sizes the square from
				// it.
				public void paint(Graphics g) {
					super.paint(g);

					wd = this.getWidth();
					hd = this.getHeight();		// 描画領域の幅、高さを取得

					paintD(g);
				}
			};

			p0.add(pp);

   	     	add(p0);

			// マウスクリックの設定
			pp.addMouseListener(new MouseAdapter() {
       			// クリック時の処理
               	public void mouseClicked(MouseEvent e2){
            		// Maps a click inside the whole-block area to 1-based block numbers.
            		int x = e2.getX();
           			int y = e2.getY();

					int PM = pgw%M;
					int PN = pgh%N;

					// wx and wy are the screen extent of the whole blocks inside the square of
					// side wh.
					int wx = wh*(pgw-PM)/pgw;		// ブロック領域
					int wy = wh*(pgh-PN)/pgh;		// ブロック領域

					if( x >= dx && x < dx+wx && y >= dy && y < dy+wy ) {
						// With mb0 37 and wx 296, a click 150 pixels in gives 150*37/296 = 18, so
						// block 19.
						mb = (x-dx)*mb0 / wx + 1;
						nb = (y-dy)*nb0 / wy + 1;
						setBlockInfo();					// ブロック情報表示
						dispPixel();					// pixel値表示
						repaint();
					}
  				}
			});

			ActionListener listener0 = new ActionListener() {
				public void actionPerformed(ActionEvent e) {

					// Next moves in row order: past the last column it wraps to column 1 of the
					// next row, and after the last row back to row 1.
					if (e.getSource()==btnNext) {		// Nextボタン
						// ブロック座標を求める（ｘ方向 始まりから）
						mb++;
						if (mb > mb0) {
							mb = 1;
							nb++;
						}
						if (nb > nb0) {
							nb=1;
						}

					} else if  (e.getSource()==btnPrev) {		// Prevボタン
						// ブロック座標を求める（ｘ方向 始まりから）
						mb--;
						// Prev is the reverse: before column 1 it goes to the last column of the
						// previous row, and before row 1 to the last row.
						if (mb == 0) {
							mb = mb0;
							nb--;
						}
						if ( nb == 0 ) {
							nb = nb0;
						}
					}

					// Each table is appended below the earlier ones, so the text area keeps the
					// history of the blocks viewed.
					setBlockInfo();					// ブロック情報表示
					dispPixel();					// pixel値表示
					repaint();

				}
			};
			btnNext.addActionListener(listener0);
			btnPrev.addActionListener(listener0);

			// kind must be set before the first dispPixel below picks the table type.
			kind = n;

			// Every dialog starts at the top-left block.
			mb = 1; nb = 1;
			setBlockInfo();					// ブロック情報表示
			dispPixel();					// pixel値表示

			// Blocks here until the dialog is closed, since it is modal.
			setVisible(true);

		}

		// 各サイズの決定
		// wd 解析対象画像の現在のヨコ（パネルサイズ）
		// hd 解析対象画像の現在のタテ（パネルサイズ）
		public void paintD(Graphics g) {
			// The image is drawn square, its side fitted to the panel's shorter dimension.
			wh = wd-2*dx;			// 画像を正方形で描く
			if ( wd > hd ) wh = hd-2*dy;

			// 原画像の表示
			if(rb6.isSelected()) {			// DCT test data
				// テストデータ画像
				paint6(g,wh);
				return;
			}

			// 圧縮前画像表示
			if ( !rbc[1].isSelected() ) {
				// In mono mode the gray imgM is shown.
				g.drawImage(img,dx,dy,wh,wh,this);
			} else {
				g.drawImage(imgM,dx,dy,wh,wh,this);
			}

			// 原画像サイズの取得
			pgw = img.getWidth(this);
			pgh = img.getHeight(this);

			// ブロック総数を求める
			mb0 = pgw/M;
			nb0 = pgh/N;

			// ブロック線を描く
			g.setColor(Color.BLUE);
			// タテ線
			for(int x=0; x<=mb0*M; x+=M) g.drawLine( dx+wh*x/pgw, dy, dx+wh*x/pgw, dy+wh*nb0*M/pgh) ;
			// ヨコ線
			for(int y=0; y<=nb0*N; y+=N) g.drawLine( dx, dy+wh*y/pgh, dx+wh*mb0*M/pgw, dy+wh*y/pgh) ;

			// The red frame marks the current block mb, nb.
			g.setColor(Color.RED);
			g.drawRect(dx+wh*(mb-1)*M/pgw,dy+wh*(nb-1)*N/pgh, wh*M/pgw, wh*N/pgh);
		}

		// テストデータ表示
		public void paint6(Graphics g, int s) {
			// Draws the 8x16 test samples into the square of side s, then frames it and the
			// current block.
			for(int j=0; j<pgh; j++) {
				for(int i=0; i<pgw; i++) {
					int k = pxb[ i + j*pgw];
					g.setColor( new Color(k,k,k) );
					g.fillRect(dx+i*s/pgw, dy+j*s/pgh, s/pgw+1, s/pgh+1);
				}
			}

			// 枠
			g.setColor(Color.BLUE);
			g.drawRect(dx, dy, s, s);
			// 枠
			g.setColor(Color.BLUE);
			g.drawRect(dx, dy, s, s);

			g.setColor(Color.RED);
			g.drawRect(dx+s*(mb-1)*M/pgw,dy+s*(nb-1)*N/pgh, s*M/pgw, s*N/pgh);

		}

		// 解析対象画像ブロック情報の表示
		public void setBlockInfo() {
			// Shows the block totals and the current 1-based position.
			tfBx0.setText(""+mb0);
			tfBy0.setText(""+nb0);
			tfBx.setText(""+mb);
			tfBy.setText(""+nb);

		}

		// 解析対象ピクセル値の表示
		public void dispPixel() {
			// kind 0 shows pixels before, 1 the DCT coefficients, 2 pixels after, 3 all three side
			// by side.
			if(kind==0) {
				dispPixelBefore();
			} else if(kind==1) {
				dispDCT();
			} else if(kind==2) {
				dispPixelAfter();
			} else if(kind==3) {
				dispPixelBDA();
			}

		}

		// 圧縮前ピクセル値（4桁表示）
		public void dispPixelBefore() {
			// The block's top-left pixel is ((mb-1)*M, (nb-1)*N) in the row-major array of width
			// pgw.
			int i, k;
			String s;
			ta.append(" X方向block No. = "+mb+"    Y方向block No. = "+nb+"\n");
			ta.append("   i:    0   1   2   3   4   5   6   7\n");
			ta.append("  ------------------------------------\n");

			for(int j=0; j<M; j++) {
				s = str4(j)+": ";
				for(i=0; i<N; i++) {
					// The 0xff mask shows the blue byte of ARGB data, or the plain gray value in
					// mono and test modes.
					k = pxb[(i+(mb-1)*M) + (j+(nb-1)*N)*pgw] & 0x000000ff;
					s += str4(k);
				}
				ta.append(s + "\n");
			}

		}

		// DCT係数（6桁表示）
		public void dispDCT() {
			int i, k;
			String s;
			ta.append(" X方向block No. = "+mb+"    Y方向block No. = "+nb+"\n");
			ta.append("   i:      0     1     2     3     4     5     6     7\n");
			ta.append("  ----------------------------------------------------\n");

			for(int j=0; j<M; j++) {
				s = str4(j)+": ";
				for(i=0; i<N; i++) {
					// No mask: the coefficients are signed and can exceed 255.
					k = pxDCT[(i+(mb-1)*M) + (j+(nb-1)*N)*pgw];
					s += str6(k);
				}
				ta.append(s + "\n");
			}

		}

		// 圧縮後pixel値（4桁表示）
		public void dispPixelAfter() {
			int i, k;
			String s;
			ta.append(" X方向block No. = "+mb+"    Y方向block No. = "+nb+"\n");
			ta.append("   i:    0   1   2   3   4   5   6   7\n");
			ta.append("  ------------------------------------\n");

			for(int j=0; j<M; j++) {
				s = str4(j)+": ";
				for(i=0; i<N; i++) {
					// The low byte of the output, i.e. blue in RGB and YIQ modes.
					k = pxa[(i+(mb-1)*M) + (j+(nb-1)*N)*pgw] & 0x000000ff;
					s += str4(k);
				}
				ta.append(s + "\n");
			}

		}

		// 圧縮前後のpixel値とDCT係数表示
		public void dispPixelBDA() {
			int i, k;
			String s;
			ta.append(" X方向block No. = "+mb+"    Y方向block No. = "+nb+"\n");
			ta.append("                pixel(before)                                  DCT                              pixel(after)\n");
			ta.append("   i:    0   1   2   3   4   5   6   7     0     1     2     3     4     5     6     7   0   1   2   3   4   5   6   7\n");
			ta.append("  ------------------------------------------------------------------------------------------------------------------------\n");

			// Each row joins the before, DCT and after values of the same block row.
			for(int j=0; j<M; j++) {
				s = str4(j)+": ";
				for(i=0; i<N; i++) {
					k = pxb[(i+(mb-1)*M) + (j+(nb-1)*N)*pgw] & 0x000000ff;
					s += str4(k);
				}
				for(i=0; i<N; i++) {
					k = pxDCT[(i+(mb-1)*M) + (j+(nb-1)*N)*pgw];
					s += str6(k);
				}
				for(i=0; i<N; i++) {
					k = pxa[(i+(mb-1)*M) + (j+(nb-1)*N)*pgw] & 0x000000ff;
					s += str4(k);
				}
				ta.append(s + "\n");
			}
		}

		// 文字列6桁化
		String str6(int n) {
			// Right-aligns the value in 6 characters; 4064 becomes "  4064", and longer text keeps
			// only its last 6 characters.
			String s = "      "+n;
			return s.substring(s.length()-6);
		}

		// 文字列4桁化
		String str4(int n) {
			// Same as str6 with a width of 4, which fits values up to 9999.
			String s = "    "+n;
			return s.substring(s.length()-4);
		}
	}

}
