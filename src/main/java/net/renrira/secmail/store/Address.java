package net.renrira.secmail.store;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jakarta.mail.internet.AddressException;
import jakarta.mail.internet.InternetAddress;

import net.renrira.secmail.helper.ContactsHelper;

/**
 * 一个邮件地址及其显示名. 两个地址相等当且仅当邮件地址相同(不分大小写).
 */
public class Address implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String address;
    private final String personal;

    public Address(String address, String personal) {
        this(address, personal, false);
    }

    /**
     * parse 为 true 时 address 可写成 "名字 &lt;地址&gt;", 取出其中的地址(personal 为空时也取名字);
     * 解析不了就原样保存.
     */
    public Address(String address, String personal, boolean parse) {
        if (parse && address != null) {
            try {
                InternetAddress[] parsed = InternetAddress.parseHeader(address, false);
                if (parsed.length > 0) {
                    address = parsed[0].getAddress();
                    if (personal == null || personal.length() == 0) {
                        personal = parsed[0].getPersonal();
                    }
                }
            } catch (AddressException e) {
                // kept as given
            }
        }
        this.address = address;
        this.personal = (personal == null || personal.length() == 0) ? null : personal;
    }

    public Address(Address other) {
        this(other.address, other.personal);
    }

    public String getAddress() {
        return address;
    }

    public String getPersonal() {
        return personal;
    }

    /**
     * 解析用户输入或邮件头里以逗号分隔的地址列表; null 或空串得到空数组. 组地址(如
     * "undisclosed-recipients:;")和空地址被跳过.
     */
    public static Address[] parse(String addressList) {
        List<Address> addresses = new ArrayList<Address>();
        if (addressList == null || addressList.trim().length() == 0) {
            return new Address[0];
        }
        try {
            for (InternetAddress ia : InternetAddress.parseHeader(addressList, false)) {
                if (ia.getAddress() != null && ia.getAddress().length() > 0 && !ia.isGroup()) {
                    addresses.add(new Address(ia.getAddress(), ia.getPersonal()));
                }
            }
        } catch (AddressException e) {
            // 无法解析时按逗号切开, 每段当作一个地址
            for (String token : addressList.split(",")) {
                if (token.trim().length() > 0) {
                    addresses.add(new Address(token.trim(), null));
                }
            }
        }
        return addresses.toArray(new Address[addresses.size()]);
    }

    /**
     * 数据库列(sender_list/to_list/cc_list)的形式: 逗号分隔的 "名字" &lt;地址&gt;, 名字不编码;
     * unpack 与 parse 都能读回.
     */
    public static String pack(Address[] addresses) {
        if (addresses == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Address address : addresses) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(address.toString());
        }
        return sb.toString();
    }

    public static Address[] unpack(String packed) {
        return parse(packed);
    }

    /**
     * 显示用的名字列表: 有联系人助手时用联系人名字, 否则用地址自带的名字, 再否则用地址.
     */
    public static CharSequence toDisplayText(Address[] addresses, ContactsHelper contacts) {
        if (contacts != null) {
            return contacts.toFriendly(addresses);
        }
        StringBuilder sb = new StringBuilder();
        for (Address address : addresses) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(address.personal != null ? address.personal : address.address);
        }
        return sb;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Address)) {
            return false;
        }
        String other = ((Address) o).address;
        return address == null ? other == null : address.equalsIgnoreCase(other);
    }

    @Override
    public int hashCode() {
        return address == null ? 0 : address.toLowerCase(Locale.US).hashCode();
    }

    /**
     * RFC 822 形式, 名字加引号但不编码.
     */
    @Override
    public String toString() {
        if (personal == null) {
            return address;
        }
        return "\"" + personal.replace("\\", "\\\\").replace("\"", "\\\"") + "\" <" + address + ">";
    }
}
