/*
 * Marker type for any item the address list adapter can show as a row.
 */
package me.talrerix.postnumber.data;

public interface IListItemData {
}
