/*
 * Turns the command-line words into a checked list of calls, opens one user session on a CeipHost,
 * and then runs the calls one after another, printing each as "call: result". parse accepts only
 * known call names and checks the argument of the three calls that take one. run splits each call
 * back into a name and an argument and sends it to the matching host service. sync counts how many
 * synchronizer runs happen while it sleeps. If the input is wrong, the usage text is printed and
 * the process exits with status 2. The session is closed in a finally block, so it ends even when
 * a call throws.
 */
package ceipexample;

import com.vmware.vise.util.session.SessionUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Runs the calls named on the command line, in order, in one process, and prints each result.
 * Each call runs in the web client user's session, as a request of the host would.
 */
public final class CeipExample {

   /**
    * The alternatives here must stay in step with the names accepted by parse and handled by run;
    * only consent-set, schedule-set and sync take an argument.
    */
   static final String USAGE = "usage: run (consent | consent-set true|false | authorized | active | audit"
         + " | schedule | schedule-set VALUE | ceip-enabled | sync MILLIS | cis-context | vim-context)...";

   private CeipExample() {
   }

   public static void main(String[] args) throws Exception {
      // parse returns null for any unknown word, missing argument or bad argument, and also for no
      // words at all; System.exit then stops the process before a host is built.
      List<String> calls = parse(args);
      if (calls == null) {
         System.err.println(USAGE);
         System.exit(2);
      }
      CeipHost host = new CeipHost("localhost");
      HttpServletRequest userRequest = host.openUserSession("ceip-example-user");
      try {
         for (String call : calls) {
            // The user's request is bound again before every call, so each call starts with this
            // session on the thread, whatever the previous call left there.
            SessionUtil.setHttpRequest(userRequest);
            // The result is joined into the string, so a null result prints as "null".
            System.out.println(call + ": " + run(host, call));
         }
      } finally {
         // The session is closed even when a call throws; the exception still leaves main after
         // this.
         host.sessionSimulator.close(userRequest);
      }
   }

   /**
    * @return each call with its argument, or null when the input is wrong.
    */
   static List<String> parse(String[] args) {
      List<String> calls = new ArrayList<>();
      for (int i = 0; i < args.length; i++) {
         String call = args[i];
         // These three calls take the next word as their argument.
         if (Arrays.asList("consent-set", "schedule-set", "sync").contains(call)) {
            if (i + 1 == args.length) {
               return null;
            }
            // The pre-increment consumes the argument, so the loop does not read it as a call
            // name.
            String argument = args[++i];
            // consent-set accepts only the exact words true and false, and sync accepts only 1 to
            // 9 digits, so "sync 100" passes, while "sync -5" and the 10-digit "sync 1000000000"
            // return null; schedule-set takes any word.
            if ((call.equals("consent-set") && !argument.matches("true|false"))
                  || (call.equals("sync") && !argument.matches("\\d{1,9}"))) {
               return null;
            }
            // The name and the argument are joined with one space, and run splits them again at
            // the first space.
            calls.add(call + " " + argument);
         } else if (Arrays.asList("consent", "authorized", "active", "audit", "schedule", "ceip-enabled",
               "cis-context", "vim-context").contains(call)) {
            calls.add(call);
         } else {
            return null;
         }
      }
      return calls.isEmpty() ? null : calls;
   }

   static Object run(CeipHost host, String call) throws Exception {
      // The split limit of 2 keeps an argument that contains spaces whole: "schedule-set 0 3 * *
      // *" gives ["schedule-set", "0 3 * * *"].
      String[] parts = call.split(" ", 2);
      switch (parts[0]) {
      case "consent":
         return host.ceipService.isCollectionEnabled();
      case "consent-set":
         host.ceipService.setCollectionEnabled(Boolean.parseBoolean(parts[1]));
         // The consent is read back after the set, so the printed value is the state the service
         // reports, not just the input.
         return host.ceipService.isCollectionEnabled();
      case "authorized":
         return host.ceipService.isUserCeipAuthorized();
      case "active":
         return host.ceipService.isActive();
      case "audit":
         return host.analyticsService.getAuditData();
      case "schedule":
         // The schedule is quoted, so an empty schedule prints as "" instead of nothing.
         return "\"" + host.scheduleConfiguration.getSchedule() + "\"";
      case "schedule-set":
         host.scheduleConfiguration.setSchedule(parts[1]);
         return "\"" + parts[1] + "\"";
      case "ceip-enabled":
         return host.ceipConfigProvider.isCeipEnabled();
      case "sync":
         return sync(host, Long.parseLong(parts[1]));
      case "cis-context":
         return host.cisContextProvider.getCisContext();
      // Since parse lets through only the listed names, vim-context is the only call that reaches
      // the default branch.
      default:
         return host.vimContextProvider.getVimContext();
      }
   }

   /**
    * Returns the growth of the back end's sync count while the synchronizer runs for the given
    * number of milliseconds. How many syncs fit in that time depends on the configured sync
    * period.
    */
   private static String sync(CeipHost host, long millis) throws InterruptedException {
      int before = host.ceipApiProvider.getSyncCount();
      host.ceipSynchronizer.start();
      Thread.sleep(millis);
      host.ceipSynchronizer.stop();
      return (host.ceipApiProvider.getSyncCount() - before) + " syncs";
   }
}
