/*
 * Runs the networked side of a game session, either as the host or as a joining client, and each
 * instance drives one chat window and one background thread. A host starts in the private
 * constructor from the "host" window. startHosting then launches run, which listens on the port
 * and wraps every accepted socket in a NetConnection. A client is built with an address, and its
 * thread runs connectToServer instead. registerConnection and connectionLost move NetConnections
 * into and out of the connections vector, which every broadcast, chat relay and game start walks.
 * Once enough players are present, startGame builds options for the host plus each connection,
 * creates or reuses the GameController, and records who holds a seat, so later arrivals become
 * guests.
 */
import com.apple.cocoa.application.NSAlertPanel;
import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSColor;
import com.apple.cocoa.application.NSView;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.application.NSWindowController;
import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSSelector;
import com.apple.cocoa.foundation.NSSystem;
import com.apple.cocoa.foundation.NSUserDefaults;

import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Vector;

/** NetBoss answers to GameController, handles combining the multiple NetConnections into
    one GameController, and handles the chat window.
*/
public class NetBoss implements Runnable {
    /**
     * Null until a game starts and set back to null by kill; registerConnection treats null as "no
     * game running yet".
     */
    GameController control;
    /**
     * Static, so it is shared by every instance. It is cleared before each accept so that a failed
     * accept never wraps the previous socket a second time.
     */
    private static Socket incoming;
    /**
     * connections holds every registered NetConnection, and on a client that is only the link to
     * the host, at index 0. playingConnections is the part of it given a seat by startGame or
     * giveGuestPlayer; the rest are guests.
     */
    private Vector connections, playingConnections;
    /**
     * The same port is used for listening in run and for connecting in connectToServer.
     */
    private int port = 6619;
    int waitFor;
    private String userName;
    /**
     * server selects the role in run and in most methods; killed ends the accept loop.
     */
    private boolean server = false, killed = false;
    /**
     * Static and non-null while a listener runs, which lets startHosting refuse a second host
     * across instances.
     */
    private static Thread serverThread = null;
    
    public com.apple.cocoa.application.NSTextField outMessage, outName;
    public com.apple.cocoa.application.NSPopUpButton outNumberPlayers;
    public com.apple.cocoa.application.NSButton outPublic;
    public com.apple.cocoa.application.NSWindow outHostWindow;
    private String hostAddress; // IP # or hostname that we connect to

    /**
     * The single host instance; host() reuses it and only brings its window forward again.
     */
    private static NetBoss singleServer;
    private ServerSocket sock;
    public com.apple.cocoa.application.NSTextField chatField;
    public com.apple.cocoa.application.NSTextView textField;
    public com.apple.cocoa.application.NSWindow chatWindow;
    public com.apple.cocoa.application.NSView chatView;
    /**
     * Set only inside prepForDrawer, so that closing the window there does not shut down the
     * network in windowWillClose.
     */
    private boolean closingForDrawer = false;

    /**
     * hostAddress is set before the thread starts because run reads it; server stays false, so the
     * thread takes the connectToServer path.
     */
    public NetBoss(String address, String joinName) {
        userName = joinName;
        connections = new Vector();
        loadChatWindow();
        hostAddress = address;
        new Thread(this).start();
    }

    /**
     * Does nothing when checkSharewareLock returns true.
     */
    public static void host() {
        if (LuxController.shared().checkSharewareLock()) { return; }
        if (singleServer==null) {
            singleServer=new NetBoss();
        } else {
            singleServer.outHostWindow.makeKeyAndOrderFront(singleServer);
        }
    }
    
    private NetBoss() {
        connections=new Vector();
        NSWindowController windowController = new NSWindowController("host",this);
        // Calling window() makes the controller load the window, which connects the outlets read
        // just below.
        windowController.window();
        NSUserDefaults defs=NSUserDefaults.standardUserDefaults();
        // Restores all four settings only when outMessage was saved; startHosting always saves the
        // four together.
        if (defs.objectForKey("outMessage")!=null) {
            outPublic.setState(defs.integerForKey("outPublic"));
            outNumberPlayers.selectItemWithTitle((String)defs.objectForKey("outNumberPlayers"));
            outMessage.setStringValue((String)defs.objectForKey("outMessage"));
            outName.setStringValue((String)defs.objectForKey("outName"));
        }
        // With no saved or typed name, the host name falls back to the system login name.
        if ("".equals(outName.stringValue())) {
            outName.setStringValue(NSSystem.currentUserName());
        }
        outHostWindow.makeKeyAndOrderFront(this);
        userName = outName.stringValue();
    }
    
