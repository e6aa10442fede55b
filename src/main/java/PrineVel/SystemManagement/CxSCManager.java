/*
 * Answers commands on a loopback port one client at a time: each line read goes to the protocol,
 * and its answer is written back as one line.
 */
package PrineVel.SystemManagement;

import PrineVel.CxContext;
import PrineVel.Messaging.Socket.Protocol.CxAgentProtocol;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/** The agent's service port on the loopback address: each line a client sends is a command of the protocol, answered with one line. */
public class CxSCManager implements Runnable {

   private final int port;
   private final CxAgentProtocol protocol;

   public CxSCManager(int port, CxAgentProtocol protocol) {
      this.port = port;
      this.protocol = protocol;
   }

   public void run() {
      // Backlog of five waiting clients; binding to loopback keeps other hosts out.
      try (ServerSocket server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress())) {
         while (true) {
            try (Socket s = server.accept();
                  BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                  PrintWriter out = new PrintWriter(s.getOutputStream(), true)) {
               String line;
               while ((line = in.readLine()) != null) {
                  // Autoflush sends each answer at once.
                  out.println(protocol.processInput(line));
               }
            }
         }
      } catch (IOException e) {
         // Any I/O error, including one in a client's connection, ends the service.
         CxContext.log.logMsg(e);
      }
   }
}
