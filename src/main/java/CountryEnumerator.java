/**
 * Walks through the countries for which isAHit holds. A subclass sets countries, then calls
 * getNextReady once.
 */
public abstract class CountryEnumerator {
    protected Country[] countries;
    private int next = -1;

    protected abstract boolean isAHit(int code);

    /** Moves to the next index that is a hit, or past the end. */
    protected void getNextReady() {
        next++;
        while (next < countries.length && !isAHit(next)) next++;
    }

    public boolean hasNext() {
        return next < countries.length;
    }

    public Country next() {
        Country result = countries[next];
        getNextReady();
        return result;
    }
}
