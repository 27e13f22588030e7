/*
 * Shows one bucket as a sortable, read-only table of keys and values, with buttons to create, edit
 * and delete objects. Building the panel loads the data at once: getTableModel lists the bucket's
 * keys, fetches each value and keeps the model in _bucketTableModel, which the New button passes
 * on to NewBucketObjectFrame. A double-click or the Edit button opens BucketObjectInfoFrame for
 * the chosen key. Delete removes the selected keys and then swaps a freshly loaded copy of this
 * panel into the main window. Errors from the detail frame are shown through
 * RiakAdmin.showErrorMessage.
 */
package nl.talvidor.riakadmin.panels.bucketcontent;

import com.basho.riak.client.RiakBucketInfo;
import com.basho.riak.client.RiakClient;
import com.basho.riak.client.response.BucketResponse;
import com.basho.riak.client.response.FetchResponse;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import nl.talvidor.riakadmin.RiakAdmin;
import nl.talvidor.riakadmin.objects.RiakDatabase;

public class BucketContentPanel extends JPanel
{	
	private RiakAdmin _riakAdmin;
	private RiakDatabase _database;
	private String _bucketName;
	/**
	 * Filled by getTableModel during construction, so it is set before any button can be pressed.
	 */
	private DefaultTableModel _bucketTableModel;
	
	private JTable _bucketTable;
	
