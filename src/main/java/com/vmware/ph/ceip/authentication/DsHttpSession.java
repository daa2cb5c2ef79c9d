/*
 * An in-memory HttpSession identified by a caller-supplied, non-null ID, with its attributes held
 * in a concurrent map. The attribute methods and their older Value-named aliases all read and
 * write the same map, so a value stored through putValue comes back from getAttribute. invalidate
 * does nothing, and the timing, session-context and newness methods throw
 * UnsupportedOperationException. Every instance hands out one shared static servlet context that
 * answers only its name and context path; all its other methods throw. There is no expiry,
 * listener notification or lifecycle tracking, so a session and its attributes last as long as the
 * object stays referenced.
 */
package com.vmware.ph.ceip.authentication;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.servlet.Filter;
import javax.servlet.FilterRegistration;
import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRegistration;
import javax.servlet.SessionCookieConfig;
import javax.servlet.SessionTrackingMode;
import javax.servlet.descriptor.JspConfigDescriptor;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

/**
 * Several threads may read and write attributes at once through the concurrent map, so nothing in
 * this class takes a lock.
 */
public class DsHttpSession implements HttpSession {

   /**
    * Built once when the class loads and returned by getServletContext of every session, so it
    * must never hold per-session state.
    */
   private static final ServletContext _servletContext = new DsServletContext();

   /**
    * Message carried by each of the six session operations below that always throw.
    */
   private static final String UNSUPPORTED_HTTP_SESSION_OPERATION = "Unsupported CIS DS http session operation";

   private final String _sessionId;
   /**
    * ConcurrentHashMap rejects null keys and values, so passing a null name to getAttribute,
    * setAttribute or removeAttribute, or a null value to setAttribute, throws
    * NullPointerException.
    */
   private final ConcurrentMap<String, Object> _attributes = new ConcurrentHashMap<String, Object>();

   public DsHttpSession(final String sessionId) {
      // Only null is rejected; an empty string is accepted as a session ID.
      if (sessionId == null) {
         throw new IllegalArgumentException("The session ID should not be null");
      }
      this._sessionId = sessionId;
   }

   @Override
   public String getId() {
      return this._sessionId;
   }

   @Override
   public Object getAttribute(final String name) {
      // Returns null when no attribute has this name.
      return this._attributes.get(name);
   }

   @Override
   public Object getValue(final String name) {
      // Older Value-named alias with the same result as getAttribute.
      return getAttribute(name);
   }

   @Override
   public Enumeration<String> getAttributeNames() {
      return doGetAttributeNames();
   }

   /**
    * Wraps an iterator over the live key set. ConcurrentHashMap iterators are weakly consistent:
    * they never throw ConcurrentModificationException, and they may or may not show attributes
    * added or removed after the iterator was made. Each call creates a new iterator, so every
    * returned enumeration can be walked only once.
    */
   private Enumeration<String> doGetAttributeNames() {
      final Set<String> attrNames = this._attributes.keySet();
      final Iterator<String> iter = attrNames.iterator();
      return new Enumeration<String>() {

         @Override
         public boolean hasMoreElements() {
            // Answers from the shared iterator, so once it reports false the enumeration stays
            // exhausted.
            return iter.hasNext();
         }

         @Override
         public String nextElement() {
            // Past the last name, the iterator throws NoSuchElementException, and that exception
            // reaches the caller.
            return iter.next();
         }
      };
   }

   @Override
   public String[] getValueNames() {
      // Takes a fresh enumeration so that this copy does not use up one the caller holds.
      final Enumeration<String> en = doGetAttributeNames();
      // With no attributes, a zero-length array is returned instead of null.
      if (!en.hasMoreElements()) {
         return new String[0];
      }
      final List<String> list = new ArrayList<String>();
      // Copies the names in the map's iteration order, not insertion order. For example, setting
      // "b" and then "a" may give either ["a", "b"] or ["b", "a"]. Names changed during the copy
      // may or may not appear.
      while (en.hasMoreElements()) {
         list.add(en.nextElement());
      }
      // Passing an array already sized to the list lets toArray fill it directly rather than
      // allocate a second one.
      return list.toArray(new String[list.size()]);
   }

   @Override
   public void setAttribute(final String name, final Object value) {
      // A second put with the same name replaces the earlier value. No binding or attribute
      // listener is told about the change.
      this._attributes.put(name, value);
   }