    private void loadChatWindow() {
        NSWindowController windowController = new NSWindowController("chat",this);
        windowController.window();
        chatWindow.setContentView(chatView);
        chatWindow.makeKeyAndOrderFront(this);
    }

    public String name() { return userName; }
    
    /**
     * Each failed check beeps, shows a sheet on the host window and returns with that window still
     * open; nothing is saved until every check passes.
     */
    public void startHosting(Object sender) {
        userName=outName.stringValue().trim();
        // A non-null serverThread means some instance is already listening.
        if (serverThread!=null) {
            NSApplication.beep();
            NSAlertPanel.beginInformationalAlertSheet("One At A Time",
                                                      null, null, null,
                                                      outHostWindow,
                                                      null, null, null,
                                                      null, "You are already hosting a game.");
            return;
        } 
        if ("".equals(userName)) {
            NSApplication.beep();
            NSAlertPanel.beginInformationalAlertSheet("The Name Game",
                                                      null, null, null,
                                                      outHostWindow,
                                                      null, null, null,
                                                      null, "You must choose a name.");
            outName.selectText(this);
            return;
        }
        if ("".equals(outMessage.stringValue().trim())) {
            NSApplication.beep();
            NSAlertPanel.beginInformationalAlertSheet("The Message Game",
                                                      null, null, null,
                                                      outHostWindow,
                                                      null, null, null,
                                                      null, "You must enter a game message.");
            outMessage.selectText(this);
            return;
        } 
        // Cleared because kill leaves it true, and the reused singleServer must be able to listen
        // again.
        killed=false;
        outHostWindow.close();
        loadChatWindow();
        // Must be set before the thread starts, because run reads it to choose between listening
        // and connecting.
        server = true;
        new Thread(this).start();
        NSUserDefaults defs=NSUserDefaults.standardUserDefaults();
        defs.setIntegerForKey(outPublic.state(),"outPublic");
        defs.setObjectForKey(outNumberPlayers.titleOfSelectedItem(), "outNumberPlayers");
        defs.setObjectForKey(outMessage.stringValue(),"outMessage");
        defs.setObjectForKey(outName.stringValue(),"outName");
        outName.selectText(this);
    }

    public void run() {
        // The client thread only connects; the NetConnection it creates handles the traffic after
        // that.
        if (!server) {
            connectToServer();
            return;
        }
        serverThread=Thread.currentThread();
        try {
            print("[Starting Lux server...]");
                sock = new ServerSocket(port);
                print("[Server started at "+InetAddress.getLocalHost().getHostAddress()+
                                   " port "+port+"]");
                print("[Type '/help' for a list of commands]");

                // A state of 1 is the checkbox turned on, which publishes the game through
                // LuxTracker under the host name and message.
                if (outPublic.state()==1) {
                    LuxTracker.start(this,userName,outMessage.stringValue());
                }
                // kill sets killed before closing sock, so the blocked accept throws, gets caught,
                // and the loop ends on its next check.
                while (!killed) {
                    incoming=null;
                    try {
                        incoming = sock.accept();
                    } catch (SocketException e) {
                        System.out.println("netBoss: "+e);
                    } catch (Throwable t) {
                        System.out.println("netBoss: "+t);
                    }
                    // The third argument is true here and false in connectToServer.
                    if (incoming!=null)	new NetConnection(incoming,this,true);
                }
        } catch (Throwable e) { e.printStackTrace(); }
        print("[The LuxServer has shutdown]");
        serverThread=null;
        LuxTracker.stop();
    }
    
