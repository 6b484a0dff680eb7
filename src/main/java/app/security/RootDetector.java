/*
 * Decides whether the device looks rooted by running every RootBeer check, logging each result and
 * reporting true when any check fires.
 */
package app.security;

import com.scottyab.rootbeer.RootBeer;
import app.support.FeatureFlags;
import app.support.Logger;

import android.content.Context;

public abstract class RootDetector {

    //检查是否是Root设备
    public static boolean isDeviceRooted(Context context) {
        // A new RootBeer is built from the given context on every call, and each check is stored
        // in its own variable before combining, so all eleven run even after one succeeds and the
        // log can show every result.
        RootBeer rootChecker = new RootBeer(context);
        boolean root_management_apps = rootChecker.detectRootManagementApps();
        boolean detectPotentiallyDangerousApps = rootChecker.detectPotentiallyDangerousApps();
        boolean detectRootCloakingApps = rootChecker.detectRootCloakingApps();
        boolean detectTestKeys = rootChecker.detectTestKeys();
        boolean checkForBusyBoxBinary = rootChecker.checkForBusyBoxBinary();
        boolean checkForSuBinary = rootChecker.checkForSuBinary();
        boolean checkSuExists = rootChecker.checkSuExists();
        boolean checkForRWPaths = rootChecker.checkForRWPaths();
        boolean checkForDangerousProps = rootChecker.checkForDangerousProps();
        boolean checkForRootNative = rootChecker.checkForRootNative();
        boolean checkForMagiskBinary = rootChecker.checkForMagiskBinary();
        // The detailed message is built only when FeatureFlags.isEnabled() returns true; otherwise
        // Logger.d still runs but receives an empty string.
        Logger.d("CheckRootUtil",FeatureFlags.isEnabled()?"detectRootManagementApps="+root_management_apps
                +" detectPotentiallyDangerousApps()="+detectPotentiallyDangerousApps
                +" detectRootCloakingApps="+detectRootCloakingApps
                +" detectTestKeys"+detectTestKeys
                +" checkForBusyBoxBinary"+checkForBusyBoxBinary
                +" checkForSuBinary="+checkForSuBinary
                +" checkSuExists="+checkSuExists
                +" checkForRWPaths="+checkForRWPaths
                +" checkForDangerousProps="+checkForDangerousProps
                +" checkForRootNative= "+checkForRootNative
                +" checkForMagiskBinary="+checkForMagiskBinary
                :"");
        // A single positive check is enough to report the device as rooted; the result is false
        // only if all eleven return false.
        return root_management_apps
                || detectPotentiallyDangerousApps
                || detectRootCloakingApps
                || detectTestKeys
                || checkForBusyBoxBinary
                || checkForSuBinary
                || checkSuExists
                || checkForRWPaths
                || checkForDangerousProps
                || checkForRootNative
                || checkForMagiskBinary;
    }


}
