/*
 * Turns wheel rotation over the result canvas into a step of the cut-order combo, clamped to its
 * first and last entries.
 */
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

class WheelListener implements MouseWheelListener {
	DCTran.JPanel12c wp; DCTran pf;
	WheelListener(DCTran.JPanel12c p, DCTran pff) {
		wp = p; pf = pff;
	}
	public void mouseWheelMoved(MouseWheelEvent e) {
		int n = e.getWheelRotation() + pf.cbTh.getSelectedIndex();
		if (n<0) n=0;
		if (n>pf.cbTh.getItemCount()-1) n=pf.cbTh.getItemCount()-1 ;
		pf.cbTh.setSelectedIndex( n );
	}

}
