/*
 * Shows one stored object of a bucket in its own window and lets the user edit it. The constructor
 * fetches the object once through the database's RiakClient and builds three tabs from that copy:
 * properties with an editable content type and value, user metadata, and links. Each Store button
 * fetches the object again, changes it and stores it back, so the copy read at open time only
 * fills the tabs. A successful value store replaces the main window's data panel with a new bucket
 * listing. A successful metadata store updates the metadata table in place.
 */
package nl.talvidor.riakadmin.panels.bucketcontent;

import com.basho.riak.client.RiakClient;
import com.basho.riak.client.RiakLink;
import com.basho.riak.client.RiakObject;
import com.basho.riak.client.response.FetchResponse;
import com.basho.riak.client.response.StoreResponse;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import layout.SpringUtilities;

import nl.talvidor.riakadmin.RiakAdmin;
import nl.talvidor.riakadmin.objects.RiakDatabase;

public class BucketObjectInfoFrame extends JFrame{
	
	private final static int WINDOW_WIDTH = 500;
	private final static int WINDOW_HEIGHT = 500;	

	/**
	 * Owning main window, used to centre this frame and to swap in a new bucket listing after a
	 * value store.
	 */
	RiakAdmin _riakAdmin;
	private RiakDatabase _database;
	private String _bucketName;
	/**
	 * Bucket name and key identify the object; every fetch and store in this frame uses them.
	 */
	private String _key;	

	public BucketObjectInfoFrame(RiakAdmin riakAdmin, RiakDatabase database, String bucketName, String key) {
		super("Object information ("+key+")");
		this._riakAdmin = riakAdmin;
		this._database = database;
		this._bucketName = bucketName;
		this._key = key;
		
		// The tabs must exist before pack() so the window is sized around them; if the fetch fails
		// createGUI throws and the constructor ends before the frame is shown.
		createGUI();		
		
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		// This fixed preferred size is what pack() applies, so the window opens at 500 by 500
		// whatever the tabs would ask for.
		setPreferredSize(new Dimension(WINDOW_WIDTH, WINDOW_HEIGHT));
		pack();
		setLocationRelativeTo(riakAdmin);
		setVisible(true);
	}
	

