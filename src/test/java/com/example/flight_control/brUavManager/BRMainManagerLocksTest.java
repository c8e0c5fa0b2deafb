/*
 * Reproduces the lock order of device registration racing a waiting-connection scan in
 * BRMainManager, and fails if the two threads do not both finish. It reaches two private static
 * methods by reflection and starts the MavLink server. It then opens one raw socket to port 40000
 * so the server holds a waiting connection. A registrar thread takes BRMainManager.map and then
 * removes that socket from the waiting queue, while a monitor thread scans waiting connections;
 * bounded joins decide the result.
 */
package com.example.flight_control.brUavManager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.Socket;

/** On its own: a deadlock here would hold BRMainManager.map for the rest of the JVM. */
public class BRMainManagerLocksTest {
    @Test
    public void monitorScanWhileADeviceRegistersDoesNotDeadlock() throws Exception {
        // Both methods are static, which is why invoke is passed null as the target below;
        // setAccessible is needed because they are private.
        Method scan = BRMainManager.class.getDeclaredMethod("checkWaitingConnections");
        Method unqueue = BRMainManager.class.getDeclaredMethod("removeFromWaitingQueue", Socket.class);
        scan.setAccessible(true);
        unqueue.setAccessible(true);
        new BRMainManager().startMavLinkServer();
        Socket connection = null;
        // Retries the connect every 50 ms; an IOException after the 10-second deadline fails the
        // test instead of looping forever.
        for (long end = System.currentTimeMillis() + 10000; connection == null; Thread.sleep(50)) {
            try {
                connection = new Socket("127.0.0.1", 40000);
            } catch (IOException e) {
                assertTrue("server not listening", System.currentTimeMillis() < end);
            }
        }
        try (Socket waiting = connection) {
            // Pause so the server side has accepted the socket before the two threads contend.
            Thread.sleep(300);
            // As registerDevice does: the map lock is held, then the waiting queue is cleared.
            Thread registrar = new Thread(() -> {
                synchronized (BRMainManager.map) {
                    try {
                        // The monitor starts 100 ms into this 300 ms hold, so its scan runs while
                        // the map lock is already held.
                        Thread.sleep(300);
                        unqueue.invoke(null, waiting);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            });
            Thread monitor = new Thread(() -> {
                try {
                    scan.invoke(null);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            // Daemon threads keep a deadlocked pair from stopping the JVM from exiting after the
            // assertion fails.
            registrar.setDaemon(true);
            monitor.setDaemon(true);
            registrar.start();
            Thread.sleep(100);
            monitor.start();
            // Each join waits at most 5 s; a thread still alive afterwards is taken as the two
            // being stuck on each other's locks.
            registrar.join(5000);
            monitor.join(5000);
            assertFalse(registrar.isAlive() || monitor.isAlive());
        }
    }
}
