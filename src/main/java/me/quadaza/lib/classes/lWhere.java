package me.quadaza.lib.classes;

import proguard.annotation.Keep;

/**
 * where конструкция для запросов
 */
@Keep
public final class lWhere {
    private WhereOperation operation;
    private Object left;
    private Object right;

    /**
     * создание where конструкции
     *
     * @param left       левая часть
     * @param operation_ операция
     * @param right      правая часть
     */
    lWhere(Object left, WhereOperation operation_, Object right) {
        this.left = left;
        this.right = right;
        this.operation = operation_;
    }

    /**
     * условие AND в таблице
     *
     * @param a левая часть
     * @param b правая часть
     * @return where конструкция
     */
    @Keep
    public static lWhere and(Object a, Object b) {
        return new lWhere(a, WhereOperation.and, b);
    }

    /**
     * условие OR в таблице
     *
     * @param a левая часть
     * @param b правая часть
     * @return where конструкция
     */
    @Keep
    public static lWhere or(Object a, Object b) {
        return new lWhere(a, WhereOperation.or, b);
    }

    /**
     * равно в таблице
     *
     * @param a левая часть
     * @param b правая часть
     * @return where конструкция
     */
    @Keep
    public static lWhere equal(Object a, Object b) {
        return new lWhere(a, WhereOperation.equal, b);
    }

    /**
     * не равно в таблице
     *
     * @param a левая часть
     * @param b правая часть
     * @return where конструкция
     */
    @Keep
    public static lWhere not_equal(Object a, Object b) {
        return new lWhere(a, WhereOperation.not_equal, b);
    }

    /**
     * меньше в таблице
     *
     * @param a левая часть
     * @param b правая часть
     * @return where конструкция
     */
    @Keep
    public static lWhere less(Object a, Object b) {
        return new lWhere(a, WhereOperation.less, b);
    }

    /**
     * меньше или равно в таблице
     *
     * @param a левая часть
     * @param b правая часть
     * @return where конструкция
     */
    @Keep
    public static lWhere less_equal(Object a, Object b) {
        return new lWhere(a, WhereOperation.less_equal, b);
    }

    /**
     * больше в таблице
     *
     * @param a левая часть
     * @param b правая часть
     * @return where конструкция
     */
    @Keep
    public static lWhere more(Object a, Object b) {
        return new lWhere(a, WhereOperation.more, b);
    }

    /**
     * больше или равно в таблице
     *
     * @param a левая часть
     * @param b правая часть
     * @return where конструкция
     */
    @Keep
    public static lWhere more_equal(Object a, Object b) {
        return new lWhere(a, WhereOperation.more_equal, b);
    }

    /**
     * in в таблице
     *
     * @param a левая часть
     * @param b правая часть
     * @return where конструкция
     */
    @Keep
    public static lWhere in(Object a, Object b) {
        return new lWhere(a, WhereOperation.in, b);
    }

    private static String checkAndCreate(Object object) {
        String ret = object.toString();
        if (object instanceof String) {
            ret = __lBase.convertString(escapeQuotes((String) object));
        }
        return ret;
    }

    private static String escapeQuotes(String value) {
        return value.replace("\"", "\"\"");
    }

    /**
     * данные для in конструкций
     *
     * @param data данные
     * @return готовая строка из массив строк
     */
    @Keep
    public static String createStringFromArrayForInOperation(String... data) {
        StringBuilder sb = new StringBuilder();
        for (int q = 0; q < data.length; q++) {
            sb.append(escapeQuotes(String.valueOf(data[q])));
            if (q < data.length - 1) {
                sb.append("\",\"");
            }
        }
        return sb.toString();
    }

    /**
     * условие AND в таблице
     *
     * @param b правая часть
     * @return where конструкция
     */
    @Keep
    public lWhere and(Object b) {
        return and(this, b);
    }

    /**
     * условие OR в таблице
     *
     * @param b правая часть
     * @return where конструкция
     */
    @Keep
    public lWhere or(Object b) {
        return or(this, b);
    }

    /**
     * равно в таблице
     *
     * @param b правая часть
     * @return where конструкция
     */
    @Keep
    public lWhere equal(Object b) {
        return equal(this, b);
    }

    /**
     * не равно в таблице
     *
     * @param b правая часть
     * @return where конструкция
     */
    @Keep
    public lWhere not_equal(Object b) {
        return not_equal(this, b);
    }

    /**
     * меньше в таблице
     *
     * @param b правая часть
     * @return where конструкция
     */
    @Keep
    public lWhere less(Object b) {
        return less(this, b);
    }

    /**
     * меньше или равно в таблице
     *
     * @param b правая часть
     * @return where конструкция
     */
    @Keep
    public lWhere less_equal(Object b) {
        return less_equal(this, b);
    }

    /**
     * больше в таблице
     *
     * @param b правая часть
     * @return where конструкция
     */
    @Keep
    public lWhere more(Object b) {
        return more(this, b);
    }

    /**
     * больше или равно в таблице
     *
     * @param b правая часть
     * @return where конструкция
     */
    @Keep
    public lWhere more_equal(Object b) {
        return more_equal(this, b);
    }

    /**
     * in в таблице
     *
     * @param b правая часть
     * @return where конструкция
     */
    @Keep
    public lWhere in(Object b) {
        return in(this, b);
    }

    /**
     * like в таблице
     *
     * @param a левая часть
     * @param b правая часть
     * @return where конструкция
     * @throws NoSuchMethodException этой функции не существует
     */
    @Keep
    public lWhere like(Object a, Object b) throws NoSuchMethodException {
        throw new NoSuchMethodException();
    }

    /**
     * like в таблице
     *
     * @param a левая часть
     * @return where конструкция
     * @throws NoSuchMethodException этой функции не существует
     */
    @Keep
    public lWhere like(Object a) throws NoSuchMethodException {
        throw new NoSuchMethodException();
    }

    /**
     * получить запрос where конструкции
     *
     * @return запрос
     */
    @Override
    public String toString() {
        String sql = checkAndCreate(left) + operation.getOperationName();
        if (operation == WhereOperation.in) {
            sql += "(" + ((right instanceof String) ? __lBase.convertString(right) : right.toString()) + ")";
        } else {
            sql += checkAndCreate(right);
        }
        return sql;
    }

    private enum WhereOperation {
        and(" AND "), or(" OR "), equal(" = "), not_equal(" != "), less(" < "), less_equal(" <= "), more(" > "), more_equal(" >= "), like(" LIKE "), in(" IN ");

        final String operationName;

        WhereOperation(String operationName) {
            this.operationName = operationName;
        }

        public String getOperationName() {
            return operationName;
        }
    }
}
