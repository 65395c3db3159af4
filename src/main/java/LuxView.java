import com.apple.cocoa.application.NSColor;

/**
 * The players' colours, as the map shows them. The map view itself is a renderer, and is not part
 * of this program: only the colours stand here.
 */
public class LuxView {
    private NSColor[] colors;

    public LuxView(NSColor[] colors) {
        this.colors = colors;
    }

    public NSColor getColor(int player) {
        return colors[player];
    }
}
