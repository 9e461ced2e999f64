/*
 * Keeps a registry of activity windows, keyed by their decor view and named by title, and serves
 * it over a socket to view-inspection tools. get creates one shared instance and starts its
 * listening thread at most once, and only for a debuggable app. addWindow, removeWindow and
 * setFocusedWindow update the registry while run answers on its own thread, so every access to it
 * goes through the instance lock.
 */
package com.valroro.faceanime;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;
import android.view.View;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's windows for view-inspection tools. In a debuggable app a server on the loopback
 * address, port 4939, answers LIST (a "hash title" line per window, then "DONE.") and GET_FOCUS
 * (the focused window's "hash title").
 */
public class ViewServer implements Runnable {

    private static final int PORT = 4939;
    /**
     * Created lazily under the class lock in get.
     */
    private static ViewServer server;

    /**
     * Insertion order is kept, so LIST reports windows in the order they were added; adding the
     * same decor view again keeps its first place.
     */
    private final Map<View, String> windows = new LinkedHashMap<>();
    private View focused;
    private boolean listening = false;

    public static synchronized ViewServer get(Context context) {
        if (server == null)
            server = new ViewServer();
        // listening ensures a single thread; a non-debuggable app gets the registry but no server.
        if (!server.listening && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            server.listening = true;
            Thread thread = new Thread(server, "ViewServer");
            // A daemon thread does not keep the process alive.
            thread.setDaemon(true);
            thread.start();
        }
        return server;
    }

    public synchronized void addWindow(Activity activity) {
        windows.put(activity.getWindow().getDecorView(), activity.getTitle().toString());
    }

    public synchronized void removeWindow(Activity activity) {
        windows.remove(activity.getWindow().getDecorView());
    }

    public synchronized void setFocusedWindow(Activity activity) {
        focused = activity.getWindow().getDecorView();
    }

    private static String name(View view, String title) {
        // Identity hash in hex, so each view object gets its own tag regardless of any hashCode
        // override.
        return Integer.toHexString(System.identityHashCode(view)) + " " + title;
    }

    private synchronized String answer(String command) {
        StringBuilder out = new StringBuilder();
        if (command.equals("LIST")) {
            for (Map.Entry<View, String> window : windows.entrySet())
                out.append(name(window.getKey(), window.getValue())).append('\n');
            out.append("DONE.\n");
        } else if (command.equals("GET_FOCUS")) {
            // A blank line when no window has been set as focused.
            out.append(focused == null ? "" : name(focused, windows.get(focused))).append('\n');
        }
        return out.toString();
    }

    @Override
    public void run() {
        // Bound to the loopback address only, with a backlog of 10; a failure to bind is logged
        // and ends the thread.
        try (ServerSocket socket = new ServerSocket(PORT, 10, InetAddress.getLoopbackAddress())) {
            while (true) {
                // Clients are served one at a time; each line is a command, answered and flushed
                // at once, until the client closes the connection.
                try (Socket client = socket.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
                    PrintWriter out = new PrintWriter(client.getOutputStream());
                    for (String command = in.readLine(); command != null; command = in.readLine()) {
                        out.print(answer(command.trim()));
                        out.flush();
                    }
                }
            }
        } catch (IOException e) {
            Log.e("ViewServer", "server", e);
        }
    }
}
