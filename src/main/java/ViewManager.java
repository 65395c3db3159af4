import com.apple.cocoa.application.NSAlertPanel;

import java.util.Vector;

/**
 * Hands each change of a game on to every observer. The list is copied first, because an observer
 * may remove itself while it is told.
 */
public class ViewManager implements LuxObserver {
    private Vector observers = new Vector();

    /** An observer that is already there is not added twice. */
    public synchronized void addObserver(LuxObserver observer) {
        if (!observers.contains(observer)) observers.add(observer);
    }

    public synchronized void removeObserver(LuxObserver observer) {
        observers.remove(observer);
    }

    private synchronized LuxObserver[] observers() {
        return (LuxObserver[]) observers.toArray(new LuxObserver[0]);
    }

    public void setCountryOwner(int countryCode, int ownerCode) {
        LuxObserver[] all = observers();
        for (int i = 0; i < all.length; i++) all[i].setCountryOwner(countryCode, ownerCode);
    }

    public void setCountryArmies(int countryCode, int armies) {
        LuxObserver[] all = observers();
        for (int i = 0; i < all.length; i++) all[i].setCountryArmies(countryCode, armies);
    }

    public void selectCountry(int code) {
        LuxObserver[] all = observers();
        for (int i = 0; i < all.length; i++) all[i].selectCountry(code);
    }

    public void nextPlayer() {
        LuxObserver[] all = observers();
        for (int i = 0; i < all.length; i++) all[i].nextPlayer();
    }

    public void resetPlayer() {
        LuxObserver[] all = observers();
        for (int i = 0; i < all.length; i++) all[i].resetPlayer();
    }

    /** The end text is also shown to the user. */
    public void gameOver(String endText) {
        NSAlertPanel.runInformationalAlert("Game Over", endText, "OK", null, null);
        LuxObserver[] all = observers();
        for (int i = 0; i < all.length; i++) all[i].gameOver(endText);
    }

    public void explode(int code) {
        LuxObserver[] all = observers();
        for (int i = 0; i < all.length; i++) all[i].explode(code);
    }
}
