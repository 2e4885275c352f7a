// Stand-in for the device's package installer (part of the Android host, not of the app): an installed app is
// always signed, so the app's package, as the host adds it before the app starts, gets a signing certificate.
package host;

import android.app.ApplicationPackageManager;
import android.content.pm.PackageParser;
import android.content.pm.Signature;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class SignedInstall extends ShadowApplicationPackageManager {

    @Override
    public void addPackageInternal(PackageParser.Package appPackage) {
        super.addPackageInternal(appPackage);
        getInternalMutablePackageInfo(appPackage.packageName).signatures = new Signature[]{new Signature("3082010a0282010100c0ffee")};
    }
}
