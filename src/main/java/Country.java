/** A country of the board: who owns it, its armies, and the countries it adjoins. */
public class Country {
    private int owner = -1;
    private int armies;
    private Country[] adjoining = new Country[0];

    public int getOwner() { return owner; }
    public void setOwner(int owner) { this.owner = owner; }
    public int getArmies() { return armies; }
    public void setArmies(int armies) { this.armies = armies; }
    public Country[] getAdjoiningList() { return adjoining; }
    void setAdjoiningList(Country[] adjoining) { this.adjoining = adjoining; }
}