   @Override
   public void putValue(final String name, final Object value) {
      // Older alias that goes through setAttribute, so the same null rules apply.
      setAttribute(name, value);
   }

   @Override
   public void removeAttribute(final String name) {
      // Removing a name that is not present has no effect and raises no error.
      this._attributes.remove(name);
   }

   @Override
   public void removeValue(final String name) {
      // Older alias that goes through removeAttribute.
      removeAttribute(name);
   }

   /**
    * Leaves the ID and every attribute in place, so getAttribute and setAttribute keep working
    * after this call.
    */
   @Override
   public void invalidate() {
   }

   @Override
   public ServletContext getServletContext() {
      // Returns the single static context, so code comparing contexts from two sessions always
      // finds them identical.
      return _servletContext;
   }

   @Override
   public long getCreationTime() {
      // Creation time is not recorded anywhere, so this call always throws.
      throw new UnsupportedOperationException(UNSUPPORTED_HTTP_SESSION_OPERATION);
   }

   @Override
   public long getLastAccessedTime() {
      // Access time is never recorded, so this call always throws.
      throw new UnsupportedOperationException(UNSUPPORTED_HTTP_SESSION_OPERATION);
   }

   @Override
   public void setMaxInactiveInterval(final int interval) {
      // No timeout exists, so both setting and reading the inactive interval throw.
      throw new UnsupportedOperationException(UNSUPPORTED_HTTP_SESSION_OPERATION);
   }

   @Override
   public int getMaxInactiveInterval() {
      throw new UnsupportedOperationException(UNSUPPORTED_HTTP_SESSION_OPERATION);
   }

   @Override
   public HttpSessionContext getSessionContext() {
      // The session keeps no container context, so this call throws along with isNew below.
      throw new UnsupportedOperationException(UNSUPPORTED_HTTP_SESSION_OPERATION);
   }

   @Override
   public boolean isNew() {
      throw new UnsupportedOperationException(UNSUPPORTED_HTTP_SESSION_OPERATION);
   }

   /**
    * Minimal ServletContext for these sessions. Only the name and the context path return values;
    * every other method throws UnsupportedOperationException with the shared message.
    */
   static class DsServletContext implements ServletContext {

      private static final String UNSUPPORTED_SERVLET_CONTEXT_OPERATION =
         "Unsupported CIS DS servlet context operation";

      @Override
      public String getServletContextName() {
         // A fixed name, returned no matter where the code is deployed.
         return "CIS Data Service";
      }

      @Override
      public String getContextPath() {
         // A constant path, returned as written with no leading slash.
         return "ds/sdk";
      }

      @Override
      public ServletContext getContext(String uripath) {
         // From here to the end of the class, each method throws at once and uses none of its
         // arguments.
         throw new UnsupportedOperationException(UNSUPPORTED_SERVLET_CONTEXT_OPERATION);
      }

      @Override
      public int getMajorVersion() {
         throw new UnsupportedOperationException(UNSUPPORTED_SERVLET_CONTEXT_OPERATION);
      }

      @Override
      public int getMinorVersion() {
         throw new UnsupportedOperationException(UNSUPPORTED_SERVLET_CONTEXT_OPERATION);
      }

      @Override
      public String getMimeType(String file) {
         throw new UnsupportedOperationException(UNSUPPORTED_SERVLET_CONTEXT_OPERATION);
      }

      @Override
      public Set<String> getResourcePaths(String path) {
         throw new UnsupportedOperationException(UNSUPPORTED_SERVLET_CONTEXT_OPERATION);
      }

      @Override
      public URL getResource(String path) throws MalformedURLException {
         throw new UnsupportedOperationException(UNSUPPORTED_SERVLET_CONTEXT_OPERATION);
      }

      @Override
      public InputStream getResourceAsStream(String path) {
         throw new UnsupportedOperationException(UNSUPPORTED_SERVLET_CONTEXT_OPERATION);
      }

      @Override
      public RequestDispatcher getRequestDispatcher(String path) {
         throw new UnsupportedOperationException(UNSUPPORTED_SERVLET_CONTEXT_OPERATION);
      }

      @Override
      public RequestDispatcher getNamedDispatcher(String name) {
         throw new UnsupportedOperationException(UNSUPPORTED_SERVLET_CONTEXT_OPERATION);
      }

