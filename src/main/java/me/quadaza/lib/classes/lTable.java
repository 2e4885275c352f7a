package me.quadaza.lib.classes;

import android.util.Pair;

import java.util.ArrayList;
import java.util.HashSet;

import me.quadaza.lib.interfaces.lEnumField;

import proguard.annotation.Keep;

@Keep
public abstract class lTable {
    protected final HashSet<lField> fields;
    private final HashSet<lField> uniqueFields;
    private final ArrayList<lRow> rows;
    private final String name;
    private final HashSet<lTable> linkedToThis;

    /**
     * создать таблицу
     *
     * @param name     имя таблицы
     * @param _elements элементы таблицы из enum формата
     */
    @Keep
    public lTable(String name, lEnumField... _elements) {
        this.fields = new HashSet<>();
        this.uniqueFields = new HashSet<>();
        this.rows = new ArrayList<>();
        this.linkedToThis = new HashSet<>();
        this.name = name;
        if (_elements != null) {
            for (lEnumField _field : _elements) {
                lField f = new lField(this, _field.name(), _field.getType(), _field.getLinks());
                fields.add(f);
                if (_field.isUnique()) {
                    uniqueFields.add(f);
                }
                if (f.hasLinks()) {
                    HashSet<lField> links = f.getLinks();
                    for (lField _link : links) {
                        linkedToThis.add(_link.getTable());
                    }
                }
            }
        }
    }

    /**
     * добоввить готовый ряд в набор
     *
     * @param data ряд
     */
    @Keep
    public final void addRow(lRow data) {
        rows.add(data);
    }

    /**
     * вставить ряд, очищавемый все данные
     *
     * @param data ряд
     */
    @Keep
    public final void setOneRow(lRow data) {
        rows.clear();
        rows.add(data);
    }

    /**
     * очистить все ряды
     */
    @Keep
    public final void clearRows() {
        rows.clear();
    }

    /**
     * найти поле из enum формата
     *
     * @param _field enum
     * @return null - если не найдено иначе готовое поле, которое по умолчанию не имеет содержимое
     */
    @Keep
    public final lField findFieldByEnum(Enum _field) {
        return findFieldByName(_field.name());
    }

    /**
     * найти поле по имени
     *
     * @param _fieldname имя поля
     * @return null - если не найдено иначе готовое поле, которое по умолчанию не имеет содержимое
     */
    @Keep
    public final lField findFieldByName(String _fieldname) {
        lField ret = null;
        for (lField _field : fields) {
            if (_field.getName().equals(_fieldname)) {
                ret = new lField(_field);
                break;
            }
        }
        return ret;
    }

    /**
     * найти поле по имени и сразу залить в него данные
     *
     * @param _fieldname   имя поля
     * @param _fieldvalue эначение для поля
     * @return null - если не найдено иначе поле с залитыми данными
     */
    @Keep
    public final lField findAndFillFieldByName(String _fieldname, Object _fieldvalue) {
        lField a = findFieldByName(_fieldname);
        if (a != null) {
            a.setData(_fieldvalue);
        }
        return a;
    }

    /**
     * получить имя таблицы
     *
     * @return имя таблицы
     */
    @Keep
    public final String getName() {
        return name;
    }

    /**
     * получить список подгоовленных рядов
     *
     * @return ряды
     */
    @Keep
    public final ArrayList<lRow> getRows() {
        return rows;
    }

    /**
     * проверить таблица на аналличие связи с другой таблицей
     *
     * @param a другая таблица
     * @return true - имеет связь
     */
    @Keep
    public boolean isLinkedTo(lTable a) {
        return linkedToThis.contains(a);
    }

    /**
     * найти поле привязанное к другой таблицу
     *
     * @param linked другая таблица
     * @return пара из поля этой таблицы и связанного поля другой таблицы, либо null
     */
    @Keep
    public Pair<lField, lField> findFieldLinkedTo(lTable linked) {
        Pair<lField, lField> ret = null;
        for (lField c : fields) {
            lField f = c.getLinkedField(linked);
            if (f != null) {
                ret = new Pair<>(c, f);
                break;
            }
        }
        return ret;
    }

    /**
     * создаёт запрос базы данных для создания таблицы
     *
     * @return запрос
     */
    public final String createTable() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append(name).append(" (");
        boolean key = false;
        for (lField f : fields) {
            String type;
            switch (f.getType()) {
                case 1:
                    type = "INTEGER";
                    break;
                case 2:
                    type = "FLOAT";
                    break;
                case 3:
                    type = "TEXT";
                    break;
                case 4:
                    type = "BLOB";
                    break;
                default:
                    throw new IllegalArgumentException("createTable incorrect type field in table: " + f.getName() + " type_id=" + f.getType());
            }
            sb.append(f.getName()).append(" ").append(type);
            if (!key && uniqueFields.size() == 1 && uniqueFields.contains(f)) {
                key = true;
                sb.append(" PRIMARY KEY");
            }
            sb.append(",");
        }
        if (!uniqueFields.isEmpty()) {
            sb.append(" UNIQUE(");
            for (int q = 0; q < uniqueFields.size(); q++) {
                lField f = (lField) uniqueFields.toArray()[q];
                sb.append(f.getName());
                if (q < uniqueFields.size() - 1) {
                    sb.append(",");
                }
            }
            sb.append(") ON CONFLICT REPLACE");
        } else {
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * вернёт имя таблицы
     *
     * @return имя таблицы
     */
    @Override
    public String toString() {
        return getName();
    }
}