    /**
     * Synchronized because connections can register from their own threads. On the host a name
     * equal to the host's or to any registered one is refused: that connection is told why and
     * killed without ever being added.
     */
    public synchronized void registerConnection(NetConnection n) {
        if (server) {
            boolean nameConflict=false;
            if (userName.equals(n.name())) { nameConflict=true; }
            for (int i=0; i<connections.size(); i++) {
                if (((NetConnection)connections.get(i)).name().equals(n.name())) { 
                    nameConflict=true; 
                }
            }
            if (nameConflict) {
                n.encodeln("<< Somebody is already using the name '" + 
                           n.name() + "' >>");
                n.kill();
                return;
            }
        }

        connections.add(n);
        if (server) {
            NSApplication.beep();
            print("<< " + n.name() + " has joined from " + n.ip() + " >>");
            sendToAll("<< " + n.name() + " has joined >>");
            // Counts the host as well; with 3 desired, the second joiner gives 2 connections + 1 =
            // 3, which equals the target and starts a game.
            int playersSoFar = connections.size()+1;
            int desiredPlayers = Integer.parseInt(outNumberPlayers.titleOfSelectedItem());
            if (playersSoFar < desiredPlayers && control==null) {
                print("<< "+playersSoFar+" of "+outNumberPlayers.titleOfSelectedItem()+" desired players present >>");
                sendToAll("<< "+playersSoFar+" of "+outNumberPlayers.titleOfSelectedItem()+" desired players present >>");
            } else if (playersSoFar == desiredPlayers && control==null) {
                print("<< the desired number of players are here ("+
                        playersSoFar+"): starting a game >>");
                sendToAll("<< the desired number of players are here ("+
                            playersSoFar+"): starting a game >>");
                startGame();
            } else {
                print("<< There is a game in progress, "+n.name()
                        +" has guest status >>");
                sendToAll("<< There is a game in progress, "+n.name()
                        +" has guest status >>");
                n.startGame(control.ops.copyWithGuiControlFor(""));
                n.getControl(control);
                n.sendBoardState();
            }
        }
    }

    public void connectToServer() {
        try {
            print("[Connecting to Lux server at " + hostAddress+" port "+port+"...]");
            InetAddress host=InetAddress.getByName(hostAddress);
            Socket outgoing = new Socket(host,port);
             new NetConnection(outgoing,this,false);  //registers with the control
        } catch (ConnectException e) {
            print("[Connection refused]");
        } catch (UnknownHostException e) {
            print("[Unknown host: "+hostAddress+"]");
        } catch (Throwable e) {
            print("[Error: "+e+"]");
            e.printStackTrace();
        }
    }

    /**
     * The field is emptied and reselected before parsing. Commands match by prefix, so "/helpme"
     * runs help, and any other text goes out with the CHAT: prefix.
     */
    public void sendChat(Object sender) {
        String command = chatField.stringValue();
        chatField.setStringValue("");
        chatField.selectText(this);
        if (command.equals("")) return;

        // A command may start with either "/" or "\".
        if (!command.startsWith("/") && !command.startsWith("\\")) {
            print(userName+": "+command);
            sendToAll("CHAT: "+userName+": "+command);
        } else {
            command=command.substring(1);
            if (command.startsWith("help")) {
                print("Here are all possible commands:");
                print(" /help     -    show this list");
                print(" /users   -    show a list of connected people");
                print(" /start      -    start a game (server only)");
            } else if (command.startsWith("start")) {
                if (!server) {
                    print("Only the server can start the game.");
                    return;
                }
                // A game needs the host plus at least one connection.
                if (connections.size()<1) {
                    print("There must be at least one other player connected to start a game.");
                    return;
                }
                startGame();
            } else if (command.startsWith("users")) {
                // The host lists names and IPs itself; a client asks the host by sending
                // PLAYERLIST: over its only connection.
                if (server) {
                    print ("<< Player List >>");
                    print("<< "+userName+" >>");
                    for (int i=0; i<connections.size(); i++) {
                        NetConnection n = (NetConnection) connections.get(i);
                        print("<< " + n.name() + " - "+n.ip()+" >>");
                    }
                } else {
                    // client:
                    if (connections.isEmpty()) print("[Not connected to a host]");
                    else ((NetConnection)connections.get(0)).encodeln("PLAYERLIST:");
                }
            } else {
                print("Unknown command: "+command);
            }
        }
    }

    /**
     * Sends the host name and every connection's name to one connection, without the IPs that
     * /users shows on the host.
     */
    public void sendPlayerList(NetConnection n) {
        n.encodeln("<< Player List >>");
        n.encodeln("<< "+userName+" >>");
        for (int i=0; i<connections.size(); i++) {
            n.encodeln("<< " + ((NetConnection)connections.get(i)).name() + " >>");
        }
    }

