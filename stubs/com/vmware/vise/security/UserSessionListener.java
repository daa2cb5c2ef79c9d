// Stand-in for the host platform's user session listener interface, which the host hands in.
package com.vmware.vise.security;

import java.util.Locale;

import javax.servlet.http.HttpSessionEvent;

/**
 * Hears when user sessions start and end.
 */
public interface UserSessionListener {

   void sessionStarted(HttpSessionEvent event, Locale locale);

   void sessionEnded(HttpSessionEvent event);
}
