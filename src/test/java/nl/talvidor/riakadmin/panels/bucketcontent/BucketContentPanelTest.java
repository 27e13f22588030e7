package nl.talvidor.riakadmin.panels.bucketcontent;

import static nl.talvidor.riakadmin.SwingTestSupport.*;
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.basho.riak.client.RiakBucketInfo;
import com.basho.riak.client.RiakClient;
import com.basho.riak.client.RiakLink;
import com.basho.riak.client.RiakObject;
import com.basho.riak.client.response.FetchResponse;

import nl.talvidor.riakadmin.RiakAdmin;
import nl.talvidor.riakadmin.RiakStubProcess;
import nl.talvidor.riakadmin.objects.RiakDatabase;

public class BucketContentPanelTest
{
	private static RiakStubProcess _node;
	/**
	 * A plain client, to put objects on the node and to see what it holds.
	 */
	private static RiakClient _client;
	
	private RiakAdmin _riakAdmin;
	private RiakDatabase _database;
	
	@BeforeClass
	public static void startNode() throws Exception
	{
		_node = new RiakStubProcess(RiakStubProcess.freePort());
		_client = new RiakClient(_node.getURL());
	}
	
	@AfterClass
	public static void stopNode()
	{
		_node.stop();
	}
	
	@Before
	public void openMainWindow()
	{
		_riakAdmin = new RiakAdmin();
		_database = new RiakDatabase(_node.getURL());
	}
	
	@After
	public void closeWindows() throws Exception
	{
		disposeAllWindows();
	}
	
	/**
	 * Shows the bucket in the data panel, as selecting it in the tree does, and returns its table.
	 */
	private JTable openBucket(String bucket) throws Exception
	{
		onEventThread(() -> _riakAdmin.setDataPanelContent(new BucketContentPanel(_riakAdmin, _database, bucket)));
		return find(_riakAdmin, JTable.class);
	}
	
	private JFrame openObject(String bucket, String key) throws Exception
	{
		onEventThread(() -> new BucketObjectInfoFrame(_riakAdmin, _database, bucket, key));
		return waitForFrame("Object information (" + key + ")");
	}
	
	private static void put(String bucket, String key, String value)
	{
		assertTrue(_client.store(new RiakObject(_client, bucket, key, value)).isSuccess());
	}
	
	private static RiakObject held(String bucket, String key)
	{
		FetchResponse fetch = _client.fetch(bucket, key);
		return fetch.isSuccess() ? fetch.getObject() : null;
	}
	
	private static String messageText(Object message)
	{
		StringBuilder text = new StringBuilder();
		for (JLabel label : findAll((Component) message, JLabel.class))
		{
			text.append(label.getText()).append('\n');
		}
		return text.toString();
	}
	
	@Test
	public void newObjectIsStoredOnTheNodeAndAddedToTheTable() throws Exception
	{
		JTable table = openBucket("new");
		clickLater(button(_riakAdmin, "New object"));
		JFrame frame = waitForFrame("New data object");
		List<JTextField> fields = findAll(frame, JTextField.class);
		assertEquals("text/plain", fields.get(1).getText());
		onEventThread(() -> {
			fields.get(0).setText("plum");
			find(frame, JTextArea.class).setText("purple");
		});
		
		clickLater(button(frame, "Store"));
		assertEquals("New data object successfully stored.", answer(null, "ok").getMessage());
		
		assertEquals("purple", held("new", "plum").getValue());
		assertEquals("text/plain", held("new", "plum").getContentType());
		assertEquals(1, table.getRowCount());
		assertEquals("plum", table.getValueAt(0, 0));
		assertEquals("purple", table.getValueAt(0, 1));
		assertTrue(statusText(_riakAdmin).endsWith("] New data item succesfully stored."));
		
		// A value longer than the area can show gets scroll bars.
		onEventThread(() -> {
			find(frame, JTextArea.class).setText("line\n".repeat(50));
			frame.validate();
		});
		assertTrue(find(frame, JScrollPane.class).getVerticalScrollBar().isVisible());
		
		// The node refuses an empty key: its answer is shown and no row is added.
		String nodesAnswer = _client.store(new RiakObject(_client, "new", "", "grey")).getBody();
		onEventThread(() -> find(frame, JTextArea.class).setText("grey"));
		clickLater(button(frame, "Store"));
		assertTrue(messageText(answer(null, "ok").getMessage()).contains(nodesAnswer));
		assertEquals(1, table.getRowCount());
	}
	
	@Test
	public void editObjectStoresTheEditedContentTypeAndValue() throws Exception
	{
		put("edit", "apple", "red");
		put("edit", "pear", "green");
		JTable table = openBucket("edit");
		clickLater(button(_riakAdmin, "Edit object"));
		assertEquals("Please select a data object to edit.", answer(null, "ok").getMessage());
		onEventThread(() -> table.selectAll());
		clickLater(button(_riakAdmin, "Edit object"));
		assertEquals("You can only edit one data object at a time!", answer(null, "ok").getMessage());
		
		// A double-click on a row opens the object too.
		Runnable doubleClickOnPear = () -> table.dispatchEvent(
			new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, table.getRowHeight() * 3 / 2, 2, false));
		onEventThread(doubleClickOnPear);
		waitForFrame("Object information (pear)");
		// An object deleted since the table loaded: the node's answer is shown instead.
		_client.delete("edit", "pear");
		SwingUtilities.invokeLater(doubleClickOnPear);
		assertTrue(messageText(answer(null, "ok").getMessage()).contains(_client.fetch("edit", "pear").getBody()));
		
