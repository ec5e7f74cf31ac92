package net.renrira.secmail.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class AddressTest {

    @Test
    public void parsesTypedAndHeaderLists() {
        Address[] addresses = Address.parse("\"Doe, John\" <john@example.com>, =?UTF-8?B?5byg5LiJ?= <zhang@example.com>,"
                + " bob@example.com, undisclosed-recipients:;");
        assertEquals(3, addresses.length);
        assertEquals("john@example.com", addresses[0].getAddress());
        assertEquals("Doe, John", addresses[0].getPersonal());
        assertEquals("张三", addresses[1].getPersonal());
        assertEquals("bob@example.com", addresses[2].getAddress());
        assertNull(addresses[2].getPersonal());
        assertEquals(0, Address.parse(null).length);
        assertEquals(0, Address.parse("  ").length);

        Address fromContact = new Address("李四 <li@example.com>", null, true);
        assertEquals("li@example.com", fromContact.getAddress());
        assertEquals("李四", fromContact.getPersonal());
        assertEquals("not an address", new Address("not an address", "x", false).getAddress());
    }

    @Test
    public void packedListsReadBackWithUnpackAndParse() {
        Address[] addresses = {
                new Address("a@example.com", "Doe, \"JD\" \\ Jr."),
                new Address("b@example.com", "王 五"),
                new Address("c@example.com", null),
        };
        String packed = Address.pack(addresses);
        for (Address[] back : new Address[][] { Address.unpack(packed), Address.parse(packed) }) {
            assertEquals(addresses.length, back.length);
            for (int i = 0; i < addresses.length; i++) {
                assertEquals(addresses[i].getAddress(), back[i].getAddress());
                assertEquals(addresses[i].getPersonal(), back[i].getPersonal());
            }
        }
        assertEquals("Doe, \"JD\" \\ Jr., 王 五, c@example.com", Address.toDisplayText(addresses, null).toString());

        Map<Address, String> byAddress = new HashMap<Address, String>();
        byAddress.put(addresses[0], "first");
        assertEquals("first", byAddress.get(new Address("A@Example.com", "other")));
    }
}
