/*
 * A list of Items whose methods all lock on the ItemArray instance, so threads calling them see
 * each change whole. AddItem quietly drops an item that has no counted fields and no serialized
 * file name, so GetItemCount can be less than the number of AddItem calls. Code that reads the
 * public list directly does not take this lock.
 */
package com.quanonix.idevicecloud.common;

import java.util.ArrayList;

public class ItemArray {
    public ArrayList<Item> m_objItemArray;

    public ItemArray() {
        m_objItemArray = new ArrayList<Item>();
    }

    public void Reset() {
        // Locks on this object, so callers can take the same monitor to make a run of calls
        // atomic.
        synchronized (this) {
            m_objItemArray.clear();
        }
    }

    /**
     * 增加一个Item到数组,特殊:当Item里面为空且没有序列化文件时不放入数组，直接返回true。
     *
     * @param objItem 元素
     * @return 实行状态(true：完成，false：失败)
     */
    public boolean AddItem(Item objItem) {
        synchronized (this) {
            // An empty item with no file name returns true without being stored, so callers cannot
            // tell it was skipped.
            if ((objItem.GetFieldCount() <= 0)
                    && (objItem.msSerializedFileName.length() == 0))
                return true;
            return m_objItemArray.add(objItem);
        }
    }

    /**
     * 删除指定的Item
     *
     * @param nIndex 索引
     * @return 是否删除成功
     */
    public boolean RemoveItem(int nIndex) {
        synchronized (this) {
            // Only the upper bound is checked; a negative index throws IndexOutOfBoundsException
            // from ArrayList.
            if (nIndex < m_objItemArray.size()) {
                return (m_objItemArray.remove(nIndex) != null);
            } else {
                return false;
            }
        }
    }

    /**
     * 增加复数Item到数组
     *
     * @param vectorItem 元素
     */
    public boolean AddItem(ArrayList<Item> vectorItem) {
        synchronized (this) {
            // Adds the items without the empty-item filter of the single-item AddItem.
            return m_objItemArray.addAll(vectorItem);
        }
    }

    /**
     * Get the ItemArray的总数.
     *
     * @return Item总数 Count number.
     */
    public int GetItemCount() {
        synchronized (this) {
            return m_objItemArray.size();
        }
    }

    /**
     * 按索引获取Item
     *
     * @param nIndex 索引
     * @return Item
     */
    public Item GetItemAt(int nIndex) {
        synchronized (this) {
            // Throws IndexOutOfBoundsException when nIndex is outside 0 to GetItemCount() - 1.
            return m_objItemArray.get(nIndex);
        }
    }
}
