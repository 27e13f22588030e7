package nl.talvidor.riakadmin;

import static nl.talvidor.riakadmin.SwingTestSupport.*;
import static org.junit.Assert.*;

import javax.swing.JTree;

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
}
