package nl.talvidor.riakadmin;

import static nl.talvidor.riakadmin.SwingTestSupport.*;
import static org.junit.Assert.*;

import java.awt.Component;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import nl.talvidor.riakadmin.panels.databasetree.TreePanel;

public class RiakAdminTest
{
	@After
	public void closeWindows() throws Exception
	{
		disposeAllWindows();
	}
	
	@Test
	public void startOpensTheMainWindowWithAnEmptyTree() throws Exception
	{
		RiakAdmin riakAdmin = new RiakAdmin();
		
		assertTrue(riakAdmin.isShowing());
		TreePanel treePanel = find(riakAdmin, TreePanel.class);
		assertEquals("Databases", find(treePanel, JTree.class).getModel().getRoot().toString());
		assertTrue(button(treePanel, "Add database").isEnabled());
		assertFalse(button(treePanel, "Add bucket").isEnabled());
	}
	
	@Test
	public void errorDialogShowsMessageCauseAndStackTraceAndStatusBarTheTimedMessage() throws Exception
	{
		RiakAdmin riakAdmin = new RiakAdmin();
		Exception error = new Exception("Error while adding data item.", new Throwable("The node's answer."));
		
		SwingUtilities.invokeLater(() -> RiakAdmin.showErrorMessage(error));
		List<JLabel> labels = findAll((Component) answer(null, "ok").getMessage(), JLabel.class);
		
		assertEquals("Oops, an error occured: Error while adding data item. The node's answer.", labels.get(0).getText());
		assertEquals(error.getStackTrace()[0].toString(), labels.get(2).getText());
		
		RiakAdmin.setStatusMessage("Stored.");
		assertTrue(statusText(riakAdmin).endsWith("] Stored."));
	}
}
