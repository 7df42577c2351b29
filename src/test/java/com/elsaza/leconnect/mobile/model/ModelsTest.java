/*
 * Checks the model classes the screens hand each other. Accounts, chat rooms and messages are
 * compared with equals, and values are sent through an Android Parcel and read back. The unparcel
 * helper writes a value, rewinds the parcel and rebuilds the value with the class's CREATOR.
 */
package com.elsaza.leconnect.mobile.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** What the screens hand each other: accounts, rooms and messages compared and passed in a Parcel. */
@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

    @Test
    public void equalsTellsDistinctAccountsRoomsAndMessagesApart() {
        AccountInfo ann = new AccountInfo("ann", "Ann", 1, true);
        // The test requires accounts to be equal by login id alone; a different name, number and
        // flag still compare equal.
        assertEquals(ann, new AccountInfo("ann", "Ann Lee", 2, false));
        assertNotEquals(ann, new AccountInfo("ben", "Ann", 1, true));

        ChatRoomInfo amy = new ChatRoomInfo("P1001", "1", "instructor", 5L, "hi", 0);
        // Rooms with the same profile id, "1" and "instructor" are equal even though their time,
        // text and count differ.
        assertEquals(amy, new ChatRoomInfo("P1001", "1", "instructor", 9L, "bye", 2));
        assertNotEquals(amy, new ChatRoomInfo("P1003", "1", "instructor", 5L, "hi", 0));

        ChatMessage hello = new ChatMessage("hello", "1", "", "P1001", 1, 100L, 1);
        assertEquals(hello, new ChatMessage("hello", "1", "", "P1001", 1, 100L, 1));
        assertNotEquals(hello, new ChatMessage("hello", "1", "", "P1003", 1, 100L, 1));
        // Two messages built with the short constructor differ when only their first argument (1
        // against 2) differs.
        assertNotEquals(new ChatMessage(1, "hi", "1", "P1001", 1), new ChatMessage(2, "hi", "1", "P1001", 1));
    }

    @Test
    public void aParcelKeepsEveryFieldThatIsSet() {
        AccountInfo account = new AccountInfo("ann", "Ann", 3, true);
        account.setCurrentPassword("$2a$10$hash");
        account.setPassword("newpass");
        account.setStatus(1);
        AccountInfo back = unparcel(account, AccountInfo.CREATOR);
        // All six values are joined into one string, so a single assertion shows every value that
        // came back, the password hash and the new password included.
        assertEquals("ann Ann $2a$10$hash newpass 1 3", back.getLoginId() + " " + back.getName() + " "
                + back.getCurrentPassword() + " " + back.getPassword() + " " + back.getStatus() + " " + back.getRemovable());
        // The fourth constructor argument comes back as isSelected(). Ben's false is checked too,
        // so that a flag that is always true would fail.
        assertTrue(back.isSelected());
        assertFalse(unparcel(new AccountInfo("ben", "Ben", 1, false), AccountInfo.CREATOR).isSelected());

        // The int 42 given to the constructor comes back as the long message id 42.
        assertEquals(42L, unparcel(new ChatMessage(42, "hi", "1", "P1001", 1), ChatMessage.CREATOR).getMessageId());
    }

    private static <T extends Parcelable> T unparcel(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data, so it is rewound first; otherwise
        // the creator would read past what was written.
        parcel.setDataPosition(0);
        T back = creator.createFromParcel(parcel);
        // The parcel is recycled only after the value has been read from it.
        parcel.recycle();
        return back;
    }
}
