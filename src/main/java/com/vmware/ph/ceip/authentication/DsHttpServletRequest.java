/*
 * Stands in for an HTTP servlet request that has no real client, backed only by a fixed session
 * and an in-memory attribute map. Both getSession overloads return the session given to the
 * constructor. The four attribute methods read and write a map owned by this instance, so
 * attributes are kept apart from the session's own attributes. Every other request method throws
 * UnsupportedOperationException with one shared message, so code handed this object may use only
 * its session and attributes.
 */
package com.vmware.ph.ceip.authentication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.Principal;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.servlet.AsyncContext;
import javax.servlet.DispatcherType;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpUpgradeHandler;
import javax.servlet.http.Part;

/**
 * Adapter of the {@code HttpServletRequest} interface that provides
 * implementations for the following methods:
 * <ul>
 * <li>{@link #getSession()}
 * <li>{@link #getSession(boolean)}
 * <li>{@link #getAttribute(String)}
 * <li>{@link #getAttributeNames()}
 * <li>{@link #setAttribute(String, Object)}
 * <li>{@link #removeAttribute(String)}
 * </ul>
 *
 * All other methods throw an {@link UnsupportedOperationException}.
 */
public class DsHttpServletRequest implements HttpServletRequest {

   /**
    * One message is shared by every unsupported method, so all such failures carry identical text.
    */
   private static final String UNSUPPORTED_OPERATION = "Unsupported operation";
   /**
    * ConcurrentHashMap lets threads set and read attributes without external locking. It rejects
    * null keys and values with NullPointerException, so getAttribute, setAttribute and
    * removeAttribute all throw on a null name, and setAttribute also throws on a null value.
    */
   private final ConcurrentMap<String, Object> _attributes =
         new ConcurrentHashMap<>();
   /**
    * Never null after construction because the constructor rejects null, and both getSession
    * overloads rely on that.
    */
   private final HttpSession _session;

   /**
    * Creates a {@code DsHttpServletRequest} instance.
    *
    * @param session
    *           the session associated with this request.
    * @throws IllegalArgumentException
    *            if the session is {@code null}.
    */
   public DsHttpServletRequest(HttpSession session) {
      // Checking up front makes a missing session fail at construction rather than surfacing later
      // as a null from getSession.
      if (session == null) {
         throw new IllegalArgumentException("The session should not be null");
      }
      _session = session;
   }

   @Override
   public HttpSession getSession(boolean create) {
      // The create flag is ignored. With true or false the same session comes back, and since it
      // is never null, a caller testing for a missing session always finds one.
      return _session;
   }

   @Override
   public HttpSession getSession() {
      return _session;
   }

   @Override
   public Object getAttribute(String name) {
      // Returns null for a name that was never set or has been removed.
      return _attributes.get(name);
   }

   @Override
   public Enumeration<String> getAttributeNames() {
      // The key set is a live view, and its iterator is weakly consistent. Attributes set or
      // removed while the enumeration is walked may or may not appear, and no
      // ConcurrentModificationException is thrown.
      Set<String> attrNames = _attributes.keySet();
      final Iterator<String> iter = attrNames.iterator();
      // Adapts the iterator to the Enumeration type the servlet API returns. Past the end,
      // nextElement throws NoSuchElementException just as the iterator does.
      return new Enumeration<String>() {
         @Override
         public boolean hasMoreElements() {
            return iter.hasNext();
         }

         @Override
         public String nextElement() {
            return iter.next();
         }
      };
   }

   @Override
   public void setAttribute(String name, Object o) {
      // Replaces any earlier value stored under the same name.
      _attributes.put(name, o);
   }

   @Override
   public void removeAttribute(String name) {
      // Removing a name that is absent changes nothing.
      _attributes.remove(name);
   }

