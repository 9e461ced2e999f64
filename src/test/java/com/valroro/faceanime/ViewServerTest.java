/*
 * Checks a view server that the debuggable app serves on loopback port 4939. LIST is expected to
 * return one line per window, made of the hex identity hash of its decor view and its title, and
 * to end with "DONE.". After a pause, GET_FOCUS still names the window. Once the activity is
 * destroyed, the window drops out of LIST.
 */
package com.valroro.faceanime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class ViewServerTest extends AppTest {

    /**
     * Sends one command line, then shuts down output so the server sees the end of input. It reads
     * lines until the server closes the connection, and blocks if it never does.
     */
    static List<String> ask(String command) throws Exception {
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), 4939)) {
            new PrintWriter(socket.getOutputStream(), true).println(command);
            socket.shutdownOutput();
            List<String> lines = new ArrayList<>();
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            for (String line = in.readLine(); line != null; line = in.readLine())
                lines.add(line);
            return lines;
        }
    }

    @Test
    public void aDebuggableAppListsItsWindowsOnLoopback() throws Exception {
        // The debuggable flag is set on the application info before start(), so the activity
        // already sees it while starting.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        start();
        String window = Integer.toHexString(System.identityHashCode(activity.getWindow().getDecorView())) + " " + activity.getTitle();
        List<String> list = ask("LIST");
        assertTrue(list.contains(window));
        assertEquals("DONE.", list.get(list.size() - 1));

        controller.pause();
        // After pause, the first line of the GET_FOCUS reply is expected to still be this window.
        assertEquals(window, ask("GET_FOCUS").get(0));

        controller.stop().destroy();
        assertFalse(ask("LIST").contains(window));
    }
}