	private void createGUI() {
               
        RiakClient riakClient = this._database.getRiakClient();
        FetchResponse fetch = riakClient.fetch(this._bucketName,this._key);
		// Without an object there are no tabs to build; the callers show this in the error dialog.
		if(fetch.isSuccess() == false){
			throw new RuntimeException("Error while fetching object from database.", new Throwable(fetch.getBody()));
		}
		
		RiakObject fetchedObject = fetch.getObject();
		JTabbedPane objectAttributes = new JTabbedPane();
		objectAttributes.addTab("Properties", this.getPropertyTab(fetchedObject));
		objectAttributes.addTab("Meta-data", this.getMetaDataTab(fetchedObject));
		objectAttributes.addTab("Links", this.getLinksTab(fetchedObject));
		this.add(objectAttributes);
	}
	
	
	private JPanel getPropertyTab(RiakObject fetchedObject){
		
		// Properties panel
		JPanel objectPropertiesPanel = new JPanel();

		SpringLayout layout = new SpringLayout();
		objectPropertiesPanel.setLayout(layout);
		
		JLabel labelBucketName = new JLabel("Bucket");
		// Gives the label column a preferred width of 100 pixels, since the grid sizes each column
		// to its widest cell; getHeight() is still 0 here because nothing is laid out yet, so the
		// row height comes from the value label.
		labelBucketName.setPreferredSize(new Dimension(100, labelBucketName.getHeight()));
		objectPropertiesPanel.add(labelBucketName);

		JLabel valueBucketName = new JLabel(_bucketName);
		objectPropertiesPanel.add(valueBucketName);

		JLabel labelKey = new JLabel("Key");
		objectPropertiesPanel.add(labelKey);

		JLabel valueKey = new JLabel(_key);
		objectPropertiesPanel.add(valueKey);

		JLabel labelContentType = new JLabel("Content-type");
		objectPropertiesPanel.add(labelContentType);
		
		// The field is final so the Store action reads whatever the user has typed at click time.
		final JTextField valueContentType = new JTextField(fetchedObject.getContentType());
		objectPropertiesPanel.add(valueContentType);

		JLabel labelValue = new JLabel("Value");
		labelValue.setVerticalAlignment(JLabel.TOP);
		objectPropertiesPanel.add(labelValue);

		JPanel labelValuePanel = new JPanel(new BorderLayout());
		// The value is shown as editable text; edits reach the database only through the Store
		// button below.
		final JTextArea valueValue = new JTextArea(fetchedObject.getValue());
		JScrollPane valueScrollPane = new JScrollPane(valueValue);
		valueScrollPane.setPreferredSize(new Dimension(400, 400));
		labelValuePanel.add(valueScrollPane, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel();		
		JButton storeBucketObjectButton = new JButton(new AbstractAction(){

			@Override
			public void actionPerformed(ActionEvent e) {
				
				String value  = valueValue.getText();
				String contentType = valueContentType.getText();
				
				RiakClient riakClient = _database.getRiakClient();				
				// Fetching anew sends back the object as the node holds it now, so metadata stored
				// from the Meta-data tab after this window opened is kept rather than overwritten
				// by the copy read at open time.
				FetchResponse fetch = riakClient.fetch(_bucketName,_key);				
				if(fetch.isSuccess() == false){
					// On fetch failure nothing is stored and the typed text stays in the fields
					// for another try.
					RiakAdmin.showErrorMessage(new Exception("Error while fetching object from database.", new Throwable(fetch.getBody())));
					return;
				}
				RiakObject riakObject = fetch.getObject();				
				riakObject.setContentType(contentType);
				riakObject.setValue(value);
				// The store sends the whole object, so content type and value are written
				// together.
				StoreResponse response = riakClient.store(riakObject);
				if(response.isSuccess() == false){
					RiakAdmin.showErrorMessage(new Exception("Error while storing new value in database.", new Throwable(response.getBody())));
				}else{
					RiakAdmin.setStatusMessage("Value for key '" + _key + "' successfully updated (" +_key+" => " + value +").");
					// Replaces the main window's data panel with a BucketContentPanel for the same
					// bucket, built after the store has succeeded.
					_riakAdmin.setDataPanelContent(new BucketContentPanel(_riakAdmin, _database, _bucketName));
					JOptionPane.showMessageDialog(BucketObjectInfoFrame.this, "Content-Type and Value successfully updated.");
				}
				
			}			
		});
		storeBucketObjectButton.setText("Store");
		buttonPanel.add(storeBucketObjectButton);
		labelValuePanel.add(buttonPanel, BorderLayout.SOUTH);
		objectPropertiesPanel.add(labelValuePanel);

		// Lays out 4 rows by 2 columns with 5 pixel margins and gaps; the eight components above
		// must be added in label/value order, or cells shift into the wrong rows.
		SpringUtilities.makeCompactGrid(objectPropertiesPanel, 4, 2, 5, 5, 5, 5);
		
		JPanel wrapperPanel = new JPanel(new BorderLayout());
		wrapperPanel.add(objectPropertiesPanel, BorderLayout.CENTER);
		
		// BorderLayout's centre stretches the grid panel to fill the tab.
		return wrapperPanel;
		
	}
	
	private JPanel getMetaDataTab(RiakObject fetchedObject){
		
		JPanel metaDataPanel = new JPanel(new BorderLayout());
		// One table row per metadata entry, key then value, in the map's iteration order; an
		// object with no metadata gives an empty table.
		Map<String, String> usermeta = fetchedObject.getUsermeta();		
		Vector<Vector<String>> rowData = new Vector<Vector<String>>();
		for (String key : usermeta.keySet()) {
			Vector<String> row = new Vector<String>();
			row.add(key);
			row.add(usermeta.get(key));
			rowData.add(row);
		}
				
		Vector<String> columnNames = new Vector<String>();
		columnNames.add("Key");
		columnNames.add("Value");
		
		// The same model goes to the insert panel below, so stored entries appear without
		// rebuilding the tab.
		DefaultTableModel model = new DefaultTableModel(rowData, columnNames);
		JTable metaDataTable = new JTable(model);
		// Clicking a header sorts only the view; the insert panel keeps working with model row
		// indices, which the sorter leaves unchanged.
		TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(metaDataTable.getModel());
		metaDataTable.setRowSorter(sorter);
		
		JScrollPane metaDataScrollPane = new JScrollPane(metaDataTable);
		metaDataPanel.add(metaDataScrollPane, BorderLayout.CENTER);

		// The insert panel gets the same database, bucket and key, so it writes to the object this
		// window shows.
		NewObjectMetaDataPanel newMetaDataPanel = new NewObjectMetaDataPanel(this._database, this._bucketName, this._key, model);		
		newMetaDataPanel.setBorder(BorderFactory.createTitledBorder("Insert metadata"));		
		metaDataPanel.add(newMetaDataPanel,BorderLayout.SOUTH);
				
		// A border in the panel's own background colour acts as a 10 pixel margin around the tab.
		metaDataPanel.setBorder(BorderFactory.createLineBorder(metaDataPanel.getBackground(), 10));
		
		return metaDataPanel;		
	}
	
	
	private JPanel getLinksTab(RiakObject fetchedObject){
		
		JPanel objectLinks = new JPanel(new BorderLayout());
		
		List<RiakLink> links = fetchedObject.getLinks();		
		Vector<Vector<String>> rowData = new Vector<Vector<String>>();
		// Each link becomes a row with its target key and tag; the link's bucket is not shown.
		for (RiakLink riakLink : links) {
			Vector<String> row = new Vector<String>();
			row.add(riakLink.getKey());
			row.add(riakLink.getTag());
			rowData.add(row);
		}
				
		Vector<String> columnNames = new Vector<String>();
		columnNames.add("Object-Key");
		columnNames.add("Tag");
		
		DefaultTableModel model = new DefaultTableModel(rowData, columnNames);
		JTable linksTable = new JTable(model);
		TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(linksTable.getModel());
		linksTable.setRowSorter(sorter);
		
		JScrollPane linksScrollPane = new JScrollPane(linksTable);
		objectLinks.add(linksScrollPane, BorderLayout.CENTER);
		
		JPanel newObjectLinkPanel = new JPanel();
		newObjectLinkPanel.setBorder(BorderFactory.createTitledBorder("Add link"));		
		objectLinks.add(newObjectLinkPanel,BorderLayout.SOUTH);
		
		
		objectLinks.setBorder(BorderFactory.createLineBorder(objectLinks.getBackground(), 10));
		return objectLinks;
		
	}
	
	
	/**
	 * Insert form for one user metadata entry; it writes to the node first and only then mirrors
	 * the result in the table model it was given.
	 */
	private class NewObjectMetaDataPanel extends JPanel{
		
		public NewObjectMetaDataPanel(final RiakDatabase database, final String bucketName, final String objectKey, final DefaultTableModel tableModel){
			
			JPanel inputPanel = new JPanel();
			inputPanel.add(new JLabel("Key:"));
			final JTextField textFieldKey = new JTextField(15);
			inputPanel.add(textFieldKey);
			inputPanel.add(new JLabel(" Value:"));

			final JTextField textFieldValue = new JTextField(20);
			inputPanel.add(textFieldValue);
			
			JButton saveKeyValuePairButton = new JButton(new AbstractAction(){

				@Override
				public void actionPerformed(ActionEvent e) {

					String key = textFieldKey.getText();
					String value = textFieldValue.getText();
										
					RiakClient riakClient = database.getRiakClient();
					// Fetching afresh adds the entry to the object's current value and metadata,
					// not to the copy read when the window opened.
					FetchResponse fetch = riakClient.fetch(bucketName,objectKey);					
					if(fetch.isSuccess() == false){
						RiakAdmin.showErrorMessage(new Exception("Error while fetching object from database.", new Throwable(fetch.getBody())));
						return;
					}
					RiakObject riakObject = fetch.getObject();
					riakObject.addUsermeta(key, value);
					StoreResponse storeResponse = riakClient.store(riakObject);					
					if(storeResponse.isSuccess() == true){
						
						// Add new user meta data to table; the node keeps one value per key, so an
						// older row for the key goes.
						for (int i = tableModel.getRowCount() - 1; i >= 0; i--) {
							// Walking from the last row down keeps the indices still to visit
							// valid after removeRow shifts later rows up; with keys a, b, a and
							// key a, rows 2 and 0 go and b stays.
							if (key.equals(tableModel.getValueAt(i, 0))) {
								tableModel.removeRow(i);
							}
						}
						// The row is appended to the model; with sorting on, the sorter places it
						// in view order.
						Vector<String> row = new Vector<String>();
						row.add(key);
						row.add(value);				
						tableModel.addRow(row);				
						
						// Reset input fields.
						textFieldKey.setText("");
						textFieldValue.setText("");
						
						RiakAdmin.setStatusMessage("New metadata item succesfully stored.");						
					}else{
						// A failed store leaves the table and the input fields unchanged, so the
						// user can retry.
						RiakAdmin.showErrorMessage(new Exception("Error while adding metadata item.", new Throwable(storeResponse.getBody())));
					}
				}				
			});	
			saveKeyValuePairButton.setText("Store");
			inputPanel.add(saveKeyValuePairButton);			
			this.add(inputPanel);
			
		}		
	}
}
