package nl.talvidor.riakadmin.panels.databasetree;

import static nl.talvidor.riakadmin.SwingTestSupport.*;
import static org.junit.Assert.*;

import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.basho.riak.client.RiakClient;
import com.basho.riak.client.RiakObject;

import nl.talvidor.riakadmin.RiakAdmin;
import nl.talvidor.riakadmin.RiakStubProcess;
import nl.talvidor.riakadmin.objects.RiakNode;

public class TreePanelTest
{
	private static int _portA;
	private static int _portB;
	private static RiakStubProcess _nodeA;
	private static RiakStubProcess _nodeB;
	
	private RiakAdmin _riakAdmin;
	private JTree _tree;
	private RootNode _root;
	
	/**
	 * A two-node ring: node A lists both members, each with its port.
	 */
	@BeforeClass
	public static void startRing() throws Exception
	{
		_portB = RiakStubProcess.freePort();
		_nodeB = new RiakStubProcess(_portB, "riak2@127.0.0.1:" + _portB);
		_portA = RiakStubProcess.freePort();
		_nodeA = new RiakStubProcess(_portA, "riak@127.0.0.1:" + _portA, "riak2@127.0.0.1:" + _portB);
	}
	
	@AfterClass
	public static void stopRing()
	{
		_nodeA.stop();
		_nodeB.stop();
	}
	
	@Before
	public void openMainWindow()
	{
		_riakAdmin = new RiakAdmin();
		_tree = find(_riakAdmin, JTree.class);
		_root = (RootNode) _tree.getModel().getRoot();
	}
	
	@After
	public void closeWindows() throws Exception
	{
		disposeAllWindows();
	}
	
	private DatabaseNode addDatabase(String url) throws Exception
	{
		clickLater(button(_riakAdmin, "Add database"));
		answer(url, "ok");
		return (DatabaseNode) _root.getChildAt(_root.getChildCount() - 1);
	}
	
	private void select(Object... path) throws Exception
	{
		onEventThread(() -> _tree.setSelectionPath(new TreePath(path)));
	}
	
	@Test
	public void addDatabaseShowsTheNodeNameAndRemembersTheRing() throws Exception
	{
		DatabaseNode database = addDatabase(_nodeA.getURL());
		
		assertEquals("riak@127.0.0.1:" + _portA + " (" + _nodeA.getURL() + ")", _tree.getModel().getChild(_root, 0).toString());
		assertEquals("[riak@127.0.0.1, riak2@127.0.0.1]", database.getRiakNodes().toString());
		
		// A node that cannot be reached is shown by its URL.
		String unreachableURL = "http://127.0.0.1:" + RiakStubProcess.freePort() + "/riak";
		assertEquals(unreachableURL, addDatabase(unreachableURL).toString());
		
		clickLater(button(_riakAdmin, "Add database"));
		answer(null, "cancel");
		assertEquals(2, _root.getChildCount());
	}
	
	@Test
	public void selectingADatabaseShowsEachRingMembersOwnStatistics() throws Exception
	{
		DatabaseNode database = addDatabase(_nodeA.getURL());
		select(_root, database);
		
		JTabbedPane tabs = find(_riakAdmin, JTabbedPane.class);
		String[] names = { "riak@127.0.0.1", "riak2@127.0.0.1" };
		String[] nodeNames = { "riak@127.0.0.1:" + _portA, "riak2@127.0.0.1:" + _portB };
		assertEquals(2, tabs.getTabCount());
		for (int i = 0; i < 2; i++)
		{
			assertEquals(names[i], tabs.getTitleAt(i));
			JComponent tab = (JComponent) tabs.getComponentAt(i);
			assertEquals("Properties of node at " + names[i], find(tab, JLabel.class).getText());
			JTable stats = find(tab, JTable.class);
			assertFalse(stats.isCellEditable(0, 1));
			for (int row = 0; row < stats.getRowCount(); row++)
			{
				if (stats.getValueAt(row, 0).equals("nodename"))
				{
					assertEquals(nodeNames[i], stats.getValueAt(row, 1));
				}
			}
		}
		
		// A member that cannot be reached: the error is shown and the tabs of the last database go.
		int port = RiakStubProcess.freePort();
		RiakStubProcess node = new RiakStubProcess(port, "riak@127.0.0.1:" + port, "gone@127.0.0.1:" + RiakStubProcess.freePort());
		try
		{
			DatabaseNode broken = addDatabase(node.getURL());
			SwingUtilities.invokeLater(() -> _tree.setSelectionPath(new TreePath(new Object[] { _root, broken })));
			JComponent message = (JComponent) answer(null, "ok").getMessage();
			assertTrue(find(message, JLabel.class).getText().startsWith("Oops, an error occured: "));
			assertTrue(findAll(_riakAdmin, JTabbedPane.class).isEmpty());
		}
		finally
		{
			node.stop();
		}
	}
	
	@Test
	public void addBucketAddsANamedBucketToTheSelectedDatabaseOnly() throws Exception
	{
		DatabaseNode database = addDatabase(_nodeA.getURL());
		AbstractButton addBucket = button(_riakAdmin, "Add bucket");
		select(_root);
		assertFalse(addBucket.isEnabled());
		
		select(_root, database);
		assertTrue(addBucket.isEnabled());
		clickLater(addBucket);
		answer(null, "cancel");
		assertEquals(0, database.getChildCount());
		clickLater(addBucket);
		answer("fruit", "ok");
		assertEquals("fruit", _tree.getModel().getChild(database, 0).toString());
		
		select(_root, database, database.getChildAt(0));
		assertFalse(addBucket.isEnabled());
	}
	
	@Test
	public void selectingABucketListsItsKeysSortedWithTheirValuesAsText() throws Exception
	{
		RiakClient client = new RiakClient(_nodeA.getURL());
		client.store(new RiakObject(client, "browse", "pear", "green"));
		client.store(new RiakObject(client, "browse", "apple", "<html><b>red</b>"));
		DatabaseNode database = addDatabase(_nodeA.getURL());
		database.addBucket("browse");
		
		select(_root, database, database.getChildAt(0));
		
		JTable table = find(_riakAdmin, JTable.class);
		assertEquals(2, table.getRowCount());
		assertEquals("apple", table.getValueAt(0, 0));
		assertEquals("<html><b>red</b>", table.getValueAt(0, 1));
		assertEquals("pear", table.getValueAt(1, 0));
		assertEquals("green", table.getValueAt(1, 1));
		JComponent shown = (JComponent) table.prepareRenderer(table.getCellRenderer(0, 1), 0, 1);
		// Swing keeps the view of text it renders as HTML under this client property.
		assertNull(shown.getClientProperty("html"));
	}
	
	@Test
	public void ringMembersAreReadWithOrWithoutAPortAndWithoutAnAtSkipped() throws Exception
	{
		int port = RiakStubProcess.freePort();
		RiakStubProcess node = new RiakStubProcess(port, "riak@127.0.0.1:" + port, "riak3@127.0.0.1", "nonode");
		try
		{
			List<RiakNode> riakNodes = new DatabaseNode(node.getURL(), _root).getRiakNodes();
			
			assertEquals("[riak@127.0.0.1, riak3@127.0.0.1]", riakNodes.toString());
			// The port of the first member is used: its own stats are read from it.
			assertEquals("riak@127.0.0.1:" + port, riakNodes.get(0).getStats().getString("nodename"));
		}
		finally
		{
			node.stop();
		}
	}
}
