/*
 * Shows a table of per-player statistics in a Cocoa window, with one row per player holding a
 * colour swatch, name, type, countries owned, total armies and income. show() builds the rows from
 * the game's world and options and registers as a LuxObserver. After that, each owner or army
 * change rebuilds every row and reloads the table. The object is both the table's data source and
 * the window's delegate, so Cocoa calls back into it for cell values, cell colours, zoom size and
 * close.
 */
import com.apple.cocoa.application.NSTableColumn;
import com.apple.cocoa.application.NSTableView;
import com.apple.cocoa.application.NSTextFieldCell;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.application.NSWindowController;
import com.apple.cocoa.foundation.NSObject;
import com.apple.cocoa.foundation.NSRect;
import com.apple.cocoa.foundation.NSSize;

public class PlayerInfoController extends NSObject implements LuxObserver {

	// OUTLETS
	NSWindow playerInfoWindow;
	NSTableView playerTableView;
	// variables
	GameController control;
	private int numberRows;
	private String[][] data;

	public PlayerInfoController() {
		// Loads the PlayerInfo nib with this object as its owner; asking for the window forces
		// loading, so the outlets are connected before show() uses them.
		NSWindowController niblord=new NSWindowController("PlayerInfo",this);
		niblord.window(); //force object instantiation
	}
	
	public void show(GameController control) {
		// A window that is already showing is closed first, which runs windowWillClose and removes
		// the old observer before the new one is added.
		if (playerInfoWindow.isVisible()) playerInfoWindow.performClose(this);
		this.control=control;
		numberRows=control.world.getBoard().getNumberOfPlayers();
		data=new String[numberRows][6];
		setupData();
		
		// The height gives one 19-point line per player plus one for the header, less 2; with 4
		// players that is 5*19-2 = 93.
		playerInfoWindow.setContentSize(new NSSize(460,(numberRows+1)*19-2));
		playerInfoWindow.makeKeyAndOrderFront(this);
		control.viewManager.addObserver(this);
	}
	
	boolean isActive() {
		return (control!=null);
	}
	
	private void setupData() {
		for (int i=0;i<numberRows;i++) {
			// Players still in the game get live counts from their countries; the others show
			// zeros and a dash for income.
			if (BoardHelper.playerIsStillInTheGame(i,control.world.countries)) {
				//find number of countries owned and total armies of this player
				CountryEnumerator owned=new PlayerEnumerator(i,control.world.countries);
				int num=0,armies=0;
				while (owned.hasNext()) {
					Country targ=owned.next();
					num++;
					armies+=targ.getArmies();
				}
				// The colour column has no text; tableViewWillDisplayCell paints its background
				// instead.
				data[i][0]="";
				data[i][1]=control.ops.playerNames[i];
				data[i][2]=control.ops.playerTypes[i];
				data[i][3]=""+num;
				data[i][4]=""+armies;
				data[i][5]=""+control.world.calculatePlayerIncome(i);
			} else {
				data[i][0]="";
				data[i][1]=control.ops.playerNames[i];
				data[i][2]=control.ops.playerTypes[i];
				data[i][3]="0";
				data[i][4]="0";
				data[i][5]="-";
			}
		}
	}
	
	// table data source methods
	public int numberOfRowsInTableView(NSTableView aTableView) {
		return numberRows;
	}
	public Object tableViewObjectValueForLocation(NSTableView aTableView,NSTableColumn aTableColumn,int rowIndex) {
		// Column identifiers from the nib map to the six entries of each data row; an unknown
		// identifier is logged and shown blank.
		if (aTableColumn.identifier().equals("Color")) return data[rowIndex][0];
		if (aTableColumn.identifier().equals("Player")) return data[rowIndex][1];
		if (aTableColumn.identifier().equals("Type")) return data[rowIndex][2];
		if (aTableColumn.identifier().equals("Countries")) return data[rowIndex][3];
		if (aTableColumn.identifier().equals("Armies")) return data[rowIndex][4];
		if (aTableColumn.identifier().equals("Income")) return data[rowIndex][5];
		System.out.println("Unknown column identifier: "+aTableColumn.identifier());
		return "";
	}
	/**
	 * Left empty, so any edit typed into a cell is not stored.
	 */
	public void tableViewSetObjectValueForLocation(NSTableView aTableView,Object anObject,
				NSTableColumn aTableColumn,int rowIndex) {
	}
	
	// actions
	public void setCountryOwner(int countryCode,int ownerCode) {
		// Every ownership or army change rebuilds all rows, because one change can alter the
		// counts and income of more than one player.
		setupData();
		playerTableView.reloadData();
	}
	public void setCountryArmies(int countryCode,int armies) {
		setupData();
		playerTableView.reloadData();
	}
	public void nextPlayer() { }
	public void resetPlayer() { }
	public void selectCountry(int code) { }

	// eyecandy	
	public void explode(int code) { }
	
	// specialized phase methods
	public void gameOver(String endText) { }
	
	// delegate stuff
	public com.apple.cocoa.foundation.NSRect windowWillUseStandardFrame
			(NSWindow sender,com.apple.cocoa.foundation.NSRect defaultFrame) {
		NSRect frame=playerInfoWindow.frame();
		System.out.println("oldframe="+frame);
		// The zoomed frame keeps the origin and width and fits the rows plus 3.5 rows of room;
		// with 4 players and 17-point rows that is 17*7.5 = 127.5.
		NSRect newframe=new NSRect(frame.x(),frame.y(),frame.width(),
			playerTableView.rowHeight()*(numberRows+3.5f));
		System.out.println("newframe="+newframe);
		return newframe;
	}
	public void windowWillClose(com.apple.cocoa.foundation.NSNotification aNotification) {
		// Clearing control makes isActive() false until show() is called again.
		if (control.viewManager!=null) control.viewManager.removeObserver(this);
		control=null;
	}
	public void tableViewWillDisplayCell(com.apple.cocoa.application.NSTableView aTableView,
					java.lang.Object aCell,
					com.apple.cocoa.application.NSTableColumn aTableColumn,
					int rowIndex) {
		if (aTableColumn.identifier().equals("Color")) {
			((NSTextFieldCell)aCell).setBackgroundColor(control.luxView.getColor(rowIndex));
			((NSTextFieldCell)aCell).setDrawsBackground(true);
		}
	}
	
	void kill() {
		playerInfoWindow.close();
		control=null;
		playerInfoWindow=null;
		playerTableView=null;
		data=null;
	}
	
}
