// Stand-in for the response-time measurement agent's Java interface (com.tivoli.tapm.armjni.ArmJni),
// whose native library can't be had here: it hands out ids and handles and logs each call it gets.
package com.tivoli.tapm.armjni;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

public class ArmJni {

   private static final Logger LOG = Logger.getLogger(ArmJni.class.getName());
   private static final AtomicInteger NEXT = new AtomicInteger(1);

   public static int armInit(String appName, String userName) {
      return told("armInit(" + appName + ", " + userName + ")", NEXT.getAndIncrement());
   }

   public static int armGetId(int appId, String transactionName, String detail, Object data) {
      return told("armGetId(" + appId + ", " + transactionName + ", " + detail + ")", NEXT.getAndIncrement());
   }

   public static int armStart(int transactionId, Object data) {
      return told("armStart(" + transactionId + ")", NEXT.getAndIncrement());
   }

   public static int armStop(int handle, int status, Object data) {
      return told("armStop(" + handle + ", " + status + ")", 0);
   }

   public static int armEnd(int appId) {
      return told("armEnd(" + appId + ")", 0);
   }

   private static int told(String call, int result) {
      LOG.info("ARM " + call + " = " + result);
      return result;
   }
}
