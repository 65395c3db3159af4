/*
 * Keeps a single preferences window whose controls mirror values in the user defaults. show()
 * creates the controller on first use and opens the window. openPrefs() copies each stored value
 * into its control, and windowShouldClose() writes every control back, saves the defaults and
 * calls LuxOptions.reloadStatics(). The card controls are disabled and greyed out when the stored
 * use-cards value is off, and useCardsClicked() flips them with each click.
 */
import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSColor;
import com.apple.cocoa.application.NSMatrix;
import com.apple.cocoa.application.NSPopUpButton;
import com.apple.cocoa.application.NSSlider;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.application.NSWindowController;
import com.apple.cocoa.foundation.NSObject;
import com.apple.cocoa.foundation.NSUserDefaults;

// handles the preferences window

public class PrefsController extends NSObject {
	
	// OUTLETS
	NSWindow prefsWindow;
	NSButton updateCheck;
	NSSlider agentDelay;
	NSButton quitOnMainClose;
	NSButton randomStartingPlayer;
	NSMatrix perAttackClick;
	NSMatrix armyAdvancement;
	NSButton useCards;
	NSPopUpButton cardSequence;
	NSTextField cardSequenceWords;
	NSButton cardTransfer;
	NSTextField cardTransferWords;
	NSPopUpButton whenShowCards;
	NSTextField whenShowCardsWords;
	NSButton useExplosions;
	NSButton oneLessArmy;
	
	// variables
	private static PrefsController singleton=null;

	/**
	 * Private so that show() is the only way to build it; loading the Preferences nib with this
	 * object as owner connects the outlets.
	 */
	private PrefsController() {
		NSWindowController niblord=new NSWindowController("Preferences",this);
		niblord.window(); //forces instantiation of nib objects
	}
	
	public static void show() {
			// Created on the first call and reused on every later one.
			if(singleton==null) singleton=new PrefsController();
			singleton.openPrefs(singleton);
	}

	// --- ACTIONS ---
	public void openPrefs(Object sender) {
		// A window that is already open is only brought forward, so control values not yet saved
		// are kept rather than reloaded from the defaults.
		if (prefsWindow.isVisible()) {prefsWindow.makeKeyAndOrderFront(this);return;}
		NSUserDefaults defs=NSUserDefaults.standardUserDefaults();
		randomStartingPlayer.setState(defs.integerForKey("randomStartingPlayer"));
		updateCheck.setState(defs.integerForKey("updateCheck"));
		agentDelay.setFloatValue(defs.floatForKey("agentDelay"));
		quitOnMainClose.setState(defs.integerForKey("quitOnMainClose"));
		// Stored matrix values are row indexes, and column 0 is the only column used.
		perAttackClick.selectCellAtLocation(defs.integerForKey("perAttackClick"),0);
		armyAdvancement.selectCellAtLocation(defs.integerForKey("armyAdvancement"),0);
		useCards.setState(defs.integerForKey("useCards"));
		cardSequence.selectItemAtIndex(defs.integerForKey("cardSequence"));
		cardTransfer.setState(defs.integerForKey("cardTransfer"));
		whenShowCards.selectItemAtIndex(defs.integerForKey("whenShowCards"));
		// A stored useCards of 0 disables and greys out the three card options and their labels to
		// match the unchecked box.
		if (useCards.state()==0) {
			cardSequence.setEnabled(false);
			cardSequenceWords.setTextColor(NSColor.lightGrayColor());
			cardTransfer.setEnabled(false);
			cardTransferWords.setTextColor(NSColor.lightGrayColor());
			whenShowCards.setEnabled(false);
			whenShowCardsWords.setTextColor(NSColor.lightGrayColor());
		}
		useExplosions.setState(defs.integerForKey("useExplosions"));
		oneLessArmy.setState(defs.integerForKey("oneLessArmy"));
		prefsWindow.makeKeyAndOrderFront(this);
	}
	
	public void setDelay(Object sender) {
		// The slider's float value is truncated, so 2.9 becomes 2; the delay takes effect at once
		// but is stored only when the window closes.
		LuxWorld.setDelay((int)agentDelay.floatValue());
	}
	
	// --- DELEGATE ---
	public boolean windowShouldClose(NSWindow sender) {
		// Every control is saved on each close, not only the ones that changed, and returning true
		// lets the window close.
		NSUserDefaults defs=NSUserDefaults.standardUserDefaults();
		defs.setIntegerForKey(randomStartingPlayer.state(),"randomStartingPlayer");
		defs.setIntegerForKey(updateCheck.state(),"updateCheck");
		defs.setFloatForKey(agentDelay.floatValue(),"agentDelay");
		defs.setIntegerForKey(quitOnMainClose.state(),"quitOnMainClose");
		defs.setIntegerForKey(perAttackClick.selectedRow(),"perAttackClick");
		defs.setIntegerForKey(armyAdvancement.selectedRow(),"armyAdvancement");
		defs.setIntegerForKey(useCards.state(),"useCards");
		defs.setIntegerForKey(cardSequence.indexOfSelectedItem(),"cardSequence");
		defs.setIntegerForKey(cardTransfer.state(),"cardTransfer");
		defs.setIntegerForKey(whenShowCards.indexOfSelectedItem(),"whenShowCards");
		defs.setIntegerForKey(useExplosions.state(),"useExplosions");
        defs.setIntegerForKey(oneLessArmy.state(),"oneLessArmy");
		defs.synchronize();
		LuxOptions.reloadStatics();
		return true;
	}

	// --- ACTIONS ---
	public void useCardsClicked(Object sender) {
		// The enabled state of cardSequence stands for all three card controls, so one click flips
		// them together; this relies on them being in step, as openPrefs and this method both set
		// them.
		if (cardSequence.isEnabled()) {
			cardSequence.setEnabled(false);
			cardSequenceWords.setTextColor(NSColor.lightGrayColor());
			cardTransfer.setEnabled(false);
			cardTransferWords.setTextColor(NSColor.lightGrayColor());
			whenShowCards.setEnabled(false);
			whenShowCardsWords.setTextColor(NSColor.lightGrayColor());
		} else {
			cardSequence.setEnabled(true);
			cardSequenceWords.setTextColor(NSColor.blackColor());
			cardTransfer.setEnabled(true);
			cardTransferWords.setTextColor(NSColor.blackColor());
			whenShowCards.setEnabled(true);
			whenShowCardsWords.setTextColor(NSColor.blackColor());
		}
	}

}
