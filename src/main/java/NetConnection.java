/*
 * Runs one game link over a socket on its own thread. It first exchanges a LUXCONNECT-0.1 greeting
 * that carries each side's name and registers with the NetBoss. It then reads newline-ended text
 * commands and applies them to the shared GameController or passes them to the NetBoss. As a
 * LuxObserver it also turns local board and view changes into the same commands for the peer,
 * skipping any that arrive on its own listening thread so that changes applied from the peer are
 * not echoed back. Two commands are followed by a Java-serialized object on the same stream.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.util.StringTokenizer;

public class NetConnection extends Thread implements LuxObserver {

	private Socket sock;
	private OutputStream out;
	private InputStream in;
	private NetBoss netBoss;
	private Thread listenThread;
	/**
	 * Set to true by kill() and at the end of run(), and never set back to false; it stops the
	 * command loop and makes kill() act only once.
	 */
	private boolean killed=false;
	private String remoteName;
	private GameController control;
	private boolean server;
	
	public NetConnection(Socket s,NetBoss n,boolean serv) {
		sock=s;
		netBoss=n;
		server=serv;
		// Starts run() on this object's own thread at once, so the caller gets the object back
		// while the greeting is still being exchanged.
		start();
	}
	
	public String name() {
		return remoteName;
	}
	
	public String ip() {
		return sock.getInetAddress().getHostAddress();
	}
	
	public void run() {
		// Recorded so the observer methods can tell calls made while decoding peer commands, which
		// run on this thread, from local changes.
		listenThread=Thread.currentThread();
		try {
			in=sock.getInputStream();
			out=sock.getOutputStream();
			String input;
			//Negotiation
			if (server) {
				// The server waits for the client's greeting before answering, while the client
				// sends first; if both sides read first, neither would ever write.
				input=readLine();
				if (!input.startsWith("LUXCONNECT-0.1")) {
					sock.close();
					return; // Bad negotiation: Abort
				}
				encodeln("LUXCONNECT-0.1:"+netBoss.name());
				// The prefix "LUXCONNECT-0.1:" is 15 characters, so a greeting of
				// "LUXCONNECT-0.1:host" yields the name "host".
				remoteName=input.substring(15);
				netBoss.registerConnection(this);
			} else { //this is a client-side connection
				encodeln("LUXCONNECT-0.1:"+netBoss.name());
				input=readLine();
				if (!input.startsWith("LUXCONNECT-0.1")) {
					netBoss.print("[Bad negotiation: Aborting connection]");
					sock.close();
					return; // Bad negotiation: Abort
				}
				remoteName=input.substring(15);
				netBoss.registerConnection(this);
			}
			
			//Process Commands
			while (!killed) {
				input=readLine();
				if (input==null) kill(); //EOF: connection lost
				else {
					// A line that fails to decode is logged and skipped, and the loop keeps
					// reading.
					try { 
						decode(input);
					} catch (Throwable t) {
						System.out.println("decode failed ("+input+"): "+t);
						t.printStackTrace();
					}
				}
			}
			
			//clean up
			in.close();
			out.close();
			sock.close();
			
		} catch (IOException e) {
				e.printStackTrace();
		} catch (Throwable e) {
			System.out.println("netConnection.run caught an exception");
			e.printStackTrace();
			netBoss.print("[Connection error]");
		}
		
		// kill() returns at once if it has already run, so this call matters when the loop ended
		// through an exception; the fields are then cleared so the finished thread holds no
		// references.
		kill();
		netBoss=null;
		try {sock.close();} catch (Exception e) {}
		sock=null;
		listenThread=null;
		control=null;
		killed=true;
		System.out.println(this+" finished it's run()");
	}
	
	public void decode(String command) {
		// params[0] is the first space-separated word, which is the command name with its colon;
		// the remaining words are integer arguments.
		StringTokenizer tok=new StringTokenizer(command," "); //spaces may need to be smartly handled
		String[] params=new String[tok.countTokens()];
		for (int i=0;i<params.length;i++) params[i]=tok.nextToken();
		// substring(6) drops the six-character "CHAT: " prefix and keeps the message with its
		// spaces.
		if (params[0].equals("CHAT:")) netBoss.recieveChat(command.substring(6),this);
		else if (params[0].equals("setCountryOwner:")) {
			control.world.setCountryOwner(Integer.parseInt(params[1]),Integer.parseInt(params[2]));
		} else if (params[0].equals("setCountryArmies:")) {
			control.world.setCountryArmies(Integer.parseInt(params[1]),Integer.parseInt(params[2]));
		} else if (params[0].equals("selectCountry:")) {
			control.viewManager.selectCountry(Integer.parseInt(params[1]));
		} else if (params[0].equals("explode:")) {
			control.viewManager.explode(Integer.parseInt(params[1]));
		} else if (params[0].equals("nextPlayer:")) {
			control.world.nextPlayer();
		} else if (params[0].equals("resetPlayer:")) {
			control.world.resetPlayer();
		} else if (params[0].equals("gameOver:")) {
			try {
				// The object is read from the raw input stream right after the command line,
				// matching gameOver(String) on the sending side; the filter admits String and
				// rejects every other class.
				ObjectInputStream p=new ObjectInputStream(in);
				p.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.String;!*"));
				String gameOverText=(String)p.readObject();
				control.viewManager.gameOver(gameOverText);
			} catch (Throwable e) {e.printStackTrace();}
		} else if (params[0].equals("OPS:")) {
			//the client end of NetConnection will get a LuxOptions object from us (a NetConnection)
			try {
				ObjectInputStream p=new ObjectInputStream(in);
				p.setObjectInputFilter(ObjectInputFilter.Config.createFilter("LuxOptions;java.lang.String;!*"));
				LuxOptions options=(LuxOptions)p.readObject();
				netBoss.print("[Received finalized game options]");
				// The first options received build a new controller; later ones are handed to the
				// existing one.
				if (control==null) control=new GameController(options,false,netBoss);
				else control.takeNewOps(options);
				netBoss.control=control; //give it to ourselves
				control.viewManager.addObserver(this);
				// Blocks the listen thread, polling every 500 ms, so no further peer command is
				// read until the world exists.
				waitForWorldCreation();
			} catch (Throwable e) {
				netBoss.print("[ERROR recieving game options]");
				e.printStackTrace();
			}
		} else if (params[0].equals("KILL:")) {
			System.out.println(this+" decoded a KILL:");
			kill();
		} else if (params[0].equals("PASSVOTE:")) {
			// Any parameter other than the exact text "true" counts as a false vote.
			control.recieveVote("true".equals(params[1]));
		} else if (params[0].equals("NEWSEED:")) {
			control.takeNewSeed(Integer.parseInt(params[1]));
			waitForWorldCreation();
		} else if (params[0].equals("PLAYERLIST:")) {
			netBoss.sendPlayerList(this);
		} else if (params[0].equals("doneInitialArmies:")) {
			control.world.doneInitialArmies();
		} else if (command.startsWith("<")) {
			netBoss.print(command);
		} else if (params[0].equals("takeOverPlayer:")) {
			int playerIndex=Integer.parseInt(params[1]);
			control.takeOverPlayer(playerIndex);
			netBoss.print("[You have been given control of player '"
					+control.ops.playerNames[playerIndex]+"']");
		} else {
			netBoss.print("Unknown command 4765: "+command);
		}
	}
	
	/**
	 * Sends each country's owner and army count by index, then doneInitialArmies: once the game
	 * phase is past 2. Holding the lock for the whole loop keeps other sends from being mixed into
	 * the middle of the dump.
	 */
	public synchronized void sendBoardState() {
		Country[] countries=control.world.countries;
		for (int i=0;i<countries.length;i++) {
			encodeln("setCountryOwner: "+i+" "+countries[i].getOwner());
			encodeln("setCountryArmies: "+i+" "+countries[i].getArmies());
		}
		if (control.world.gamePhase>2) encodeln("doneInitialArmies:");
	}
	
	private void waitForWorldCreation() {
		//wait for the world to finish creating
		while (!control.doneCreation) 
			try { Thread.sleep(500); } catch (Throwable e) {
				System.out.println("While waiting for LuxWorld to finish creation: "+e);
			}
	}
	
	// phase methods
	public void setCountryOwner(int countryCode,int ownerCode) {
		// Only changes made off the listen thread are sent; changes that came from the peer
		// through decode() run on the listen thread and would otherwise be echoed back.
		if (Thread.currentThread()!=listenThread){
			encodeln("setCountryOwner: "+countryCode+" "+ownerCode);
		}
	}
	public void setCountryArmies(int countryCode,int armies) {
		if (Thread.currentThread()!=listenThread){
			encodeln("setCountryArmies: "+countryCode+" "+armies);
		}
	}
	public void selectCountry(int code) {
		if (Thread.currentThread()!=listenThread){
			encodeln("selectCountry: "+code);
		}
	}
	public void nextPlayer() {
		if (Thread.currentThread()!=listenThread) encodeln("nextPlayer:");
	}
	public void resetPlayer() {
		if (Thread.currentThread()!=listenThread) encodeln("resetPlayer:");
	}
	/**
	 * Synchronized so that the gameOver: line and the serialized text follow each other on the
	 * stream with nothing in between.
	 */
	public synchronized void gameOver(String endText) {
		if (Thread.currentThread()!=listenThread) {
			encodeln("gameOver:");
			try {
				ObjectOutputStream p=new ObjectOutputStream(out);
				p.writeObject(endText);
				p.flush();
			} catch (Throwable e) {e.printStackTrace();}
		}
	}
	
	// eyecandy
	public void explode(int code) {
		if (Thread.currentThread()!=listenThread){
			encodeln("explode: "+code);
		}
	}
	
	//specialized methods
	public void getControl(GameController control) {
		// Used when this side already has a controller instead of receiving one through OPS:.
		this.control=control;
		control.viewManager.addObserver(this);
	}
	
	/**
	 * Sends OPS: followed by the serialized options, which the peer's decode() turns into its own
	 * GameController.
	 */
	public synchronized void startGame(LuxOptions ops) {
		try {
			encodeln("OPS:");
			ObjectOutputStream p=new ObjectOutputStream(out);
			p.writeObject(ops);
			p.flush();
		} catch (Throwable e) {e.printStackTrace();}
	}
	
	public synchronized void kill() {
		// killed is set before KILL: is sent, so a SocketException inside encodeln, which calls
		// kill() again, returns at once instead of recursing.
		if (killed) return;
		System.out.println(this+" got a kill(), encoding a KILL:");
		killed=true;
		if (control!=null && control.viewManager!=null) control.viewManager.removeObserver(this);
		encodeln("KILL:");
		if (netBoss!=null) {netBoss.connectionLost(this);netBoss=null;}
		// Closing the socket also makes a read that is blocked in the listen thread end with an
		// exception.
		try {sock.close();} catch (Exception e) {}
		listenThread=null;
	}
	
	synchronized void encodeln(String message) {
		try {
			// Each message is one UTF-8 line ended by \n, the format readLine() expects.
			out.write((message+"\n").getBytes("UTF-8"));
			out.flush();
		} catch (SocketException e) {
			System.out.println("SocketException in encodeln("+message+"). killing ourself");
			kill();
		} catch (Throwable e) {
			System.out.println("Lux -> Exception caught in encodeln("+message+")");
			e.printStackTrace();
		}
	}
	
	private String readLine() throws IOException {
		ByteArrayOutputStream buf=new ByteArrayOutputStream();
		boolean done=false;
		while (!done){
			int next=in.read();
			if (next==-1) {
				System.out.println("read() got a -1 (EOS) buf="+buf);
				return null;
			}
			// Either \r or \n ends the line and neither is kept. Bytes are collected first and
			// decoded as UTF-8 at the end, so multi-byte characters are never split.
			if (next=='\r' || next=='\n') {
				done=true;
			} else {
				buf.write(next);
			}
		}
		return buf.toString("UTF-8");
	}

}
