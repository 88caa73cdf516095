/*
 * List item that marks where an ad row goes and carries no data.
 */
package me.talrerix.postnumber.data;

public class NativeAdItemData implements IListItemData {
    public NativeAdItemData() {
    }
}
