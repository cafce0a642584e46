// Stand-in for the licence vendor's verifier SDK (the vendor "vendor_gdc" that HomeActivity's LicenseHelper.init names),
// which can't be had: it accepts no key, and nothing here reads or decodes the key.
package license;

public final class LicenseVerifier {
    private LicenseVerifier() {
    }

    public static boolean verify(String vendor, String key) {
        return false;
    }
}
