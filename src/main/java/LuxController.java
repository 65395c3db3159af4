import com.apple.cocoa.application.NSAlertPanel;
import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSColor;
import com.apple.cocoa.application.NSColorWell;
import com.apple.cocoa.application.NSPopUpButton;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.application.NSWindowController;

/**
 * The start of the program and its main window: the game's settings and players, and the actions
 * that host or join a network game and open the other windows.
 */
public class LuxController {
    private static LuxController shared;

    // OUTLETS
    NSWindow mainWindow;
    NSPopUpButton initialArmies, boardSize, initialCountries;
    NSTextField boardNumber, joinAddress, joinName;
    NSTextField[] names = new NSTextField[6];
    NSColorWell[] colors = new NSColorWell[6];
    // variables
    private GameController game;
    PlayerInfoController playerInfo;

    public static void main(String[] args) {
        shared().mainWindow.makeKeyAndOrderFront(shared);
        NSApplication.sharedApplication().run();
    }

    public static synchronized LuxController shared() {
        if (shared == null) {
            shared = new LuxController();
            new NSWindowController("MainMenu", shared).window();
        }
        return shared;
    }

    /** Called by each GameController as it is made: it is the game being played. */
    void gameStarted(GameController game) {
        this.game = game;
    }

    // --- ACTIONS ---
    public void hostGame(Object sender) {
        NetBoss.host();
    }

    public void joinGame(Object sender) {
        new NetBoss(joinAddress.stringValue().trim(), joinName.stringValue().trim());
    }

    public void showPreferences(Object sender) {
        PrefsController.show();
    }

    public void showPlayerInfo(Object sender) {
        if (game == null) return;
        if (playerInfo == null) playerInfo = new PlayerInfoController();
        playerInfo.show(game);
    }

    /**
     * This copy holds no registration and has no way to register, so the lock is always in force:
     * it tells the user why, and returns true.
     */
    public boolean checkSharewareLock() {
        NSAlertPanel.runInformationalAlert("Registration Required",
                "Hosting a network game needs a registered copy of the game.", "OK", null, null);
        return true;
    }

    public static String stringFromColor(NSColor color) {
        return color.redComponent() + " " + color.greenComponent() + " " + color.blueComponent() + " "
                + color.alphaComponent();
    }

    public static NSColor colorFromString(String text) {
        String[] parts = text.split(" ");
        return NSColor.colorWithCalibratedRGB(Float.parseFloat(parts[0]), Float.parseFloat(parts[1]),
                Float.parseFloat(parts[2]), Float.parseFloat(parts[3]));
    }
}
