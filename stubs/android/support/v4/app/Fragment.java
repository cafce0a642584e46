// Stand-in for the support library's Fragment (android.support.v4.app.Fragment): arouter-compiler 1.5.2 looks this
// type up whenever it reads @Route classes and fails without it. The app itself uses androidx fragments only.
package android.support.v4.app;

public class Fragment {
}
