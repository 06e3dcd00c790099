// Stand-in for ML Kit's DownloadConditions (the name its caller uses); a_2 is its Builder (a builds).
package c.c.e.a.b;

public class b_2 {
    public static class a_2 {
        public b_2 a() {
            return new b_2();
        }
    }
}
