// Stand-in for the host platform's session utilities: the current request is bound to the thread.
package com.vmware.vise.util.session;

import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Keeps the thread's current request and reads and writes session data.
 */
public final class SessionUtil {

   private static final String CLIENT_ID = "CLIENT_ID";
   private static final ThreadLocal<HttpServletRequest> _currentRequest = new ThreadLocal<>();

   private SessionUtil() {
   }

   /**
    * Binds the request to the calling thread; null clears the binding.
    */
   public static void setHttpRequest(HttpServletRequest request) {
      if (request == null) {
         _currentRequest.remove();
      } else {
         _currentRequest.set(request);
      }
   }

   /**
    * Reads from the session of the thread's current request; null when no request is bound.
    */
   public static Object getData(String key) {
      HttpServletRequest request = _currentRequest.get();
      return request == null ? null : getData(key, request.getSession());
   }

   public static Object getData(String key, HttpSession session) {
      return session.getAttribute(key);
   }

   public static void setData(String key, Object value, HttpSession session) {
      session.setAttribute(key, value);
   }

   public static String generateAndSaveClientId(HttpSession session) {
      String clientId = UUID.randomUUID().toString();
      setData(CLIENT_ID, clientId, session);
      return clientId;
   }

   public static void removeAll(HttpSession session) {
      for (String name : session.getValueNames()) {
         session.removeAttribute(name);
      }
   }
}
