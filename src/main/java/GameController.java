/**
 * One game being played: its options, its world and the views that follow it. In a network game
 * the host and every client each hold one, and their NetBoss keeps them in step.
 */
public class GameController {
    LuxOptions ops;
    LuxWorld world;
    ViewManager viewManager = new ViewManager();
    LuxView luxView;
    volatile boolean doneCreation;
    NetBoss netBoss;
    private int votes, votesFor;

    /** hosting is true on the side that serves the network game. */
    public GameController(LuxOptions ops, boolean hosting, NetBoss netBoss) {
        this.netBoss = netBoss;
        LuxController.shared().gameStarted(this);
        takeNewOps(ops);
    }

    public void takeNewOps(LuxOptions ops) {
        this.ops = ops;
        luxView = new LuxView(ops.colorPass());
        takeNewSeed(ops.boardNumber);
    }

    /** A new world from that board number, for the same players. */
    public void takeNewSeed(int seed) {
        doneCreation = false;
        ops.boardNumber = seed;
        world = new LuxWorld(this, LoadBoard.loadBoard(seed, ops.boardSize, ops.playerNames.length), seed);
        doneCreation = true;
        PlayerInfoController info = LuxController.shared().playerInfo;
        if (info != null && info.isActive()) info.show(this);
    }

    /** This side now controls player playerIndex. */
    public void takeOverPlayer(int playerIndex) {
        ops.guiControl[playerIndex] = true;
    }

    /** The leaver's seat goes to a free guest, or else to the host. */
    public void lostClient(String name, boolean freeGuests) {
        for (int i = 0; i < ops.playerNames.length; i++) {
            if (!name.equals(ops.playerNames[i])) continue;
            if (freeGuests) netBoss.giveGuestPlayer(i);
            else takeOverPlayer(i);
        }
    }

    public void lostServer() {
        viewManager.gameOver("The connection to the host was lost, so the game is over.");
    }

    /**
     * On the host: once every other human seat has voted, a majority for it gives every side a
     * new board. Then the count starts again.
     */
    public synchronized void recieveVote(boolean voteFor) {
        votes++;
        if (voteFor) votesFor++;
        int voters = 0;
        for (int i = 0; i < ops.playerTypes.length; i++) {
            if ("Human".equals(ops.playerTypes[i]) && !ops.guiControl[i]) voters++;
        }
        if (votes < voters) return;
        if (votesFor * 2 > voters) {
            int seed = LoadBoard.pickGoodSeed(ops.boardSize);
            netBoss.newSeed(seed);
            takeNewSeed(seed);
        }
        votes = 0;
        votesFor = 0;
    }
}
