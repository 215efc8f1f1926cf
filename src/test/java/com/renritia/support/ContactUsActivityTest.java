/*
 * Checks the contact screen for the location stored on the app. The screen shows the service
 * address and phone number, opens the map, a new ticket and the settings screen, and places a call
 * only once CALL_PHONE is granted. Without the permission, the phone button requests it, and
 * onRequestPermissionsResult then either shows a toast or dials. With the permission already
 * granted, the button dials at once.
 */
package com.renritia.support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.renritia.AppTest;
import com.renritia.R;
import com.renritia.data.LocationItem;
import com.renritia.settings.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ContactUsActivityTest extends AppTest {

    private ContactUsActivity contact;
    private LocationItem location;

    @Before
    public void openContact() {
        location = app.getLocationList().get(1);
        app.setLocationItem(location);
        // The location is stored before setupActivity, so the fields filled during creation match
        // it.
        contact = Robolectric.setupActivity(ContactUsActivity.class);
    }

    @Test
    public void showsTheServiceCentreAndItsMap() {
        assertEquals(location.getServiceAddr(), ((TextView) contact.findViewById(R.id.contact_address_adr)).getText().toString());
        assertEquals(location.getPhoneNo(), ((TextView) contact.findViewById(R.id.contact_phone_no)).getText().toString());

        click(contact.findViewById(R.id.contact_address_button));
        Intent map = nextStarted();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The map intent's data is the location's geo coordinate string exactly as stored, with
        // nothing added.
        assertEquals(location.getGeoCoords(), map.getDataString());

        click(contact.findViewById(R.id.contact_ticket_button));
        assertEquals(NewTicketActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(contact.findViewById(R.id.contact_change_location));
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void callAsksForThePermissionFirst() {
        click(contact.findViewById(R.id.contact_phone_button));
        // Robolectric records a permission request as a started intent with this action, which is
        // why nextStarted returns it.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted().getAction());
        assertArrayEquals(new String[] {Manifest.permission.CALL_PHONE},
                shadowOf(contact).getLastRequestedPermission().requestedPermissions);

        String[] permissions = {Manifest.permission.CALL_PHONE};
        // A denial shows the permission_required toast and starts nothing. A later grant for the
        // same request dials tel: followed by the location's phone number.
        contact.onRequestPermissionsResult(1, permissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(text(R.string.permission_required), toast());
        assertNull(nextStarted());

        contact.onRequestPermissionsResult(1, permissions, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + location.getPhoneNo(), call.getDataString());
    }

    @Test
    public void callWithThePermissionDials() {
        // Granting the permission up front through the application shadow makes the click dial
        // directly, with no request in between.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        click(contact.findViewById(R.id.contact_phone_button));
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + location.getPhoneNo(), call.getDataString());
    }
}
