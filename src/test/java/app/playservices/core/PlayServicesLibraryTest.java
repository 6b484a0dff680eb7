/*
 * Exercises Play services support code under Robolectric: parcel round trips for several
 * Parcelable types, an error dialog fragment, lookup of the services package's resources, a
 * telemetry client talking to a local Binder, and the data-collection default. roundTrip serves
 * the parcel test; the other tests set up Android state through Robolectric shadows before calling
 * the code.
 */
package app.playservices.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import app.analytics.UserAttributeParcel;
import app.play.common.ScopeCreator;
import app.play.common.StatusCreator;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.MethodInvocation;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;
import com.google.android.gms.dynamic.ObjectWrapper;

import datacollection.DataCollectionConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import telemetry.TelemetryClientBuilder;
import telemetry.TelemetryService;
import telemetry.TelemetryServiceProxy;

@RunWith(RobolectricTestRunner.class)
public class PlayServicesLibraryTest {
    final Context app = RuntimeEnvironment.getApplication();

    /**
     * Writes the value into a fresh Parcel and reads it back with the given creator.
     */
    static Object roundTrip(Parcelable value, Parcelable.Creator creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Writing leaves the position at the end; without rewinding to 0 the creator would read
        // past the written data.
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    @Test
    public void parcelsComeBackAsWritten() {
        Feature feature = (Feature) roundTrip(new Feature("calls", 7, -1), Feature.CREATOR);
        assertEquals("calls", feature.getName());
        assertEquals(7, feature.getVersion());

        ServiceRequest request = (ServiceRequest) roundTrip(new ServiceRequest("door", true, false,
                ObjectWrapper.wrap(app).asBinder(), false, true), ServiceRequest.CREATOR);
        assertEquals("door", request.name);
        assertTrue(request.booleanOne && !request.booleanTwo && !request.booleanThree && request.booleanFour);
        // The wrapped binder stays in this process, so unwrapping it after the round trip must
        // give back the same Context instance.
        assertSame(app, request.contextHolder);

        ResultInfo info = (ResultInfo) roundTrip(new ResultInfo(true, "cert", 2, 7), ResultInfo.CREATOR);
        assertTrue(info.isAllowed());
        assertEquals("cert", info.getLabel());
        // The getters do not echo the constructor's 2 and 7; the test pins the codes they yield, 3
        // and 1.
        assertEquals(3, info.getTypeCode());
        assertEquals(1, info.getLevelCode());

        PendingIntent resolution = PendingIntent.getActivity(app, 0, new Intent("fix"), PendingIntent.FLAG_IMMUTABLE);
        Status plain = new Status(8, "busy", resolution);
        assertEquals(plain, roundTrip(plain, new StatusCreator()));
        // A Status built from a ConnectionResult must likewise equal its parceled copy.
        Status failed = new Status(new ConnectionResult(4, resolution), "sign in", 17);
        assertEquals(failed, roundTrip(failed, new StatusCreator()));
        assertEquals(new Scope("email"), roundTrip(new Scope("email"), new ScopeCreator()));

        UserAttributeParcel attribute = (UserAttributeParcel) roundTrip(
                new UserAttributeParcel(1, "_ltv", 5L, null, 2.5f, null, "app", null), UserAttributeParcel.CREATOR);
        assertEquals("_ltv", attribute.name);
        assertEquals(5L, attribute.timestamp);
        // 2.5f widens to the double 2.5 exactly, so a zero tolerance is enough.
        assertEquals(2.5, attribute.doubleValue, 0);
        assertEquals("app", attribute.origin);
    }

    @Test
    public void errorDialogFragmentShowsItsDialogAndPassesOnCancel() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        List<Object> cancelled = new ArrayList<>();
        Dialog dialog = new AlertDialog.Builder(activity).setMessage("Update needed").create();
        ErrorDialogFragment.newInstance(dialog, cancelled::add).show(activity.getFragmentManager(), "error");
        // show only commits a transaction; executing it now makes the fragment show its dialog
        // before the checks.
        activity.getFragmentManager().executePendingTransactions();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(dialog.isShowing());
        dialog.cancel();
        // Dialog.cancel delivers the cancel through a message, so the main looper must run before
        // the listener has fired.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(dialog), cancelled);
    }

    @Test
    public void remoteResourcesAnswerOnceTheServicesPackageIsThere() {
        // Until a package named com.google.android.gms is installed there are no remote resources
        // to return.
        assertNull(ResourcesHelper.getResources(app));
        PackageInfo services = new PackageInfo();
        services.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(services);
        assertNotNull(ResourcesHelper.getResources(app));
    }

    @Test
    public void telemetryRecordReachesTheServiceBinder() throws Exception {
        List<TelemetryData> received = new ArrayList<>();
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // The fake service rejects a call without the expected interface token, reads the
                // leading 1 that marks a present parcelable for code 1, and answers true for every
                // code.
                data.enforceInterface("com.google.android.gms.common.internal.service.IClientTelemetryService");
                if (code == 1 && data.readInt() == 1) received.add(TelemetryData.CREATOR.createFromParcel(data));
                return true;
            }
        };
        ConnectionCallbacks callbacks = new ConnectionCallbacks() {
            public void onConnected(Bundle hint) { }
            public void onConnectionSuspended(int cause) { }
        };
        TelemetryService client = (TelemetryService) new TelemetryClientBuilder().buildClient(app, Looper.getMainLooper(),
                ClientSettings.createDefault(app), TelemetryLoggingOptions.builder().build(), callbacks, result -> { });
        MethodInvocation call = new MethodInvocation(1, 0, 0, 10L, 20L, null, null, 0);
        ((TelemetryServiceProxy) client.createServiceInterface(remote))
                .log(new TelemetryData(42, Collections.singletonList(call)));
        // With a local Binder the transaction runs straight through onTransact, so the record is
        // already in received here, carrying the 42 and the single invocation passed to log.
        assertEquals(42, received.get(0).zaa());
        assertEquals(1, received.get(0).zab().size());
    }

    @Test
    public void dataCollectionPrefersStoredValueThenManifestThenOn() throws Exception {
        // With no stored value and no manifest entry the setting defaults to enabled.
        assertTrue(new DataCollectionConfig(app, "k", null).isEnabled());

        Bundle metaData = new Bundle();
        metaData.putBoolean("firebase_data_collection_default_enabled", false);
        // The manifest default is set by replacing the application's meta-data in the shadow
        // package manager.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        DataCollectionConfig fromManifest = new DataCollectionConfig(app, "k", null);
        assertFalse(fromManifest.isEnabled());

        // commit writes synchronously, so the next instance reads the stored true, which overrides
        // the manifest's false.
        fromManifest.preferences.edit().putBoolean("firebase_data_collection_default_enabled", true).commit();
        assertTrue(new DataCollectionConfig(app, "k", null).isEnabled());
    }
}
