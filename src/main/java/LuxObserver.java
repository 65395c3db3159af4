/**
 * Told of every change to a game's board and turn, so that a window or a network connection can
 * follow it.
 */
public interface LuxObserver {
    public void setCountryOwner(int countryCode, int ownerCode);
    public void setCountryArmies(int countryCode, int armies);
    public void selectCountry(int code);
    public void nextPlayer();
    public void resetPlayer();
    public void gameOver(String endText);
    public void explode(int code);
}