   @Override
   public String changeSessionId() {
      // Because changeSessionId also fails, the wrapped session's id cannot be changed through
      // this request.
      throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);
   }

   @Override
   public String getCharacterEncoding() {
      throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);
   }

   @Override
   public void setCharacterEncoding(String env) throws UnsupportedEncodingException {
      throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);
   }

   @Override
   public int getContentLength() {
      // The methods for body length, content type, input stream and reader all throw, because this
      // object holds no request body.
      throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);
   }

   @Override
   public long getContentLengthLong() {
      throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);
   }

   @Override
   public String getContentType() {
      throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);
   }

   @Override
   public ServletInputStream getInputStream() throws IOException {
      throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);
   }

   @Override
   public String getParameter(String name) {
      // Parameter lookups throw rather than return null or an empty result, so code that reads
      // request parameters cannot run against this object.
      throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);
   }

   @Override
   public Enumeration<String> getParameterNames() {
      throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);
   }

   @Override
   public String[] getParameterValues(String name) {
      throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);
   }

   @Override
   public Map<String, String[]> getParameterMap() {
      throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);
   }

   @Override
   public String getProtocol() {
      throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);
   }

   @Override
   public String getScheme() {
      throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);
   }

   @Override
   public String getServerName() {
      // Server, client and locale details are not held here, and each of these getters throws
      // instead of returning a default.
      throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);
   }

   @Override
   public int getServerPort() {
      throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);
   }

   @Override
   public BufferedReader getReader() throws IOException {
      throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);
   }

   @Override
   public String getRemoteAddr() {
      throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);
   }

   @Override
   public String getRemoteHost() {
      throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);
   }

   @Override
   public Locale getLocale() {
      throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);
   }

   @Override
   public Enumeration<Locale> getLocales() {
      throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);
   }

   @Override
   public boolean isSecure() {
      throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);
   }

   @Override
   public RequestDispatcher getRequestDispatcher(String path) {
      throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);
   }

   @Override
   public String getRealPath(String path) {
      throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);
   }

   @Override
   public int getRemotePort() {
      throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);
   }

   @Override
   public String getLocalName() {
      throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);
   }

   @Override
   public String getLocalAddr() {
      throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);
   }

   @Override
   public int getLocalPort() {
      throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);
   }

   @Override
   public String getAuthType() {
      // Auth type, cookies and header getters throw as well, so any code that inspects headers or
      // cookies fails on this request.
      throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);
   }

   @Override
   public Cookie[] getCookies() {
      throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);
   }

   @Override
   public long getDateHeader(String name) {
      throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);
   }

   @Override
   public String getHeader(String name) {
      throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);
   }

   @Override
   public Enumeration<String> getHeaders(String name) {
      throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);
   }

   @Override
   public Enumeration<String> getHeaderNames() {
      throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);
   }

   @Override
   public int getIntHeader(String name) {
      throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);
   }

   @Override
   public String getMethod() {
      throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);
   }

   @Override
   public String getPathInfo() {
      throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);
   }

   @Override
   public String getPathTranslated() {
      throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);
   }

   @Override
   public String getContextPath() {
      throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);
   }

   @Override
   public String getQueryString() {
      throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);
   }

   @Override
   public String getRemoteUser() {
      throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);
   }

   @Override
   public boolean isUserInRole(String role) {
      throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);
   }

   @Override
   public Principal getUserPrincipal() {
      throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);
   }

   @Override
   public String getRequestedSessionId() {
      // Queries about the requested session id throw even though a session exists, because this
      // object records no requested id.
      throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);
   }

   @Override
   public String getRequestURI() {
      throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);
   }

   @Override
   public StringBuffer getRequestURL() {
      throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);
   }

   @Override
   public String getServletPath() {
      throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);
   }

   @Override
   public boolean isRequestedSessionIdValid() {
      throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);
   }

   @Override
   public boolean isRequestedSessionIdFromCookie() {
      throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);
   }

   @Override
   public boolean isRequestedSessionIdFromURL() {
      throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);
   }

   @Override
   public boolean isRequestedSessionIdFromUrl() {
      throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);
   }

   @Override
   public Part getPart(String name) throws IOException, ServletException {
      // The multipart, upgrade and async methods throw, and none of them touch _session or
      // _attributes.
      throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);
   }

   @Override
   public <T extends HttpUpgradeHandler> T upgrade(Class<T> aClass) throws IOException,
         ServletException {
      throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);
   }

   @Override
   public AsyncContext getAsyncContext() {
      throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);
   }

   @Override
   public DispatcherType getDispatcherType() {
      throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);
   }

   @Override
   public ServletContext getServletContext() {
      throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);
   }

   @Override
   public boolean isAsyncStarted() {
      throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);
   }

   @Override
   public boolean isAsyncSupported() {
      throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);
   }

   @Override
   public AsyncContext startAsync() throws IllegalStateException {
      throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);
   }

   @Override
   public AsyncContext startAsync(ServletRequest servletRequest, ServletResponse servletResponse)
         throws IllegalStateException {
      throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);
   }

   @Override
   public boolean authenticate(HttpServletResponse response) throws IOException,
         ServletException {
      // authenticate and login throw, as do getUserPrincipal and getRemoteUser above, so no user
      // identity can be read from or set on the request itself.
      throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);
   }

   @Override
   public Collection<Part> getParts() throws IOException, ServletException {
      throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);
   }

   @Override
   public void login(String username, String password) throws ServletException {
      throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);
   }

   @Override
   public void logout() throws ServletException {
      // logout throws before doing anything, so the wrapped session is left as it was.
      throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);
   }
}
