/*
 * Collects the settings for one game: each seat's player type, name, color and whether the local
 * GUI controls it, plus card rules from user defaults and board choices from the shared
 * controller's pop-up menus. Colors are kept as strings so the object can be serialized, and
 * colorPass() turns them back into colors. ensureSeed fills in a board number when none was
 * entered, ensureProperOrder may shuffle the seats, and copyWithGuiControlFor builds a copy that
 * differs only in which seats the GUI controls. Preference flags that are not stored per game live
 * in static fields, which only reloadStatics refreshes.
 */
import com.apple.cocoa.application.NSColor;
import com.apple.cocoa.foundation.NSUserDefaults;

import java.io.Serializable;
import java.util.Random;

public class LuxOptions implements Serializable {
    public String[] playerTypes;
    public String[] playerNames;
    /**
     * Runs parallel to playerTypes and playerNames: entry i is true when seat i is driven by the
     * local GUI.
     */
    public boolean[] guiControl;
    public String boardSize;
    public boolean initialCountries;
    /**
     * 1 for "placed", 2 for "even", and 0 for any other menu title.
     */
    public int initialArmies;
    public String[] colorPassString;
    /**
     * -1 means no usable number was entered; ensureSeed replaces it with a picked seed.
     */
    public int boardNumber;

    public boolean useCards;
    public boolean cardTransfer;
    public int cardSequence;

    // from the preferences
    static boolean oneLessArmy;
    static boolean useExplosions;
    static boolean autoAdvance; // army advancement
    static boolean attackTillDead;
    static int whenShowCards;

    public LuxOptions(String[] playerTypes, String[] playerNames, NSColor[] colorPass, boolean[] guiControl) {
        this.guiControl = guiControl;
        this.playerTypes = playerTypes;
        this.playerNames = playerNames;
        // convert to strings once and for all
        colorPassString = new String[colorPass.length];
        for (int i = 0; i < colorPass.length; i++)
            colorPassString[i] = LuxController.stringFromColor(colorPass[i]);
        loadInfo();
    }

    private void loadInfo() {
        NSUserDefaults defs = NSUserDefaults.standardUserDefaults();
        // Cards are on only when the stored value is exactly 1, while any nonzero value turns card
        // transfer on.
        useCards = defs.integerForKey("useCards") == 1;
        cardSequence = defs.integerForKey("cardSequence");
        cardTransfer = defs.integerForKey("cardTransfer") != 0;

        LuxController lux = LuxController.shared();
        initialArmies = 0;
        if (lux.initialArmies.titleOfSelectedItem().equals("placed"))
            initialArmies = 1;
        else if (lux.initialArmies.titleOfSelectedItem().equals("even"))
            initialArmies = 2;

        boardSize = lux.boardSize.titleOfSelectedItem();

        initialCountries = (lux.initialCountries.titleOfSelectedItem().equals("random"));

        // A blank or non-numeric field makes parseInt throw, so boardNumber falls back to -1; for
        // example "42" gives 42 and "abc" gives -1.
        try {
            boardNumber = Integer.parseInt(lux.boardNumber.stringValue());
        } catch (Throwable t) {
            boardNumber = -1;
        }
    }

    public NSColor[] colorPass() {
        // convert back from the stored strings
        NSColor[] colorPass = new NSColor[colorPassString.length];
        for (int i = 0; i < colorPass.length; i++)
            colorPass[i] = LuxController.colorFromString(colorPassString[i]);
        return colorPass;
    }

    public void ensureSeed() {
        if (boardNumber != -1)
            return;
        boardNumber = LoadBoard.pickGoodSeed(boardSize);
    }

    /**
     * Seats are matched by name alone: if two players share guiName both become GUI-controlled,
     * and if none match every seat is false.
     */
    public LuxOptions copyWithGuiControlFor(String guiName) {
        boolean[] newGuiControl = new boolean[guiControl.length];
        for (int i = 0; i < guiControl.length; i++)
            if (guiName.equals(playerNames[i]))
                newGuiControl[i] = true;
            else
                newGuiControl[i] = false;

        // The copy shares the same player, name and color arrays by reference, so a later shuffle
        // through either object reorders both.
        return new LuxOptions(this, newGuiControl);
    }

    /**
     * Copies fields directly instead of calling loadInfo, so the copy keeps the same card and
     * board settings even if preferences have changed since.
     */
    private LuxOptions(LuxOptions other, boolean[] guiControl) {
        this.guiControl = guiControl;
        playerTypes = other.playerTypes;
        playerNames = other.playerNames;
        boardSize = other.boardSize;
        initialCountries = other.initialCountries;
        initialArmies = other.initialArmies;
        boardNumber = other.boardNumber;
        colorPassString = other.colorPassString;
        useCards = other.useCards;
        cardSequence = other.cardSequence;
        cardTransfer = other.cardTransfer;
    }

    public void ensureProperOrder() {
        NSUserDefaults defaults = NSUserDefaults.standardUserDefaults();
        if (defaults.integerForKey("randomStartingPlayer") == 1)
            randomizePlayers();
    }

    // shuffles the players by repeatedly swapping a random entry with index 0
    private void randomizePlayers() {
        // Each pass swaps a random seat with seat 0, three passes per player; with 4 players that
        // is 12 swaps, and a pick of 0 leaves the order unchanged.
        int times = 3 * playerTypes.length;
        Random rand = new Random();
        for (int i = 0; i < times; i++) {
            int nextAdd = rand.nextInt(playerTypes.length);
            // swap with index 0
            String temp = playerTypes[nextAdd];
            playerTypes[nextAdd] = playerTypes[0];
            playerTypes[0] = temp;

            temp = playerNames[nextAdd];
            playerNames[nextAdd] = playerNames[0];
            playerNames[0] = temp;
            temp = colorPassString[nextAdd];
            colorPassString[nextAdd] = colorPassString[0];
            colorPassString[0] = temp;
            boolean tempBool = guiControl[nextAdd];
            guiControl[nextAdd] = guiControl[0];
            guiControl[0] = tempBool;
        }

    }

    /**
     * These statics are shared by every instance and are not touched by the constructor, so they
     * stay false or 0 until this runs.
     */
    static void reloadStatics() {

        NSUserDefaults defs = NSUserDefaults.standardUserDefaults();
        oneLessArmy = defs.integerForKey("oneLessArmy") == 1;
        useExplosions = defs.integerForKey("useExplosions") == 1;
        autoAdvance = defs.integerForKey("armyAdvancement") == 1;
        attackTillDead = defs.integerForKey("perAttackClick") == 1;
        whenShowCards = defs.integerForKey("whenShowCards");

    }
}
