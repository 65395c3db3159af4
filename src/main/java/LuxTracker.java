/*
 * Advertises a hosted game to a remote tracker from a background thread. start() launches the
 * thread, which fetches the host page with the URL-encoded name and message, reports on the first
 * pass the address the tracker saw, then sleeps and registers again for as long as the registering
 * flag holds. stop() clears that flag, makes a blocking request to the removal page, and
 * interrupts the thread so its sleep ends and the loop exits. getHostList returns the tracker's
 * list page as one string. All coordination goes through static fields shared by these methods and
 * the thread.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class LuxTracker implements Runnable {
    
    private final static String trackerAddress = "http://tracker.example/lux/"; 
    
    private static Thread regThread;
    /**
     * True only until the first registration attempt ends, so the progress messages appear once.
     */
    private static boolean initialRun;
    private static boolean registering;
    private NetBoss boss;
    private String name;
    private String message;
    
    public static void start(NetBoss boss, String name, String message) {
        // run() sets regThread back to null when it finishes, so start works again only after an
        // earlier registration loop has ended.
        if (regThread == null) {
            initialRun = true;
            registering = true;
            new LuxTracker(boss, name, message);
        }
        else
            System.out.println("LuxTracker.start() -> We are already registering with the tracker");
    }
    
    private LuxTracker(NetBoss boss, String name, String message) {
        this.boss = boss;
        this.name = name;
        this.message = message;
        // The new thread holds the only reference to this instance. It is recorded before it
        // starts, so that start() and stop() see it at once.
        regThread = new Thread(this);
        regThread.start();
    }
    
    public void run() {
        while (registering) {
            try {
                if (initialRun)
                    boss.print("[Registering with the LuxTracker...]");
                URL url = new URL(trackerAddress + "host.php?version=+2.11" +
                        "&name=" + URLEncoder.encode(name) +
                        "&message=" + URLEncoder.encode(message));
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(url.openStream()));
                // Lines are joined without separators, so the whole response becomes a single
                // string.
                String contents = "";
                String s;
                try {
                    while ((s = in.readLine()) != null) {
                        contents = contents + s;
                    }
                } finally {
                    in.close();
                }
                
                // for printing out to our users, let them know we are here
                int start = contents.indexOf("<ip>") + 4;
                int end = contents.indexOf("</ip>");
                if (initialRun)
                    boss.print("[Registered successfully with LuxTracker from " +
                            "address " + contents.substring(start, end) + "]");
            } catch (Throwable t) {
                boss.print("[Error connecting to the LuxTracker]");
                t.printStackTrace();
            }
            
            // Cleared even after a failed first attempt, so later passes print only errors.
            initialRun = false;
            
            // sleep for 25 minutes
            try {
                // An interrupt from stop() lands here and is ignored; the loop then rechecks
                // registering, which stop() has already cleared.
                Thread.sleep(1500000);
            } catch (Throwable t) {
            }
        }
        
        // now we're done, clean up
        registering = false;
        // Clearing this lets a later start() launch a new registration thread.
        regThread = null;
        boss = null;
    }
    
    public static void stop() {
        // Cleared before the removal request so the thread will not register again when it wakes.
        registering = false;
        
        if (regThread != null) {
            // block, try to log out of the tracker
            try {
                URL url = new URL(trackerAddress + "host_remove.php");
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(url.openStream()));
                String contents = "";
                String s;
                try {
                    while ((s = in.readLine()) != null) {
                        contents = contents + s;
                    }
                } finally {
                    in.close();
                }
                
                // don't need to display, will throw an exception if there is a prob
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Checked again because the thread may have finished and cleared regThread while the
            // removal request was blocking.
            if (regThread != null)
                regThread.interrupt();
        }
        
    }
    
    // returns the tracker's list of hosted games
    public static String getHostList() throws MalformedURLException, IOException {
        // Unlike the registration loop, this lets network errors reach the caller instead of
        // printing them.
        String contents = "";
        URL url = new URL(trackerAddress + "list.php");
        BufferedReader in = new BufferedReader(
                new InputStreamReader(url.openStream()));
        String s;
        try {
            while ((s = in.readLine()) != null) {
                contents = contents + s;
            }
        } finally {
            in.close();
        }
        return contents;
    }
}
