// Stands in for Firebase's OptionalProvider: a provider whose delegate (b) arrives later, starting as the
// sentinel d, and the handler (a) to tell when it does.
package I3;

public class s_2 implements k4.b_2 {
    public interface Handler { void f(k4.b_2 provider); }

    public static final k4.b_2 d = () -> null;
    public Handler a;
    public volatile k4.b_2 b = d;

    public s_2(Handler handler) { a = handler; }

    @Override public Object get() { return b.get(); }
}