    /**
     * Prints the text and relays it to every connection except the one it came from, so the sender
     * gets no echo.
     */
    public void recieveChat(String text, NetConnection from) {
        print(text);
        for (int i=0; i<connections.size(); i++) {
            if (connections.get(i)!=from) {
                ((NetConnection)connections.get(i)).
                        encodeln("CHAT: "+text);
            }
        }
    }

    /**
     * On a client this reaches only the host, its single connection.
     */
    public void sendToAll(String command) {
        for (int i=0; i<connections.size(); i++) {
            ((NetConnection)connections.get(i)).encodeln(command);
        }
    }

    /**
     * Synchronized because network threads and the chat field both write here. The view is
     * editable only for the insert, so the user cannot type into the log.
     */
    public synchronized void print(String text) {
        textField.setEditable(true);
        textField.insertText(text+"\n");
        textField.setEditable(false);
    }

    /**
     * Seats are the smaller of the chosen player count and host plus connections; for example, 4
     * chosen with 2 connections gives 3 seats. Seat 0 is the host, seats 1 onward follow
     * connection order, and each seat takes the LuxController colour at its index.
     */
    private LuxOptions getNetOps() {
        int desiredPlayers = Integer.parseInt(outNumberPlayers.titleOfSelectedItem());
        desiredPlayers = Math.min(desiredPlayers, connections.size()+1);
        String[] typePass = new String[desiredPlayers];
        String[] namePass = new String[desiredPlayers];
        NSColor[] colorPass = new NSColor[desiredPlayers];
        
        LuxController lux = LuxController.shared();

        typePass[0] = "Human";
        namePass[0] = userName;
        colorPass[0] = lux.colors[0].color();
        // Only seat 0 gets GUI control in the host's own options.
        boolean[] guiControls = newGuiControl(0,desiredPlayers);
        
        int i;
        for (i=1; i<desiredPlayers && i<=connections.size(); i++) {
            typePass[i] = "Human";
            namePass[i] = ((NetConnection)connections.get(i-1)).name();
            
            colorPass[i] = lux.colors[i].color();
        }
        // Any seats still empty get type "Quo" and a name from LuxController's name list at that
        // index.
        if (i < desiredPlayers) {
                System.out.println("Lux -> Uh oh, we should have had enough humans, but we didn't. 239874646");
            for (; i<desiredPlayers; i++) {
                typePass[i] = "Quo";
                namePass[i] = lux.names[i].stringValue();
                colorPass[i] = lux.colors[i].color();
            }
        }
        
        LuxOptions ops = new LuxOptions(typePass, namePass, colorPass, guiControls);
        ops.ensureSeed();
        ops.ensureProperOrder();
        return ops;
    }

    /**
     * A running controller is reused through takeNewOps. A fresh playingConnections is built, so
     * every current connection, earlier guests included, gets options with GUI control for its own
     * name and counts as playing.
     */
    void startGame() {
        LuxOptions ops = getNetOps();
        if (control==null) {
            control = new GameController(ops, true, this);
        } else {
            control.takeNewOps(ops);
        }
        playingConnections = new Vector();
        for (int c=0; c<connections.size(); c++) {
            NetConnection net = (NetConnection)connections.get(c);

            net.startGame(control.ops.copyWithGuiControlFor(net.name()));
            net.getControl(control);
            playingConnections.add(net);
        }
    }

    /**
     * Marks only index weControl as true; for example, (0, 3) gives {true, false, false}.
     */
    private boolean[] newGuiControl(int weControl,int size) {
        boolean[] result=new boolean[size];
        for (int i=0; i<size; i++) {
            if (i==weControl) {
                result[i]=true;
            } else {
                result[i]=false;
            }
        }
        return result;
    }
    
    /**
     * Goes to connections[0], which on a client is the host; with no connection it only logs.
     */
    public void passVote(boolean voteFor) {
        NetConnection net=connections.isEmpty() ? null : (NetConnection)connections.get(0);
        if (net==null) {
            System.out.println("oops, net is null in NetBoss.passVote");
            return;
        }
        net.encodeln("PASSVOTE: "+voteFor);
    }
    