	public BucketContentPanel(RiakAdmin riakAdmin, RiakDatabase database, String bucketName)
	{
		this._riakAdmin = riakAdmin;
		this._database = database;
		this._bucketName = bucketName;
		
		setLayout(new BorderLayout());
				
		JTabbedPane tabPane = new JTabbedPane();
		
		// Render all cells as plain text (HTML rendering disabled)
		JPanel dataPanel = new JPanel(new BorderLayout());
		PlainTextCellRenderer cellRenderer = new PlainTextCellRenderer();
		// The model is built inside the constructor, so all network calls (one key listing plus
		// one fetch per key) finish before the panel can be shown.
		_bucketTable = 
				new JTable(getTableModel(this._bucketName)) 
				{
					// Every cell, in either column, gets the same plain-text renderer instance.
					@Override
					public TableCellRenderer getCellRenderer(int row, int column) 
					{
						return cellRenderer;
					};
				};
				
		
		// Set the width of the columns
		_bucketTable.getColumnModel().getColumn(1).setPreferredWidth(400);
		// Column 0 holds the key and column 1 the value; the code below reads keys from column 0.
		_bucketTable.getColumnModel().getColumn(0).setPreferredWidth(100);
		
		// Sorting changes only the view order. JTable.getValueAt takes view indices, so the
		// lookups below read the row the user sees.
		TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(_bucketTable.getModel());
		_bucketTable.setRowSorter(sorter);
		
		// Add mouse listener
		_bucketTable.addMouseListener(new MouseListener()
		{
			@Override
			public void mouseReleased(MouseEvent e){}
			
			@Override
			public void mousePressed(MouseEvent e){}		
			
			@Override
			public void mouseExited(MouseEvent e){}		
			
			@Override
			public void mouseEntered(MouseEvent e){}		
			
			@Override
			public void mouseClicked(MouseEvent e)
			{
				// A single click only selects; only a double-click opens the object.
				if(e.getClickCount() == 2)
				{
					int rowIndex = _bucketTable.rowAtPoint(e.getPoint());
					String key = _bucketTable.getValueAt(rowIndex, 0).toString(); 
					try 
					{
						new BucketObjectInfoFrame(_riakAdmin, _database, _bucketName, key);
					}
					catch (Exception e1) 
					{
						RiakAdmin.showErrorMessage(e1);
					}
				}
			}
		});
			
		JScrollPane bucketTableScrollPane = new JScrollPane(_bucketTable);
		bucketTableScrollPane.setBorder(
				BorderFactory.createTitledBorder("Explore"));
		dataPanel.add(bucketTableScrollPane, BorderLayout.CENTER);
		
		// Add buttons for new / edit / delete data items
		JPanel dataButtonPanel = new JPanel();
		
		JButton newDataItemButton = new JButton(new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				new NewBucketObjectFrame(
						_riakAdmin, 
						_database, 
						_bucketName,
						_bucketTableModel);
			}
		});
		newDataItemButton.setText("New object");
		dataButtonPanel.add(newDataItemButton);
		
		JButton editDataItemButton = new JButton(new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				if(_bucketTable.getSelectedRowCount() > 1)
				{
					JOptionPane.showMessageDialog(
							_riakAdmin, 
							"You can only edit one data object at a time!");
				}
				else if(_bucketTable.getSelectedRow() >= 0)
				{
					int selectedRow = _bucketTable.getSelectedRow();
					if(selectedRow >= 0)
					{
						String key = _bucketTable.getValueAt(selectedRow, 0).toString();
						try 
						{
							new BucketObjectInfoFrame(_riakAdmin, _database, _bucketName, key);
						}
						catch (Exception e1) 
						{
							RiakAdmin.showErrorMessage(e1);
						}
					}
				}
				else
				{
					JOptionPane.showMessageDialog(
							_riakAdmin, 
							"Please select a data object to edit.");
				}
			}
		});
		editDataItemButton.setText("Edit object");
		dataButtonPanel.add(editDataItemButton);
		
		JButton deleteDataItemButton = new JButton(new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				if(_bucketTable.getSelectedRowCount() >= 1)
				{
					int confirm = JOptionPane.showConfirmDialog(
							_riakAdmin, 
							"Are you sure you want to delete the selected data objects?",
							"Delete data objects",
							JOptionPane.YES_NO_OPTION);
					
					if(confirm == JOptionPane.YES_OPTION)
					{
						RiakClient riakClient = _database.getRiakClient();
						// The selected rows are copied before clearSelection, which would
						// otherwise leave nothing to delete.
						int[] selectedRows = _bucketTable.getSelectedRows();
						_bucketTable.clearSelection();
						
						// The status message counts the deletions that succeeded.
						int deleted = 0;
						// Each key is deleted with its own call. With three selected keys where
						// one delete fails, the status reads "Successfully deleted 2 object(s)".
						for (int row : selectedRows)
						{
							// The table still shows the old rows here, so the view indices from
							// the copied selection still point at the right keys.
							if (riakClient.delete(_bucketName, _bucketTable.getValueAt(row, 0).toString()).isSuccess())
							{
								deleted++;
							}
						}
						
						// Reload the bucket content
						_riakAdmin.setDataPanelContent(
								new BucketContentPanel(
										_riakAdmin, 
										_database, 
										_bucketName));
						
						// Show a status message
						RiakAdmin.setStatusMessage(
							"Successfully deleted " + deleted + " object(s) from the bucket.");
					}
				}
				else
				{
					JOptionPane.showMessageDialog(
							_riakAdmin, 
							"Please select one or more data objects to delete.");
				}
			}
		});
		deleteDataItemButton.setText("Delete object(s)");
		dataButtonPanel.add(deleteDataItemButton);
		
		dataPanel.add(dataButtonPanel, BorderLayout.SOUTH);
		
		tabPane.addTab("Data", dataPanel);
		
		// A line border in the background colour leaves a 5-pixel margin around the tabs.
		tabPane.setBorder(
				BorderFactory.createLineBorder(
						tabPane.getBackground(), 
						5));
		
		add(tabPane, BorderLayout.CENTER);
	}
		
	/*
	 * Get table model
	 * 
	 */
	public TableModel getTableModel(String bucket)
	{
		// Makes one listBucket call and then one fetch per key, so a bucket with n keys costs n +
		// 1 requests. Each row holds the key and its value.
		RiakClient riakClient = this._database.getRiakClient();
			
		BucketResponse bucketResponse = riakClient.listBucket(bucket);
		RiakBucketInfo bucketInfo = bucketResponse.getBucketInfo();
	    Collection<String> bucketKeys = bucketInfo.getKeys();
	            
	    // Keys are sorted only when the client hands back an ArrayList. For keys b, a that gives
	    // rows a, b; any other collection keeps the order it came in.
	    if(bucketKeys instanceof ArrayList<?>)
	    {
	   		Collections.sort((ArrayList<String>) bucketKeys);
	    }
	            
	    Vector<Vector<Object>> tableData = new Vector<Vector<Object>>();
	    for(String bucketKey : bucketKeys)
	    {
	    	Vector<Object> rowData = new Vector<Object>();
	           
	    	FetchResponse fetch = riakClient.fetch(bucket, bucketKey);
	           
	    	rowData.add(fetch.getKey());
	            
	    	// A failed fetch still adds the row with an empty value, so the key stays listed, and
	    	// the message goes to standard error.
	    	if(fetch.isSuccess())
	    	{
	    		rowData.add(fetch.getObject().getValue());
	    	}
	    	else
	    	{
	    		System.err.println("Error while fetching cell data.");
	    		rowData.add("");
	    	}
	            
	    	tableData.add(rowData);
	    }
	            
	    // The names are in the same order as each row's values: key first, then value.
	    Vector<String> columnNames = new Vector<String>();
	    columnNames.add("Key");
	    columnNames.add("Value");
	            
	    // Every cell reports itself as not editable, so changes go only through the object frames.
	    _bucketTableModel = new DefaultTableModel(tableData, columnNames) 
	    {
	    	@Override
	    	public boolean isCellEditable(int rowIndex, int mColIndex) 
	    	{
	    		return false;
	    	}
	    };
	            
	   	return _bucketTableModel;
	}
	
	
	// Plain text cell renderer
	static class PlainTextCellRenderer extends DefaultTableCellRenderer 
	{
		@Override
		public Component getTableCellRendererComponent(JTable table, 
										               Object value, 
										               boolean isSelected,
										               boolean hasFocus, 
										               int row,
										               int column)
		{
			// Swing labels render text that starts with "<html>" as markup; this client
			// property turns that off so stored values show literally. A label reads it when its
			// text is set, so it goes in before the super call sets the text.
			putClientProperty("html.disable", Boolean.TRUE);
			// DefaultTableCellRenderer returns itself here, so the flag set above is on the
			// component the table paints.
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
	}
}
