/*
 * Callback that receives one AddressData entry to be removed.
 */
package me.talrerix.postnumber.iface;

import me.talrerix.postnumber.data.AddressData;

public interface IAddressRemoveHandler {

    public void remove(AddressData addressData);

}
