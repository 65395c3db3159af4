/** Enumerates the countries that the given player owns. */
public class PlayerEnumerator extends CountryEnumerator {
    private int player;

    public PlayerEnumerator(int player, Country[] countries) {
        this.player = player;
        this.countries = countries;
        getNextReady();
    }

    protected boolean isAHit(int code) {
        return countries[code].getOwner() == player;
    }
}