      @Override
      public Servlet getServlet(String name) throws ServletException {
         throw new UnsupportedOperationException(UNSUPPORTED_SERVLET_CONTEXT_OPERATION);
      }

      @Override
      public Enumeration<Servlet> getServlets() {
         throw new UnsupportedOperationException(UNSUPPORTED_SERVLET_CONTEXT_OPERATION);
      }

      @Override
      public Enumeration<String> getServletNames() {
         throw new UnsupportedOperationException(UNSUPPORTED_SERVLET_CONTEXT_OPERATION);
      }

      @Override
      public void log(String msg) {
         // All three log overloads throw too, so code that logs through getServletContext() gets
         // UnsupportedOperationException instead of output.
         throw new UnsupportedOperationException(UNSUPPORTED_SERVLET_CONTEXT_OPERATION);
      }

      @Override
      public void log(Exception exception, String msg) {
         throw new UnsupportedOperationException(UNSUPPORTED_SERVLET_CONTEXT_OPERATION);
      }

      @Override
      public void log(String message, Throwable throwable) {
         throw new UnsupportedOperationException(UNSUPPORTED_SERVLET_CONTEXT_OPERATION);
      }

      @Override
      public String getRealPath(String path) {
         throw new UnsupportedOperationException(UNSUPPORTED_SERVLET_CONTEXT_OPERATION);
      }

      @Override
      public String getServerInfo() {
         throw new UnsupportedOperationException(UNSUPPORTED_SERVLET_CONTEXT_OPERATION);
      }

      @Override
      public String getInitParameter(String name) {
         // No init parameters are held, so reading them throws, and so does setInitParameter
         // further down.
         throw new UnsupportedOperationException(UNSUPPORTED_SERVLET_CONTEXT_OPERATION);
      }

      @Override
      public Enumeration<String> getInitParameterNames() {
         throw new UnsupportedOperationException(UNSUPPORTED_SERVLET_CONTEXT_OPERATION);
      }

      @Override
      public Object getAttribute(String name) {
         // Context attributes are unsupported here, unlike the session attributes kept in each
         // DsHttpSession's map.
         throw new UnsupportedOperationException(UNSUPPORTED_SERVLET_CONTEXT_OPERATION);
      }

      @Override
      public Enumeration<String> getAttributeNames() {
         throw new UnsupportedOperationException(UNSUPPORTED_SERVLET_CONTEXT_OPERATION);
      }

      @Override
      public void setAttribute(String name, Object object) {
         throw new UnsupportedOperationException(UNSUPPORTED_SERVLET_CONTEXT_OPERATION);
      }

      @Override
      public void removeAttribute(String name) {
         throw new UnsupportedOperationException(UNSUPPORTED_SERVLET_CONTEXT_OPERATION);
      }

      @Override
      public void declareRoles(String... roleNames) {
         throw new UnsupportedOperationException(UNSUPPORTED_SERVLET_CONTEXT_OPERATION);
      }

      @Override
      public String getVirtualServerName() {
         throw new UnsupportedOperationException(UNSUPPORTED_SERVLET_CONTEXT_OPERATION);
      }

      @Override
      public FilterRegistration.Dynamic addFilter(String filterName, String className) {
         // Filters, listeners and servlets can't be registered; every add and create overload
         // below throws.
         throw new UnsupportedOperationException(UNSUPPORTED_SERVLET_CONTEXT_OPERATION);
      }

      @Override
      public FilterRegistration.Dynamic addFilter(String filterName, Filter filter) {
         throw new UnsupportedOperationException(UNSUPPORTED_SERVLET_CONTEXT_OPERATION);
      }

      @Override
      public FilterRegistration.Dynamic addFilter(String filterName, Class<? extends Filter> filterClass) {
         throw new UnsupportedOperationException(UNSUPPORTED_SERVLET_CONTEXT_OPERATION);
      }

      @Override
      public void addListener(String className) {
         throw new UnsupportedOperationException(UNSUPPORTED_SERVLET_CONTEXT_OPERATION);
      }

      @Override
      public <T extends EventListener> void addListener(T listener) {
         throw new UnsupportedOperationException(UNSUPPORTED_SERVLET_CONTEXT_OPERATION);
      }

