// Stands in for Firebase's LazySet: providers (a) queued until the set of their values (b) is made.
package I3;

import java.util.Set;

public class q_2 {
    public final Set<k4.b_2> a = java.util.concurrent.ConcurrentHashMap.newKeySet();
    public volatile Set<Object> b = null;
}