		onEventThread(() -> {
			table.setRowSelectionInterval(0, 0);
			button(_riakAdmin, "Edit object").doClick();
		});
		JFrame frame = waitForFrame("Object information (apple)");
		JTabbedPane tabs = find(frame, JTabbedPane.class);
		assertEquals("[Properties, Meta-data, Links]", List.of(tabs.getTitleAt(0), tabs.getTitleAt(1), tabs.getTitleAt(2)).toString());
		Component properties = tabs.getComponentAt(0);
		assertTrue(messageText(properties).startsWith("Bucket\nedit\nKey\napple\n"));
		JTextField contentType = find(properties, JTextField.class);
		JTextArea value = find(properties, JTextArea.class);
		assertEquals("application/octet-stream", contentType.getText());
		assertEquals("red", value.getText());
		onEventThread(() -> {
			contentType.setText("text/plain");
			value.setText("crisp");
		});
		
		clickLater(button(properties, "Store"));
		assertEquals("Content-Type and Value successfully updated.", answer(null, "ok").getMessage());
		
		assertEquals("crisp", held("edit", "apple").getValue());
		assertEquals("text/plain", held("edit", "apple").getContentType());
		assertEquals("crisp", find(_riakAdmin, JTable.class).getValueAt(0, 1));
	}
	
	@Test
	public void insertMetadataStoresItOnTheNodeAndAddsTheRow() throws Exception
	{
		put("meta", "apple", "red");
		JComponent metadata = (JComponent) find(openObject("meta", "apple"), JTabbedPane.class).getComponentAt(1);
		List<JTextField> fields = findAll(metadata, JTextField.class);
		onEventThread(() -> {
			fields.get(0).setText("colour");
			fields.get(1).setText("red");
			button(metadata, "Store").doClick();
		});
		
		assertEquals("red", held("meta", "apple").getUsermeta().get("colour"));
		JTable table = find(metadata, JTable.class);
		assertEquals(1, table.getRowCount());
		assertEquals("colour", table.getValueAt(0, 0));
		assertEquals("red", table.getValueAt(0, 1));
		assertEquals("", fields.get(0).getText() + fields.get(1).getText());
	}
	
	@Test
	public void linksTabListsTheLinksTheNodeHolds() throws Exception
	{
		RiakObject apple = new RiakObject(_client, "links", "apple", "red");
		apple.addLink(new RiakLink("links", "pear", "likes"));
		assertTrue(_client.store(apple).isSuccess());
		
		JComponent links = (JComponent) find(openObject("links", "apple"), JTabbedPane.class).getComponentAt(2);
		
		JTable table = find(links, JTable.class);
		assertEquals(1, table.getRowCount());
		assertEquals("pear", table.getValueAt(0, 0));
		assertEquals("likes", table.getValueAt(0, 1));
	}
	
	@Test
	public void deleteObjectsDeletesTheSelectedRowsOnTheNode() throws Exception
	{
		put("delete", "apple", "red");
		put("delete", "pear", "green");
		put("delete", "plum", "purple");
		JTable table = openBucket("delete");
		clickLater(button(_riakAdmin, "Delete object(s)"));
		assertEquals("Please select one or more data objects to delete.", answer(null, "ok").getMessage());
		
		onEventThread(() -> table.setRowSelectionInterval(0, 1));
		clickLater(button(_riakAdmin, "Delete object(s)"));
		answer(null, "no");
		assertNotNull(held("delete", "apple"));
		
		clickLater(button(_riakAdmin, "Delete object(s)"));
		answer(null, "yes");
		
		assertNull(held("delete", "apple"));
		assertNull(held("delete", "pear"));
		assertNotNull(held("delete", "plum"));
		JTable reloaded = find(_riakAdmin, JTable.class);
		assertEquals(1, reloaded.getRowCount());
		assertEquals("plum", reloaded.getValueAt(0, 0));
		assertTrue(statusText(_riakAdmin).endsWith("] Successfully deleted 2 object(s) from the bucket."));
	}
	
	@Test
	public void aKeyWhoseFetchFailsGetsARowWithAnEmptyValue() throws Exception
	{
		// With one replica the client's default r of 2 cannot be met, so every fetch is refused.
		RiakBucketInfo oneReplica = new RiakBucketInfo();
		oneReplica.setNVal(1);
		assertTrue(_client.setBucketSchema("fragile", oneReplica).isSuccess());
		put("fragile", "apple", "red");
		
		JTable table = openBucket("fragile");
		
		assertEquals(1, table.getRowCount());
		assertEquals("apple", table.getValueAt(0, 0));
		assertEquals("", table.getValueAt(0, 1));
	}
	
	@Test
	public void plainTextCellRendererShowsHtmlLiterallyFromItsFirstCell() throws Exception
	{
		onEventThread(() -> {
			JComponent shown = (JComponent) new BucketContentPanel.PlainTextCellRenderer()
				.getTableCellRendererComponent(new JTable(), "<html><b>red</b>", false, false, 0, 1);
			// Swing keeps the view of text it renders as HTML under this client property.
			assertNull(shown.getClientProperty("html"));
		});
	}
}