      @Override
      public void addListener(Class<? extends EventListener> listenerClass) {
         throw new UnsupportedOperationException(UNSUPPORTED_SERVLET_CONTEXT_OPERATION);
      }

      @Override
      public ServletRegistration.Dynamic addServlet(String servletName, String className) {
         throw new UnsupportedOperationException(UNSUPPORTED_SERVLET_CONTEXT_OPERATION);
      }

      @Override
      public ServletRegistration.Dynamic addServlet(String servletName, Servlet servlet) {
         throw new UnsupportedOperationException(UNSUPPORTED_SERVLET_CONTEXT_OPERATION);
      }

      @Override
      public ServletRegistration.Dynamic addServlet(String servletName,
                                                    Class<? extends Servlet> servletClass) {
         throw new UnsupportedOperationException(UNSUPPORTED_SERVLET_CONTEXT_OPERATION);
      }

      @Override
      public <T extends Filter> T createFilter(Class<T> filterClass) throws ServletException {
         throw new UnsupportedOperationException(UNSUPPORTED_SERVLET_CONTEXT_OPERATION);
      }

      @Override
      public <T extends EventListener> T createListener(Class<T> listenerClass) throws ServletException {
         throw new UnsupportedOperationException(UNSUPPORTED_SERVLET_CONTEXT_OPERATION);
      }

      @Override
      public <T extends Servlet> T createServlet(Class<T> servletClass) throws ServletException {
         throw new UnsupportedOperationException(UNSUPPORTED_SERVLET_CONTEXT_OPERATION);
      }

      @Override
      public ClassLoader getClassLoader() {
         throw new UnsupportedOperationException(UNSUPPORTED_SERVLET_CONTEXT_OPERATION);
      }

      @Override
      public Set<SessionTrackingMode> getDefaultSessionTrackingModes() {
         // Session tracking modes can't be read or set; both the getters and the setter throw.
         throw new UnsupportedOperationException(UNSUPPORTED_SERVLET_CONTEXT_OPERATION);
      }

      @Override
      public int getEffectiveMajorVersion() {
         throw new UnsupportedOperationException(UNSUPPORTED_SERVLET_CONTEXT_OPERATION);
      }

      @Override
      public int getEffectiveMinorVersion() {
         throw new UnsupportedOperationException(UNSUPPORTED_SERVLET_CONTEXT_OPERATION);
      }

      @Override
      public Set<SessionTrackingMode> getEffectiveSessionTrackingModes() {
         throw new UnsupportedOperationException(UNSUPPORTED_SERVLET_CONTEXT_OPERATION);
      }

      @Override
      public FilterRegistration getFilterRegistration(String filterName) {
         throw new UnsupportedOperationException(UNSUPPORTED_SERVLET_CONTEXT_OPERATION);
      }

      @Override
      public Map<String, ? extends FilterRegistration> getFilterRegistrations() {
         throw new UnsupportedOperationException(UNSUPPORTED_SERVLET_CONTEXT_OPERATION);
      }

      @Override
      public JspConfigDescriptor getJspConfigDescriptor() {
         throw new UnsupportedOperationException(UNSUPPORTED_SERVLET_CONTEXT_OPERATION);
      }

      @Override
      public ServletRegistration getServletRegistration(String servletName) {
         throw new UnsupportedOperationException(UNSUPPORTED_SERVLET_CONTEXT_OPERATION);
      }

      @Override
      public Map<String, ? extends ServletRegistration> getServletRegistrations() {
         throw new UnsupportedOperationException(UNSUPPORTED_SERVLET_CONTEXT_OPERATION);
      }

      @Override
      public SessionCookieConfig getSessionCookieConfig() {
         // There is no cookie configuration, so asking for one throws rather than returning null.
         throw new UnsupportedOperationException(UNSUPPORTED_SERVLET_CONTEXT_OPERATION);
      }

      @Override
      public boolean setInitParameter(String name, String value) {
         throw new UnsupportedOperationException(UNSUPPORTED_SERVLET_CONTEXT_OPERATION);
      }

      @Override
      public void setSessionTrackingModes(Set<SessionTrackingMode> sessionTrackingModes) {
         throw new UnsupportedOperationException(UNSUPPORTED_SERVLET_CONTEXT_OPERATION);
      }
   }
}
