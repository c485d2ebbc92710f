/*
 * Copies a RawAddress's five strings at construction and builds display text from them through one
 * join routine shared by the instance and static methods. The kind argument decides only whether
 * the porch is included.
 */
package ru.zenrenix.taxophone.managers.order.models.address;

import android.text.TextUtils;

/**
 * An order's address: the place's name (title), its city or area (subtitle) and the street-level
 * parts, of which a departure also shows the porch.
 */
public class Address {

    public enum AddressKind {
        DEPARTURE,
        ARRIVAL
    }

    private String title;
    private String subtitle;
    private String street;
    private String house;
    private String porch;

    public Address(RawAddress rawAddress) {
        title = rawAddress.getTitle();
        subtitle = rawAddress.getSubtitle();
        street = rawAddress.getStreet();
        house = rawAddress.getHouse();
        porch = rawAddress.getPorch();
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    /**
     * Street and house, and for a DEPARTURE the porch, joined with the separator. Empty parts are
     * skipped; "" when there are none.
     */
    public String getFullAddress(AddressKind kind, String separator) {
        return join(separator, street, house, porchOf(kind));
    }

    /**
     * The fallback text: title and subtitle, and for a DEPARTURE the porch, under the same rule
     * as getFullAddress.
     */
    public static String buildAddressString(Address address, AddressKind kind, String separator) {
        // Static, but reads the private fields directly, so address must not be null.
        return join(separator, address.title, address.subtitle, address.porchOf(kind));
    }

    private String porchOf(AddressKind kind) {
        return (kind == AddressKind.DEPARTURE) ? porch : null;
    }

    /**
     * Example: with the separator ", ", street "Lenina", house "5" and porch "2", an ARRIVAL gives
     * "Lenina, 5", because porchOf returns null, and a DEPARTURE gives "Lenina, 5, 2".
     */
    private static String join(String separator, String... parts) {
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                // A separator goes in only between two kept parts, so none leads the text and none
                // doubles up where a part was skipped.
                if (text.length() > 0) {
                    text.append(separator);
                }
                text.append(part);
            }
        }
        return text.toString();
    }
}