    /**
     * Broadcasts the seed to every connection.
     */
    public void newSeed(int seed) {
        for (int c=0; c<connections.size(); c++) {
            NetConnection net = (NetConnection)connections.get(c);
            net.encodeln("NEWSEED: "+seed);
        }
    }
    
    /**
     * Returns when n was not registered, so a second loss report for the same connection does
     * nothing. On the host, a lost player is reported to the controller, with freeGuests true when
     * some remaining connection is a guest. A client that loses its only connection tells the
     * controller the server is gone.
     */
    public void connectionLost(NetConnection n) {
        if (!connections.remove(n)) return;
        if (server) {
            print("<< "+n.name()+" has exited >>");
            sendToAll("<< "+n.name()+" has exited >>");
            if (playingConnections!=null && playingConnections.remove(n)) {
                if (control!=null) {
                    boolean freeGuests=false;
                    for (int i=0; i<connections.size(); i++) {
                        if (!playingConnections.contains(connections.get(i))) {
                            freeGuests=true;
                        }
                    }
                    control.lostClient(n.name(), freeGuests);
                }
                System.out.println("Lux -> a player disconnected");
            } else {
                System.out.println("Lux -> a guest disconnected");
            }
        }
        if (!server && connections.size()==0) {
            print("[Connection terminated by remote host]");
            if (control!=null) control.lostServer();
        }
    }
    
    /**
     * Gives the seat to the first guest in connection order and marks it playing; when there are
     * no guests, nothing is sent.
     */
    public synchronized void giveGuestPlayer(int playerIndex) {
        for (int i=0; i<connections.size(); i++) {
            NetConnection net = (NetConnection)connections.get(i);
            if (!playingConnections.contains(net)) {
                net.encodeln("takeOverPlayer: "+playerIndex);
                playingConnections.add(net);
                return;
            }
        }
    }
    
    /**
     * Closes at once when there are no connections. Otherwise it shows a confirmation sheet whose
     * result goes to dismissSheet, and returns false so the window stays open meanwhile.
     */
    public boolean windowShouldClose(NSWindow sender) {
        if (connections.size()==0) return true;
        
        NSSelector action = 
            new NSSelector("dismissSheet", 
                                new Class[]{NSWindow.class, Integer.class, Object.class});
        NSAlertPanel.beginInformationalAlertSheet("Close The Network?",
                                                  null, "Cancel", null,
                                                  chatWindow, this, action,
                                                  null, null,
                                                  "Are you sure you want to abort the active network connections?" );
        return false;
    }
    
    public void dismissSheet(NSWindow sheet, int returnCode, Object contextInfo) {
        // Closing here triggers windowWillClose, which calls kill.
        if (returnCode==NSAlertPanel.DefaultReturn) {
            chatWindow.close();
        }
    }
    
    public void windowWillClose(NSNotification aNotification) {
        if (closingForDrawer) return;
        kill();
    }
    
    /**
     * Closes with the flag set so the network survives, then swaps in an empty view so chatView is
     * detached from the window.
     */
    public void prepForDrawer() {
        closingForDrawer=true;
        chatWindow.close();
        chatWindow.setContentView(new NSView());
        closingForDrawer=false;
    }
    
    /**
     * Clearing control first means a later registerConnection sees no running game.
     */
    public void kill() {
        control = null;
        print("[Shutting down network]");
        
        // A copy, because each connection's kill() removes it from connections, and its own
        // thread may remove it at the same time.
        Object[] all=connections.toArray();
        for (int i=0; i<all.length; i++) {
            ((NetConnection)all[i]).kill();
        }
        // killed is set before the socket closes, so the accept loop exits; serverThread is
        // cleared so startHosting allows hosting again.
        if (server) {
            killed=true;
            try {
                sock.close();
            } catch (Throwable e) { e.printStackTrace(); }
            if (serverThread!=null) { serverThread.interrupt(); }
            serverThread=null;
        }
    }
    
    /**
     * Not sent back to the connection it came from: that connection is the current thread.
     */
    void doneInitialArmies() {
        for (int i=0; i<connections.size(); i++) {
            if (connections.get(i)!=Thread.currentThread()) {
                ((NetConnection)connections.get(i)).encodeln("doneInitialArmies:");
            }
        }
    }
}
