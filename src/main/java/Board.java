/** A board: its countries, and the number of players it was made for. */
public class Board {
    private Country[] countries;
    private int numberOfPlayers;

    public Board(Country[] countries, int numberOfPlayers) {
        this.countries = countries;
        this.numberOfPlayers = numberOfPlayers;
    }

    public Country[] getCountries() { return countries; }
    public int getNumberOfPlayers() { return numberOfPlayers; }
}
