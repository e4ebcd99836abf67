/*
 * Collects points under series names into one dataset, builds a JFreeChart XY line chart over it,
 * and shows that chart in a window of its own; createChart must run before displayChart.
 */
package WeldaNia.Utilities;

import java.util.HashMap;

import javax.swing.JFrame;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * A window with an XY line chart of the simulation results, one line per series name.
 */
public class SimulationViewer {

	private XYSeriesCollection mDataset = new XYSeriesCollection();
	/**
	 * Maps each series name to its XYSeries, so later points with that name join the line it
	 * already has.
	 */
	private HashMap mSeries = new HashMap();
	private JFreeChart mChart;

	public void addData(float xiX, float xiY, String xiSeries) {
		XYSeries lSeries = (XYSeries) mSeries.get(xiSeries);
		if (lSeries == null) {
			lSeries = new XYSeries(xiSeries);
			mSeries.put(xiSeries, lSeries);
			mDataset.addSeries(lSeries);
		}
		lSeries.add(xiX, xiY);
	}

	public void createChart(String xiTitle, String xiXLabel, String xiYLabel) {
		// Vertical plot with a legend and tooltips, and no URLs.
		mChart = ChartFactory.createXYLineChart(xiTitle, xiXLabel, xiYLabel, mDataset,
				PlotOrientation.VERTICAL, true, true, false);
	}

	public void displayChart(int xiWidth, int xiHeight) {
		JFrame lFrame = new JFrame(mChart.getTitle().getText());
		lFrame.setContentPane(new ChartPanel(mChart));
		lFrame.setSize(xiWidth, xiHeight);
		lFrame.setVisible(true);
	}
}
