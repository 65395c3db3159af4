public class NeiborEnumerator extends CountryEnumerator {
    
    // enumerates every country adjoining the given one
    public NeiborEnumerator(Country c) {
        countries = c.getAdjoiningList();
        getNextReady();
    }
    
    /**
     * There is no filter here, so every adjoining country is returned.
     */
    protected boolean isAHit(int code) {
        return true;
    }
}
