// Stand-in for Google Mobile Ads' FullScreenContentCallback (a = onAdDismissedFullScreenContent).
package t4;

public abstract class l_2 {
    public void a() {
    }
}
