package WeldaNia.Utilities;

import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JProgressBar;

/**
 * A small window owned by the parent frame showing the progress out of a total, with a Cancel
 * button. Without a parent nothing is shown.
 */
public class WeldaNiaProgressBar {

	private JDialog mDialog = null;
	private JProgressBar mBar = null;
	private int mTotal;
	private int mProgress = 0;

	public WeldaNiaProgressBar(String xiTitle, int xiTotal, JFrame xiParent, ActionListener xiOnCancel) {
		mTotal = xiTotal;
		if (xiParent == null)
			return;

		mDialog = new JDialog(xiParent, xiTitle);
		Container lContainer = mDialog.getContentPane();
		lContainer.setLayout(new GridLayout(2, 1));
		mBar = new JProgressBar(0, xiTotal);
		mBar.setStringPainted(true);
		mBar.setString("0 / " + xiTotal);
		lContainer.add(mBar);
		JButton lButton = new JButton("Cancel");
		lButton.addActionListener(xiOnCancel);
		lContainer.add(lButton);
		mDialog.setSize(300, 100);
		mDialog.setVisible(true);
	}

	// called from several simulation threads at once
	public synchronized void stepProgress() {
		mProgress++;
		if (mBar != null) {
			mBar.setValue(mProgress);
			mBar.setString(mProgress + " / " + mTotal);
		}
	}

	public void hide() {
		if (mDialog != null)
			mDialog.dispose();
	}
}
