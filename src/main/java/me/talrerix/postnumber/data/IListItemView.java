/*
 * Lets a row view take the data item it should display.
 */
package me.talrerix.postnumber.data;

public interface IListItemView<DATA extends IListItemData> {
    void updateItemData(DATA data);
}
