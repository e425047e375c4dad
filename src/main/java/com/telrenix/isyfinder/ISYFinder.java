/*
 * Runs a dialog that lists controllers found on the network and lets the user launch a console or
 * web page for one of them. Rows come from three sources, and all of them pass through
 * UDDeviceList.insert: the scan in refresh, mDNS replies that arrive through callback, and URLs
 * that addDevice takes or restoreState reads back. Only manual rows are kept on disk, as one
 * serialized list in the launcher state file, which is rewritten after each add, delete or load.
 * One instance is kept in _instance. start(type, file) blocks its caller until the background
 * refresh and restore finish, and a right click builds a menu for the row that passes the chosen
 * device to ISYUILoader.
 */
package com.telrenix.isyfinder;

import com.telrenix.isyfinder.common.grid.OverviewGrid;
import com.telrenix.isyfinder.common.grid.OverviewGridModel;
import com.telrenix.isyfinder.common.ui.FileUtils;
import com.telrenix.isyfinder.common.ui.GUISystem;
import com.telrenix.isyfinder.dev.UDDevice;
import com.telrenix.isyfinder.dialog.UDDialog;
import com.telrenix.isyfinder.upnp.UDProxyDevice;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ISYFinder extends UDDialog  
                       implements ListSelectionListener, 
                                  MouseListener, MDNSDiscoveryCallback{
	/**
	 * Default file for the manual-device list; it is used by saveState() and restoreState().
	 */
	private static final String LAUNCHER_STATE_PATH = 
				GUISystem.UD_UI_CONFIG_DIR_ROOT+"udi_launcher.state";

	/**
	 * Deserialization accepts only java.base classes and classes under com.telrenix; "!*"
	 * rejects everything else.
	 */
	private static final ObjectInputFilter STATE_FILTER =
				ObjectInputFilter.Config.createFilter("java.base/*;com.telrenix.**;!*");

	/**
	 * The shared instance. getInstance(title, icon) creates it, and both window-close handlers
	 * clear it so that the next call builds a new dialog.
	 */
	private static ISYFinder _instance = null;

	/**
	 * Holds the loader's result; once it is true, right clicks no longer open the launch menu.
	 */
	private boolean isLaunched = false;

	UDDeviceList list = null;

	JButton add = null;
	JButton remove = null;
	JButton refresh = null;
	JButton save =null;
	JButton load = null;
	
	boolean selectable = true;
	/**
	 * Device type URN that refresh uses as a filter; null lets every type through.
	 */
	String type = null;
	String localTitle = null;
	
	/**
	 * sem guards started. The worker in start() sets started and notifies sem once refresh and
	 * restore are done.
	 */
	final Object sem = new Object();
	boolean started = false;
	
	/**
	 * Creates the dialog on the first call and restores its saved window state, passing 300 and
	 * 800. Later calls ignore both arguments and return the existing instance.
	 */
	public static ISYFinder getInstance(String title, ImageIcon icon) {
		if(_instance == null) {
			_instance = new ISYFinder(title, icon);
			GUISystem.restoreFinderState(_instance, 300, 800);
		}
		return _instance;
	}
	
	public static ISYFinder getInstance() {
		return _instance;
	}
	
	public static void saveUIState() {
		if(_instance == null) return;
		GUISystem.saveFinderState(_instance);
	}
	
	private ISYFinder(String title, ImageIcon icon) {
		super(title);
		GUISystem.FONT_SIZE =20;
		GUISystem.initUIManager();
		localTitle = title;
		addKeyHandlers();
		setModal(true);
		automaticDisposal = true;
		setAlwaysOnTop(false);		
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		add = GUISystem.createButton("Add");
		remove = GUISystem.createButton("Delete");		
		refresh = GUISystem.createButton("Refresh");
		save = GUISystem.createButton("Save");
		load = GUISystem.createButton("Load");

		if(icon!=null)
			setIconImage(icon.getImage());

		list = new UDDeviceList(this, ISYFinderNLS.EXTENDED_ISY_FINDER_COLUMNS);
		list.addMouseListener(this);
		// The inherited OK button is swapped for the finder's own buttons; cancel stays in place
		// but is hidden.
		operations.remove(ok);
		operations.add(add);
		operations.add(remove);
		operations.add(refresh);
		operations.add( Box.createHorizontalStrut(20));
		operations.add(save);
		operations.add(load);
		cancel.setVisible(false);
		
		
		add.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent evt) {
				addDevice();
			}
		});
		// Delete starts disabled; mouseClicked enables it only when a manual row is selected.
		remove.setEnabled(false);
		remove.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent evt) {
				removeDevice();
			}
		});
		
		refresh.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent evt) {
				refresh();
			}
		});
		// The null path makes saveState ask the user where to write.
		save.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent evt) {
				saveState(null);
			}
		});
		// Load merges a file the user picks into the list, then writes the merged manual rows back
		// to the default state file.
		load.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent evt) {
				restoreState(null);
				saveState();
			}
		});
		
		JScrollPane pane = new JScrollPane(list);
		pane.getViewport().setBackground(GUISystem.BACKGROUND_COLOR);
		pane.setBackground(GUISystem.BACKGROUND_COLOR);
		getContentPane().add(pane, "Center");
		addWindowListener(new WindowListener() {

			@Override
			public void windowActivated(WindowEvent arg0) {
				
			}

			@Override
			public void windowClosed(WindowEvent arg0) {
				saveUIState();
				_instance = null;

			}

			// Both close handlers save the UI state and drop the instance; closing also calls
			// cancel() to end the dialog.
			@Override
			public void windowClosing(WindowEvent arg0) {
				saveUIState();
				_instance = null;
				cancel();


			}
			@Override
			public void windowDeactivated(WindowEvent arg0) {
				
			}

			@Override
			public void windowDeiconified(WindowEvent arg0) {
				
			}

			@Override
			public void windowIconified(WindowEvent arg0) {
				
			}

			@Override
			public void windowOpened(WindowEvent arg0) {
				
			}
				});
		
	}

	@Override
	public void callback(final String protocol, String path, final String host, final int port) {
		(new Thread() {
			public void run() {
				String url = String.format("%s://%s:%d/desc", protocol, host, port);
				if (port == 80 || port == 443)
					url = String.format("%s://%s/desc", protocol, host);
				try {
					addDevice(url, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Starts an mDNS browse for the https service on a separate thread, then runs the blocking
	 * scan in UDDevice.find and inserts each result whose proxy type passes the type filter. It
	 * returns how many devices the scan found, not how many were inserted, and mDNS replies that
	 * arrive later through callback are not counted. A device whose proxy throws is skipped
	 * without notice.
	 */
	private int refresh() {
		GUISystem.setHourGlass(this, true);
		super.setTitle(localTitle+" : "+ "Searching");

		(new Thread() {
			public void run() {
				MDNSDiscovery.discover("_https._tcp", "eisy", "polisy", ISYFinder.this);
			}
		}).start();
		
		ArrayList<UDDevice> devs = UDDevice.find();
		if(devs.size()==0) {
			super.setTitle(localTitle+" : "+ "Not Found");
			GUISystem.setHourGlass(this, false);
			return 0;
		}
		super.setTitle(localTitle);
		for(int i=0;i<devs.size();i++) {
			try {
				UDDevice dev = devs.get(i);
				
				UDProxyDevice proxy = new UDProxyDevice(dev.getUUID(), dev.getDescriptionURL(), null);
				if(proxy!=null) {
					// A null type inserts every device; otherwise only an exact URN match is
					// inserted.
					if(type==null || proxy.getDevicetype().equals(type)) {
						// insert rejects a device without a name, so the friendly name from the
						// description is copied in first.
						dev.name = proxy.getFriendlyName();
						list.insert(dev, proxy);
					}
				}
			}catch(Exception ex){}
		}
		
		GUISystem.setHourGlass(this, false);
		return devs.size();
	}
	/**
	 * Refreshes, then restores saved manual entries, all under sem. started and the notify wake
	 * the thread waiting in start(type, file).
	 */
	private void start() {
		(new Thread() {
			public void run() {
				synchronized(sem) {
					refresh(); /*Could be slow */
					restoreState();
					started = true;
					sem.notify();
				}
			}
		}).start();		
	}
	
	/**
	 * Sets the type filter, runs refresh and restore on a worker thread, and waits on sem until
	 * the worker reports started. The while loop keeps waiting through any wake-up that comes
	 * before the flag is set.
	 */
	public void start(String type, String file) {	
		this.type = type;
		started = false;
		start();
		try {
			synchronized(sem) {
				while(!started)
					sem.wait();
				// shouldLaunch returns false in this class, so no row is selected here unless a
				// subclass overrides it.
				if(shouldLaunch()) {
					list.selectRow(0, 0);
				}
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		
	}

	/**
	 * Acts only when the selected row's proxy column holds an ISYEndDevice. It passes that device
	 * and the file to ISYUILoader together with the current thread's context class loader, and
	 * passes the cloud flag through unchanged. isLaunched records the loader's result.
	 */
	private void launch(final String file, final boolean cloud) {
		if(list.getSelectedRow() < 0) return;
		final UDDevice dev = (UDDevice)list.getValueAt(list.getSelectedRow(), udDevColumn);
		if(dev == null) return;
		Object proxyObj = list.getValueAt(list.getSelectedRow(), proxyDevColumn);
		if(proxyObj==null) return;
		if(! (proxyObj instanceof ISYEndDevice)) return;
		ISYEndDevice proxy =  (ISYEndDevice)proxyObj;


		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		GUISystem.setHourGlass(list, true);		
		ISYUILoader uiLoader = new ISYUILoader(proxy, file);
		isLaunched = uiLoader.launch(loader, cloud);
		
		GUISystem.setHourGlass(list, false);
		
	}
	public void setSelectable(boolean sel) {
		selectable = sel;
	}

	/**
	 * Table whose five columns follow EXTENDED_ISY_FINDER_COLUMNS: the UDDevice, its ISYEndDevice,
	 * the description URL, the friendly type and the launch version.
	 */
	private class UDDeviceList extends OverviewGrid {
		public UDDeviceList(ListSelectionListener controller, String[][] columns) {
			super(new OverviewGridModel(columns), null);
			setBorder(GUISystem.UD_THIN_BORDER);
			getColumnModel().getColumn(udDevColumn).setPreferredWidth(75);
			getColumnModel().getColumn(proxyDevColumn).setPreferredWidth(175);
			getColumnModel().getColumn(descURLColumn).setPreferredWidth(200);
			getColumnModel().getColumn(typeColumn).setPreferredWidth(75);
			getColumnModel().getColumn(versionColumn).setPreferredWidth(50);
		}
		/**
		 * Skips non-UDDevice objects, entries without a name or UUID, and devices already listed
		 * (by equals). New rows are appended, one insert at a time. Manually added devices are
		 * marked not local.
		 */
		public synchronized void insert(Object obj, UDProxyDevice proxyDevice) {
			if(!(obj instanceof UDDevice)) return;
			UDDevice dev = (UDDevice) obj;
			if(dev.name == null || dev.getUUID()==null) return;
			for(int i=0;i<getModel().getRowCount();i++) {
				if(((UDDevice)getModel().getValueAt(i, udDevColumn)).equals(dev))
					return;
			}
			
			// The proxy is marked local for discovered rows and not local for manual ones.
			ISYEndDevice proxy = new ISYEndDevice(proxyDevice, !dev.isManual);

			// The row count is read at the time of the call, so each insert writes into the next
			// free row at the end.
			int row = getModel().getRowCount();

			super.setValueAt(dev, row, udDevColumn);
			super.setValueAt(proxy, row, proxyDevColumn);
			super.setValueAt(dev.getDescriptionURL(), row, descURLColumn);
			super.setValueAt(proxy.getFriendlyType(), row, typeColumn);
			super.setValueAt(proxy.getLaunchVersion(), row, versionColumn);
		}
	}
	public boolean ok() {
		return true;
	}

	

	/**
	 * Indexes into the table model, in the order of EXTENDED_ISY_FINDER_COLUMNS.
	 */
	private static int udDevColumn = 0;
	private static int proxyDevColumn =1;
	private static int descURLColumn = 2;
	private static int typeColumn = 3;
	private static int versionColumn =4;

	@Override
	public void mouseClicked(MouseEvent e) {
		// Selects the row under the pointer if it is not already selected, so the menu is built
		// for that row.
		int row = list.rowAtPoint(e.getPoint());
		int col = list.columnAtPoint(e.getPoint());
		if (!list.isRowSelected(row))
		    list.changeSelection(row, col, false, false);
		// The menu is built only when a row is selected and nothing has been launched yet; Delete
		// is enabled only when the selected row is manual.
		if(list.getSelectedRow() >=0 && !isLaunched) {
			final UDDevice dev = (UDDevice)list.getValueAt(list.getSelectedRow(), udDevColumn);
			if(dev!=null)
				remove.setEnabled(dev.isManual);
			final ISYEndDevice device = (ISYEndDevice)list.getValueAt(list.getSelectedRow(), proxyDevColumn);
			JPopupMenu right = new JPopupMenu();
			JMenuItem adminConsole = null;
			
			// The LAN console entry appears only when the proxy is not remotely accessed; the
			// cloud entry is always offered.
			if(device.isOnLocalNetwork()) {
				adminConsole = new JMenuItem(ISYFinderNLS.ADMIN_CONSOLE);
				adminConsole.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						launch(ISYUILoader.ADMIN_CONSOLE_FILE, false);
					}
				});
				right.add(adminConsole);
			}
			
			adminConsole = new JMenuItem(ISYFinderNLS.ADMIN_CONSOLE_CLOUD);
			adminConsole.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					launch(ISYUILoader.ADMIN_CONSOLE_FILE, true);
				}
			});
			right.add(adminConsole);
			// Extra web entries for the isPolEisy kinds: the deprecated one only when isPolisy is
			// true, the other one for both kinds.
			if(device.isPolEisy()) {
				right.add(new JSeparator());
				if(device.isPolisy()) {
					JMenuItem polyglotV2 = new JMenuItem(ISYFinderNLS.POLYGLOT_V2);
					right.add(polyglotV2);
					polyglotV2.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							String urlBase = device.getURLBase();
							if(urlBase==null) return;
							try {
								URL url = new URL(urlBase);
								URL url2 = new URL("https", url.getHost(), "");
								Runtime.getRuntime().exec(GUISystem.getExecCommand(url2.toString()));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
				JMenuItem polyglotV3 = new JMenuItem(ISYFinderNLS.POLYGLOT_V3);
				
				polyglotV3.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						String urlBase = device.getURLBase();
						if(urlBase==null) return;
						try {
							URL url = new URL(urlBase);
							URL url2 = new URL("https", url.getHost(), 3000, "");
							Runtime.getRuntime().exec(GUISystem.getExecCommand(url2.toString()));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				right.add(polyglotV3);				
			}
			int iuiVersion = -1;
			try {
				// The version is compared part by part with 5.6.0, e.g. "5.10.1" is above it and
				// "5.5.10" below. A null version leaves -1, which hides the dashboard on eisy.
				iuiVersion=Arrays.compare(device.getUIVersion().parts, new int[] {5, 6, 0});
			}catch(Exception ex) {
				
			}
			// The dashboard is shown for every non-Polisy/eisy device, and for eisy from version
			// 5.6.0 up.
			if(!device.isPolEisy() || (device.isEisy() && iuiVersion >=0)) {
				right.add(new JSeparator());
				JMenuItem dashboard = new JMenuItem(ISYFinderNLS.DASHBOARD);
				dashboard.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						launch(ISYUILoader.DASHBOARD_FILE, true);
					}
				});
				
				right.add(dashboard);
			}
			
			right.show(e.getComponent(), e.getX(), e.getY());
		}

	}
	@Override
	public void mouseEntered(MouseEvent e) {
		

	}
	@Override
	public void mouseExited(MouseEvent e) {
		

	}
	@Override
	public void mousePressed(MouseEvent e) {
		

	}
	@Override
	public void mouseReleased(MouseEvent e) {
		

	}
	public void addDevice() {
		// Cancelling the prompt returns null, and nothing is added.
		String url = JOptionPane.showInputDialog("Enter the URL");
		if(url ==null) return;
		addDevice(url, true);
	}
	public void addDevice(String url, boolean isManual) {
		try {
			URL url_ = new URL(url);
			if(url_.getPath()!=null && !url_.getPath().equals(""))
				url_ = new URL(url_.getProtocol(), url_.getHost(), url_.getPort(),  url_.getPath());
			else
				url_ = new URL(url_.getProtocol(), url_.getHost(), url_.getPort(),  "/desc");
			UDProxyDevice proxy = new UDProxyDevice(null);
			GUISystem.setHourGlass(this, true);
			try {
				if(UDProxyDevice.processDescriptionURL(url_.toString(), proxy)) {
					UDDevice dev = new UDDevice(proxy.uuid, url_);
					dev.name = proxy.getFriendlyName();
					dev.isManual =isManual;
					list.insert(dev, proxy);
					remove.setEnabled(false);
					// The file is saved even when insert skipped a duplicate; it then holds the
					// same manual rows as before.
					saveState();
				} else {
					if(isManual) {
						JOptionPane.showMessageDialog(this, "Not Found", "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
				proxy = null;
				
				GUISystem.setHourGlass(this, false);
				
			}catch(Exception ex) {
				GUISystem.setHourGlass(this, false);
				if(isManual) {
					proxy = null;
					JOptionPane.showMessageDialog(this, "Not Found", "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
			
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, "Invalid URL", "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
	}
	/**
	 * Only a manual row is removed and a discovered one stays, but in both cases the state file is
	 * rewritten and Delete is disabled.
	 */
	public void removeDevice() {
		if(list.getSelectedRow() < 0) return;
		UDDevice dev = (UDDevice)list.getValueAt(list.getSelectedRow(), udDevColumn);
		if(dev!=null && dev.isManual) {
			list.removeRow(list.getSelectedRow());
		}
		saveState();
		remove.setEnabled(false);
	}

	/**
	 * Collects the UDDevice of every manual row and writes them as one serialized ArrayList; an
	 * empty list is still written, so deleting the last manual row clears the saved set. With a
	 * null file the user picks where to write, cancelling writes nothing, and the chosen path is
	 * shown afterwards. Errors are printed and otherwise ignored.
	 */
	public void saveState(String file) {
		ArrayList<UDDevice> udDevices = new ArrayList<UDDevice>();
		for(int i=0;i<list.getModel().getRowCount();i++) {
			UDDevice dev = (UDDevice)list.getModel().getValueAt(i, udDevColumn);
			if(dev.isManual)
				udDevices.add(dev);
		}
		
		try {
			File f = null;
			if(file==null) {
				f = FileUtils.getFile(GUISystem.getDefaultFile("ISY-Finder", "state"), "Save File To ...");
				if(f==null) return;
				file = f.getAbsolutePath();
			}
			try (FileOutputStream	fos = new FileOutputStream(file)) {
				ObjectOutput out = new ObjectOutputStream(fos);

				out.writeObject(udDevices);
				out.flush();
			}
			if(f!=null)
			FileUtils.showFilePath(f);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	public void saveState() {
		saveState(LAUNCHER_STATE_PATH);
	}

	@SuppressWarnings("unchecked")
	public void restoreState(String file) {
	
		try {
			File f=null;

			if (file == null) {
				f = FileUtils.getFile(null, "Choose", JFileChooser.FILES_ONLY);
				if (f == null)
					return;
				file = f.getAbsolutePath();
			} 
			
			ArrayList<UDDevice> manualDevConfigs;
			try (FileInputStream fis = new FileInputStream(file); ObjectInputStream in = new ObjectInputStream(fis)) {
				in.setObjectInputFilter(STATE_FILTER);
				manualDevConfigs = (ArrayList<UDDevice>)in.readObject();
			}
			Iterator<UDDevice> it = manualDevConfigs.iterator();

			while(it.hasNext()) {
				final UDDevice config = it.next();
				list.insert(config, new UDProxyDevice(config.getUUID(), config.getDescriptionURL(), null));
			}


		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void restoreState() {
		restoreState(LAUNCHER_STATE_PATH);
	}
	/**
	 * Returns false here, so start never selects a row on its own.
	 */
	public boolean shouldLaunch() {	
		return false;
	}
	
	/**
	 * The dialog is made non-modal so that setVisible returns at once; start then blocks the main
	 * thread until the scan and restore have finished.
	 */
	public static void main(String[] args) {
		try {
			GUISystem.createIcons();
			
			getInstance("IoX Finder", GUISystem.rootIcon);
			_instance.setModal(false);
			_instance.getContentPane().setBackground(GUISystem.BACKGROUND_COLOR);
			_instance.setVisible(true);
			_instance.start(null, ISYUILoader.ADMIN_CONSOLE_FILE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
