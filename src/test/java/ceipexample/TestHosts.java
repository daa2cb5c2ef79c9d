package ceipexample;

import com.vmware.ph.ceip.authentication.DsHttpServletRequest;
import com.vmware.ph.ceip.authentication.DsHttpSession;
import com.vmware.sso.tokenmgmt.SsoDomain;
import com.vmware.vim.binding.lookup.ServiceRegistration.Attribute;
import com.vmware.vim.binding.lookup.ServiceRegistration.Endpoint;
import com.vmware.vim.binding.lookup.ServiceRegistration.Info;
import com.vmware.vim.binding.lookup.ServiceRegistration.ServiceType;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vise.util.session.SessionUtil;
import com.vmware.vise.vim.commons.sso.AuthSessionUtil;

import java.time.Instant;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Creates hosts as the example does, each with its own stand-in servers, on the example's data.
 */
public final class TestHosts {

   public static final String AUDIT_RECORDS = "example/appdata/audit-records.json";
   private static final AtomicInteger _hostCount = new AtomicInteger();

   static {
      System.setProperty("client.appDataFolder", "example/appdata");
      System.setProperty("vecs.storeFolder", "target/test-vecs");
      System.setProperty("analytics.auditRecordsFile", AUDIT_RECORDS);
   }

   private TestHosts() {
   }

   /**
    * A host created while the given system properties are set (name, value, name, value...).
    */
   public static CeipHost newHost(String... settings) throws Exception {
      for (int i = 0; i < settings.length; i += 2) {
         System.setProperty(settings[i], settings[i + 1]);
      }
      try {
         return new CeipHost("host" + _hostCount.incrementAndGet() + ".test");
      } finally {
         for (int i = 0; i < settings.length; i += 2) {
            System.clearProperty(settings[i]);
         }
      }
   }

   /**
    * A vCenter registration on the node, in the SSO domain named by the attributes.
    */
   public static Info vcInfo(String nodeId, String url, Attribute... attributes) {
      return new Info("vc-" + url, nodeId, new ServiceType("com.vmware.cis", "vcenterserver"),
            new Endpoint[] { CeipHost.endpoint("com.vmware.vim", url) },
            attributes);
   }

   /**
    * Binds a session that holds an SSO token but not its private key.
    */
   public static DsHttpSession bindSessionWithoutKey() {
      DsHttpSession session = new DsHttpSession("no-key");
      AuthSessionUtil.setSsoToken(SsoDomain.getLocal(), SsoDomain.getLocal(),
            new SamlToken("CN=someone", Instant.now().plusSeconds(60), false), session);
      SessionUtil.setHttpRequest(new DsHttpServletRequest(session));
      return session;
   }
}
