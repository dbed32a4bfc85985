/*
 * A record made of Fields grouped by field ID in a hashtable, where one ID can hold several fields
 * in the order they were added. The add methods build a Field and route it through AddField, which
 * appends to the list for that ID. GetItemSize adds up the recursive field sizes, and
 * GetFieldCount applies per-ID counting rules that ItemArray.AddItem uses to decide whether an
 * item is empty.
 */
package com.quanonix.idevicecloud.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class Item implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * A non-empty msSerializedFileName keeps an item with no fields in ItemArray.AddItem.
     */
    public String msSerializedFileName;
    public String msSerializedPhotoName;
    // 数组，为了加快索引速度，通过ID来快速查询 key:ID value:FIELD ARRAY
    // 有的地方有多个相同ID,所以一个ID对应一组相同信息
    public Hashtable<Integer, ArrayList<Field>> m_objFieldArray;

    public Item() {
        // Start as empty strings rather than null, so ItemArray can call length() on them.
        msSerializedFileName = "";
        msSerializedPhotoName = "";
        m_objFieldArray = new Hashtable<Integer, ArrayList<Field>>();
    }

    /**
     * 累加Item里面所有字段的长度
     *
     * @return Item的长度
     */
    public int GetItemSize() {
        int iTotal = 0;
        if ((m_objFieldArray == null) || (m_objFieldArray.isEmpty()))
            return iTotal;
        // Every list and every field in it is counted; child fields are included through
        // Field.GetFieldSize.
        Enumeration<ArrayList<Field>> e = m_objFieldArray.elements();
        while (e.hasMoreElements()) {
            ArrayList<Field> fields = e.nextElement();
            int iSize = fields.size();
            // 每个ID有几个field，就加几个长度
            for (int i = 0; i < iSize; i++) {
                iTotal += fields.get(i).GetFieldSize();
            }
        }
        return iTotal;
    }

    public void Reset() {
        m_objFieldArray.clear();
    }

    /**
     * 加入支持多个相同类型字段的模式  为了加快索引速度，通过ID来快速查询
     */
    public boolean AddField(Field field) {
        ArrayList<Field> fields;
        // Duplicate IDs append to the existing list. Putting the same list back into the table is
        // harmless. A null ID throws NullPointerException from Hashtable.
        if (m_objFieldArray.containsKey(field.GetID())) {
            fields = m_objFieldArray.get(field.GetID());
            fields.add(field);
        } else {
            fields = new ArrayList<Field>();
            fields.add(field);
        }
        m_objFieldArray.put(field.GetID(), fields);
        return true;
    }

    public int GetFieldCount() {
        // Each list holds fields of one ID, so the first field's ID picks the rule for its list.
        // Three ID 4033 fields with 2 children each give 3 × (2 + 1) = 9. Fields with ID 5100 to
        // 5102 add only their children. Any other ID adds the list size once and breaks, so three
        // ID-7 fields give 3.
        Enumeration<ArrayList<Field>> e = m_objFieldArray.elements();
        int iTotal = 0;
        while (e.hasMoreElements()) {
            ArrayList<Field> fields = e.nextElement();
            int iSize = fields.size();
            for (int i = 0; i < iSize; i++) {
                Field field = fields.get(i);
                if (field.GetID() == 4033) {
                    // 子字段加上自身
                    iTotal += (field.m_property.size() + 1);
                    continue;
                } else if (field.GetID() == 5102
                        || field.GetID() == 5100
                        || field.GetID() == 5101) {
                    // 只算子字段，自身不算
                    iTotal += (field.m_property.size());
                    continue;
                } else {
                    iTotal += fields.size();
                    break;
                }
            }
        }
        return iTotal;
    }

    /**
     * Returns null when no field has that ID. Otherwise it returns the stored list itself, so
     * changes to it change the item.
     */
    public ArrayList<Field> getFields(int type) {
        return m_objFieldArray.get(type);
    }

    public boolean AddFieldBinary(int nID, byte[] data, int iDataLen) {
        // ID 0 and null data are rejected before any field is built.
        if ((nID == 0) || (data == null))
            return false;
        Field field = new Field();
        field.SetBinaryData(nID, data, iDataLen);
        return AddField(field);
    }

    public boolean AddFieldString(int nID, String strValue) {
        Field field = new Field();
        field.SetStringData(nID, strValue);
        return AddField(field);
    }

    public boolean AddFieldIntData(int nID, int nThisInt) {
        Field field = new Field();
        // Stores the number in decimal text, the same form as Field.SetIntData.
        field.SetStringData(nID, String.valueOf(nThisInt));
        return AddField(field);
    }

    /**
     * 删除指定ID的全部内容
     *
     * @param nID ID号码
     */
    public void DeleteField(int nID) {
        // The int is boxed to an Integer key, so every field with that ID is removed at once.
        m_objFieldArray.remove(nID);
    }

    /**
     * 把另外一个item完全合并
     *
     * @param objItem 需要完全合并的item
     */
    public void AppendItem(Item objItem) {
        // The other item's Field objects are shared, not copied, and are placed after any existing
        // fields with the same IDs.
        Enumeration<ArrayList<Field>> e = objItem.m_objFieldArray.elements();
        while (e.hasMoreElements()) {
            ArrayList<Field> fields = e.nextElement();
            int iSize = fields.size();
            for (int i = 0; i < iSize; i++) {
                final Field tmpField = fields.get(i);
                AddField(tmpField);
            }
        }
        return;
    }
}
