/*
 * Builds and runs the main window: a horizontal split with the bucket tree panel on the left and,
 * on the right, a swappable data area above a status line. Other panels change the right side
 * through clearDataPanel and setDataPanelContent, which replace whatever the data area holds. The
 * status label and the error dialog are static, so any code can call setStatusMessage or
 * showErrorMessage without a reference to the frame. setStatusMessage needs createGUI to have
 * built the label first.
 */
package nl.talvidor.riakadmin;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;

import nl.talvidor.riakadmin.panels.databasetree.TreePanel;

public class RiakAdmin extends JFrame
{
	private static final int WINDOW_WIDTH = 800;
	private static final int WINDOW_HEIGHT = 600;
	
	private JPanel _dataPanel;
	/**
	 * Static so that the static setStatusMessage can reach it; each new frame replaces it with its
	 * own label.
	 */
	private static JLabel _statusMessage;
	
	public static void main(String[] args)
	{
		try
		{
			// Set before any component exists, so every component built afterwards takes the
			// platform look.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch (Exception e)
		{
			// A failed look-and-feel change is reported, and startup goes on with the default
			// look.
			showErrorMessage(e);
		}
		
		new RiakAdmin();
	}
	
	public RiakAdmin()
	{
		super("Riak Admin");
		
		try
		{
			createGUI();
			
			setDefaultCloseOperation(EXIT_ON_CLOSE);
			// The preferred size is set before pack, so pack sizes the window to 800 by 600.
			// Centring after pack uses that final size.
			setPreferredSize(new Dimension(WINDOW_WIDTH, WINDOW_HEIGHT));
			pack();
			setLocationRelativeTo(null);
			setVisible(true);
		}
		catch (Exception ex)
		{	
			showErrorMessage(ex); 	
		}
	}
	
	public void createGUI()
	{
		// Create split pane
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		
		// Add the TreePanel (with the bucket tree)
		splitPane.add(new TreePanel(this));
		
		// Prepare the data and status panel	
		JPanel dataAndStatusPanel = new JPanel(new BorderLayout());
		
		// Add the status message label
		_statusMessage = new JLabel(" ");
		// The label starts with a single space rather than empty text, so it already takes one
		// line of height before any message is set.
		_statusMessage.setHorizontalAlignment(SwingConstants.LEFT);
		_statusMessage.setForeground(_statusMessage.getBackground().darker().darker());
		// The outer line border in the background colour leaves a 3-pixel gap around the etched
		// frame.
		_statusMessage.setBorder(
			BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(_statusMessage.getBackground(), 3), 
				BorderFactory.createEtchedBorder(EtchedBorder.LOWERED)
				)
			);
		
		dataAndStatusPanel.add(_statusMessage, BorderLayout.SOUTH);
		
		// Add the dataPanel
		_dataPanel = new JPanel(new BorderLayout());
		dataAndStatusPanel.add(_dataPanel, BorderLayout.CENTER);
		
		// JSplitPane places the first added component on the left and the second on the right, so
		// this must follow the tree panel.
		splitPane.add(dataAndStatusPanel);
		
		add(splitPane);
	}
	
	public void clearDataPanel()
	{
		// Both content methods drop every child first so that only one thing is shown at a time,
		// then validate so the new child gets laid out.
		_dataPanel.removeAll();
		
		JLabel clickOnBucketLabel = new JLabel("Click on a bucket to view the data.");
		clickOnBucketLabel.setHorizontalAlignment(SwingConstants.CENTER);
		
		_dataPanel.add(clickOnBucketLabel, BorderLayout.CENTER);
		_dataPanel.validate();
	}
	
	public void setDataPanelContent(JComponent panel)
	{
		_dataPanel.removeAll();
		_dataPanel.add(panel, BorderLayout.CENTER);
		_dataPanel.validate();
	}
	
	public static void showErrorMessage(Exception ex)
	{
		JPanel messagePanel = new JPanel(new BorderLayout());
		// A cause carries the detail, such as the node's answer to a refused store.
		String causeMessage = ex.getCause() == null ? "" : " " + ex.getCause().getMessage();
		messagePanel.add(new JLabel("Oops, an error occured: " + ex.getMessage() + causeMessage), BorderLayout.NORTH);
		messagePanel.add(new JLabel("Stacktrace:"), BorderLayout.CENTER);
		
		JPanel stackTracePanel = new JPanel();
		BoxLayout layout = new BoxLayout(stackTracePanel, BoxLayout.Y_AXIS);
		stackTracePanel.setLayout(layout);
		
		for(StackTraceElement stackTraceElement : ex.getStackTrace())
		{
			stackTracePanel.add(new JLabel(stackTraceElement.toString()));
		}
		
		JScrollPane stackScrollPanel = new JScrollPane(stackTracePanel);
		stackScrollPanel.setPreferredSize(new Dimension(600, 200));
		messagePanel.add(stackScrollPanel, BorderLayout.SOUTH);
				
		JOptionPane.showMessageDialog(null, messagePanel, "Error", JOptionPane.ERROR_MESSAGE); 
	}
	
	public static void setStatusMessage(String statusMessage)
	{
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
		// Produces text such as "[HH:mm:ss] message" with the current local time. A new formatter
		// on each call means no formatter instance is shared.
		_statusMessage.setText("[" + format.format(new Date()) + "] " + statusMessage);
	}
}
